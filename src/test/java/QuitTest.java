/*
 * Checks the main menu's Quit Game confirm. No or Back returns to row 5 of the menu, and Yes ends
 * the MIDlet and clears the host thread.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class QuitTest {
  @Test
  public void noAndBackReturnYesEndsTheMidlet() throws Exception {
    Phone.toMenu();
    assertSame(Start.midlet, MIDletBridge.getCurrentMIDlet());
    Phone.press(Phone.UP, Phone.FIRE);
    assertEquals(26, Phone.screen());
    assertArrayEquals(new String[] {"Yes", "No"}, Phone.items());
    // DOWN then FIRE chooses No, back on the Quit Game row.
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals(20, Phone.screen());
    assertEquals(5, Phone.cursor());
    // SELECT opens the confirm again, and Back leaves it like No.
    Phone.press(Phone.SELECT, Phone.BACK);
    assertEquals(20, Phone.screen());
    assertEquals(5, Phone.cursor());

    // FIRE opens the confirm, whose cursor starts on Yes, and the held FIRE answers it.
    Phone.press(Phone.FIRE);
    Phone.display().keyPressed(Phone.FIRE);
    Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Start.midlet);
    assertNull(Phone.get(GameHost.class, "thread"));
  }
}
