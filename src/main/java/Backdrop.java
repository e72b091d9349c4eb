/*
 * Runs a sprite whose three images are loaded once into static fields shared by every instance and
 * cleared together by unloadImages. update loads them on first use and then applies the 'v'
 * record. setPosition picks one of the three images from the current state and places it from the
 * position values. onInteract switches from a kind-0 state to a leap or a throw on a time pattern.
 */
import javax.microedition.lcdui.Image;

public class Backdrop extends Sprite
{

    public Backdrop()
    {
        imageX = 100;
        initStates();
        hitRange = 7680;
        facingLeft = false;
    }

    public void update()
    {
        if(!loaded)
        {
            loaded = true;
            for(int i = 0; i < 3; i++)
            {
                images[i] = GameHost.loadImage("r" + i);
            }

        }
        loadRecord('v');
    }

    public void unloadImages()
    {
        loaded = false;
        for(int i = 0; i < 3; i++)
        {
            images[i] = null;
        }

        System.gc();
    }

    public void setPosition(int currentStateKind, int t)
    {
        // pendingTime serves here as the image index. It stays 0 unless the state kind and state
        // index below select image 1 or 2.
        pendingTime = 0;
        switch(currentStateKind)
        {
        case 0:
        case 11:
            if(currentState.index == 0)
            {
                posY = 0;
            }
            break;

        case 5:
            if(currentState.index != 2)
            {
                pendingTime = 2;
            }
            break;

        case 9:
            if(currentState.index < 3)
            {
                pendingTime = 1;
            } else
            {
                posY = 0;
            }
            break;
        }
        image = images[pendingTime];
        // Raises the draw point so that the image's bottom edge sits posY>>8 pixels up. For
        // example, posY 2560 with a 30-pixel image subtracts 40.
        drawOffsetY += (-(posY >> 8) - image.getHeight());
        if(!facingLeft)
        {
            drawOffsetX += (posX >> 8) - offsets[pendingTime];
        } else
        {
            // Facing left negates the existing x offset before adding the position, rather than
            // adding to it.
            drawOffsetX = (-drawOffsetX + (posX >> 8) + offsets[pendingTime]);
        }
    }

    public void onInteract(int time, Sprite other)
    {
        if(currentState.kind == 0)
        {
            move(time);
            // (time>>2)%6 picks the move. Time 20 gives 5, a leap; time 16 gives 4, a throw unless
            // looping. Every other value only moves.
            switch((time >> 2) % 6)
            {
            case 5:
                changeState(leapState, time, 1);
                break;

            case 4:
                if(!looping)
                {
                    changeState(throwState, time, 1);
                }
                break;
            }
        }
    }

    public Image currentImage()
    {
        return images[1];
    }

    public static Image images[] = new Image[3];
    public static boolean loaded = false;
    public static int offsets[] = {
        -1, -1, -1
    };

}
