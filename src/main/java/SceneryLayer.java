/*
 * Holds what a scenery layer shares: an image array that loads on demand, plus two tables of
 * random values filled once at construction, which subclasses read when drawing. Subclasses call
 * loadImageSet from update, and after unloadImages clears loaded, the next loadImageSet call loads
 * the images again.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Parallax layer for a scrolling scenery set.
public abstract class SceneryLayer {
    public boolean loaded = false;
    public boolean dirty;
    public int frameCounter;

    public Image[] images;

    public int[] offsets;

    public int[][]randomTable;


    /**
     * Both tables come from the canvas's shared Random, so their contents depend on its state.
     * offsets gets 32 values of 0 or 1. Each randomTable row gets a value in 0..511, a value in
     * 36..75 and a value in 0..65535.
     */
    public SceneryLayer() {
        Random random = SamuraiGameCanvas.random;
        offsets = new int[32];
        randomTable = new int[20][3];

        int i;
        for (i=0; i<32; ++i) {
            offsets[i] = random.nextInt();
            offsets[i] = (offsets[i]&1);
        }
        for (i=0; i<20; ++i) {
            randomTable[i][0] = random.nextInt();
            randomTable[i][0] = randomTable[i][0]&0x1ff;
            randomTable[i][1] = random.nextInt();
            randomTable[i][1] = (randomTable[i][1]&0xffff)%40+36;
            randomTable[i][2] = random.nextInt();
            randomTable[i][2] = (randomTable[i][2]&0xffff);
        }


    }

    public void loadImageSet(int n, char prefix) {
        if (!loaded) {
            if (images == null) images = new Image[n];
            loaded = true;
            for (int i=0; i<n; ++i) {
                images[i] = GameHost.loadImage("" + prefix + i);
            }
        }
        dirty = false;
    }

    public void unloadImages() {
        loaded = false;
        if (images != null) for (int i=0; i<images.length; ++i) {
            images[i] = null;
        }
        System.gc();
    }



    public abstract void update();
    public void drawClouds(Graphics gc) {}
    public void drawFar(Graphics gc) {}
    public abstract void drawForeground(Graphics gc);
    public int getBand(int pos) {
        return 0;
    }

}
