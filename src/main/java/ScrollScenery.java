/*
 * Draws a village backdrop that scrolls with the canvas's horizontal offset, using images named
 * "f0" to "f9" that update loads. The foreground has two repeating bands and a row of 16-pixel
 * ground tiles. The cloud pass draws tiles and columns of stacked tiles, and the far pass draws up
 * to ten drifting small images. Tile choices come from the base class's random tables and are
 * indexed by column, so a column keeps the same look as it scrolls.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

// Scrolling village scenery.
public class ScrollScenery extends SceneryLayer {
    public void update() {
        loadImageSet(10, 'f');
    }

    /**
     * ax is in the same 8-bit fixed point as Sprite.posX, so ax>>12 is pixels/16. Band 1 therefore
     * starts at pixel 112.
     */
    public int  getBand(int ax) {
        if ((ax>>12) > 6) return 1;
        return 0;
    }


    public void drawForeground(Graphics gc) {
        // The upper band scrolls at a quarter of offsetX and the lower at 7/16. The 48000 is a
        // multiple of 32 that keeps moderately negative offsets positive before the wrap. For
        // example, offsetX 100 gives (25+48000)%32 = 25.
        int ox = ((((SamuraiGameCanvas.offsetX<<2)>>4)+48000)%32);
        int oxBack = ((((SamuraiGameCanvas.offsetX*7)>>4)+48000)%32);
        int deltaX = SamuraiGameCanvas.offsetX&15;
        int ax = (SamuraiGameCanvas.offsetX>>4);
        int offsetX, column, flip;
        DirectGraphics dgc = DirectUtils.getDirectGraphics(gc);
        for (offsetX=0; offsetX<5; offsetX=offsetX+1) {
            gc.drawImage(images[3], (offsetX*32+ox)-31, SamuraiGameCanvas.offsetY-35, 0);
            gc.drawImage(images[4], (offsetX*32+oxBack)-31, 68-35+SamuraiGameCanvas.offsetY, 0);
        }

        for (offsetX=0; offsetX<9; ++offsetX) {
            // Column 6 gets images[9] and lower columns get images[8]. Higher columns get
            // images[6] or [7], picked through offsets and mirrored when a second offsets lookup
            // gives 1.
            column = offsetX-ax;
            if (column==6) {
                gc.drawImage(images[9], (offsetX*16+deltaX)-15, (82-35+SamuraiGameCanvas.offsetY), 0);
            } else 	if (column<6) {
                gc.drawImage(images[8], (offsetX*16+deltaX)-15,(82-35+SamuraiGameCanvas.offsetY), 0);
            } else {
                flip = offsets[(48+offsetX-ax)%30];

                if (flip ==0) {
                    gc.drawImage(images[6+offsets[column & 31]], (offsetX*16+deltaX)-15,(82-35+SamuraiGameCanvas.offsetY), 0);
                } else {
                    dgc.drawImage(images[6+offsets[column & 31]], (offsetX*16+deltaX)-15,(82-35+SamuraiGameCanvas.offsetY), 0,
                            DirectGraphics.FLIP_HORIZONTAL);
                }
            }
        }
    }

    public void drawClouds(Graphics gc) {
        // The tiles drift with game time as well as against offsetX, and masking with 15 keeps the
        // shift inside one 16-pixel tile.
        int deltaX = ((SamuraiGameCanvas.gameTime/31)-SamuraiGameCanvas.offsetX)&15;
        int offsetX, column;

        for (offsetX=0; offsetX<9; ++offsetX) {
            column = offsetX-(SamuraiGameCanvas.offsetX>>4);

            if (column>6) {
                gc.drawImage(images[1], (offsetX*16-deltaX), (82+SamuraiGameCanvas.offsetY-35), 0);
            } else if (column<6) {
                // Only columns whose 9-bit table value is under 256 get a tile.
                if (randomTable[(column) & 15][0]<256) { // randomly draw
                    gc.drawImage(images[5], (offsetX*16-16)+(SamuraiGameCanvas.offsetX&15), (82+SamuraiGameCanvas.offsetY-35), 0);
                }
            }
        }

        deltaX = (SamuraiGameCanvas.offsetX&7);
        // This second pass uses 8-pixel columns, and each column it picks gets six images[2] tiles
        // spaced 15 lines apart.
        int ax = SamuraiGameCanvas.offsetX>>3;
        for (offsetX=0; offsetX<17; ++offsetX) {
            column = offsetX-ax;
            if (column<6) {
                if (randomTable[((column+5) & 15)+4][0]<256) { // randomly draw a column of tiles
                    for (int row=0; row<6; ++row) {
                        gc.drawImage(images[2], (offsetX*8+deltaX)-7,(row*15)+(SamuraiGameCanvas.offsetY-35-8), 0);
                    }
                }
            }
        }
    }

    public void drawFar(Graphics gc) {
        if (!dirty) return;
        // phase advances with game time and places each image in a 77-line vertical cycle, and
        // only rows strictly between 1 and 65 are drawn. scrollOffset grows by timeStep while
        // autoAttack is set and shifts every image left by scrollOffset>>8.
        int phase = ((SamuraiGameCanvas.gameTime>>11)+(SamuraiGameCanvas.gameTime>>7))%77;
        if (SamuraiGameCanvas.autoAttack)
            scrollOffset = scrollOffset+SamuraiGameCanvas.timeStep;

        for (int stp=0; stp<10; ++stp) {
            int ox = ((SamuraiGameCanvas.gameTime>>10)+(SamuraiGameCanvas.gameTime>>6)+
                    randomTable[stp+5][2]) % 60;
            ox-=11;
            if (ox<0) ox = -ox;
            ox = ox-(scrollOffset>>8);

            int offsetY = (randomTable[stp+10][2] + phase)%77 + SamuraiGameCanvas.offsetY - 11;
            if (offsetY>1 && offsetY<65) {
                // The 100000 keeps the sum positive so that x wraps into the range -10..105.
                gc.drawImage(images[0], (randomTable[stp][2]+ox+SamuraiGameCanvas.offsetX+100000)%(116)-10, offsetY, 0);
            }
        }
    }



    private int scrollOffset = 0;
}
