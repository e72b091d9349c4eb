import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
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
    waitFor(() -> menu() && get(GameHost.class, "game") != null);
  }

  /** True once the main menu takes keys: the host has left the session that ended. */
  static boolean menu() throws Exception {
    return screen() == 20 && !(Boolean) get(GameHost.class, "gameRunning");
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Sends each key and waits until the event thread has handled it. */
  static void press(int... keys) throws Exception {
    for (int key : keys) {
      display().keyPressed(key);
      display().keyReleased(key);
      handled();
    }
  }

  /** Waits until the event thread has finished what it was given before: keys, frames, calls. */
  static void handled() throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    Start.display.callSerially(done::countDown);
    if (!done.await(60, TimeUnit.SECONDS))
      fail("event thread stuck");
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

  /** True while play takes keys: the game runs its frames and shows no text. */
  static boolean playing() throws Exception {
    return (Boolean) get(GameHost.class, "gameRunning") && SamuraiGameCanvas.imagesLoaded
           && active() && !SamuraiGameCanvas.showingMessage;
  }

  /** True while the game waits in its key loop, for play or for the key of a text. */
  static boolean active() throws Exception {
    return (Boolean) get(SamuraiGameCanvas.class, "canvasActive");
  }

  /** True while a text of the game waits for its key. */
  static boolean text() throws Exception {
    return SamuraiGameCanvas.showingMessage && active();
  }

  /** True while a score list waits for the key that returns to the main menu. */
  static boolean scoreList() throws Exception {
    return screen() == 27 && (Boolean) get(GameHost.class, "waitingKey")
           && !(Boolean) get(GameHost.class, "gameRunning");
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

  /** Resumes an adventure with the score, leaves it from the pause menu and answers the prompt. */
  static void session(int score, String name) throws Exception {
    waitFor(Phone::menu);
    loadAutosave(2, score, 3);
    exitSession();
    waitFor(() -> display().getCurrent() instanceof TextBox);
    assertEquals("Master of Damage! Your name?", ((TextBox) display().getCurrent()).getTitle());
    answer(name);
  }

  /** Walks the hero to the opponent and strikes with 7 until it falls. */
  static void fight() throws Exception {
    Sprite foe = foe();
    long end = System.currentTimeMillis() + 90000;
    while (foe.lifeLeft > 0) {
      if (System.currentTimeMillis() > end)
        fail("fight not won");
      Sprite hero = SamuraiGameCanvas.stage;
      if (SamuraiGameCanvas.bannerLines[0] != null)
        press('5');
      else if (foe.posX - hero.posX > hero.hitRange + foe.hitRange - 2560 + 1024)
        display().keyPressed('6');
      else {
        display().keyReleased('6');
        press('7');
      }
      Thread.sleep(150);
    }
    display().keyReleased('6');
    handled();
  }

  /** Waits for the opponent to be given its life, and returns it. */
  static Sprite foe() throws Exception {
    waitFor(() -> opponent() != null && opponent().lifeLeft > 0);
    return opponent();
  }

  /** Fells the opponent with one blow through the game's own takeDamage, on the event thread. */
  static void fell() throws Exception {
    Sprite foe = foe();
    Start.display.callSerially(() -> foe.takeDamage(1, SamuraiGameCanvas.gameTime, foe.lifeLeft));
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
    handled();
    return banners;
  }

  static int lives() throws Exception {
    return (Integer) get(SamuraiGameCanvas.class, "lives");
  }

  /** Answers the name prompt with OK, as a user would, once the host waits for it. */
  static void answer(String name) throws Exception {
    Thread host = (Thread) get(GameHost.class, "thread");
    waitFor(() -> display().getCurrent() instanceof TextBox && host.getState() == Thread.State.WAITING
                  && java.util.Arrays.toString(host.getStackTrace()).contains("promptText"));
    TextBox box = (TextBox) display().getCurrent();
    box.setString(name);
    display().commandAction((Command) get(GameHost.class, "okCommand"), box);
  }
}
