import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts Start in MicroEmulator's headless host, once a test JVM, and works its keys through the
 * host's display as the emulator does for a user.
 */
public class Phone {
  static final int UP = -1, DOWN = -2, FIRE = -5, SELECT = -6, BACK = -7;

  /** Starts the game and waits until the title takes keys: its wait begins after the first frame. */
  static void start() throws Exception {
    Headless.main(new String[] {"--appclassloader", "system", "Start"});
    waitFor(() -> SamuraiGameCanvas.frameBuffer != null && SamuraiGameCanvas.frameCount > 10);
  }

  /** Starts the game and leaves the title for the main menu. */
  static void toMenu() throws Exception {
    start();
    press(FIRE);
    waitFor(() -> screen() == 20 && get(GameHost.class, "game") != null);
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static void press(int... keys) throws Exception {
    for (int key : keys) {
      display().keyPressed(key);
      display().keyReleased(key);
      Thread.sleep(150);
    }
  }

  static int screen() throws Exception {
    return (Integer) get(GameHost.class, "screenState");
  }

  static int cursor() throws Exception {
    return (Integer) get(GameHost.class, "cursor");
  }

  static String[] items() throws Exception {
    return (String[]) get(GameHost.class, "items");
  }

  static Object get(Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  static Object call(Class<?> c, String name) throws Exception {
    Method m = c.getDeclaredMethod(name);
    m.setAccessible(true);
    return m.invoke(null);
  }

  static Sprite opponent() throws Exception {
    return (Sprite) get(SamuraiGameCanvas.class, "opponent");
  }

  static boolean playing() throws Exception {
    return (Boolean) get(GameHost.class, "gameRunning") && SamuraiGameCanvas.imagesLoaded
           && !SamuraiGameCanvas.showingMessage;
  }

  static void waitFor(Callable<Boolean> done) throws Exception {
    waitFor(done, 60000);
  }

  static void waitFor(Callable<Boolean> done, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!done.call()) {
      if (System.currentTimeMillis() > end)
        fail("timed out");
      Thread.sleep(20);
    }
  }

  /** Opens the play menu from the main menu and starts its row. */
  static void play(int row) throws Exception {
    while (cursor() != 0)
      press(UP);
    press(FIRE);
    for (int i = 0; i < row; i++)
      press(DOWN);
    press(FIRE);
  }

  /** Resumes the adventure that the autosave option ints describe. */
  static void loadAutosave(int level, int score, int lives) throws Exception {
    int[] saved = {level, score, lives, 0, 2};
    System.arraycopy(saved, 0, GameHost.optionValues, 3, 5);
    play(3);
    waitFor(Phone::playing);
  }

  /** The level skip: 0 five times, then 5. */
  static void skipLevel() throws Exception {
    press('0', '0', '0', '0', '0', '5');
  }

  /** Ends the session from the pause menu: Exit to main menu, then Yes. */
  static void exitSession() throws Exception {
    press(SELECT, DOWN, FIRE, FIRE);
  }

  /** Walks the hero to the opponent and strikes with 7 until it falls. */
  static void fight() throws Exception {
    waitFor(() -> opponent() != null);
    Sprite foe = opponent();
    long end = System.currentTimeMillis() + 90000;
    while (foe.lifeLeft > 0) {
      if (System.currentTimeMillis() > end)
        fail("fight not won");
      Sprite hero = SamuraiGameCanvas.stage;
      if (SamuraiGameCanvas.bannerLines[0] != null)
        press('5');
      else if (foe.posX - hero.posX > hero.hitRange + foe.hitRange - 2560 + 1024) {
        display().keyPressed('6');
        Thread.sleep(150);
      } else {
        display().keyReleased('6');
        press('7');
      }
    }
    display().keyReleased('6');
  }

  /** Waits for the next level, dismissing banners with a key, and returns their first lines. */
  static String nextLevel(int from) throws Exception {
    String banners = "";
    while (SamuraiGameCanvas.level == from && !SamuraiGameCanvas.showingMessage) {
      String banner = SamuraiGameCanvas.bannerLines[0];
      if (banner != null && !banners.endsWith(banner))
        banners += banner;
      if (banner != null)
        press('5');
      Thread.sleep(20);
    }
    return banners;
  }

  static int lives() throws Exception {
    return (Integer) get(SamuraiGameCanvas.class, "lives");
  }

  /** Answers the name prompt with OK, as a user would. */
  static void answer(String name) throws Exception {
    waitFor(() -> display().getCurrent() instanceof TextBox);
    TextBox box = (TextBox) display().getCurrent();
    box.setString(name);
    display().commandAction((Command) get(GameHost.class, "okCommand"), box);
  }
}
