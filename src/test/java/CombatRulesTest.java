/*
 * Checks Node's frame timing and reaction test, and Monster's loading of its fighter record from
 * the resource "/e".
 */
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class CombatRulesTest {
  @Test
  public void framesFollowTheirLengthsAndAnOpenLastFrameNeverEnds() {
    Node move = new Node(2, false, null, 6);
    move.durations[0] = 300;
    move.durations[1] = 200;
    move.ids[1] = 2;
    move.start = 1000;
    // The move starts at 1000 with frames of 300 and 200, so 1100 is 100 in (frame 0) and 1400 is
    // 400 in (frame 1).
    assertEquals(0, move.locate(1100));
    assertEquals(1, move.locate(1400));
    // Locating frame 1 set the action to that frame's id, 2.
    assertEquals(2, move.action);
    // 1600 is 600 in, past the 500 both frames cover, so -1.
    assertEquals(-1, move.locate(1600));
    move.durations[1] = -1;
    // A last-frame length of -1 keeps frame 1 for any later time.
    assertEquals(1, move.locate(99999));
  }

  @Test
  public void anOpponentReactsOnlyPastHalfItsReactionTime() {
    Node attack = new Node(1, true, null, 6);
    attack.ids[0] = 2;
    attack.enteredAt = 5000;
    // Half of 640 is 320, so reacting needs more than 320 past 5000: 5320 is not enough and 5321
    // is.
    assertFalse(attack.exceeds(640, 5320));
    assertTrue(attack.exceeds(640, 5321));
    assertTrue(attack.containsId(2));
    assertFalse(attack.containsId(6));
  }

  @Test
  public void aFighterTakesTheRecordOfItsStrength() throws Exception {
    byte[] records = new byte[60];
    new DataInputStream(getClass().getResourceAsStream("/e")).readFully(records);
    Monster monster = new Monster();
    monster.strength = 3;
    monster.loadRecord('e');
    // Each field is one byte of "/e" shifted left: attack by 3, speed scale by 2, frame span by 6
    // and duration by 10, and life starts at the duration.
    assertEquals(records[12] << 3, monster.attack);
    assertEquals(records[13] << 2, monster.speedScale);
    assertEquals(records[15] << 6, monster.frameSpan);
    assertEquals(records[16] << 10, monster.duration);
    assertEquals(monster.duration, monster.lifeLeft);
  }
}
