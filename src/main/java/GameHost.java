/*
 * Runs the menu front end of a Nokia full-screen game: a host thread shows a splash screen, then
 * loops between menu screens and game sessions run by SamuraiGameCanvas. Menu state lives in
 * static fields such as screenState, items, cursor, hasSelect, hasBack and textMode. keyPressed
 * changes these fields on the event thread, and paint reads them to draw a sliding translucent
 * menu box with soft-key labels. The host thread waits while screenState is above 10; the play
 * menu drops it to 6 to 9, which makes the thread start a game and afterwards show the main menu
 * or a score list. Options persist as eight ints in one record store, and helpers give the game a
 * blocking text prompt, vibration and backlight.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

/**
 * Main MIDlet host: manages menus, screen rendering, and input routing.
 * Delegates game logic to SamuraiGameCanvas and implements CommandListener
 * to support in-game text input prompts.
 */
public class GameHost extends FullCanvas implements Runnable, CommandListener {
  // --- Constants & configuration ---
  private static final int OPT_VIBRA_IDX = 1;       // Index for vibration toggle option.
  private static final int OPT_BACKLIGHT_IDX = 2;   // Index for backlight toggle option.
  private static final int OPT_AUTOSAVE_IDX = 3;    // Nonzero when "Load Autosave" is offered.
  /**
   * All eight entries of optionValues are written and read back as consecutive ints, 32 bytes, by
   * saveOptions and loadOptions. The options menu only edits indices 0 to 2, in the same order as
   * optionNames.
   */
  private static final int OPTION_COUNT = 8;        // Total number of options.
  
  /**
   * Shared by menu drawing and maxItemWidth, so the measured box width matches the drawn text.
   */
  private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  
  // --- Game state ---
  private static final int STATE_INDEFINITE = 31;    // About screen, repainted continuously.
  private static final int STATE_HELP = 30;          // Help text shown.
  private static final int STATE_BRIEFING = 27;      // Hiscore display.
  private static final int STATE_CONFIRM = 26;       // Confirmation dialog.
  private static final int STATE_PLAY_SELECT = 25;   // Game mode selection.
  private static final int STATE_PAUSE = 24;         // Paused game.
  private static final int STATE_OPTIONS = 22;       // Options menu.
  private static final int STATE_LEVEL_SELECT = 21; // Hiscore list selection screen.
  private static final int STATE_MAIN_MENU = 20;    // Main menu.
  /**
   * Values above 10 are menu screens and keep the run loop waiting. The play menu sets 6 to 9 to
   * request a game, which run passes as startGame(level - 4), so 6 becomes 2 and 9 becomes 5.
   */
  private static final int STATE_GAME_ONLY = 2;      // Game running only.
  private static final int STATE_LAUNCHING = 1;      // Startup splash.
  private static final int STATE_NONE = 0;           // No active state.
  
  // --- UI & scrolling ---
  private static int scrollOffset = 0;               // Current scroll offset for menu animation.
  /**
   * Compared by reference with items. When they differ, paint restarts the slide-in, so setting
   * this to null makes the current box animate again.
   */
  private static String[] lastItems = null;          // Used to detect menu changes.
  
  // --- Confirmation state ---
  private static int savedState;                     // Saved screen state for confirmation dialog.
  private static String[] savedMenuItems;            // Saved menu items for confirmation.
  private static boolean savedHasSelect;             // Saved selection capability flag.
  private static boolean savedHasBack;               // Saved back capability flag.
  private static String confirmText;                 // Text shown on confirmation screen.
  /**
   * The value 0x7FFFFFFF in this field or in confirmCursor skips re-sending the key or restoring
   * the cursor when the dialog closes.
   */
  private static int confirmKey;                     // Saved key value for confirmation.
  private static int confirmCursor;                  // Saved cursor index for confirmation.
  
  /**
   * Set only by key presses that reach menu handling; waitForSplash clears it and stops waiting
   * once it becomes true.
   */
  private static boolean inputReceived = false;      // Set when a key is pressed.
  /**
   * While true, paint draws SamuraiGameCanvas.drawTitle instead of the plain fill and skips the
   * tint.
   */
  private static boolean loading = false;            // True while the startup splash is shown.
  private static Start midlet;                       // Reference to the MIDlet instance.
  private static boolean repaintPending = false;     // Set while the menu box animates or needs redrawing.
  
  private static SamuraiGameCanvas game;             // Instance of the main game canvas.
  private static boolean gameRunning = false;        // True when game is active.
  /**
   * Lets Back in the pause and options menus, and Yes in a confirmation, return to the game
   * instead of the main menu; it also makes paint tile small background images.
   */
  private static boolean tiled = false;              // True while a game session is in progress.
  /**
   * When set, paint draws items as text through game.drawText and keeps repaintPending true, so
   * the run loop redraws on every pass.
   */
  private static boolean textMode = false;           // True when screen shows text.
  private static boolean waitingKey = false;         // Waiting for any key press.
  private static boolean hasSelect;                  // True if there's a select option.
  private static boolean hasBack;                    // True if there's a back option.
  
  private static String[] items;                     // Current menu items.
  private static int itemCount;                      // Number of active menu items.
  /**
   * Used by Back from a score list to put the cursor on the matching levelMenu row: list 1 maps to
   * row 0.
   */
  private static int selectedLevel = 1;              // Hiscore list last shown.
  private static String[] savedItems;                // Cleared before a game starts.
  private static int screenState;                    // Current screen state.
  private static int cursor;                         // Current menu selection index.
  private static int scrollPos;                      // Reset when the About screen opens.
  
  private static Thread thread;                      // Main host thread.
  private static Image splashImage;                  // Splash or background image.
  
  // --- Menu item arrays ---
  private static final String[] mainMenu = new String[] {
    "Start", "Hiscores", "Options", "Help", "About", "Quit Game"
  };
  
  private static final String[] optionNames = new String[] {
    "Sound", "Vibration", "Backlight"
  };
  /**
   * Read by paint, keyPressed, vibrate and flashLights. Index 3 controls whether the last playMenu
   * row is counted and selectable.
   */
  public static int[] optionValues = new int[] {
    1, 1, 1, 0, 0, 3, 0, 0
  }; // toggles: 0 = off, 1 = on
  
  /**
   * Holds the same String objects as mainMenu, so the reference comparisons in keyPressed send the
   * pause entries for options and quitting to the main-menu handlers.
   */
  private static final String[] pauseMenu = new String[] {
    mainMenu[2], "Exit to main menu", mainMenu[5]
  };
  
  private static final String[] levelMenu = new String[] {
    "Masters of Adventure", "Masters of Arena", "Clear"
  };
  
  private static final String[] playMenu = new String[] {
    "Adventure", "Arena 1.dan", "Arena 5.dan", "Load Autosave"
  };
  
  private static final String[] helpText = new String[] {
    "Strike down enemies to finish the "
      + "Adventure. Battle Arena is designed "
      + "for quick fights. Move with 6 and 4. "
      + "Jump with 3, 2 and 1. Attack with 9 "
      + "or 7. Defend with 8 or 5. For more info "
      + "visit www.game-site.example"
  };
  
  private static String[] aboutText;
  
  /**
   * Also used as the monitor that promptText waits on and commandAction notifies.
   */
  private static Command okCommand = new Command ("Ok", Command.OK, 0);
  /**
   * True only while the key saved by showConfirm is re-sent after Yes. This lets the quit or exit
   * branch act instead of asking again; it is reset to false right afterwards.
   */
  private static boolean confirmed = false;
  
  /**
   * GameHost constructor: Initializes the host and starts the main thread.
   * @param app The main Start MIDlet instance.
   */
  public GameHost (Start app) {
    // Screen size is cached before the thread starts because paint and the splash wait read width
    // and height.
    midlet = app;
    aboutText = new String[] {
      "Damage-San", "Version 1.13.4", "Copyright 2003",
      "Example Studio Ltd.", "www.studio.example", ""
    };
    width = getWidth();
    height = getHeight();
    thread = new Thread (this);
    thread.start();
  }
  
  /**
   * The main loop for the host MIDlet. Manages the main menu and game launching/loading.
   */
  public void run() {
    // Any exception ends the host loop, since the catch leaves run.
    try {
      loadOptions();
      
      screenState = STATE_LAUNCHING; // Initial state for the startup splash.
      // Loaded before waitForSplash so the first repaint shows it. loadImage returns null if the
      // resource is missing, and paint then draws no image.
      splashImage = loadImage("mrg");
      
      loading = true;
      // Waits until a key press or the timeout; loading keeps paint drawing the title during the
      // wait.
      waitForSplash(3600000);
      loading = false;
      
      // Created only after the splash, so the canvas exists before any menu state can start a
      // game.
      game = new SamuraiGameCanvas(this);
      
      showMainMenu();
      cursor = 0;
      
      // Each pass shows the menus, runs one game and returns to the menus. The condition is
      // checked only between passes, after the quit handler sets thread to null.
      while (thread != null) {
        splashImage = loadImage("logo");
        gameRunning = false;
        repaint(); // Calls this.paint() with current gameRunning=false and logo image.
        serviceRepaints();
        SamuraiGameCanvas.playSound(5);
        // keyPressed runs on the event thread and changes screenState. This loop only repaints
        // while the About screen is shown or a box still needs redrawing, and yields otherwise.
        while (screenState > 10) {
          gameRunning = false;
          if (screenState == STATE_INDEFINITE || repaintPending) {
            repaint();
            serviceRepaints();
          }
          Thread.yield();
        }
        // Example: selecting Arena 1.dan sets screenState to 7, so startGame receives 3.
        int level = screenState;
        screenState = STATE_GAME_ONLY;
        // The background is dropped and memory is collected before the game starts. tiled marks
        // the session for the pause, options and confirmation handlers.
        savedItems = null;
        splashImage = null;
        game.onIdle();
        System.gc();
        tiled = true;
        gameRunning = true;
        int reqState = game.startGame(level - 4);
        
        // A result of 0 goes straight back to the main menu. Any other value is shown as a score
        // list number, with Back hidden, and the next key returns to the main menu.
        if (reqState == STATE_NONE) {
          showMainMenu();
          cursor = 0;
        } else {
          showBriefing(reqState);
          hasBack = false;
          waitingKey = true;
        }
        tiled = false;
      }
    } catch (Exception ex) {
    }
  }
  private int width;
  private int height;
  
  /**
   * Paints the current score screen or prompt to the provided Graphics object.
   * Handles: Main Menu, Level Select, Options, Confirmation, Pause, Score display
   * Also contains special rendering for About/Help (indefinite screens).
   * @param g The Graphics object to paint on.
   */
  public void paint (Graphics g) {
    // repaintPending stays true until a paint starts with the slide finished, and the run loop
    // keeps repainting until then.
    if (scrollOffset == 0) {
      repaintPending = false;
    }
    if (items != null) {
      // itemCount is recomputed on every paint, so toggling the autosave flag hides or shows the
      // last play entry at once.
      itemCount = items.length;
      // Auto-hide Load Autosave if option is 0 (off)
      if (items == playMenu && optionValues[OPT_AUTOSAVE_IDX] == 0) {
        itemCount--;
      }
    }
    // During play the game canvas draws everything, including its own background.
    if (gameRunning) {
      game.paint(g);
      return;
    }
    g.setColor(0xD3AA82);
    g.setClip(0, 0, this.width, this.height);
    // Outside the splash, the game images are released and the screen is filled with the base
    // colour.
    if (!loading) {
      SamuraiGameCanvas.releaseImages();
      g.fillRect(0, 0, this.width, this.height);
    } else {
      // Draw the title screen during the startup splash
      SamuraiGameCanvas.drawTitle(g);
    }
    if (splashImage != null) {
      // Tile small images to fill the screen during a game session, or center them.
      if (tiled && (splashImage.getWidth() < this.width
                    || splashImage.getHeight() < this.height)) {
        // Example: a 50 pixel wide image on a 128 pixel screen gives 128 / 50 + 1 = 3 columns,
        // covering 150 pixels, so no gap remains at the edge.
        for (int i = 0; i < this.height / splashImage.getHeight() + 1;
             i++) {
          for (int j = 0; j < this.width / splashImage.getWidth() + 1;
               j++) {
            g.drawImage(
              splashImage, j
              * splashImage.getWidth(), i * splashImage.getHeight(),
              Graphics.TOP | Graphics.LEFT);
          }
        }
      } else
        g.drawImage(
          splashImage, (this.width) >> 1, (this.height) >> 1,
          Graphics.HCENTER | Graphics.VCENTER);
      // Translucent tint over the background image once the menu box has settled
      if (!loading && scrollOffset == 0) {
        // An alpha of 0x80 lets the image show through at about half strength.
        DirectUtils.getDirectGraphics(g).setARGBColor(0x80D3AA82);
        g.fillRect(0, 0, this.width, this.height);
      }
    }
    // Text screens skip the menu box. drawText gets the items and a colour, and repaintPending is
    // set again so the next frame follows.
    if (textMode) {
      game.drawText(items, 0xFFFF0000);
      repaintPending = true;
    } else
      switch (screenState) {
        case STATE_MAIN_MENU :
        case STATE_LEVEL_SELECT :
        case STATE_OPTIONS :
        case STATE_PAUSE :
        case STATE_PLAY_SELECT :
        case STATE_CONFIRM :
        case STATE_BRIEFING :
        case STATE_HELP : {
          // Options are measured with ": Off", the longer of the two suffixes, so the box fits
          // either value.
          int w = maxItemWidth(items, (screenState == STATE_OPTIONS) ? ": Off" : "", font);
          int x = (this.width >> 1) - (w >> 1) - 5;
          int bottomPadding = 5;
          int rowHeight = 9;
          // Rows are 9 pixels apart plus 4 pixels of margin, and the box sits 5 pixels above the
          // bottom edge. Example: the six main-menu items give 9 * 6 + 4 = 58.
          int menuBgHeight = rowHeight * itemCount + 4;
          int y = this.height - menuBgHeight - bottomPadding;
          // A new item array starts the slide, with the offset beginning at the full box height.
          if (items != lastItems) {
            scrollOffset = menuBgHeight;
            lastItems = items;
            repaintPending = true;
          }
          // Each frame shrinks the box by the offset, lowers it by half the offset, then cuts the
          // offset by 8, or by 24 on help and score screens. Example: 58, 50, ... 2, -6. The frame
          // at -6 clamps the offset to 0 here, and the next paint clears repaintPending and draws
          // the items.
          if (scrollOffset > 0) {
            menuBgHeight -= scrollOffset;
            int scrollAmount = 8;
            y += (scrollOffset >> 1);
            scrollOffset -= scrollAmount;
            if (screenState == STATE_HELP || screenState == STATE_BRIEFING) {
              scrollOffset -= scrollAmount * 2;
            }
          } else {
            scrollOffset = 0;
          }
          // The hiscore, play and confirmation boxes are widened by 10 pixels on each side.
          if (screenState == STATE_LEVEL_SELECT || screenState == STATE_PLAY_SELECT
              || screenState == STATE_CONFIRM) {
            int expand = 10;
            x -= expand;
            w += expand * 2;
          }
          DirectUtils
          .getDirectGraphics(g) .setARGBColor(0x90000000);
          g.fillRect(x, y, w + 10, menuBgHeight);
          g.setColor(0);
          g.drawRect(x, y, w + 10, menuBgHeight);
          if (repaintPending) {
            // Items are drawn once the box has finished sliding in
            return;
          }
          g.setFont(font);
          for (int i = 0; i < itemCount; i++) {
            // Highlight last rank or current cursor selection
            if (waitingKey && i == SamuraiGameCanvas.lastRank
                || i == cursor && hasSelect) {
              // A row is white if it matches SamuraiGameCanvas.lastRank while a key is awaited, or
              // if it is the cursor row on a screen with selection.
              g.setColor(0xFFFFFF);
            } else {
              g.setColor(0xD3AA82);
            }
            String itemText = items[i];
            // Option rows show the value at the same index in optionValues; blank rows get no
            // suffix.
            if (screenState == STATE_OPTIONS && !itemText.equals(""))
              itemText += ": "
                          + (optionValues[i] == 1 ? "On" : "Off");
            g.drawString(
              itemText, (this.width) >> 1, y + 2 + i * rowHeight,
              Graphics.HCENTER | Graphics.TOP);
          }
          int cx = (this.width) >> 1;
          int cy = 10;
          int anchor = Graphics.HCENTER | Graphics.BOTTOM;
          // The question sits at y 10 and the text of the item being confirmed sits one line below
          // it, both anchored at their bottom.
          if (screenState == STATE_CONFIRM) {
            drawShadowText(g, confirmText, cx, cy + 11, anchor);
            drawShadowText(g, "Really?", cx, cy, anchor);
          }
          if (screenState == STATE_PAUSE)
            drawShadowText(g, "Paused", cx, cy, anchor);
        } break;
        case STATE_INDEFINITE :
          game.drawText(aboutText, 0xFFFF0000);
          break;
      }
    // Soft-key hints are drawn over every menu state, including text screens.
    if (screenState > 10) {
      int bottomY = this.height - 1;
      if (hasSelect) {
        drawShadowText(
          g, "Select", 1, bottomY, Graphics.LEFT
          | Graphics.BOTTOM);
      }
      if (hasBack) {
        drawShadowText(
          g, "Back", this.width - 1, bottomY, Graphics.RIGHT
          | Graphics.BOTTOM);
      }
      if (waitingKey) {
        drawShadowText(
          g, "Press any key", (this.width) >> 1, this.height - 1,
          Graphics.HCENTER | Graphics.BOTTOM);
      }
    }
  }
  
  /**
   * Waits for a key press or timeout after displaying the splash screen.
   * @param timeout Maximum time to wait in milliseconds.
   */
  private void waitForSplash (int timeout) {
    long waitStartTime = System.currentTimeMillis();
    // One paint happens before the loop even when loading is false.
    repaint();
    serviceRepaints();
    // Cleared after the first paint, so only presses during the wait end it.
    inputReceived = false;
    long elapsed;
    while ((elapsed = System.currentTimeMillis() - waitStartTime) < timeout && !inputReceived) {
      try {
        // After 5.5 seconds, drop the splash image.
        if (loading) {
          // Past 5500 ms the image is dropped, and paint then shows only the title.
          if (elapsed > 5500)
            splashImage = null;
          repaint();
          serviceRepaints();
        }
        Thread.yield();
      } catch (Exception ex) {
      }
    }
  }
  
  /**
   * Shows the hiscore list with the given number.
   * @param level The hiscore list number (1-based).
   */
  public static void showBriefing (int level) {
    // Sets textMode, so paint shows the score lines as text instead of a menu box. There is no
    // selection, only Back, which returns to the hiscore list.
    textMode = true;
    selectedLevel = level;
    // The lines come from SamuraiGameCanvas for the given list number, and selectedLevel remembers
    // that number for the cursor on return.
    items = SamuraiGameCanvas.getScoreLines(level);
    // The lines come back in the same array for either list, so the text is wrapped anew.
    game.textStartMs = -1;
    screenState = STATE_BRIEFING;
    hasBack = true;
    hasSelect = false;
  }
  
  /**
   * Handles key press events. If a game is running, input is forwarded to the game canvas.
   * @param keyCode The key code of the pressed key.
   */
  public void keyPressed (int keyCode) {
    // All keys go to the game during play, so the menu handling below never sees them.
    if (gameRunning) {
      game.keyPressed(keyCode);
      return;
    }
    // After a game result, the first key goes back to the main menu and is not handled further.
    if (waitingKey) {
      showMainMenu();
      cursor = 0;
      waitingKey = false;
      repaintPending = true;
      return;
    }
    inputReceived = true;
    // -7 acts as Back only when the screen shows Back. Each branch restores the cursor to the
    // entry that opened the screen, for example 2 for Options in mainMenu.
    if (hasBack && keyCode == -7) {
      if (screenState == STATE_OPTIONS) {
        // Options are written when leaving the screen, not on each toggle.
        saveOptions();
        // Inside a session, the pause menu is shown again with the current background and the
        // cursor on row 0, Options.
        if (!tiled) {
          showMainMenu();
          cursor = 2;
        } else {
          showPauseMenu(splashImage);
          cursor = 0;
        }
      } else if (screenState == STATE_PAUSE) {
        // Back from pause resumes the game when a session is active. Clearing lastItems makes the
        // next menu slide in again.
        splashImage = null;
        if (tiled)
          gameRunning = true;
        lastItems = null;
      } else if (screenState == STATE_CONFIRM) {
        // Back in a confirmation acts as choosing No: the cursor moves to row 1 and a select key
        // (-6) is replayed.
        cursor = 1;
        keyPressed(-6);
      } else if (screenState == STATE_HELP) {
        textMode = false;
        showMainMenu();
        cursor = 3;
      } else if (screenState == STATE_INDEFINITE) {
        showMainMenu();
        cursor = 4;
      } else if (screenState == STATE_LEVEL_SELECT) {
        showMainMenu();
        cursor = 1;
      } else if (screenState == STATE_PLAY_SELECT) {
        showMainMenu();
        cursor = 0;
      } else if (screenState == STATE_BRIEFING) {
        screenState = STATE_LEVEL_SELECT;
        items = levelMenu;
        hasSelect = true;
        textMode = false;
        cursor = selectedLevel - 1;
      }
    } else if (screenState == STATE_MAIN_MENU || screenState == STATE_LEVEL_SELECT
               || screenState == STATE_OPTIONS || screenState == STATE_PAUSE
               || screenState == STATE_PLAY_SELECT || screenState == STATE_CONFIRM) {
      // Recomputed here as well, since paint may not have run since items changed.
      itemCount = items.length;
      if (items == playMenu && optionValues[OPT_AUTOSAVE_IDX] == 0)
        itemCount--;
      if (getGameAction(keyCode) == DOWN) {
        // Movement wraps around, and a blank row is skipped by handling the same key again.
        if (++cursor >= itemCount)
          cursor = 0;
        if (items[cursor] == "")
          keyPressed(keyCode);
      } else if (getGameAction(keyCode) == UP) {
        if (--cursor < 0)
          cursor = itemCount - 1;
        if (items[cursor] == "")
          keyPressed(keyCode);
      } else if (isSelectKey(keyCode)) {
        // Entries are matched by reference against the menu arrays, so items must hold those exact
        // String objects. The Yes and No strings come from a fresh array and are compared with
        // equals.
        String item = items[cursor];
        if (item == mainMenu[0]) {
          items = playMenu;
          screenState = STATE_PLAY_SELECT;
          cursor = 0;
          hasBack = true;
        } else if (item == mainMenu[1]) {
          items = levelMenu;
          screenState = STATE_LEVEL_SELECT;
          cursor = 0;
          hasBack = true;
        } else if (item == mainMenu[2]) {
          items = optionNames;
          cursor = 0;
          hasBack = true;
          screenState = STATE_OPTIONS;
        } else if (item == mainMenu[3]) {
          textMode = true;
          items = helpText;
          hasBack = true;
          hasSelect = false;
          screenState = STATE_HELP;
        } else if (item == mainMenu[4]) {
          hasBack = true;
          hasSelect = false;
          screenState = STATE_INDEFINITE;
          scrollPos = 0;
        } else if (item == mainMenu[5]) {
          // The first select opens a confirmation. After Yes, the same key is re-sent with
          // confirmed set, and the thread is cleared before the MIDlet exits.
          if (!confirmed) {
            showConfirm(item, keyCode, cursor);
          } else {
            thread = null;
            midlet.exitApp();
          }
          return;
        } else if (item == optionNames[0]) {
          // 1 - v flips between 0 and 1, and sounds are stopped at once when this entry is
          // toggled.
          optionValues[0] = 1 - optionValues[0];
          SamuraiGameCanvas.stopSounds();
        } else if (item == optionNames[1]) {
          optionValues[1] = 1 - optionValues[1];
        } else if (item == optionNames[2]) {
          optionValues[2] = 1 - optionValues[2];
        } else if (item == pauseMenu[1]) {
          if (!confirmed) {
            showConfirm(item, keyCode, cursor);
          } else {
            game.showMessage(0);
            splashImage = null;
          }
          return;
        } else if (item.equals("Yes") || item.equals("No")) {
          // Both answers restore the saved screen, items, cursor and soft-key flags. Yes also
          // replays the saved key with confirmed set, and sets gameRunning again during a session.
          screenState = savedState;
          items = savedMenuItems;
          if (confirmCursor != 0x7FFFFFFF)
            cursor = confirmCursor;
          hasSelect = savedHasSelect;
          hasBack = savedHasBack;
          if (item.equals("Yes")) {
            confirmed = true;
            if (confirmKey != 0x7FFFFFFF)
              keyPressed(confirmKey);
            if (tiled)
              gameRunning = true;
          }
          confirmed = false;
        } else if (item == levelMenu[0]) {
          showBriefing(1);
        } else if (item == levelMenu[1]) {
          showBriefing(2);
        } else if (item == levelMenu[2]) {
          // Both hiscore lists are cleared, and resetting lastItems makes the box slide in again.
          SamuraiGameCanvas.resetScores(1);
          SamuraiGameCanvas.resetScores(2);
          lastItems = null;
        } else if (item == playMenu[0]) {
          // Values 6 to 9 are below 10, which ends the run loop's wait and starts the game; run
          // maps them to startGame arguments.
          screenState = 6;
        } else if (item == playMenu[1]) {
          screenState = 7;
        } else if (item == playMenu[2]) {
          screenState = 8;
        } else if (item == playMenu[3] && optionValues[OPT_AUTOSAVE_IDX] != 0) {
          screenState = 9;
        }
      }
    }
    // A repaint happens for every handled key; the nested calls above also repaint before control
    // returns here.
    repaint();
    serviceRepaints();
  }
  
  /**
   * Handles key release events. Forwarded to the game canvas if running.
   * @param keyCode The key code of the released key.
   */
  public void keyReleased (int keyCode) {
    if (gameRunning)
      game.keyReleased(keyCode);
  }
  
  /**
   * Transitions the host to the Main Menu state.
   */
  public static void showMainMenu() {
    // textMode is cleared so that paint shows the menu box rather than text.
    textMode = false;
    screenState = STATE_MAIN_MENU;
    items = mainMenu;
    hasSelect = true;
    hasBack = false;
  }
  
  /**
   * Called when the MIDlet is hidden. If a game is running, shows the pause menu.
   */
  public void hideNotify() {
    // When the MIDlet is hidden during play, the pause menu is shown with no background image.
    if (gameRunning)
      showPauseMenu(null);
  }
  
  /**
   * Transitions the host to the Pause state.
   * @param img Optional image to keep as background.
   */
  public static void showPauseMenu (Image img) {
    // Clearing gameRunning hands painting and key handling back to the host.
    splashImage = img;
    cursor = 0;
    screenState = STATE_PAUSE;
    items = pauseMenu;
    hasBack = true;
    hasSelect = true;
    gameRunning = false;
  }
  
  /**
   * Saves current state and shows a Yes/No confirmation dialog.
   * @param text The text to display on the confirmation screen.
   * @param keyCode The key code to re-trigger upon 'Yes'.
   * @param cursorPos The cursor position restored when the dialog closes.
   */
  private void showConfirm (String text, int keyCode, int cursorPos) {
    // The current screen, items and soft-key flags are saved so that Yes or No can restore them.
    // confirmed is cleared so a later select asks again.
    confirmed = false;
    gameRunning = false;
    savedState = screenState;
    savedMenuItems = items;
    savedHasSelect = hasSelect;
    savedHasBack = hasBack;
    screenState = STATE_CONFIRM;
    // A new array is built each time, so it never equals lastItems and the dialog always slides
    // in.
    items = new String[] {
      "Yes", "No"
    };
    cursor = 0;
    confirmText = text;
    confirmKey = keyCode;
    confirmCursor = cursorPos;
    hasBack = true;
    hasSelect = true;
    repaint();
    serviceRepaints();
  }
  
  /**
   * Helper to determine if a key refers to 'Select'.
   * @param keyCode Key code to check.
   * @return True if it's the fire action or the left soft key.
   */
  public boolean isSelectKey (int keyCode) {
    // -6 is accepted alongside FIRE, matching the Select label drawn at the bottom left.
    return getGameAction(keyCode) == FIRE || keyCode == -6;
  }
  
  /**
   * Calculates the visual width of the widest item in an array.
   * @param items The string array to measure.
   * @param formatter Extra string appended to each item for width calculation (e.g. ": Off").
   * @param font Font used for measurement.
   * @return Maximum width found.
   */
  private static int maxItemWidth (String[] items, String formatter, Font font) {
    int maxWidth = 0;
    for (int i = 0; i < items.length; i++) {
      // Each item is measured with the suffix appended; an empty array gives 0.
      int itemWidth = font.stringWidth(items[i] + formatter);
      if (itemWidth > maxWidth)
        maxWidth = itemWidth;
    }
    return maxWidth;
  }
  
  /**
   * Draws text with a 1-pixel drop shadow for legibility.
   * Renders twice: first in black offset by (+1,+1), then in white at the target position.
   */
  private static void drawShadowText (Graphics g, String text,
                                      int x, int y, int anchor) {
    g.setColor(0);
    g.drawString(text, x + 1, y + 1, anchor);
    g.setColor(0xFFFFFF);
    g.drawString(text, x, y, anchor);
  }
  
  /**
   * Loads an image from the JAR resources.
   * @param name Base name of the image (without extension).
   * @return The loaded Image, or null if it fails.
   */
  public static Image loadImage (String name) {
    try {
      // The name is looked up at the root of the JAR with no extension added, and any failure
      // gives null.
      return Image.createImage ("/" + name);
    } catch (Exception ex) {
      return null;
    }
  }
  
  /**
   * Reads a serialized record from RecordStore.
   * @param name RecordStore name.
   * @return Byte array of the first record.
   * @throws Exception if reading fails.
   */
  public static byte[] readRecord (String name) throws Exception {
    // Opening with create set to false throws if the store does not exist; only record 1 is read.
    RecordStore rs = RecordStore.openRecordStore (name, false);
    byte[] result = rs.getRecord(1);
    rs.closeRecordStore();
    return result;
  }
  
  /**
   * Writes a serialized record to RecordStore.
   * @param name RecordStore name.
   * @param data Data to write.
   * @throws Exception if writing fails.
   */
  public static void writeRecord (String name, byte[] data) throws Exception {
    // The store is created if absent. With exactly one record, that record is overwritten;
    // otherwise a new record is added, which receives id 1 in a new store.
    RecordStore rs = RecordStore.openRecordStore (name, true);
    if (rs.getNumRecords() == 1)
      rs.setRecord(1, data, 0, data.length);
    else
      rs.addRecord(data, 0, data.length);
    rs.closeRecordStore();
  }
  
  /**
   * Loads options from persistent storage.
   */
  private static void loadOptions() {
    try {
      // Any failure, including a missing store or a record shorter than 32 bytes, leaves the
      // values not yet read at their defaults.
      byte[] data = readRecord("ropt");
      DataInputStream ds = new DataInputStream(
        new ByteArrayInputStream(data));
      for (int i = 0; i < OPTION_COUNT; i++)
        optionValues[i] = ds.readInt();
    } catch (Exception ex) {
    }
  }
  
  /**
   * Saves current options to persistent storage.
   */
  public static void saveOptions() {
    try {
      // Writes OPTION_COUNT ints in index order, the same layout that loadOptions reads back.
      ByteArrayOutputStream bs = new ByteArrayOutputStream();
      DataOutputStream ds = new DataOutputStream(bs);
      for (int i = 0; i < OPTION_COUNT; i++)
        ds.writeInt(optionValues[i]);
      writeRecord("ropt", bs.toByteArray());
    } catch (Exception ex) {
    }
  }
  
  /**
   * Prompts the user for text input using a TextBox.
   * Blocks the thread until the user presses OK.
   * @param label Title of the text box.
   * @return The text entered by the user.
   */
  public String promptText (String label) {
    // Accepts up to 10 characters with constraint 0, which allows any text. The OK command and
    // this listener are attached before the box is shown.
    TextBox tb = new TextBox (label, null, 10, 0);
    tb.addCommand(okCommand);
    tb.setCommandListener(this);
    Start.display.setCurrent(tb);
    try {
      // The calling thread blocks until commandAction notifies okCommand, so this must not run on
      // the thread that delivers commands. An interrupt returns an empty string.
      synchronized (okCommand) {
        okCommand.wait();
      }
    } catch (InterruptedException ex) {
      return "";
    }
    return tb.getString();
  }
  
  /**
   * Command listener for the prompt text box.
   */
  public void commandAction (Command cmd, Displayable d) {
    // Any command wakes the waiting prompt and puts this canvas back on the display.
    synchronized (okCommand) {
      okCommand.notifyAll();
    }
    Start.display.setCurrent (this);
  }
  
  /**
   * Adds points to the score of the game in progress.
   * @param points The points earned.
   */
  public static void addScore (int points) {
    SamuraiGameCanvas.score += points;
  }
  
  /**
   * Triggers device vibration if enabled in options.
   * @param durationMs Vibration duration in milliseconds.
   */
  public static void vibrate (int durationMs) {
    // Vibrates only when option 1 is exactly 1. The intensity is fixed at 50, and errors from the
    // device call are ignored.
    if (optionValues[OPT_VIBRA_IDX] == 1) {
      try {
        DeviceControl.startVibra (50, durationMs);
      } catch (Exception ex) {
      }
    }
  }
  
  /**
   * Turns the backlight on at full level if enabled in options.
   */
  public static void flashLights() {
    // Lights up only when option 2 is exactly 1. Level 100 is full brightness, and errors from the
    // device call are ignored.
    if (optionValues[OPT_BACKLIGHT_IDX] == 1) {
      try {
        // Light 0 is the display backlight.
        DeviceControl.setLights (0, 100);
      } catch (Exception ex) {
      }
    }
  }
}
