/*
 * Seeds the "S2" list and opens the hiscores menu. It reads the first list (the Kenji entries) and
 * the seeded second, then clears them and checks that both records hold the Kenji list again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class HiscoresTest {
  @Test
  public void listsShowTheirRecordsAndClearResetsBoth() throws Exception {
    Phone.toMenu();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream arena = new DataOutputStream(bytes);
    for (int i = 0; i < 10; i++) {
      arena.writeUTF("Ayumi");
      // Ten entries, 9000 down to 8100 for i = 9, in the record's UTF name then int score form.
      arena.writeInt(9000 - i * 100);
    }
    GameHost.writeRecord("S2", bytes.toByteArray());
    SamuraiGameCanvas game = (SamuraiGameCanvas) Phone.get(GameHost.class, "game");

    // DOWN and FIRE open the hiscores menu, and the second FIRE opens its first row, the list of
    // screen 27.
    Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
    assertEquals(27, Phone.screen());
    // List items end in a section sign that the wrapped text lines drop.
    assertEquals("1: Kenji 5500\u00a7", Phone.items()[0]);
    assertEquals("10: Kenji 100\u00a7", Phone.items()[9]);
    Phone.waitFor(() -> "1: Kenji 5500".equals(game.wrappedText[0]));
    Phone.press(Phone.BACK);
    assertEquals(21, Phone.screen());
    // Back returns to the hiscores menu on the row it opened.
    assertEquals(0, Phone.cursor());

    Phone.press(Phone.DOWN, Phone.FIRE);
    Phone.waitFor(() -> "1: Ayumi 9000".equals(game.wrappedText[0]));
    Phone.press(Phone.BACK);
    assertEquals(1, Phone.cursor());

    // The third row clears both lists and stays on screen 21.
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals(21, Phone.screen());
    for (String list : new String[] {"S1", "S2"}) {
      DataInputStream saved = new DataInputStream(new ByteArrayInputStream(GameHost.readRecord(list)));
      assertEquals("Kenji", saved.readUTF());
      assertEquals(5500, saved.readInt());
    }
  }
}
