/*
 * Paints a layered background from horizontal color gradients and evenly spaced vertical posts,
 * all placed relative to SamuraiGameCanvas.offsetY. The posts scroll with offsetX. frameCounter
 * chooses between two palettes and two post patterns. blend interpolates colors, drawGradient
 * fills a band with blended strips, and drawForeground lays out the band boundaries and calls
 * both.
 */
import javax.microedition.lcdui.Graphics;

public class GradientScene extends SceneryLayer
{

    public int getBand(int i)
    {
        return 2;
    }

    public GradientScene()
    {
    }

    public void update()
    {
    }

    public int blend(int i, int j, int k)
    {
        // Each RGB channel is mixed as (i*(256-k) + j*k) >> 8, so k 0 returns i and k 256 returns
        // j. For example, blend(0xffffff, 0, 128) gives 0x7f7f7f. Bits above the third channel are
        // dropped.
        int l = 256 - k;
        return (((i & 0xff) * l + (j & 0xff) * k) >> 8) + ((((i >> 8) & 0xff) * l + ((j >> 8) & 0xff) * k) >> 8 << 8) + ((((i >> 16) & 0xff) * l + ((j >> 16) & 0xff) * k) >> 8 << 16);
    }

    public void drawGradient(Graphics g, int topY, int botY, int topColor, int botColor)
    {
        // Fills 96-wide strips that are 3 pixels tall. When botY <= topY the loop never runs, so
        // the division never sees zero. The last strip can pass botY by up to 2 pixels.
        for(int y = topY; y < botY; y += 3)
        {
            g.setColor(blend(topColor, botColor, (256 * (y - topY)) / (botY - topY)));
            g.fillRect(0, y, 96, 3);
        }

    }

    public void drawForeground(Graphics g)
    {
        // Band edges sit at fixed distances from offsetY, so the whole gradient moves vertically
        // with it. y3 is used only by the second palette.
        int y0 = (SamuraiGameCanvas.offsetY - 10) - 35;
        int y1 = (SamuraiGameCanvas.offsetY + 45) - 35;
        int y2 = (SamuraiGameCanvas.offsetY + 60) - 35;
        int y3 = (SamuraiGameCanvas.offsetY + 73) - 35;
        int y4 = SamuraiGameCanvas.offsetY + 59;
        int y5 = (SamuraiGameCanvas.offsetY + 115) - 35;
        if(frameCounter == 0)
        {
            drawGradient(g, y0, y1, 0xffffff, 0xff9727);
            drawGradient(g, y1, y2, 0xff9727, 0xffbe21);
            drawGradient(g, y2, y4, 0xffbe21, 0xffffff);
            drawGradient(g, y4, y5, 0xffffff, 0xf9f9b3);
            // Posts repeat every 32 pixels, shifted by offsetX mod 32. offsetX 40 gives off 2,
            // which places posts at 2, 34, 66, 98 and 130, enough to cover the 96-pixel width.
            int off = (SamuraiGameCanvas.offsetX & 0x1f) - 6;
            for(int i = 0; i < 5; i++)
            {
                g.setColor(0);
                g.fillRect(off + (i << 5), y0, 6, y4 - y0);
                g.setColor(0xe1ae6d);
                g.fillRect(off + (i << 5), y4 + 1, 6, 30);
            }

        } else
        {
            drawGradient(g, y0, y1, 0, 0xe381d8);
            drawGradient(g, y1, y2, 0xe381d8, 0xfb8bdf);
            drawGradient(g, y2, y3, 0x7402aa, 0x1d185b);
            drawGradient(g, y3, y4, 0x1d185b, 0x176ad5);
            drawGradient(g, y4, y5, 0xffffff, 0x2c88fb);
            // The second pattern spaces its three posts 64 pixels apart, and each post carries two
            // narrower inner stripes.
            int off = (SamuraiGameCanvas.offsetX & 0x3f) - 26;
            for(int i = 0; i < 3; i++)
            {
                g.setColor(0);
                g.fillRect(off + (i << 6), y0, 27, y4 - y0);
                g.setColor(0x173a);
                g.fillRect(16 + (off + (i << 6)), y0, 11, y4 - y0);
                g.setColor(0x2f0fa9);
                g.fillRect(21 + (off + (i << 6)), y0, 2, y4 - y0);
                g.setColor(0x8c7fc2);
                g.fillRect(off + (i << 6), y4 + 1, 27, 30);
            }

        }
    }
}
