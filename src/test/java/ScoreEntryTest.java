import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreEntryTest {
  /** Resumes an adventure with the score, leaves it from the pause menu and answers the prompt. */
  static void session(int score, String name) throws Exception {
    Phone.waitFor(() -> Phone.screen() == 20);
    Phone.loadAutosave(2, score, 3);
    Phone.exitSession();
    Phone.waitFor(() -> Phone.display().getCurrent() instanceof TextBox);
    assertEquals("Master of Damage! Your name?", ((TextBox) Phone.display().getCurrent()).getTitle());
    Phone.answer(name);
  }

  @Test
  public void a_aScoreBeatingThe10thIsNamedRankedSavedAndShown() throws Exception {
    Phone.toMenu();
    session(3000, "Ayumi");
    Phone.waitFor(() -> Phone.screen() == 27 && (Boolean) Phone.get(GameHost.class, "waitingKey"));
    assertEquals("4: Ayumi 3000\u00a7", Phone.items()[3]);
    assertEquals("5: Kenji 2800\u00a7", Phone.items()[4]);
    assertEquals(3, SamuraiGameCanvas.lastRank);
    DataInputStream saved = new DataInputStream(new ByteArrayInputStream(GameHost.readRecord("S1")));
    for (int i = 0; i < 3; i++) {
      saved.readUTF();
      saved.readInt();
    }
    assertEquals("Ayumi", saved.readUTF());
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> Phone.screen() == 20);
  }

  @Test
  public void b_theNamesRedrumAndQvzSwitchOnTheirEffects() throws Exception {
    session(3100, "redrum");
    Phone.waitFor(() -> Phone.screen() == 27);
    assertTrue(SamuraiGameCanvas.redrumUnlocked);
    Phone.press(Phone.FIRE);

    session(3200, "qvz");
    // the title comes back warping "f3" once play resumes from the pause menu the prompt left
    Phone.waitFor(() -> Phone.screen() == 24);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> SamuraiGameCanvas.texturePixels != null && SamuraiGameCanvas.texturePixels[0] == 0xA86);
    assertTrue(SamuraiGameCanvas.cheatUnlocked);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> Phone.screen() == 27 && !SamuraiGameCanvas.cheatUnlocked);
  }
}
