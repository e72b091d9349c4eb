/*
 * Resumes level 2 and shows that only five zeros then 5 skip a level. Level 4 brings a Backdrop
 * opponent and is autosaved, level 9 brings a Chaser, and skipping past 9 returns to the main
 * menu.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class LevelSkipTest {
  @Test
  public void fiveZerosThenFiveSkipsALevelAndPast9EndsTheSession() throws Exception {
    Phone.toMenu();
    Phone.loadAutosave(2, 0, 3);
    // Four zeros then 5 is one zero short, so the level stays.
    Phone.press('0', '0', '0', '0', '5');
    assertEquals(2, SamuraiGameCanvas.level);
    Phone.skipLevel();
    assertEquals(3, SamuraiGameCanvas.level);
    Phone.skipLevel();
    assertEquals(4, SamuraiGameCanvas.level);
    assertTrue(Phone.opponent() instanceof Backdrop);
    // Autosave slot 3 follows each skip.
    assertEquals(4, GameHost.optionValues[3]);
    for (int level = 4; level < 9; level++)
      Phone.skipLevel();
    assertEquals(9, SamuraiGameCanvas.level);
    assertTrue(Phone.opponent() instanceof Chaser);
    Phone.skipLevel();
    Phone.waitFor(() -> Phone.screen() == 20);
  }
}
