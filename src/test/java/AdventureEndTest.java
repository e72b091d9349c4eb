import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdventureEndTest {
  @Test
  public void extraLifeAt10000AndTheWinTextAfterLevel9ClearTheAutosave() throws Exception {
    Phone.toMenu();
    Phone.loadAutosave(9, 9990, 1);
    Phone.fight();
    String banners = Phone.nextLevel(9);
    assertTrue(banners, banners.contains("10000 points!"));
    Phone.waitFor(() -> SamuraiGameCanvas.showingMessage && SamuraiGameCanvas.screenKind == 3);
    assertEquals(2, Phone.lives());
    assertTrue(SamuraiGameCanvas.score >= 9990 + 10 * 10 * 25 + 3 * 3000);
    Phone.press(Phone.FIRE);
    Phone.answer("Kenji");
    Phone.waitFor(() -> Phone.screen() == 27);
    assertEquals(0, GameHost.optionValues[3]);
  }

  @Test
  public void noLivesLeftGivesTheGameOverText() throws Exception {
    Phone.waitFor(() -> Phone.screen() == 27);
    Phone.press(Phone.FIRE);
    Phone.loadAutosave(9, 0, 0);
    Phone.display().keyPressed('6');
    Phone.waitFor(() -> SamuraiGameCanvas.showingMessage, 90000);
    Phone.display().keyReleased('6');
    assertEquals(1, SamuraiGameCanvas.screenKind);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> GameHost.optionValues[3] == 0);
  }
}
