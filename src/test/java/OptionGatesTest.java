/*
 * Checks that option slot 0 stops a playing tone and mutes playSound, and that slot 1 gates
 * vibrate's duration. Both tests share the one main menu opened beforehand.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class OptionGatesTest {
  @BeforeClass
  public static void menu() throws Exception {
    Phone.toMenu();
  }

  @Test
  public void soundOffStopsTonesAndKeepsPlaySoundSilent() throws Exception {
    SamuraiGameCanvas.playSound(7);
    Sound tone = Sound.lastPlayed;
    assertTrue(tone.playing);
    // DOWN, DOWN and FIRE open Options, and FIRE toggles its first row, sound, to 0.
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
    assertEquals(0, GameHost.optionValues[0]);
    assertFalse(tone.playing);
    // Clearing lastPlayed lets a null afterwards prove that no Sound was played.
    Sound.lastPlayed = null;
    SamuraiGameCanvas.playSound(7);
    assertNull(Sound.lastPlayed);
    Phone.press(Phone.BACK);
  }

  @Test
  public void vibrationOptionGatesVibrate() throws Exception {
    GameHost.optionValues[1] = 0;
    GameHost.vibrate(300);
    // With vibration off, the stub never received a duration and keeps 0.
    assertEquals(0, DeviceControl.vibraDuration);
    GameHost.optionValues[1] = 1;
    GameHost.vibrate(300);
    assertEquals(300, DeviceControl.vibraDuration);
  }
}
