/*
 * Runs a sprite's state changes, frame choice and hit overlays. changeState decides whether a
 * requested state may replace the current one, and queueMove calls it and, on refusal, parks the
 * request on the current state. setPosition turns the current state's kind and index into an image
 * index held in pendingTime, adjusts draw offsets, and starts or clears the slash effect in the
 * two hitEffect slots. drawEffect later reads pendingTime, hitEffect and hitTime to draw the arc
 * and flash overlays. The images are static, shared by every instance, and loaded lazily by
 * update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero extends Sprite
{
  public static Image[] images = new Image[16];
  public static boolean loaded = false;
  /**
   * Horizontal anchor per image index, indexed by pendingTime: setPosition subtracts it when
   * facing right and adds it when facing left, so it must stay as long as images.
   */
  public static int[] stateOffsets = { 6, 8, -4, 2, 12, 7, -1, -21, 20, 11, 0, -2, 6, 6, 0, 4 };
  private static final int[] shieldOffset = { 45, 14 };
  private static final int[] flashOffset = { 52, 22 };
  /**
   * Ten x,y points of the slash arc relative to the sprite, joined by nine segments; x is mirrored
   * when drawn reversed.
   */
  private static final int[] arcPoints = { 47, 30, 47, 18, 43, 8, 39, 0, 31, -8, 19, -14, 8, -15, -3, -14, -13, -10, -17, -3 };
  
  public void drawEffect(Graphics g, int x, int y, int time, boolean reversed)
  {
    int width = images[pendingTime].getWidth();
    int[] offset = flashOffset;
    y -= 10;
    int dir = -1;
    // When reversed, x values are mirrored about the current image's width (width - px); facing
    // right, width is zeroed so points are added as they are.
    if(!reversed)
    {
      dir = 1;
      width = 0;
    }
    for(int slot = 0; slot < 2; slot++)
    {
      switch(hitEffect[slot])
      {
        // The segment count is 9 - elapsed/40, so 80 time units after hitTime 7 of the 9 segments
        // are drawn, and from 360 on none are.
        case 1: 
          g.setColor(-7091713);
          // the arc shrinks as the effect ages
          for(int seg = 0; seg < arcPoints.length / 2 - 1 - (time - hitTime[slot]) / 40; seg++)
          {
            int idx = seg << 1;
            g.drawLine(width + dir * arcPoints[idx] + x, arcPoints[idx + 1] + y, width + dir * arcPoints[idx + 2] + x, arcPoints[idx + 3] + y);
          }
          break;
        // Case 2 only swaps in the shield offset and falls through to share case 3's flash
        // drawing.
        case 2: 
          offset = shieldOffset;
        case 3: 
          // The overlay lasts 300 time units after hitTime, or 1000 when redrumUnlocked; a
          // negative remainder means it has expired.
          int remaining = 300 - (time - hitTime[slot]);
          if(SamuraiGameCanvas.redrumUnlocked)
            remaining = 1000 - (time - hitTime[slot]);
          if(remaining >= 0)
          {
            int drawX = x + offset[0];
            int drawY = y + offset[1];
            if(reversed)
              drawX = width - offset[0] + x;
            g.drawImage(images[14], drawX, drawY, 0);
            if(SamuraiGameCanvas.redrumUnlocked)
            {
              dir = 0;
              // Draws remaining/100 extra scattered copies, e.g. 5 with 500 left; nextInt() % 20
              // gives a -19..19 jitter, and remaining/50 lowers the copies more the longer the
              // effect still has to run.
              while(dir < remaining / 100)
              {
                g.drawImage(images[14], drawX - 5 + SamuraiGameCanvas.random.nextInt() % 20, drawY - 5 + SamuraiGameCanvas.random.nextInt() % 20 + remaining / 50, 0);
                dir++;
              }
            }
          }
          break;
      }
    }
  }
  
  /**
   * With speedScale 128, the jump transitions in changeState halve the time they pass on (time *
   * 128 >> 8); lifeLeft starts at the full duration.
   */
  public Hero()
  {
    initStates();
    attack = 256;
    speedScale = 128;
    sizeParam = 256;
    frameSpan = 1;
    hitRange = 5120;
    duration = 25600;
    lifeLeft = duration;
    facingLeft = false;
    imageX = -4;
  }
  
  public void update()
  {
    // Loads images k0..k15 on the first call only; later calls do nothing until unloadImages
    // clears the flag.
    if(!loaded)
    {
      loaded = true;
      for(int i = 0; i < 16; i++)
      {
        images[i] = GameHost.loadImage("k" + i);
      }
      return;
    }
  }
  
  public void unloadImages()
  {
    // Dropping the shared references lets the images be reclaimed; the next update call reloads
    // them.
    loaded = false;
    for(int i = 0; i < 16; i++)
    {
      images[i] = null;
    }
    System.gc();
  }
  
  /**
   * Returns true if the change happened. On refusal, the request, its direction and the held key
   * are parked on the current state; while the current state has kind 11, nothing is parked and
   * true is returned.
   */
  public boolean queueMove(Node state, int time, int dir, int last)
  {
    if(!changeState(state, time, dir) && currentState.kind != 11)
    {
      currentState.heldKey = last;
      currentState.next = state;
      currentState.nextDirection = dir;
      return false;
    }
    return true;
  }
  
  public boolean changeState(Node state, int time, int dir)
  {
    if(facingLeft)
      dir = -dir;
    if(state == null)
      return false;
    // No transition leaves a kind 11 state, not even to defeatState.
    if(currentState.kind == 11)
      return false;
    // A busy state yields only to defeatState or to a state marked interrupts. The one exception
    // turns an early kind 1 state (index below 3) into the matching jump attack, seeded from the
    // current state.
    if(state != defeatState && !currentState.interruptible && !state.interrupts)
    {
      if(currentState.kind == 1 && state.kind == 5 && currentState.index < 3)
      {
        // Time is scaled by speedScale/256 here, e.g. 1000 becomes 500, while the general path
        // below uses scaleSpeed.
        jumpSwingState.initFrom(currentState, time * speedScale >> 8, time);
        currentState = jumpSwingState;
        return true;
      }
      if(currentState.kind == 1 && state.kind == 6 && currentState.index < 3)
      {
        jumpThrustState.initFrom(currentState, time * speedScale >> 8, time);
        currentState = jumpThrustState;
        return true;
      }
      return false;
    }
    // The defeat sound depends on imageX: sound 1 when it is 83, sound 7 otherwise.
    if(state == defeatState)
      if(imageX != 83)
        SamuraiGameCanvas.playSound(7);
      else
        SamuraiGameCanvas.playSound(1);
    direction = dir;
    currentState = state;
    currentState.setup(scaleSpeed(time), time);
    return true;
  }
  
  /**
   * Kinds not listed here keep the previous pendingTime. Index 1 of kind 5 and index 3 of kind 9
   * start the slash effect, and their final index clears both slots.
   */
  public void setPosition(int kind, int time)
  {
    switch(kind)
    {
      case 0: 
        posY = 0;
        pendingTime = 5;
        break;
      case 1: 
        pendingTime = 4;
        break;
      case 2: 
        posY = 0;
        // Adding 10000000 keeps the sum positive when direction is -1, so % 3 yields 0..2. With
        // direction 1 and time 1024, 10000005 % 3 = 0 gives image 5; the frame steps about every
        // 205 time units through 5, 9, 0, in the order 5, 0, 9 for direction -1.
        int choice = (10000000 + (time * 5 * direction >> 10)) % 3;
        pendingTime = 5;
        if(choice == 1)
          pendingTime = 9;
        if(choice == 2)
          pendingTime = 0;
        break;
      case 3: 
        posY = 0;
        pendingTime = 13;
        break;
      case 4: 
        posY = 0;
        pendingTime = 1;
        break;
      case 5: 
        switch(currentState.index)
        {
          case 0: 
            posY = 0;
            pendingTime = 6;
            break;
          case 1: 
            pendingTime = 7;
            // The arc is started only once, so hitTime keeps the first frame of the swing and
            // drawEffect can age it.
            if(hitEffect[0] != 1)
            {
              hitEffect[0] = 1;
              hitTime[0] = time;
            }
            break;
          case 2: 
            pendingTime = 0;
            drawOffsetX = 15;
            hitEffect[0] = -1;
            hitEffect[1] = -1;
            break;
        }
        break;
      case 6: 
        pendingTime = 10;
        if(currentState.index == 1)
          pendingTime = 11;
        break;
      case 7: 
        pendingTime = 12;
        break;
      case 9: 
        switch(currentState.index)
        {
          case 0: 
            pendingTime = 4;
            break;
          case 1: 
            pendingTime = 8;
            break;
          case 2: 
            pendingTime = 6;
            drawOffsetX = -10;
            break;
          case 3: 
            pendingTime = 7;
            drawOffsetX = -10;
            if(hitEffect[0] != 1)
            {
              hitEffect[0] = 1;
              hitTime[0] = time;
            }
            break;
          case 4: 
            posY = 0;
            hitEffect[0] = -1;
            hitEffect[1] = -1;
            pendingTime = 0;
            drawOffsetX = 10;
            break;
        }
        break;
      case 10: 
        switch(currentState.index)
        {
          case 0: 
            pendingTime = 4;
            break;
          case 1: 
            pendingTime = 3;
            drawOffsetY = -7;
            break;
          case 2: 
            pendingTime = 2;
            drawOffsetX = -3;
            break;
          case 3: 
            pendingTime = 2;
            break;
          case 4: 
            posY = 0;
            pendingTime = 0;
            drawOffsetX = 10;
            break;
        }
        break;
      case 11: 
        if(currentState.index == 0)
        {
          pendingTime = 12;
          posY = 0;
        }
        else
        {
          pendingTime = 15;
        }
        break;
    }
    image = images[pendingTime];
    // posY carries 8 fraction bits. Raising by the image's height puts the image's bottom at the
    // sprite's height, and the result adds to whatever drawOffsetY held on entry.
    drawOffsetY += -(posY >> 8) - image.getHeight();
    if(pendingTime == 2)
      drawOffsetY -= 15;
    // Facing left mirrors the offset built so far and adds the anchor instead of subtracting it.
    if(!facingLeft)
      drawOffsetX += (posX >> 8) - stateOffsets[pendingTime];
    else
      drawOffsetX = -drawOffsetX + (posX >> 8) + stateOffsets[pendingTime];
  }
  
  /**
   * Returns image 5, the frame kind 0 selects.
   */
  public Image currentImage()
  {
    return images[5];
  }
}
