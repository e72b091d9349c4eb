/*
 * Runs a sword-fighting game on a 96x65 Nokia FullCanvas. It covers the title animation with a
 * warped texture, level scripts read from the resource "/l" and run command by command, hero and
 * opponent sprites, flying targets, HUD bars, banners, scrolling story screens and high-score
 * tables stored as records. startGame picks the mode and level, loads icons, calls loadLevel and
 * then spins in waitForKey, which repaints until showMessage or a key on a message screen clears
 * canvasActive. Each paint step updates the timer, runs the script, moves sprites, tests target
 * hits and renders. Most state lives in static fields, and paint or drawTitle must set graphics
 * before any draw helper runs.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SamuraiGameCanvas extends FullCanvas
{
  public static Image titleImage = null;
  /**
   * 13x9 grid of texture coordinates, indexed [column][row]; mapTexture interpolates between
   * neighbouring grid points to fill each 8x8 pixel cell.
   */
  public static short[][] projectionX;
  public static short[][] projectionY;
  /**
   * 96x65 native-format pixels drawn by drawStartScreen; drawTitle allocates it, and its null
   * state tells drawTitle to rebuild the title buffers.
   */
  public static short[] frameBuffer;
  /**
   * 32x32 texture copied from the top-left corner of the first drawn title picture.
   */
  public static short[] texturePixels;
  /**
   * Fixed point with 65536 as one: index 0 holds 65536, index 90 holds 0, index 180 holds -65536,
   * and the table is mirrored around 180, so callers index it modulo 360.
   */
  public static int[] sineTable = new int[360];
  /**
   * Added to score and decremented each time a target escapes off the left edge, so early escapes
   * pay more.
   */
  public static int comboCount;
  private static int hitIndex;
  /**
   * Holds 1..64 and is compared with the rightmost target's screen x, not with a time;
   * updateTargets spawns when that x has fallen to this value.
   */
  private static int nextSpawnTime;
  private static Target[] targets;
  private static Sound[] sounds;
  /**
   * Byte length of each of the 25 clips stored one after another in the resource "/s"; playSound
   * reads them in this order.
   */
  private static int[] soundLengths;
  /**
   * Holds the current level script up to and including its 254,129 terminator; scriptPos is the
   * read cursor into it.
   */
  public static byte[] scriptData;
  public static int scriptPos;
  /**
   * Blocks the perfection bonus; true from the start of level 1 and after the bonus is given,
   * false at the start of other levels.
   */
  public boolean levelDone;
  /**
   * True once the single extra life for reaching 10000 points has been granted in this game.
   */
  public boolean hasExtraLife;
  public static String[] highScoreNames;
  public static int[] highScores;
  public static boolean scoresSaved;
  public static String[] scoreLines;
  public static int scoreTableId;
  public static int lastRank;
  /**
   * 3 is the ranked battle mode against one opponent per level; lower values run the scripted
   * levels, and 4 and 5 are only inputs to startGame.
   */
  public static int gameMode;
  public static Image[] iconImages;
  public static boolean showingMessage;
  public static int battleStartTime;
  public static String rankText;
  /**
   * Picks the text screen paint shows while showingMessage is set: 1 game over, 2 ending, 3 win, 4
   * intro; 0 means startGame skips the closing screen.
   */
  public static int screenKind;
  public static boolean imagesLoaded;
  public static int score;
  private static int lives;
  public static boolean cheatUnlocked;
  public static boolean redrumUnlocked;
  /**
   * Indexed by key code plus 20, so the negative soft and arrow key codes land at small positive
   * indexes.
   */
  public static boolean[] keyStates;
  public static Random random;
  private static GameHost host;
  public static Hero stage;
  private static Sprite opponent;
  private static Font font;
  private static boolean canvasActive;
  public static boolean timeReset;
  public static int offsetY;
  public static int offsetX;
  public static int horizon;
  public static String subtitleLine1;
  public static String subtitleLine2;
  public static int messageKind;
  public static int messageTime;
  /**
   * A non-null first line puts the game in banner mode: paint freezes play and shows the lines,
   * and key presses only dismiss the banner.
   */
  public static String[] bannerLines;
  public static int bannerColor;
  public static int bannerAccentColor;
  public static int frameCount;
  public static int elapsedMs;
  public static int gameTime;
  public static int lastGameTime;
  public static int timeStep;
  public static int timeSamples;
  public static int frameTime;
  public static int fps;
  public static int clockBase;
  /**
   * Last ten elapsedMs readings, oldest first, used by updateTimer to average the frame time.
   */
  private static int[] frameTimes;
  /**
   * Frame count before which key presses cannot dismiss a banner; set three frames ahead so a held
   * key does not close it at once.
   */
  public static int bannerUntil;
  public static int level;
  private static SceneryLayer player;
  private static SceneryLayer[] fighters;
  /**
   * When true, updateTargets keeps spawning targets from the right edge.
   */
  public static boolean autoAttack;
  public int idleCounter = 0;
  public int zeroKeyPresses = 0;
  private static int savedStageTime;
  private static int savedEnemyTime;
  private static int savedScore;
  private static int savedLives;
  private static String pendingText;
  private static Graphics graphics;
  private static DirectGraphics directGraphics;
  /**
   * Cache for drawText: the wrapped lines are rebuilt only when a different array is passed or
   * textStartMs is -1.
   */
  public String[] lastTextSource = null;
  public String[] wrappedText;
  public int textStartMs = -1;
  /**
   * Makes the reward for an opponent reaching state kind 11 happen once; paint clears it whenever
   * elapsedOf(opponent) is -1.
   */
  public boolean bonusAwarded;
  private final String[] introText = {"Ancient Japan is in", "chaos. Evil Lord Sumoo", "terrorizes the country.", "Rogue samurai brothers", "Damage and Kan fight", "bravely but Kan falls", "under the spell of evil.", "The samurai code", "demands heroic rescue!", "Challenge the hordes", "of undead to save", "your brother!"};
  private final String[] gameOverText = {"Had", "enough", "already?", "", "Remember to bring", "bandages next time!", "", "GAME OVER"};
  private final String[] winText = {"Thanks", "bro!", "", "You sure proved", "yourself today!", "Now, let\'s go have", "some sushi! Being", "possessed made me", "hungry!", "", "GAME OVER"};
  private final String[] endingText = {"Congratulations!", "", "You are now 10.dan", "Grand Master!", "Your skills are", "legendary!", "", "GAME OVER"};

  /**
   * Drops the title buffers only when they exist; since drawTitle tests frameBuffer for null, the
   * next title call reallocates and redraws everything.
   */
  public static void releaseImages()
  {
    if (frameBuffer != null) {
      titleImage = null;
      projectionX = null;
      projectionY = null;
      frameBuffer = null;
      texturePixels = null;
      System.gc();
    }
  }

  /**
   * Each frame fills 16 of the 64 pixels in every one of the 12x8 cells, one pixel per 2x2 block,
   * chosen by the two low bits of frameCount, so four frames complete the 96x64 picture. Grid
   * coordinates are scaled down by 4; each of the four lines steps a quarter of the way down the
   * cell's left and right edges, and each pixel a quarter of the way across.
   */
  public static void mapTexture(short[] texture, short[] target)
  {
    for (int cellY = 0; cellY < 8; cellY++) {
      int topLeftU = projectionX[0][cellY];
      int topLeftV = projectionY[0][cellY];
      int bottomLeftU = projectionX[0][(cellY + 1)];
      int bottomLeftV = projectionY[0][(cellY + 1)];
      for (int cellX = 0; cellX < 12; cellX++) {
        int topRightU = projectionX[(cellX + 1)][cellY];
        int topRightV = projectionY[(cellX + 1)][cellY];
        int bottomRightU = projectionX[(cellX + 1)][(cellY + 1)];
        int bottomRightV = projectionY[(cellX + 1)][(cellY + 1)];
        // The right edge of this cell becomes the left edge of the next one at the loop end, so
        // only the right corners are read per cell.
        int leftU = topLeftU >> 2;
        int rightU = topRightU >> 2;
        int leftV = topLeftV >> 2;
        int rightV = topRightV >> 2;
        // Shift binds looser than minus, so this is (bottom - top) >> 4, a quarter of the edge
        // span in the already quartered units.
        int leftStepU = bottomLeftU - topLeftU >> 4;
        int rightStepU = bottomRightU - topRightU >> 4;
        int leftStepV = bottomLeftV - topLeftV >> 4;
        int rightStepV = bottomRightV - topRightV >> 4;
        // Buffer rows are 96 wide: cellY*768 skips 8 rows per cell row and cellX*8 moves 8 pixels,
        // so cellY=1, cellX=2 starts at row 8, column 16.
        int offset = cellY * 768 + cellX * 8;
        boolean shifted = false;
        // each frame fills one of four interleaved pixel phases of the 8x8 cell
        if ((frameCount >> 1 & 0x1) == 0) {
          offset += 96;
          leftU += leftStepU;
          rightU += rightStepU;
          leftV += leftStepV;
          rightV += rightStepV;
        }
        if ((frameCount & 0x1) == 0) {
          offset++;
          shifted = true;
        }
        // The extra half step taken for odd rows or odd columns keeps the sample at the centre of
        // the pixel actually written.
        for (int line = 0; line < 4; line++) {
          leftU += leftStepU;
          rightU += rightStepU;
          leftV += leftStepV;
          rightV += rightStepV;
          int stepU = rightU - leftU >> 2;
          int stepV = rightV - leftV >> 2;
          int u = leftU;
          int v = leftV;
          if (shifted) {
            u += stepU;
            v += stepV;
          }
          // u>>5 & 0x1F gives column 0..31 and v & 0x3E0 gives row times 32, so the 32x32 texture
          // wraps; u=v=1000 gives 31+992, index 1023.
          target[offset] = texture[((u >> 5 & 0x1F) + (v & 0x3E0))];
          u += stepU;
          v += stepV;
          offset += 2;
          target[offset] = texture[((u >> 5 & 0x1F) + (v & 0x3E0))];
          u += stepU;
          v += stepV;
          offset += 2;
          target[offset] = texture[((u >> 5 & 0x1F) + (v & 0x3E0))];
          u += stepU;
          v += stepV;
          offset += 2;
          target[offset] = texture[((u >> 5 & 0x1F) + (v & 0x3E0))];
          // 186 is two rows (192) minus the 6 pixels moved along this line, so the next line
          // starts two rows lower in the same column.
          offset += 186;
        }
        topLeftU = topRightU;
        topLeftV = topRightV;
        bottomLeftU = bottomRightU;
        bottomLeftV = bottomRightV;
      }
    }
  }

  /**
   * Animates the 13x9 grid from the sineTable waves and mixes it with a zooming flat grid, then
   * maps the title texture through it and draws "Start" with a one-pixel shadow.
   */
  public static void drawStartScreen()
  {
    // zoom runs from 0 at gameTime 2000 to its cap of 256 at 6096; blend rises by one every 128 ms
    // after 3000 until it reaches 256.
    int zoom = gameTime - 2000 >> 4;
    if (zoom < 0) zoom = 0;
    if (zoom > 256) zoom = 256;
    int blend = gameTime - 3000 >> 7;
    if (blend > 256) blend = 256;
    int phaseY = gameTime * 9 >> 7;
    int phaseX = (gameTime * 7 >> 7) + 563;
    for (int i = 0; i <= 8; i++) {
      int rowWave = sineTable[((phaseY + (i << 4)) % 360)];
      phaseX -= i;
      int gridY = i - 4;
      for (int j = 0; j <= 12; j++) {
        // Two table entries sum to within ±131072, so >> 9 and +512 keep wave between 256 and 768,
        // and scale = wave²>>10 lies between 64 and 576, with 256 at rest.
        int wave = (rowWave + sineTable[((phaseX + (j << 4)) % 360)] >> 9) + 512;
        int scale = wave * wave >> 10;
        int gridX = j - 6;
        short warpedX = (short)(gridX * scale);
        short warpedY = (short)(gridY * scale);
        // Mixes the warped point with the plainly zoomed grid point by blend/256, so the picture
        // turns from a flat zoom into the wave.
        int u = warpedX * blend + gridX * zoom * (256 - blend) >> 8;
        int textureU;
        if (cheatUnlocked) {
          textureU = u + 2048;
        } else {
          // Normally u is folded into a triangle wave, |(u & 0x1FFF) - 4095|, giving 0..4096, so
          // the texture mirrors back and forth across the screen.
          textureU = (u & 0x1FFF) - 4095;
          if (textureU < 0)
            textureU = -textureU;
        }
        projectionX[j][i] = (short)textureU;
        // The +2048 offset puts grid centres on texture row 16: 2048 >> 2 = 512, and 512 & 0x3E0
        // is row 16.
        projectionY[j][i] = (short)((warpedY * blend + gridY * zoom * (256 - blend) >> 8) + 2048);
      }
    }
    int pixelFormat = directGraphics.getNativePixelFormat();
    mapTexture(texturePixels, frameBuffer);
    // Draws all 65 rows from the buffer with a 96-pixel scan length, though mapTexture writes only
    // the first 64.
    directGraphics.drawPixels(frameBuffer, false, 0, 96, 0, 0, 96, 65, 0, pixelFormat);
    graphics.setFont(font);
    graphics.setColor(0);
    graphics.drawString("Start", 2, 64, Graphics.BOTTOM | Graphics.LEFT);
    graphics.setColor(16777215);
    graphics.drawString("Start", 1, 63, Graphics.BOTTOM | Graphics.LEFT);
  }

  /**
   * First call after a release builds the buffers, draws the title picture so its corner can be
   * read back as the texture, and then loads the logo. Every call advances the timer and shows a
   * white screen, a colour fade or the warped start screen, plus a sliding logo.
   */
  public static void drawTitle(Graphics canvasGraphics)
  {
    graphics = canvasGraphics;
    directGraphics = DirectUtils.getDirectGraphics(graphics);
    // Runs once per title session; after releaseImages the next call repeats this setup.
    if (frameBuffer == null) {
      resetTimer();
      projectionX = new short[13][9];
      projectionY = new short[13][9];
      frameBuffer = new short[6240];
      texturePixels = new short[1024];
      if (cheatUnlocked) {
        titleImage = GameHost.loadImage("f3");
        graphics.drawImage(titleImage, 0, -16, 0);
        drawOutlinedText(16711680, "QVZ", 16, 6);
        drawOutlinedText(5592405, "to", 16, 23);
        drawOutlinedText(7829367, "fcukns", 17, 15);
        drawOutlinedText(7829367, "lamers", 16, 29);
      } else {
        titleImage = GameHost.loadImage("tx");
        graphics.drawImage(titleImage, 0, 0, 0);
        playSound(0);
      }
      // the drawn 32x32 corner becomes the texture of the start screen
      directGraphics.getPixels(texturePixels, 0, 32, 0, 0, 32, 32, directGraphics.getNativePixelFormat());
      // titleImage is reused for the logo after its pixels have been copied, so later frames draw
      // only the logo.
      titleImage = GameHost.loadImage("logo");
    }
    updateTimer();
    if (gameTime < 0) gameTime = 0;
    // White until 1000 ms, then fades to a fixed colour by 2000: at i=0 each channel stays 255,
    // and at i=255 blue (255+13005)>>8=51, green 119, red 170, giving 0xAA7733.
    if (gameTime < 2000) {
      int i = (gameTime - 1000) * 255 / 1000;
      int j;
      if (i > 0) {
        j = (256 - i) * 255;
        // Each channel is built in its own byte lane from the shared base (256-i)*255 plus i times
        // that channel's target value.
        j = (j + i * 51 >> 8) + (j + i * 119 & 0xFF00) + (j + i * 170 << 8 & 0xFF0000);
        graphics.setColor(j);
      } else {
        graphics.setColor(16777215);
      }
      graphics.fillRect(0, 0, 96, 65);
    } else {
      drawStartScreen();
    }
    // The logo slides in from the right along a cubic ease and stops centred at gameTime 9500; at
    // 8220, (1280>>4)=80 and 80³>>13=62 pixels remain.
    int i = 9500 - gameTime >> 4;
    if (i > 0) {
      i = i * i * i >> 13;
    } else {
      i = 0;
    }
    i = i + (48 - titleImage.getWidth() / 2);
    if ((!cheatUnlocked) && (i < 96))
      graphics.drawImage(titleImage, i, 32 - titleImage.getHeight() / 2, 0);
  }

  /**
   * Resets the ten target slots; each keeps the high or low flag it gets here for the whole level.
   */
  private static void initTargets()
  {
    hitIndex = 0;
    nextSpawnTime = 999;
    targets = new Target[10];
    for (int i = 0; i < 10; i++) {
      targets[i] = new Target();
      targets[i].spawnTime = 0;
      targets[i].x = 0;
      targets[i].active = false;
      targets[i].high = false;
      // nextInt() % 2 can be -1, 0 or 1, so only even values make a high target.
      if (random.nextInt() % 2 == 0)
        targets[i].high = true;
    }
  }

  /**
   * Reuses slots in ring order, so an eleventh spawn overwrites the first slot whether or not it
   * is still active.
   */
  public static void spawnTarget(int startX)
  {
    // 0x3F masks to 0..63, so the next spawn threshold is 1..64 screen pixels.
    nextSpawnTime = (64 - (random.nextInt() & 0x3F));
    int j = hitIndex % 10;
    targets[j].active = true;
    targets[j].spawnTime = gameTime;
    targets[j].startX = startX;
    targets[j].x = targets[j].startX;
    hitIndex += 1;
  }

  /**
   * Moves active targets, retires those that left the screen and decides whether autoAttack spawns
   * another. checkHit calls it each frame.
   */
  private static void updateTargets()
  {
    int j = 0;
    for (int i = 0; i < 10; i++)
      if ((targets[i] != null) && (targets[i].active)) {
        // A target waits at startX for 640 ms and then drifts left one pixel per 32 ms: after 1280
        // ms, x = startX - 40 + 20 = startX - 20.
        int k = targets[i].startX - (gameTime - targets[i].spawnTime >> 5) + 20;
        if (k > targets[i].startX) k = targets[i].startX;
        targets[i].x = k;
        // Screen x is x + offsetX, so a target retires once it is 30 pixels past the left edge.
        if (targets[i].x < -offsetX - 30) {
          targets[i].active = false;
          if (comboCount > 0) {
            score += comboCount;
            comboCount -= 1;
          }
        }
        // j tracks the rightmost active target on screen and stays 0 when none is active, which
        // forces a spawn.
        if (targets[i].x + offsetX > j) j = targets[i].x + offsetX;
      }
    // Spawns at screen x 150, off the right edge, so the new target drifts in.
    if ((autoAttack) && (j <= nextSpawnTime))
      spawnTarget(150 - offsetX);
  }

  /**
   * Flips between icon 0 and icon 1 every 256 ms; high targets are drawn 20 pixels above low ones.
   */
  private static void drawTargets()
  {
    for (int i = 0; i < 10; i++)
      if (targets[i].active) {
        int j = gameTime - targets[i].spawnTime >> 8;
        int k = 70;
        if (targets[i].high) k = 50;
        graphics.drawImage(iconImages[(j & 0x1)], targets[i].x + offsetX, k + offsetY - 35, 0);
      }
  }

  /**
   * Moves targets first, so the test uses this frame's positions. posX is in pixels; the first
   * active target within 10 pixels horizontally that passes the height rule is consumed.
   */
  public static boolean checkHit(int posX, int posY, int kind)
  {
    int i;
    int dist;
    updateTargets();
    for (i = 0; i < 10; i++) {
      if ((targets[i].active) && 
        ((!targets[i].high) && (posY < 20) || ((targets[i].high) && (kind != 4)))) {
        dist = posX - targets[i].x;
        if (dist < 0) dist = -dist;
        if (dist < 10) {
          targets[i].active = false;
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Stops every loaded clip, ignoring errors per clip so one failure does not skip the rest.
   */
  public static void stopSounds()
  {
    if (sounds != null)
      for (int i = 0; i < sounds.length; i++)
        try {
          sounds[i].stop();
        }
        catch (Exception e)
        {
        }
  }

  /**
   * Does nothing unless option slot 0 is 1. The first call loads all 25 clips from "/s" in
   * soundLengths order, and any load or play error is ignored.
   */
  public static void playSound(int index)
  {
    if (GameHost.optionValues[0] != 1) return;
    try {
      if (sounds == null) {
        InputStream in = font.getClass().getResourceAsStream("/s");
        sounds = new Sound[25];
        for (int i = 0; i < 25; i++) {
          byte[] data = new byte[soundLengths[i]];
          in.read(data);
          sounds[i] = new Sound(data, 1);
        }
        in.close();
      }
      sounds[index].play(1);
    }
    catch (Exception e) {
    }
  }

  /**
   * Prepares the current level: saves progress outside battle mode, picks scenery, builds either
   * the battle opponent or the level script, and then resets banners, targets, timer and hero
   * life.
   */
  public void loadLevel()
  {
    if (level == 1) {
      hasExtraLife = false;
      levelDone = true;
    } else {
      // Option slots 3 to 7 hold level, score, lives, extra-life flag and mode for startGame mode
      // 5; battle mode never writes them.
      if (gameMode != 3) {
        GameHost.optionValues[3] = level;
        GameHost.optionValues[4] = score;
        GameHost.optionValues[5] = lives;
        GameHost.optionValues[6] = 0;
        if (hasExtraLife) GameHost.optionValues[6] = 1;
        GameHost.optionValues[7] = gameMode;
        GameHost.saveOptions();
      }
      levelDone = false;
    }
    messageKind = 3;
    int i;
    // Battle levels have no script; each uses scenery 2 and one opponent whose strength equals the
    // level.
    if (gameMode == 3) {
      player = fighters[2];
      player.update();
      player.dirty = true;
      player.frameCounter = 0;
      // Levels above 6 switch the scenery's frameCounter to 1.
      if (level > 6) player.frameCounter = 1;
      stage.start(0, 0, 1);
      createOpponent(2, level);
      subtitleLine1 = "Battle against";
      subtitleLine2 = ("Kan " + level + ".dan");
      battleStartTime = gameTime;
      rankText = ("" + level + ".dan");
    } else {
      try {
        InputStream in = getClass().getResourceAsStream("/l");
        // level scripts follow each other, each one ends with the bytes 254, 129
        i = 1;
        // Skips earlier scripts by counting 254,129 pairs; with level 3, two terminators are
        // passed before copying starts.
        while (i < level) {
          if ((in.read() == 254) && (in.read() == 129)) i += 1;
        }
        scriptPos = 0;
        // Copies bytes up to and including the terminator; the loop relies on the resource
        // containing it and on the script fitting in 1600 bytes.
        while (true) {
          int k = in.read();
          scriptData[(scriptPos++)] = (byte)k;
          if (k == 254) {
            int next = in.read();
            scriptData[(scriptPos++)] = (byte)next;
            if (next == 129) {
              in.close();
              break;
            }
          }
        }
      }
      catch (Exception e)
      {
      }
      if (opponent != null) opponent.unloadImages();
      opponent = null;
      if (player != null) player.unloadImages();
      // Script header: byte 0 picks the scenery, byte 1 times 64 is the hero start position, byte
      // 2 sets the dirty flag and byte 3 the frameCounter; commands begin at byte 4.
      player = fighters[scriptData[0]];
      player.update();
      if (scriptData[2] == 1) player.dirty = true;
      player.frameCounter = scriptData[3];
      // Position units are 1/256 pixel elsewhere, so a header value of 1 places the hero 64 units,
      // a quarter pixel, along.
      stage.start(scriptData[1] << 6, 0, 1);
      scriptPos = 4;
      subtitleLine1 = null;
      subtitleLine2 = null;
    }
    for (i = 0; i < 5; i++) bannerLines[i] = null;
    initTargets();
    resetTimer();
    // The hero starts each level with full life, which the perfection bonus compares against.
    stage.lifeLeft = stage.duration;
    autoAttack = false;
  }

  /**
   * Reads a big-endian 32-bit value; only the first byte keeps its sign, which supplies the top
   * bits.
   */
  public static int readInt()
  {
    int i = (scriptData[scriptPos] << 24) + ((scriptData[(scriptPos + 1)] & 0xFF) << 16) + ((scriptData[(scriptPos + 2)] & 0xFF) << 8) + (scriptData[(scriptPos + 3)] & 0xFF);
    scriptPos += 4;
    return i;
  }

  /**
   * Reads a zero-terminated string and moves the cursor past the zero; an immediate zero gives an
   * empty string.
   */
  public static String readString()
  {
    int j;
    StringBuffer buffer = new StringBuffer();
    while ((j = scriptData[scriptPos]) != 0) {
      // Maps signed bytes back to 0..255 so characters above 127 are kept.
      if (j < 0)
        j += 256;
      buffer.append((char)j);
      scriptPos += 1;
    }
    scriptPos += 1;
    return buffer.toString();
  }

  /**
   * Kind 0 and kind 2 play their own sound; kind 1 resets comboCount to 20.
   */
  public void createOpponent(int kind, int strength)
  {
    switch (kind) {
    case 0:
      opponent = new Monster();
      playSound(6);
      break;
    case 1:
      opponent = new Backdrop();
      comboCount = 20;
      break;
    case 2:
      opponent = new Chaser();
      playSound(4);
    }

    // Places the opponent 110 pixels right of the hero; posX >> 8 converts hero units to pixels.
    opponent.start((stage.posX >> 8) + 110, 0, strength);
  }

  /**
   * Called every game frame. In battle mode it advances the level after the opponent has spent 4 s
   * in state kind 11. Otherwise it runs one script command per call, except that unknown bytes are
   * skipped and reading continues.
   */
  public void runScript()
  {
    if (gameMode == 3) {
      if ((opponent == null) || (elapsedOf(opponent) >= 4000)) {
        // Battle score is 1000 per level cleared plus the hero's remaining life in thousandths:
        // level 3 with 60 of 100 life gives 2000 + 600 = 2600, kept only if higher.
        int i = (level - 1) * 1000 + stage.lifeLeft * 1000 / stage.duration;
        if (i > score) score = i;
        level += 1;
        // Passing level 10 shows the ending screen and stops the game loop.
        if ((level > 10) && (gameMode == 3)) {
          showMessage(2);
        } else {
          loadLevel();
        }
      }
    } else {
      // Hero position in 64-pixel columns: posX is in 1/256 pixels, so >> 14 is >> 8 then >> 6.
      int i = stage.posX >> 14;
      // Every command except unknown bytes returns, so a waiting command is retried on the next
      // frame without advancing scriptPos.
      while (true)
      {
        byte arg = scriptData[(scriptPos + 1)];
        switch (scriptData[scriptPos]) {
        // Command 5 waits until no opponent is active (or one has spent 1 s in state kind 11) and
        // the hero has reached column arg.
        case 5:
          if ((opponent == null) || (elapsedOf(opponent) >= 1000)) {
            if (i < arg) return;
            scriptPos += 2;
          }
          return;
        case 8:
          playSound(arg);
          scriptPos += 2;
          return;
        case 13:
          // Heals arg percent of the missing life: duration 100, lifeLeft 40, arg 50 adds 30,
          // giving 70.
          stage.lifeLeft += (stage.duration - stage.lifeLeft) * arg / 100;
          scriptPos += 2;
          return;
        case 3:
          if (arg == 1)
            player.dirty = true;
          else
            player.dirty = false;
          scriptPos += 2;
          return;
        // Command 6 is one byte long and only waits for the opponent to clear.
        case 6:
          if ((opponent == null) || (elapsedOf(opponent) >= 1000)) {
            scriptPos += 1;
            return;
          }
          return;
        case 11:
          opponent = null;
          System.gc();
          // Three-byte command: kind+1 and strength; the old opponent is dropped before the new
          // one is built.
          createOpponent(arg - 1, scriptData[(scriptPos + 2)]);
          scriptPos += 3;
          return;
        case 14:
          if (arg == 1) {
            autoAttack = true;
            comboCount = 20;
          } else {
            autoAttack = false;
          }
          scriptPos += 2;
          return;
        case 10:
          scriptPos += 2;
          messageKind = arg;
          subtitleLine1 = readString();
          subtitleLine2 = readString();
          messageTime = gameTime;
          return;
        // Command 9 has no arg byte: two colour ints and five strings follow the command byte.
        case 9:
          scriptPos += 1;
          bannerColor = readInt();
          bannerAccentColor = readInt();
          for (int i1 = 0; i1 < 5; i1++)
            bannerLines[i1] = readString();
          bannerUntil = (frameCount + 3);
          subtitleLine1 = null;
          return;
        // End of level. It runs over several frames: first the perfection bonus banner, then the
        // 10000-point extra life banner, and once neither applies, the level advance. It waits
        // while a banner is still open.
        case 7:
          if (bannerLines[0] != null) return;
          // Only a hero who never lost life and has not had the bonus this level gets 1000 points.
          if ((!levelDone) && (stage.lifeLeft == stage.duration)) {
            score += 1000;
            levelDone = true;
            bannerColor = 16777215;
            bannerAccentColor = 13871746;
            bannerLines[0] = "Perfection Bonus!";
            bannerLines[1] = "";
            bannerLines[2] = "1000";
            bannerLines[3] = "points achieved";
            bannerLines[4] = "";
            bannerUntil = (frameCount + 3);
            subtitleLine1 = null;
            playSound(2);
            return;
          }
          // 10000 points gives the extra life once per game; hasExtraLife stays set until level 1
          // is loaded.
          if ((!hasExtraLife) && (score >= 10000)) {
            lives += 1;
            hasExtraLife = true;
            bannerColor = 16777215;
            bannerAccentColor = 13871746;
            bannerLines[0] = "10000 points!";
            bannerLines[1] = "";
            bannerLines[2] = "Your bravery is";
            bannerLines[3] = "rewarded with";
            bannerLines[4] = "an extra life!";
            bannerUntil = (frameCount + 3);
            subtitleLine1 = null;
            playSound(2);
          } else {
            level += 1;
            // Rewards the square of the new level: leaving level 4 for 5 adds 625. Entering level
            // 2 wipes the score, so level 1 scores nothing.
            score += level * level * 25;
            if (level <= 2) score = 0;
            // Passing level 9 adds 3000 per remaining life plus 3000, then shows the win screen.
            if (level > 9) {
              score += (lives + 1) * 3000;
              showMessage(3);
              playSound(0);
            } else {
              loadLevel();
              // Runs the new script at once so its first command is not delayed a frame.
              runScript();
            }
            return;
          }
          return;
        default:
          scriptPos += 1;
        }
      }
    }
  }

  /**
   * Loads table if needed. A score above the tenth entry asks for a name, moves it up past every
   * lower score, saves and returns true. lastRank is the zero-based slot: scores 500 and 300 in
   * slots 8 and 9 with a new 400 give rank 9.
   */
  public static boolean submitScore(int table, int newScore)
  {
    if (scoreTableId != table) loadScores(table);
    scoreTableId = table;
    if (newScore > highScores[9]) {
      String name = host.promptText("Master of Damage! Your name?");
      if (name.equals("qvz")) {
        cheatUnlocked = true;
      }
      if (name.equals("redrum")) {
        redrumUnlocked = true;
      }
      highScores[9] = newScore;
      highScoreNames[9] = name;
      int i = 8;
      // Each step shifts the lower entry down and writes the new one a slot higher, so equal
      // scores keep the older entry first.
      while ((i >= 0) && (highScores[i] < newScore)) {
        highScores[(i + 1)] = highScores[i];
        highScoreNames[(i + 1)] = highScoreNames[i];
        highScores[i] = newScore;
        highScoreNames[i] = name;
        i--;
      }
      lastRank = (i + 1);
      saveScores();
      return true;
    }
    return false;
  }

  /**
   * Default table descends from (10+100)*50 = 5500 at the top to (1+1)*50 = 100 at the bottom.
   */
  public static void resetScores(int table)
  {
    boolean save;
    // a negative table id resets without saving
    if (table < 0) {
      table = -table;
      save = false;
    } else {
      save = true;
    }
    scoreTableId = table;
    for (int i = 0; i < 10; i++) {
      highScoreNames[i] = "Kenji";
      highScores[i] = ((10 - i + (10 - i) * (10 - i)) * 50);
    }
    if (save) saveScores();
  }

  /**
   * Each line ends with '§', which drawText turns into a line break.
   */
  public static String[] getScoreLines(int table)
  {
    if (scoreTableId != table) loadScores(table);
    for (int i = 0; i < 10; i++)
      scoreLines[i] = ("" + (i + 1) + ": " + highScoreNames[i] + " " + highScores[i] + '§');
    return scoreLines;
  }

  /**
   * Writes defaults first without saving, then overwrites from record "S"+table; if the record is
   * missing, defaults remain, and entries read before a failure stay.
   */
  public static void loadScores(int table)
  {
    resetScores(-table);
    try {
      byte[] record = host.readRecord("S" + table);
      ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
      DataInputStream dataStream = new DataInputStream(byteStream);
      for (int i = 0; i < 10; i++) {
        highScoreNames[i] = dataStream.readUTF();
        highScores[i] = dataStream.readInt();
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Writes names and scores as UTF/int pairs in the order loadScores reads them; scoresSaved
   * becomes true afterwards even if the write failed.
   */
  public static void saveScores()
  {
    scoresSaved = false;
    try {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      for (int i = 0; i < 10; i++) {
        dataStream.writeUTF(highScoreNames[i]);
        dataStream.writeInt(highScores[i]);
      }
      byte[] arr = byteStream.toByteArray();
      host.writeRecord("S" + scoreTableId, arr);
    }
    catch (Exception e)
    {
    }
    scoresSaved = true;
  }

  /**
   * Sets up the shared host, input, timer and random seed, builds the three scenery layers in
   * fighters by index and creates the hero.
   */
  public SamuraiGameCanvas(GameHost gameHost)
  {
    host = gameHost;
    clearKeys();
    resetTimer();
    random = new Random(System.currentTimeMillis());
    fighters[2] = new GradientScene();
    fighters[1] = new Scenery();
    fighters[0] = new ScrollScenery();
    stage = new Hero();
  }

  public void onIdle()
  {
  }

  private static void clearKeys()
  {
    for (int i = 0; i < 256; i++)
      keyStates[i] = false;
  }

  /**
   * Ignored on message screens, before images load and while a banner is shown; direction and
   * guard keys also tell the hero the key was let go.
   */
  protected void keyReleased(int keyCode)
  {
    if ((!imagesLoaded) || (!canvasActive) || (showingMessage)) return;
    if (bannerLines[0] != null) return;
    keyStates[(keyCode + 20)] = false;
    switch (keyCode) {
    case -2:
    case -4:
    case -3:
    case 56:
    case 54:
    case 52:
    case 53:
      stage.move(gameTime);
    }
  }

  /**
   * On message screens and the cheat title, any key ends waitForKey. A banner ignores keys until
   * bannerUntil and then closes. Otherwise keys queue hero moves, with a sound only when queueMove
   * accepts the move.
   */
  protected void keyPressed(int keyCode)
  {
    if (showingMessage || cheatUnlocked) {
      canvasActive = false;
      return;
    }
    if ((!imagesLoaded) || (!canvasActive)) return;
    if (bannerLines[0] != null) {
      if (frameCount < bannerUntil) return;
      for (int i = 0; i < 5; i++)
        bannerLines[i] = null;
      return;
    }
    if (keyCode == 48) { zeroKeyPresses += 1; return; }
    int i = keyCode + 20;
    keyStates[i] = true;
    // Negative codes are the FullCanvas arrow and soft keys, and positive ones are character codes
    // of the keypad digits, '*' and '#'.
    switch (keyCode) {
    case -1:
    case 50:
      if (stage.queueMove(stage.jumpState, gameTime, 0, i))
        playSound(11);
      return;
    case -2:
    case 56:
      stage.queueMove(stage.lowGuardState, gameTime, 0, i);
      return;
    case -3:
    case 52:
      stage.queueMove(stage.walkState, gameTime, -1, i);
      return;
    case -4:
    case 54:
      stage.queueMove(stage.walkState, gameTime, 1, i);
      return;
    case -7:
    case -6:
      host.showPauseMenu(stage.images[(frameCount % 16)]);
      timeReset = false;
      return;
    case 49:
      if (stage.queueMove(stage.jumpState, gameTime, -1, i))
        playSound(11);
      return;
    case 51:
      if (stage.queueMove(stage.jumpState, gameTime, 1, i))
        playSound(11);
      return;
    case 55:
    case 42:
      if (stage.queueMove(stage.thrustState, gameTime, 1, i))
        playSound(14);
      return;
    case 53:
      // pressing 0 five times before 5 skips the level
      if (zeroKeyPresses == 5) {
        level += 1;
        // Skipping past the last level shows screenKind 0, so startGame ends the game without a
        // closing screen.
        if (((level > 9) && (gameMode != 3)) || ((level > 10) && (gameMode == 3))) {
          showMessage(0);
          return;
        }
        loadLevel();
        runScript();
      }
      zeroKeyPresses = 0;
      stage.queueMove(stage.highGuardState, gameTime, 0, i);
      return;
    case 57:
    case 35:
      if (stage.queueMove(stage.swingState, gameTime, 1, i))
        playSound(12);
      return;
    default:
      return;
    }
  }

  /**
   * The opponent sprite goes under the hero; both effects are drawn after both sprites.
   */
  private static void drawSprites()
  {
    if (opponent != null)
      opponent.drawSprite(graphics, offsetX, offsetY, player);
    stage.drawSprite(graphics, offsetX, offsetY, player);
    stage.drawEffect(graphics, stage.drawOffsetX + offsetX, offsetY + stage.drawOffsetY + 59, gameTime, stage.facingLeft);
    if (opponent != null)
      opponent.drawEffect(graphics, opponent.drawOffsetX + offsetX, offsetY + opponent.drawOffsetY + 59, gameTime, opponent.facingLeft);
  }

  /**
   * Draws a life bar up to 40 pixels wide in four one-pixel rows. A right-aligned bar shrinks
   * toward x+41.
   */
  private static void drawBar(int x, int value, int max, boolean alignRight)
  {
    int i = 2;
    int k = 40;
    // value 30 of max 60 gives 20 pixels; under one pixel nothing is drawn.
    int m = value * k / max;
    int left = x;
    if (m < 1) return;
    if (m > k) m = k;
    if (alignRight) {
      left = x + k - m;
      left += 1;
    }
    graphics.setColor(14745600);
    graphics.fillRect(left, i, m, 1);
    graphics.setColor(16777215);
    graphics.fillRect(left, i + 1, m, 1);
    graphics.setColor(14745600);
    graphics.fillRect(left, i + 2, m, 1);
    graphics.setColor(7340032);
    graphics.fillRect(left, i + 3, m, 1);
  }

  /**
   * Draws only inside the top 7 rows: the hero bar grows from the left, the opponent bar from the
   * right at x 54.
   */
  private static void drawHud()
  {
    savedStageTime = stage.lifeLeft;
    savedLives = lives;
    savedScore = score;
    graphics.setClip(0, 0, 96, 7);
    graphics.drawImage(iconImages[2], 0, 0, 0);
    drawBar(1, savedStageTime, stage.duration, false);
    if (opponent != null) {
      opponent.drawShadow(graphics, 0);
      savedEnemyTime = opponent.lifeLeft;
      drawBar(54, savedEnemyTime, opponent.duration, true);
    }
  }

  public static void drawOutlinedText(int color, String text, int x, int y)
  {
    graphics.setFont(font);
    graphics.setColor(0);
    // four black copies shifted by one pixel, then the colored text on top
    byte[] arr = {-1, 1, 0, 0, 0, -1, 1, 0};
    // Offsets come from arr[i] and arr[i+3]: (-1,0), (1,0), (0,-1), (0,1), then (0,0) for the
    // coloured pass.
    for (int i1 = 0; i1 < 5; i1++) {
      if (i1 == 4)
        graphics.setColor(color);
      graphics.drawString(text, x + arr[i1], y + arr[(i1 + 3)], Graphics.HCENTER | Graphics.BASELINE);
    }
  }

  /**
   * Returns -1 without a sprite or outside state kind 11, else milliseconds spent in it. The
   * callers use it to remove the opponent, cost the hero a life and advance levels.
   */
  private static int elapsedOf(Sprite sprite)
  {
    if (sprite == null) return -1;
    if (sprite.currentState.kind != 11) return -1;
    return gameTime - sprite.currentState.enteredAt;
  }

  /**
   * Fills the play area below the HUD with color at the given alpha; alpha 0 or less draws
   * nothing, and larger values are capped at 255.
   */
  public static void fadeOverlay(int color, int alpha)
  {
    if (alpha > 0) {
      if (alpha > 255) alpha = 255;
      directGraphics.setARGBColor(color + (alpha << 24));
      graphics.fillRect(0, 7, 96, 59);
    }
  }

  /**
   * HUD first, then the play area is clipped below it. Draw order is near layer, clouds, optional
   * red fade, sprites, far layer, targets, white fade, and for 4 s after a subtitle a shadow for
   * the hero or opponent.
   */
  public static void render(int fade)
  {
    drawHud();

    graphics.setClip(0, 7, 96, 59);
    player.drawForeground(graphics);
    player.drawClouds(graphics);
    if ((stage.isStopped()) && (fade <= 0)) {
      // Shift binds looser than minus: alpha is (255 - elapsed/2) >> 1, 127 on the first frame and
      // 0 after 510 ms.
      fadeOverlay(16711680, 255 - (gameTime - stage.currentState.enteredAt) / 2 >> 1);
    }

    drawSprites();
    graphics.setClip(0, 7, 96, 59);

    player.drawFar(graphics);
    drawTargets();

    fadeOverlay(16777215, fade);

    if (messageTime + 4000 > gameTime) {
      if (messageKind == 1) {
        stage.drawShadow(graphics, 89);
      }if ((messageKind == 2) && (opponent != null))
        opponent.drawShadow(graphics, 89);
    }
  }

  /**
   * Battle mode costs a level instead of a life, never going below level 1; with lives fixed at 0
   * there it never reaches game over.
   */
  public void loseLife()
  {
    if (gameMode != 3)
      lives -= 1;
    else if (level > 1) level -= 1;
    if (lives < 0) {
      playSound(3);
      showMessage(1);
    } else {
      loadLevel();
    }
  }

  /**
   * Follows the hero: offsetX keeps the hero 15 pixels from the left edge, so posX 25600 (100
   * pixels) gives offsetX -85.
   */
  private void updateCamera()
  {
    offsetY = (stage.posY * 3 >> 10);
    offsetX = (15 - (stage.posX >> 8));
    horizon = 3840 - stage.posX;
    // That opponent state shakes the view by up to 2 pixels each frame.
    if ((opponent != null) && 
      (opponent.hitRange == 7680) && (opponent.currentState.action == 2))
      offsetY -= random.nextInt() % 3;
  }

  /**
   * Word-wraps the lines to 88 pixels once per source array and then scrolls them up one pixel
   * every 64 ms, starting at the bottom and repeating after the last line leaves.
   */
  public void drawText(String[] lines, int style)
  {
    if ((lines != lastTextSource) || (textStartMs == -1)) {
      lastTextSource = lines;
      String joined = "";
      Vector wrapped = new Vector();

      for (int k = 0; k < lines.length; k++) {
        joined = joined + lines[k] + " ";
      }

      int m = 0;
      String line = "";
      while (m < joined.length()) {
        char c = joined.charAt(m);
        m++;
        // the section sign forces a line break
        if (c == '\u00a7') {
          wrapped.addElement(line);
          line = new String();
        } else {
          line = line + c;
          // Breaks at the last space once the line is too wide; a single word without a space is
          // kept whole on its own line.
          if (font.stringWidth(line) > 88) {
            int j = line.lastIndexOf(' ');
            if (j > 0) {
              wrapped.addElement(line.substring(0, j));
              line = line.substring(j + 1, line.length());
            } else {
              wrapped.addElement(line);
              line = new String();
            }
          }
        }
      }

      wrapped.addElement(line);
      wrapped.addElement("");
      // Style -65536 gets neither the trailing prompt nor the grey colour.
      if (style != -65536)
        wrapped.addElement("Press any key");
      wrappedText = new String[wrapped.size()];
      for (int k = 0; k < wrapped.size(); k++)
        wrappedText[k] = ((String)wrapped.elementAt(k));
      textStartMs = (int)System.currentTimeMillis();
    }

    if (style == -65536)
      graphics.setColor(0);
    else
      graphics.setColor(9336660);
    graphics.setFont(font);

    int k = 0;
    for (int j = 0; j < wrappedText.length; j++) {
      // The first line starts at y 72 and rises; the loop stops at the first line still below y
      // 75.
      k = 7 + j * 14 + (65 - ((int)System.currentTimeMillis() - textStartMs >> 6));
      if (k > 75) break;
      if (k > -4) {
        graphics.drawString(wrappedText[j], 48, k, Graphics.HCENTER | Graphics.BASELINE);
      }
    }

    // restart the scroll once the last line has left the screen
    if (k < -10)
      textStartMs = (int)System.currentTimeMillis();
  }

  /**
   * Three exclusive modes: text screens, the cheat title, and the game. In the game, a banner
   * freezes play and shows its lines; otherwise one game step is run and drawn.
   */
  public synchronized void paint(Graphics canvasGraphics)
  {
    graphics = canvasGraphics;
    directGraphics = DirectUtils.getDirectGraphics(graphics);

    if (showingMessage) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 96, 65);
      if (screenKind == 1) {
        drawText(gameOverText, 50);
      }if (screenKind == 2) {
        drawText(endingText, 55);
      }if (screenKind == 3) {
        drawText(winText, 26);
      }if (screenKind == 4) {
        drawText(introText, 21);
      }return;
    }if (cheatUnlocked) {
      drawTitle(canvasGraphics);
      return;
    }
    if ((!imagesLoaded) || (!canvasActive)) return;

    // Banner mode still counts frames so bannerUntil can expire, and redraws the frozen scene
    // under an ARGB overlay.
    if (bannerLines[0] != null) {
      frameCount += 1;
      updateCamera();
      render(0);
      graphics.setClip(0, 0, 96, 65);
      directGraphics.setARGBColor(-1607326431);
      graphics.fillRect(0, 0, 96, 65);
      int k = 5;
      for (int j = 2; j < 5; j++)
      {
        if ((bannerLines[j] == null) || 
          (font.stringWidth(bannerLines[j]) < 96)) continue;
        k = 2;
      }

      for (int j = 0; j < k; j++)
        if (bannerLines[j] != null) {
          int m = bannerColor;
          if (j > 1) m = bannerAccentColor;
          drawOutlinedText(m, bannerLines[j], 48, 16 + 11 * j);
        }
      return;
    }

    updateTimer();

    // The first frame the opponent spends in state kind 11 gives 100 times strength plus one
    // points, or in battle mode the quit hint.
    int i = elapsedOf(opponent);
    if (i == -1) bonusAwarded = false;
    if ((i > 0) && (!bonusAwarded) && (opponent != null)) {
      if (gameMode == 3) {
        messageKind = 0;
        subtitleLine1 = "Exit to main menu to";
        subtitleLine2 = "save score and quit.";
      } else {
        score += 100 * (opponent.strength + 1);
      }
      bonusAwarded = true;
    }

    // An opponent is removed after 6 s in state kind 11, freeing its images.
    if (i > 6000) {
      opponent.unloadImages();
      opponent = null;
      timeReset = false;
    }

    i = elapsedOf(stage);
    // After about 5 s in state kind 11 the hero loses a life; a game over clears canvasActive and
    // the frame ends.
    if (i > 5096) {
      loseLife();
      if (!canvasActive) return;
      i = 0;
    }
    else if (i != -1) {
      // Turns the hero's time in state kind 11 into the white fade alpha: 3000 ms gives (2000>>4)
      // = 125, and -1 stays negative so nothing fades.
      i = i - 1000 >> 4;
    }

    runScript();

    stage.moveAndCollide(gameTime, timeStep, opponent);
    if (opponent != null) {
      opponent.moveAndCollide(gameTime, timeStep, stage);
    }
    updateCamera();

    // Only hits the hero; hit targets vanish through checkHit.
    if (checkHit(stage.posX >> 8, stage.posY >> 8, stage.currentState.kind)) {
      stage.takeDamage(6, gameTime, 2560);
    }

    render(i);

    int j;
    if (gameMode != 3) {
      for (j = 0; j < lives; j++) {
        graphics.drawImage(iconImages[3], 1 + j * 8, 8, 0);
      }
    }
    else {
      // loadLevel sets battleStartTime before resetTimer zeroes gameTime, so it is pulled back to
      // now to show the rank for 2 s.
      if (battleStartTime > gameTime) battleStartTime = gameTime;
      if (gameTime - battleStartTime < 2000)
        drawOutlinedText(13871746, rankText, 48, 32);
    }

    String scoreText = "" + score;
    graphics.setFont(font);
    graphics.setColor(0);
    graphics.drawString(scoreText, 95, 14, Graphics.RIGHT | Graphics.BASELINE);
  }

  /**
   * Advances gameTime by a ten-frame moving average of real frame time, nudged 10% toward the wall
   * clock, and derives timeStep and fps. Every 30 frames it calls host.flashLights.
   */
  private static void updateTimer()
  {
    frameCount += 1;
    if (frameCount % 30 == 0)
      host.flashLights();
    elapsedMs = ((int)System.currentTimeMillis() - clockBase);
    lastGameTime = gameTime;
    int i = elapsedMs - lastGameTime;
    // resynchronise after a jump of more than a second
    if ((i < -1000) || (i > 1000)) {
      // Shifting clockBase by the gap makes elapsedMs equal lastGameTime, so after a long stall
      // play resumes where it stopped instead of jumping.
      clockBase += i;
      elapsedMs = ((int)System.currentTimeMillis() - clockBase);
      timeReset = false;
    }
    // Shifts the sample window and averages over up to ten samples; the first frame has one sample
    // and gets frameTime 0.
    for (int j = 0; j < 9; j++)
      frameTimes[j] = frameTimes[(j + 1)];
    frameTimes[9] = elapsedMs;
    if (timeSamples < 10) timeSamples += 1;
    frameTime = ((elapsedMs - frameTimes[(10 - timeSamples)]) / timeSamples);
    gameTime += frameTime;
    // Corrects drift: gameTime 1040 with elapsedMs 1100 moves to 1046.
    gameTime += (elapsedMs - gameTime) / 10;
    timeStep = gameTime - lastGameTime;
    if (frameTime > 0)
      fps = (1000 / frameTime);
  }

  /**
   * Zeroes every timer field and restarts the clock; it also clears the key states.
   */
  private static void resetTimer()
  {
    clearKeys();
    timeReset = false;
    frameCount = 0;
    elapsedMs = 0;
    lastGameTime = 0;
    timeStep = 0;
    timeSamples = 0;
    clockBase = (int)System.currentTimeMillis();
    gameTime = 0;
    for (int i = 0; i < 10; i++)
      frameTimes[i] = 0;
  }

  /**
   * Keeps the game on this thread, repainting in a loop until canvasActive is cleared by
   * showMessage or by keyPressed.
   */
  public static void waitForKey()
  {
    canvasActive = true;
    while (canvasActive)
      try {
        host.repaint();
        host.serviceRepaints();
        Thread.yield();
      }
      catch (Exception e)
      {
      }
  }

  /**
   * Plays one whole game and returns the score table used, 1 or 2, if the score entered it, else
   * 0. Mode 4 is battle from level 5, 5 resumes saved progress, below 3 is the story with an intro
   * screen, and 3 is battle from level 1.
   */
  public int startGame(int mode)
  {
    stopSounds();
    int i = 1;
    level = 1;
    score = 0;
    gameMode = mode;

    // Mode 5 restores the slots loadLevel wrote, including the mode itself.
    if (gameMode == 4) {
      gameMode = 3;
      level = 5;
    } else if (gameMode == 5) {
      level = GameHost.optionValues[3];
      score = GameHost.optionValues[4];
      lives = GameHost.optionValues[5];
      if (GameHost.optionValues[6] == 1)
        hasExtraLife = true;
      else
        hasExtraLife = false;
      gameMode = GameHost.optionValues[7];
    } else if (gameMode < 3) {
      lives = 3;
      // Mode 2 starts the story at level 2.
      if (gameMode == 2) level += 1;
      screenKind = 4;
      showingMessage = true;
      textStartMs = -1;
      playSound(24);
      waitForKey();
      screenKind = -1;
      showingMessage = false;
      textStartMs = -1;
    } else {
      lives = 0;
    }

    System.gc();
    if (!imagesLoaded) {
      if (iconImages == null)
        iconImages = new Image[4];
      for (int j = 0; j < 4; j++) {
        iconImages[j] = GameHost.loadImage("b" + j);
      }

      imagesLoaded = true;
    }
    loadLevel();
    resetTimer();
    waitForKey();

    for (int j = 0; j < 4; j++) {
      iconImages[j] = null;
    }
    iconImages = null;
    imagesLoaded = false;
    opponent = null;
    player = null;
    for (int j = 0; j < 3; j++) fighters[j].unloadImages();

    // A closing text screen waits for a key and clears the saved level, so mode 5 later resumes
    // from level 0.
    if (screenKind != 0) {
      System.gc();
      showingMessage = true;
      textStartMs = -1;
      waitForKey();
      GameHost.optionValues[3] = 0;
      GameHost.saveOptions();
    }

    stage.unloadImages();
    showingMessage = false;
    textStartMs = -1;

    System.gc();
    // Battle scores go to table 2, others to table 1.
    if (gameMode == 3) i = 2;
    if (!submitScore(i, score)) i = 0;

    // After the name "qvz" was entered, paint shows the cheat title until a key is pressed; then
    // its buffers are freed.
    if (cheatUnlocked) {
      waitForKey();
      releaseImages();
      cheatUnlocked = false;
    }
    return i;
  }

  /**
   * Picks the text screen and ends the waitForKey loop that runs the game.
   */
  public synchronized void showMessage(int kind) {
    screenKind = kind;
    canvasActive = false;
  }

  /**
   * Builds the wave table and the shared buffers and defaults before any instance exists.
   */
  static
  {
    // 16.16 fixed-point wave table built with a second-order recurrence
    long prev = 1073741824L;
    long cur = 1073578287L;
    sineTable[0] = ((int)(prev >> 14));
    sineTable[1] = ((int)(cur >> 14));
    long next;
    // Second-order recurrence: each value is a fixed multiple of the previous minus the one
    // before, giving the first quarter wave from index 2 to 89.
    for (int i = 2; i < 90; i++) {
      next = 2147156574L * cur >> 30;
      next -= prev;
      sineTable[i] = ((int)(next >> 14));
      prev = cur;
      cur = next;
    }
    sineTable[90] = 0;
    // Indexes 91..179 are the negated mirror of 89..1 and 181..359 mirror 179..1, so one quarter
    // builds the whole table.
    for (int i = 89; i > 0; i--)
      sineTable[(90 + i)] = (-sineTable[(90 - i)]);
    sineTable[180] = -65536;
    for (int i = 179; i > 0; i--) {
      sineTable[180 + i] = sineTable[180 - i];
    }
    // Clip 23 has length 0, so it reads no bytes.
    soundLengths = new int[] { 99, 46, 65, 71, 42, 160, 46, 41, 93, 28, 64, 24, 
      32, 37, 28, 29, 72, 62, 25, 31, 28, 32, 25, 0, 62 };
    scriptData = new byte[1600];
    highScoreNames = new String[10];
    highScores = new int[10];
    scoresSaved = false;
    scoreLines = new String[10];
    gameMode = 0;
    showingMessage = false;
    battleStartTime = 0;
    rankText = "";
    imagesLoaded = false;
    cheatUnlocked = false;
    redrumUnlocked = false;
    keyStates = new boolean[256];
    opponent = null;
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    canvasActive = false;
    bannerLines = new String[5];
    frameTimes = new int[10];
    fighters = new SceneryLayer[3];
    savedStageTime = -1;
    savedEnemyTime = -1;
    savedScore = -1;
    savedLives = -1;
    pendingText = null;
  }
}
