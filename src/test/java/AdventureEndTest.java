/*
 * Resumes level 9 at 9990 points with one life and fells the foe. It then checks for the 10000
 * banner, a second life and the win text of kind 3, and that naming the score resets autosave slot
 * 3 to 0.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class AdventureEndTest {
  @Test
  public void extraLifeAt10000AndTheWinTextAfterLevel9ClearTheAutosave() throws Exception {
    Phone.toMenu();
    Phone.loadAutosave(9, 9990, 1);
    Phone.fell();
    String banners = Phone.nextLevel(9);
    assertTrue(banners, banners.contains("10000 points!"));
    Phone.waitFor(() -> Phone.text() && SamuraiGameCanvas.screenKind == 3);
    assertEquals(2, Phone.lives());
    // The floor is 9990 + 2500 + 9000 = 21490.
    assertTrue(SamuraiGameCanvas.score >= 9990 + 10 * 10 * 25 + 3 * 3000);
    Phone.press(Phone.FIRE);
    Phone.answer("Kenji");
    Phone.waitFor(Phone::scoreList);
    assertEquals(0, GameHost.optionValues[3]);
  }
}
