import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Checks that the main menu's cursor wraps at both ends and that SELECT opens like FIRE. Back must
 * return the cursor to the entry that was opened, and Back does nothing on the main menu itself.
 */
public class MenuTest {
  @Test
  public void cursorWrapsSelectOpensAndBackReturnsToItsEntry() throws Exception {
    Phone.toMenu();
    // UP from row 0 wraps to row 5, the last of the six entries.
    Phone.press(Phone.UP);
    assertEquals(5, Phone.cursor());
    Phone.press(Phone.DOWN);
    assertEquals(0, Phone.cursor());
    // no Back on the main menu: -7 does nothing
    Phone.press(Phone.BACK);
    assertEquals(20, Phone.screen());
    // SELECT on row 1 opens the hiscores menu as FIRE would.
    Phone.press(Phone.DOWN, Phone.SELECT);
    assertEquals(21, Phone.screen());
    assertEquals("Masters of Adventure", Phone.items()[0]);
    Phone.press(Phone.BACK);
    assertEquals(20, Phone.screen());
    assertEquals(1, Phone.cursor());
    // Row 0 opens the play menu, screen 25.
    Phone.press(Phone.UP, Phone.FIRE);
    assertEquals(25, Phone.screen());
    Phone.press(Phone.BACK);
    assertEquals(0, Phone.cursor());
  }
}
