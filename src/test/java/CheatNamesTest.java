import org.junit.Test;

import static org.junit.Assert.*;

public class CheatNamesTest {
  @Test
  public void theNamesRedrumAndQvzSwitchOnTheirEffects() throws Exception {
    Phone.toMenu();
    Phone.session(3100, "redrum");
    Phone.waitFor(Phone::scoreList);
    assertTrue(SamuraiGameCanvas.redrumUnlocked);
    Phone.press(Phone.FIRE);

    Phone.session(3200, "qvz");
    // the title comes back warping "f3" once play resumes from the pause menu the prompt left
    Phone.waitFor(() -> Phone.screen() == 24);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> SamuraiGameCanvas.texturePixels != null && SamuraiGameCanvas.texturePixels[0] == 0xA86
                        && Phone.active());
    assertTrue(SamuraiGameCanvas.cheatUnlocked);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> Phone.scoreList() && !SamuraiGameCanvas.cheatUnlocked);
  }
}
