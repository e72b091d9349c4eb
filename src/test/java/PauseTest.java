/*
 * Opens the pause menu during play and checks that it resumes, opens Options and exits to the main
 * menu. It also checks that switching to another Displayable pauses play, and that Quit Game ends
 * the MIDlet.
 */
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class PauseTest {
  @Test
  public void pauseMenuResumesOpensOptionsExitsAndQuits() throws Exception {
    Phone.toMenu();
    Phone.play(1);
    Phone.waitFor(Phone::playing);
    // SELECT during play opens pause menu 24 with its three entries.
    Phone.press(Phone.SELECT);
    assertEquals(24, Phone.screen());
    assertArrayEquals(new String[] {"Options", "Exit to main menu", "Quit Game"}, Phone.items());
    // The pause menu's backdrop is one of the hero images.
    assertTrue(java.util.Arrays.asList(Hero.images).contains(Phone.get(GameHost.class, "splashImage")));
    Phone.press(Phone.BACK);
    assertTrue(Phone.playing());

    // The first Back resumed play, so this Back opens the pause menu again and FIRE picks Options.
    Phone.press(Phone.BACK, Phone.FIRE);
    assertEquals(22, Phone.screen());
    Phone.press(Phone.BACK);
    // Back from Options returns to the pause menu, not the main menu.
    assertEquals(24, Phone.screen());
    assertEquals(0, Phone.cursor());
    // Exit to main menu asks on screen 26, and FIRE there answers Yes.
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals(26, Phone.screen());
    Phone.press(Phone.FIRE);
    Phone.waitFor(Phone::menu);

    Phone.play(1);
    Phone.waitFor(Phone::playing);
    // Showing a Form in place of the canvas makes the game pause itself.
    Start.display.setCurrent(new Form("Call"));
    Phone.waitFor(() -> Phone.screen() == 24);
    Start.display.setCurrent(Start.canvas);
    // A pause forced this way has no hero backdrop.
    assertNull(Phone.get(GameHost.class, "splashImage"));
    // UP wraps to Quit Game; the held FIRE then answers Yes and ends the MIDlet.
    Phone.press(Phone.UP, Phone.FIRE);
    Phone.display().keyPressed(Phone.FIRE);
    Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Start.midlet);
  }
}
