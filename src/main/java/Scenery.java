/*
 * Draws a scrolling multi-layer scene from the image set that update loads. Each layer moves at
 * its own fraction of SamuraiGameCanvas.offsetX, offsetY or horizon. A shared randomTable decides
 * per tile whether a tile is drawn, which image or height it uses and whether it is mirrored, so
 * the same world tile keeps its look while scrolling. drawForeground paints sky, ground and two
 * tile rows. drawClouds places posts topped by animated images and stacks of images[4]. drawFar
 * adds a sparse far row and, when dirty, 13 drifting images.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Scenery extends SceneryLayer
{

    public Scenery()
    {
    }

    public void update()
    {
        // Loads the image set with arguments 10 and 'g'. Indices 0 to 9 are drawn below.
        loadImageSet(10, 'g');
    }

    public void drawForeground(Graphics g)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // wy follows half of offsetY, so this band shifts vertically at half that rate.
        int wy = 46 + (SamuraiGameCanvas.offsetY >> 1) - 35;
        g.setColor(0xffcf6f);
        g.fillRect(0, 0, 96, wy);
        g.drawImage(images[3], 0, wy, 0);
        g.setColor(0x8f4f4f);
        g.fillRect(0, wy + 19, 96, 8 + (SamuraiGameCanvas.offsetY >> 1));
        // Far tiles move at 3/16 of offsetX and near tiles at the full rate. Adding 48000 keeps
        // the operands positive for moderately negative offsets, so % gives 0..15 and / gives a
        // tile count. For example, offsetX 5 gives nearOff 5 and nearBase 3000.
        int farOff = ((SamuraiGameCanvas.offsetX * 3 >> 4) + 48000) % 16;
        int nearOff = (SamuraiGameCanvas.offsetX + 48000) % 16;
        int farBase = ((SamuraiGameCanvas.offsetX * 3 >> 4) + 48000) / 16;
        int nearBase = (SamuraiGameCanvas.offsetX + 48000) / 16;
        for(int i = 0; i < 9; i++)
        {
            // Tiles alternate in runs of two plain and two mirrored, keyed on i - base. The +10000
            // keeps the modulus non-negative.
            if((i - farBase + 10000) % 4 < 2)
            {
                g.drawImage(images[2], (i * 16 + farOff) - 15, (SamuraiGameCanvas.offsetY + 72) - 35, 0);
            } else
            {
                dg.drawImage(images[2], (i * 16 + farOff) - 15, (SamuraiGameCanvas.offsetY + 72) - 35, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            if((i - nearBase + 10000) % 4 < 2)
            {
                g.drawImage(images[1], (i * 16 + nearOff) - 15, (SamuraiGameCanvas.offsetY + 82) - 35, 0);
            } else
            {
                dg.drawImage(images[1], (i * 16 + nearOff) - 15, (SamuraiGameCanvas.offsetY + 82) - 35, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
        }

    }

    public void drawClouds(Graphics g)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The layer moves at 3/4 of offsetX. parallax is the shift within a 16-pixel tile, and
        // base is the number of whole tiles.
        int parallax = SamuraiGameCanvas.offsetX * 3 >> 2 & 0xf;
        int base = SamuraiGameCanvas.offsetX * 3 >> 2 >> 4;
        for(int i = 0; i < 9; i++)
        {
            int slot = i - base;
            // Slots below 6 read table row ((slot+5)&15)+4, which is always 4..19, even for
            // negative slots. A value of 256 or more leaves that slot empty.
            if(slot < 6)
            {
                if(randomTable[(slot + 5 & 0xf) + 4][0] < 256)
                {
                    // The + binds before >>, so the frame shifts by 2 every 512 units of gameTime,
                    // and the parity of the table value chooses between neighbouring frames.
                    int frame = 5 + (SamuraiGameCanvas.gameTime + randomTable[(slot + 5 & 0xf) + 1][0] >> 9) % 2 * 2 + randomTable[(slot + 5 & 0xf) + 1][0] * 5 % 2;
                    // h sets how far above offsetY+59 the image is drawn. The black bar beneath it
                    // is h-26 pixels tall.
                    int h = 35 + randomTable[(slot + 5 & 0xf) + 4][0] % 40;
                    g.setColor(0);
                    g.fillRect((i * 16 + parallax) - 3, ((SamuraiGameCanvas.offsetY + 59) - h) + 16, 4, h - 26);
                    if(randomTable[(slot + 5 & 0xf) + 4][0] % 2 == 0)
                    {
                        g.drawImage(images[frame], (i * 16 + parallax) - 3, (SamuraiGameCanvas.offsetY + 59) - h, 0);
                    } else
                    {
                        dg.drawImage(images[frame], (i * 16 + parallax) - 3, (SamuraiGameCanvas.offsetY + 59) - h, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                continue;
            }
            // Slot 6 is always left empty.
            if(slot <= 6)
            {
                continue;
            }
            // Slots 7 to 18 draw only when their table value is even. Slots beyond 18 always draw.
            if(slot <= 18 && randomTable[slot][0] % 2 != 0)
            {
                continue;
            }
            // For a non-negative table value v, 1 + v%3 copies of images[4] are stacked 32 pixels
            // apart.
            for(int j = 1; j < 2 + randomTable[(slot + 3) % 20][0] % 3; j++)
            {
                g.drawImage(images[4], (i * 16 + parallax) - 15, ((SamuraiGameCanvas.offsetY + 59) - 32 * j) - 10, 0);
            }

        }

    }

    public void drawFar(Graphics g)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The far row scrolls at 23/4096 of horizon. base counts 32-pixel columns, and frameSize
        // is the shift within one column.
        int parallax = (SamuraiGameCanvas.horizon * 23) >> 12;
        int base = parallax >> 5;
        int frameSize = parallax & 0x1f;
        for(int k = 0; k < 5; k++)
        {
            if(randomTable[(k - base + 5 & 0xf) + 4][0] < 256)
            {
                int h = 0;
                // An odd table value mirrors that column.
                if(randomTable[(k - base + 5 & 0xf) + 4][0] % 2 == 1)
                {
                    h = DirectGraphics.FLIP_HORIZONTAL;
                }
                dg.drawImage(images[0], (k * 32 + frameSize) - 31, (SamuraiGameCanvas.offsetY + 86) - 35, 0, h);
            }
        }

        // base2 grows by one every 32 units of gameTime. Subtracting it lowers each image's y by
        // one pixel per step, wrapping every 140 pixels.
        int base2 = SamuraiGameCanvas.gameTime >> 5;
        if(this.dirty)
        {
            for(int k = 0; k < 13; k++)
            {
                // For a non-negative sum, off is |v%30 - 15|, which swings between 0 and 15 to
                // give a horizontal sway.
                int off = ((SamuraiGameCanvas.gameTime >> 9) + (SamuraiGameCanvas.gameTime >> 5) + randomTable[k + 2][2]) % 30 - 15;
                if(off < 0)
                {
                    off = -off;
                }
                int y = ((randomTable[k + 7][2] + 100000 - base2) % 140 + SamuraiGameCanvas.offsetY) - 30 - 35;
                // Only rows strictly between 20 and 106 are drawn.
                if(y <= 20 || y >= 106)
                {
                    continue;
                }
                // For a non-negative sum, x wraps modulo 148 and then shifts left by 10, so it
                // spans -10 to 137.
                g.drawImage(images[9], ((randomTable[k][2] + off + SamuraiGameCanvas.offsetX + 100000) % 148) - 10, y, 0);
            }

        }
    }
}
