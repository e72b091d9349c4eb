/*
 * Starts the arena at 5 dan from the play menu's third row and loses down to level 4. It then
 * skips up to 10 and fells that foe, which brings ending text of kind 2.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class ArenaEndingTest {
  @Test
  public void lossAt5DanLowersRankAndPast10DanTheEndingText() throws Exception {
    Phone.toMenu();
    Phone.play(2);
    Phone.waitFor(Phone::playing);
    assertEquals(5, SamuraiGameCanvas.level);
    // Holding 6 without striking waits for the loss, so the wait allows 90 s instead of the
    // default 60.
    Phone.display().keyPressed('6');
    Phone.waitFor(() -> SamuraiGameCanvas.level == 4, 90000);
    Phone.display().keyReleased('6');
    for (int level = 4; level < 10; level++)
      Phone.skipLevel();
    assertEquals(10, SamuraiGameCanvas.level);
    Phone.fell();
    Phone.waitFor(() -> SamuraiGameCanvas.showingMessage);
    assertEquals(2, SamuraiGameCanvas.screenKind);
  }
}
