/*
 * Toggles the first three options off, then checks the eight ints Back wrote to "ropt". It also
 * checks that loadOptions reads those ints back over other values.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class OptionsTest {
  @Test
  public void togglesAreWrittenToRoptOnBackAndReadAtStart() throws Exception {
    Phone.toMenu();
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(22, Phone.screen());
    // FIRE, SELECT and FIRE toggle rows 0, 1 and 2 in turn, with DOWN moving between them.
    Phone.press(Phone.FIRE, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.FIRE);
    assertEquals(0, GameHost.optionValues[2]);
    Phone.press(Phone.BACK);
    assertEquals(20, Phone.screen());
    assertEquals(2, Phone.cursor());

    DataInputStream saved = new DataInputStream(new ByteArrayInputStream(GameHost.readRecord("ropt")));
    // The three toggles at 0, with slot 5 at 3.
    int[] expected = {0, 0, 0, 0, 0, 3, 0, 0};
    for (int value : expected)
      assertEquals(value, saved.readInt());

    // Filling with ones first means only a real read can restore the zeros.
    System.arraycopy(new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 0, GameHost.optionValues, 0, 8);
    Phone.call(GameHost.class, "loadOptions");
    assertArrayEquals(expected, GameHost.optionValues);
  }
}
