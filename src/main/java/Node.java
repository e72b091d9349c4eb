public class Node
{
    public int index;
    public int[] sizes;
    public int start;
    public int[] slots;
    public int[] weights;
    public int value;
    public Node link;
    public int depth;
    public int last;
    public int hits;
    public boolean leaf;
    public int count;
    public int offset = 0;
    public boolean ready;
    public boolean flagged = false;
    public int base;
    private int seed;
    private Node parent;
    public int[] ids;

    public Node(int count, boolean flag, Node parent, int depth)
    {
        this.depth = depth;
        this.count = count;
        leaf = flag;
        this.parent = parent;
        ready = false;
        sizes = new int[count];
        slots = new int[count];
        weights = new int[count];
        ids = new int[count];

        if (count != 1)
        {
            for (int i = 0; i < count; i++)
            {
                sizes[i] = 0;
                slots[i] = 0;
                weights[i] = 0;
                ids[i] = 0;
            }
            return;
        }
        else
        {
            sizes[0] = -1;

        }
    }

    public boolean exceeds(int i, int j)
    {
        if (j > base + i / 2 + seed % i)
        {
            return true;
        }
        return false;
    }

    public void setup(int i, int j)
    {
        start = i;
        base = j;
        clearState();
        seed = SamuraiGameCanvas.random.nextInt() % 65536;
        locate(start);
    }

    public void initFrom(Node node, int i, int j)
    {
        start = node.start;
        base = j;
        clearState();
        seed = SamuraiGameCanvas.random.nextInt() % 65536;
        locate(i);
    }

    public boolean containsId(int i)
    {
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
        last = -1;
        link = parent;
        hits = 0;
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
        do
        {
            ++index;
            if (index >= count)
            {
                // a trailing -1 size marks an open-ended last slot
                if (res == -1)
                {
                    index--;
                    value = ids[index];
                    return index;
                }
                index = -1;
                value = 0;
                return -1;
            }

            res = sizes[index];
            offset = i - begin;
            begin += res;
        }
        while (i > begin);
        value = ids[index];
        return index;
    }
}
