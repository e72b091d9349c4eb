/*
 * Gives a sprite simple reactive behaviour. onInteract looks at another sprite's distance and
 * state, then picks a guard, swing, thrust or walk transition. setPosition turns the current state
 * into an image index and draw offsets and sets the airborne flag. drawEffect reads that flag to
 * draw a four-frame overlay that slides with the state's progress. The images are static, shared
 * by every instance and loaded once by update.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster extends Sprite
{
    public static Image[] images = new Image[9];
    public static boolean loaded = false;
    /**
     * Horizontal anchor per image index, used as in Hero: subtracted facing right, added facing
     * left.
     */
    public static int[] stateOffsets = new int[] { -1, -1, 21, -1, 3, -1, -1, 0, 0, 0 };
    
    public Monster()
    {
        initStates();
        imageX = 94;
        hitRange = 5120;
        facingLeft = false;
    }
    
    public void update()
    {
        if(!loaded)
        {
            loaded = true;
            for(int i = 0; i < 9; i++)
                images[i] = GameHost.loadImage("e" + i);
        }
        // loadRecord runs on every update, not only on the first load.
        loadRecord('e');
    }
    
    public void drawEffect(Graphics g, int x, int y, int time, boolean inreverse)
    {
        if(airborne)
        {
            x += 11;
            height = 0;
            // The overlay moves left by offset/8 while index 1 advances, and back while index 2
            // uses up its duration; other indices leave it in place.
            switch(currentState.index)
            {
                case 1:
                    height = currentState.offset >> 3;
                    break;

                case 2:
                    height = (currentState.durations[currentState.index] - currentState.offset) >> 3;
                    break;
            }
            // The frame changes every 128 time units and cycles through 6, 7, 8, then 7 mirrored
            // through Nokia's DirectGraphics; time 400 gives t 3.
            int t = time >> 7;
            t %= 4;
            if(t == 3)
                DirectUtils.getDirectGraphics(g).drawImage(images[7], x - height, y, 0, DirectGraphics.FLIP_HORIZONTAL);
            else
                g.drawImage(images[6 + t], x - height, y, 0);
        }
    }
    
    public void unloadImages()
    {
        loaded = false;
        for(int i = 0; i < 9; i++)
            images[i] = null;

        System.gc();
    }
    
    public void setPosition(int kind, int time)
    {
        // Image 1 on the ground is the default for kinds not listed; only kind 6 sets airborne.
        pendingTime = 1;
        airborne = false;
        switch(kind)
        {
            case 5:
                pendingTime = 0;
                if(currentState.index == 1)
                    pendingTime = 2;
                break;

            case 3:
            case 4:
                pendingTime = 3;
                break;

            case 2:
                // Alternates images 0 and 1 about every 205 time units; at time 300, 1500 >> 10 =
                // 1 gives image 1.
                pendingTime = (time * 5 >> 10) % 2;
                break;

            case 11:
                if(currentState.index == 0)
                    posY = 0;
                pendingTime = 5;
                break;

            case 0:
                posY = 0;
                break;

            case 7:
                pendingTime = 4;
                break;

            case 6:
                airborne = true;
                break;
        }
        image = images[pendingTime];
        drawOffsetY += -(posY >> 8) - image.getHeight();
        if(!facingLeft)
            drawOffsetX += (posX >> 8) - stateOffsets[pendingTime];
        else
            drawOffsetX = -drawOffsetX + (posX >> 8) + stateOffsets[pendingTime];
    }
    
    /**
     * Distances share posX's fixed-point scale of 256 units per pixel, so 51200 is 200 pixels and
     * 5120 is 20. Guards come first whenever the other sprite's state passes the exceeds check and
     * holds id 1, 6 or 2.
     */
    public void onInteract(int time, Sprite sprite)
    {
        int dist = posX - sprite.posX;
        if(dist < 0)
            dist = -dist;
        boolean close = sprite.currentState.exceeds(frameSpan, time);
        if(close && sprite.currentState.containsId(1))
        {
            changeState(highGuardState, time, 1);
        } else
        if(close && sprite.currentState.containsId(6))
        {
            changeState(highGuardState, time, 1);
        } else
        if(close && sprite.currentState.containsId(2))
        {
            // Skips re-entering the low guard so it is not restarted on every call.
            if(currentState != lowGuardState)
                changeState(lowGuardState, time, 1);
        } else
        if(dist < 51200)
        {
            // Swings when the gap minus 20 pixels is within the other sprite's hitRange; with a
            // hitRange of 5120, that means closer than 40 pixels.
            if(dist - 5120 < sprite.hitRange)
            {
                move(time);
                changeState(swingState, time, 1);
            } else
            if(time - pendingMove > 300)
            {
                pendingMove = time;
                move(time);
                int next = -1;
                // randomly thrust, or walk in one of two directions
                switch((SamuraiGameCanvas.random.nextInt() >>> 1) % 10)
                {
                    // (nextInt() >>> 1) is non-negative, so the roll is 0..9. Five values try the
                    // long thrust when not looping, with sound 16 on success; 1 and 6 walk with
                    // direction 1, 4 walks with -1, and 8 or 9 do nothing.
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                        if(!looping && changeState(longThrustState, time, 1))
                            SamuraiGameCanvas.playSound(16);
                        return;

                    case 1:
                    case 6:
                        next = 1;
                        break;

                    case 4:
                        break;

                    default:
                        return;
                }
                changeState(walkState, time, next);
            }
        }
    }
    
    /**
     * Returns image 0, the frame kind 5 shows at index 0.
     */
    public Image currentImage()
    {
        return images[0];
    }
}
