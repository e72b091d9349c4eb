import org.junit.Test;

import static org.junit.Assert.*;

public class StartTitleTest {
  @Test
  public void titleUntilKeyThenMainMenuOverLogo() throws Exception {
    Phone.start();
    // the title warps the corner of "tx" that it read back from the screen
    assertEquals(0xD63, SamuraiGameCanvas.texturePixels[0]);
    assertTrue((Boolean) Phone.get(GameHost.class, "loading"));
    Thread.sleep(500);
    assertEquals(1, Phone.screen());
    Phone.press(Phone.FIRE);
    // the main menu comes over the logo
    Phone.waitFor(() -> Phone.screen() == 20 && Phone.get(GameHost.class, "splashImage") != null);
    assertArrayEquals(new String[] {"Start", "Hiscores", "Options", "Help", "About", "Quit Game"},
                      Phone.items());
    assertFalse((Boolean) Phone.get(GameHost.class, "loading"));
  }
}
