/*
 * Resumes level 9 with no lives and holds 6 until a text shows. It expects the game-over kind 1,
 * whose key clears autosave slot 3.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class GameOverTest {
  @Test
  public void noLivesLeftGivesTheGameOverText() throws Exception {
    Phone.toMenu();
    Phone.loadAutosave(9, 0, 0);
    Phone.display().keyPressed('6');
    Phone.waitFor(Phone::text, 90000);
    Phone.display().keyReleased('6');
    assertEquals(1, SamuraiGameCanvas.screenKind);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> GameHost.optionValues[3] == 0);
  }
}
