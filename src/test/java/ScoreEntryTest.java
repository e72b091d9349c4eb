/*
 * Resumes with 3000 points and exits so the score prompt asks for a name. It then checks the list
 * and record rank the score takes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class ScoreEntryTest {
  @Test
  public void aScoreBeatingThe10thIsNamedRankedSavedAndShown() throws Exception {
    Phone.toMenu();
    Phone.session(3000, "Ayumi");
    Phone.waitFor(Phone::scoreList);
    // 3000 enters fourth and pushes the Kenji 2800 entry down to fifth.
    assertEquals("4: Ayumi 3000\u00a7", Phone.items()[3]);
    assertEquals("5: Kenji 2800\u00a7", Phone.items()[4]);
    // lastRank counts from 0, so rank 4 is 3.
    assertEquals(3, SamuraiGameCanvas.lastRank);
    DataInputStream saved = new DataInputStream(new ByteArrayInputStream(GameHost.readRecord("S1")));
    // Skips three entries, each a UTF name and an int score, to reach the fourth.
    for (int i = 0; i < 3; i++) {
      saved.readUTF();
      saved.readInt();
    }
    assertEquals("Ayumi", saved.readUTF());
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> Phone.screen() == 20);
  }
}
