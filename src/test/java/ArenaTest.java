import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArenaTest {
  @Test
  public void a_winAt1DanRaisesRankAndScore() throws Exception {
    Phone.toMenu();
    Phone.play(1);
    Phone.waitFor(Phone::playing);
    assertEquals(3, SamuraiGameCanvas.gameMode);
    assertEquals("1.dan", SamuraiGameCanvas.rankText);
    assertTrue(Phone.opponent() instanceof Chaser);
    Phone.fight();
    Phone.waitFor(() -> SamuraiGameCanvas.level == 2);
    assertEquals("2.dan", SamuraiGameCanvas.rankText);
    assertTrue(SamuraiGameCanvas.score > 0);
    Phone.exitSession();
    Phone.answer("Kenji");
    Phone.waitFor(() -> Phone.screen() == 27);
    assertEquals(2, Phone.get(GameHost.class, "selectedLevel"));
    Phone.press(Phone.FIRE);
  }

  @Test
  public void b_lossAt5DanLowersRankAndPast10DanTheEndingText() throws Exception {
    Phone.waitFor(() -> Phone.screen() == 20);
    Phone.play(2);
    Phone.waitFor(Phone::playing);
    assertEquals(5, SamuraiGameCanvas.level);
    Phone.display().keyPressed('6');
    Phone.waitFor(() -> SamuraiGameCanvas.level == 4, 90000);
    Phone.display().keyReleased('6');
    for (int level = 4; level < 10; level++)
      Phone.skipLevel();
    assertEquals(10, SamuraiGameCanvas.level);
    Sprite kan = Phone.opponent();
    Start.display.callSerially(() -> kan.takeDamage(1, SamuraiGameCanvas.gameTime, kan.lifeLeft));
    Phone.waitFor(() -> SamuraiGameCanvas.showingMessage);
    assertEquals(2, SamuraiGameCanvas.screenKind);
  }
}
