/**
 * Holds one state timeline: a list of segments, each with a duration, x and y speeds and an action
 * id. setup or initFrom fixes the start time and entry time, resets the transient fields and draws
 * a new random jitter. locate then maps a time to the current segment and the offset within it.
 * exceeds tells callers whether the state has lasted past a jittered span, and containsId asks
 * whether an id is still ahead on the timeline.
 */
public class Node
{
    public int index;
    public int[] durations;
    public int start;
    public int[] xSpeeds;
    public int[] ySpeeds;
    public int action;
    public Node next;
    public int kind;
    public int heldKey;
    public int nextDirection;
    public boolean interruptible;
    public int count;
    public int offset = 0;
    public boolean halfSpeed;
    public boolean interrupts = false;
    public int enteredAt;
    private int jitter;
    private Node defaultNext;
    public int[] ids;

    public Node(int count, boolean flag, Node defaultNext, int kind)
    {
        this.kind = kind;
        this.count = count;
        interruptible = flag;
        this.defaultNext = defaultNext;
        halfSpeed = false;
        durations = new int[count];
        xSpeeds = new int[count];
        ySpeeds = new int[count];
        ids = new int[count];

        if (count != 1)
        {
            for (int i = 0; i < count; i++)
            {
                durations[i] = 0;
                xSpeeds[i] = 0;
                ySpeeds[i] = 0;
                ids[i] = 0;
            }
            return;
        }
        else
        {
            // A single segment gets duration -1, which locate treats as open-ended.
            durations[0] = -1;

        }
    }

    public boolean exceeds(int i, int j)
    {
        // jitter can be negative, so jitter%i lies between -(i-1) and i-1. For example, i 100,
        // enteredAt 1000 and jitter 250 give a threshold of 1100. An i of zero throws
        // ArithmeticException.
        if (j > enteredAt + i / 2 + jitter % i)
        {
            return true;
        }
        return false;
    }

    public void setup(int i, int j)
    {
        start = i;
        enteredAt = j;
        clearState();
        // Every setup draws a fresh jitter, so the exceeds threshold varies each time the state is
        // entered.
        jitter = SamuraiGameCanvas.random.nextInt() % 65536;
        locate(start);
    }

    public void initFrom(Node node, int i, int j)
    {
        // Keeps the start time of the given node so the timeline continues from it, then locates i
        // rather than start.
        start = node.start;
        enteredAt = j;
        clearState();
        jitter = SamuraiGameCanvas.random.nextInt() % 65536;
        locate(i);
    }

    public boolean containsId(int i)
    {
        // The scan begins at the current segment, so ids in earlier segments are ignored.
        for (int j = index; j < count; j++)
        {
            if (ids[j] == i)
            {
                return true;
            }
        }

        return false;
    }

    public void clearState()
    {
        heldKey = -1;
        next = defaultNext;
        nextDirection = 0;
    }

    public int locate(int i)
    {
        index = -1;
        int res = 0;
        int begin = start;
        if (count < 1)
        {
            return -1;
        }
        // Walks the segment ends from start. With start 100 and durations {10, 20}, locate(115)
        // stops at index 1 with offset 5, and locate(140) runs past the end and returns -1.
        do
        {
            ++index;
            if (index >= count)
            {
                // a trailing -1 duration marks an open-ended last segment
                if (res == -1)
                {
                    index--;
                    action = ids[index];
                    return index;
                }
                index = -1;
                action = 0;
                return -1;
            }

            res = durations[index];
            offset = i - begin;
            begin += res;
        }
        while (i > begin);
        action = ids[index];
        return index;
    }
}
