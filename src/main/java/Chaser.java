/**
 * Decides this fighter's next state each time it meets another sprite, using their horizontal
 * distance and the other's current state. Once the other's state has run long enough, ids 1 or 6
 * among its remaining segments send this fighter to the high guard. Id 2 brings a low guard or a
 * jumping attack when the other's reach covers it. Otherwise, within 51200 the fighter repositions
 * at random while out of reach and attacks while in reach.
 */
public class Chaser extends Hero
{

    public void start(int i, int j, int k)
    {
        hitRange = 5120;
        super.start(i, j, k);
        loadRecord('p');
        facingLeft = true;
        imageX = 83;
    }

    /**
     * Left empty, so this sprite's images stay loaded.
     */
    public void unloadImages()
    {
    }

    public void onInteract(int time, Sprite other)
    {
        int rel = posX - other.posX;
        if(rel < 0)
        {
            rel = -rel;
        }
        // exposed becomes true once the other's state has passed frameSpan plus its random jitter.
        // containsId then checks only the other's current and later segments.
        boolean exposed = other.currentState.exceeds(frameSpan, time);
        if(exposed && other.currentState.containsId(1))
        {
            changeState(highGuardState, time, 1);
        } else
        if(exposed && other.currentState.containsId(6))
        {
            changeState(highGuardState, time, 1);
        } else
        if(exposed && other.currentState.containsId(2))
        {
            // Reacts to id 2 only when not already in the low guard and when the distance minus
            // 5120 falls inside the other's hitRange.
            if(currentState != lowGuardState && rel - 5120 < other.hitRange)
            {
                switch((time >> 2) % 4)
                {
                case 0:
                case 1:
                    changeState(lowGuardState, time, 1);
                    break;

                case 2:
                    if(!looping)
                    {
                        changeState(jumpSwingState, time, 1);
                    }
                    break;

                case 3:
                    if(!looping)
                    {
                        changeState(jumpThrustState, time, 1);
                    }
                    break;
                }
            }
        } else
        if(rel < 51200)
        {
            if(rel - 5120 >= other.hitRange)
            {
                // Out of the other's reach, the fighter repositions at most once per 500 time
                // units.
                if(time - pendingMove > 500)
                {
                    pendingMove = time;
                    move(time);
                    // >>>1 clears the sign bit, so the remainder is 0..4. 0 or 2 walks forward, 1
                    // walks back, and 3 or 4 keep the current state.
                    switch((SamuraiGameCanvas.random.nextInt() >>> 1) % 5)
                    {
                    case 0:
                    case 2:
                        changeState(walkState, time, 1);
                        break;

                    case 1:
                        changeState(walkState, time, -1);
                        break;
                    }
                }
            } else
            {
                move(time);
                // Inside the reach, swing and thrust alternate every 4 time units, and the thrust
                // is skipped while looping.
                switch((time >> 2) % 2)
                {
                case 0:
                    changeState(swingState, time, 1);
                    break;

                case 1:
                    if(!looping)
                    {
                        changeState(thrustState, time, 1);
                    }
                    break;
                }
            }
        }
    }
}
