/*
 * Opens Help from row 3 and About from row 4 of the main menu. Each shows its wrapped text in text
 * mode, and Back returns the cursor to its entry.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class TextScreensTest {
  @Test
  public void helpAndAboutScrollTextAndBackReturnsToTheirEntries() throws Exception {
    Phone.toMenu();
    // Three DOWNs reach Help, which shows as screen 30.
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(30, Phone.screen());
    assertTrue((Boolean) Phone.get(GameHost.class, "textMode"));
    SamuraiGameCanvas game = (SamuraiGameCanvas) Phone.get(GameHost.class, "game");
    // Wrapping runs after the screen opens, so the test waits for the first line.
    Phone.waitFor(() -> game.wrappedText != null && game.wrappedText[0].startsWith("Strike down"));
    Phone.press(Phone.BACK);
    assertEquals(20, Phone.screen());
    assertEquals(3, Phone.cursor());

    Phone.press(Phone.DOWN, Phone.FIRE);
    // About is screen 31, one below Help's 30.
    assertEquals(31, Phone.screen());
    Phone.waitFor(() -> "Damage-San".equals(game.wrappedText[0]));
    Phone.press(Phone.BACK);
    assertEquals(20, Phone.screen());
    assertEquals(4, Phone.cursor());
  }
}
