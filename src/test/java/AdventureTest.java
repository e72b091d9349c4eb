/*
 * Starts the adventure from the play menu's first row and dismisses the intro text of kind 4. It
 * then wins the level-2 fight and checks that level 3 follows and is autosaved.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class AdventureTest {
  @Test
  public void introThenAWonFightLeadsToTheNextLevelAndItsAutosave() throws Exception {
    Phone.toMenu();
    Phone.play(0);
    Phone.waitFor(() -> Phone.text() && SamuraiGameCanvas.screenKind == 4);
    Phone.press(Phone.FIRE);
    Phone.waitFor(Phone::playing);
    assertEquals(2, SamuraiGameCanvas.level);
    assertEquals(3, Phone.lives());
    Phone.fight();
    assertTrue(SamuraiGameCanvas.score > 0);
    Phone.nextLevel(2);
    assertEquals(3, SamuraiGameCanvas.level);
    // The slots follow Phone.loadAutosave's layout: 3 holds the level, 4 the score, 5 the lives,
    // and slot 7 holds 2.
    assertEquals(3, GameHost.optionValues[3]);
    assertEquals(SamuraiGameCanvas.score, GameHost.optionValues[4]);
    assertEquals(3, GameHost.optionValues[5]);
    assertEquals(2, GameHost.optionValues[7]);
  }
}
