public class Chaser extends Hero
{

    public void start(int i, int j, int k)
    {
        hitRange = 5120;
        super.start(i, j, k);
        loadFrames('p');
        facingLeft = true;
        imageX = 83;
    }

    public void onStateEnter()
    {
    }

    public void onInteract(int time, Sprite other)
    {
        int rel = posX - other.posX;
        if(rel < 0)
        {
            rel = -rel;
        }
        boolean exposed = other.currentState.exceeds(frameSpan, time);
        if(exposed && other.currentState.containsId(1))
        {
            changeState(kickState, time, 1);
        } else
        if(exposed && other.currentState.containsId(6))
        {
            changeState(kickState, time, 1);
        } else
        if(exposed && other.currentState.containsId(2))
        {
            if(currentState != punchState && rel - 5120 < other.hitRange)
            {
                switch((time >> 2) % 4)
                {
                case 0:
                case 1:
                    changeState(punchState, time, 1);
                    break;

                case 2:
                    if(!looping)
                    {
                        changeState(runState, time, 1);
                    }
                    break;

                case 3:
                    if(!looping)
                    {
                        changeState(runSlowState, time, 1);
                    }
                    break;
                }
            }
        } else
        if(rel < 51200)
        {
            if(rel - 5120 >= other.hitRange)
            {
                if(time - pendingMove > 500)
                {
                    pendingMove = time;
                    move(time);
                    switch((SamuraiGameCanvas.random.nextInt() >>> 1) % 5)
                    {
                    case 0:
                    case 2:
                        changeState(shootState, time, 1);
                        break;

                    case 1:
                        changeState(shootState, time, -1);
                        break;
                    }
                }
            } else
            {
                move(time);
                switch((time >> 2) % 2)
                {
                case 0:
                    changeState(crouchState, time, 1);
                    break;

                case 1:
                    if(!looping)
                    {
                        changeState(hurtState, time, 1);
                    }
                    break;
                }
            }
        }
    }
}
