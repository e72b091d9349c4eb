/*
 * Checks the play menu's rows without autosave slots, then resumes level 5 with 1234 points and 2
 * lives.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class AutosaveTest {
  @Test
  public void loadAutosaveShowsOnlyWithAnAutosaveAndResumesIt() throws Exception {
    Phone.toMenu();
    // With no autosave, UP wraps from row 0 to row 2, so only three rows show.
    Phone.press(Phone.FIRE, Phone.UP);
    assertEquals(2, Phone.cursor());
    Phone.press(Phone.DOWN);
    assertEquals(0, Phone.cursor());
    Phone.press(Phone.BACK);

    Phone.loadAutosave(5, 1234, 2);
    assertEquals(5, SamuraiGameCanvas.level);
    assertEquals(1234, SamuraiGameCanvas.score);
    assertEquals(2, Phone.lives());
    assertEquals(2, SamuraiGameCanvas.gameMode);
    assertTrue(Phone.foe() instanceof Monster);
  }
}
