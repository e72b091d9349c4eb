/*
 * With option slot 2 at 0, sixty frames of play leave the light level at 0. Setting the slot to 1
 * during play brings it to 100.
 */
import com.nokia.mid.ui.DeviceControl;

import org.junit.Test;

import static org.junit.Assert.*;

public class BacklightGateTest {
  @Test
  public void backlightOptionGatesTheLightsCallOfPlay() throws Exception {
    Phone.toMenu();
    GameHost.optionValues[2] = 0;
    DeviceControl.lightLevel = 0;
    Phone.play(1);
    Phone.waitFor(Phone::playing);
    int frame = SamuraiGameCanvas.frameCount;
    // Sixty frames give the play loop repeated chances to call setLights while the slot is 0.
    Phone.waitFor(() -> SamuraiGameCanvas.frameCount > frame + 60);
    assertEquals(0, DeviceControl.lightLevel);
    GameHost.optionValues[2] = 1;
    Phone.waitFor(() -> DeviceControl.lightLevel == 100);
  }
}
