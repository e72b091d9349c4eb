/*
 * Starts the arena at 1 dan: game mode 3 with a Chaser opponent. It wins the fight and checks that
 * the rank text becomes 2.dan, then exits, names the score and finds the host's selectedLevel at
 * 2.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class ArenaTest {
  @Test
  public void winAt1DanRaisesRankAndScore() throws Exception {
    Phone.toMenu();
    Phone.play(1);
    Phone.waitFor(Phone::playing);
    assertEquals(3, SamuraiGameCanvas.gameMode);
    assertEquals("1.dan", SamuraiGameCanvas.rankText);
    assertTrue(Phone.opponent() instanceof Chaser);
    Phone.fight();
    Phone.waitFor(() -> SamuraiGameCanvas.level == 2);
    // Lets the event thread finish the frame that raised the level before the rank text is read.
    Phone.handled();
    assertEquals("2.dan", SamuraiGameCanvas.rankText);
    assertTrue(SamuraiGameCanvas.score > 0);
    Phone.exitSession();
    Phone.answer("Kenji");
    Phone.waitFor(Phone::scoreList);
    assertEquals(2, Phone.get(GameHost.class, "selectedLevel"));
    Phone.press(Phone.FIRE);
  }
}
