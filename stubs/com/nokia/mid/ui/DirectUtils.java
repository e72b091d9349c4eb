/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. The DirectGraphics it
 * hands out draws on MicroEmulator's own Graphics: flipped images through drawRegion, translucent
 * fills through the Java 2D colour behind that Graphics, and 16-bit pixels in the 4-4-4 RGB format
 * through drawRGB and the pixels already drawn on its image.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.DisplayGraphics;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectUtils {
  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if (manipulation == FLIP_HORIZONTAL)
          g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y,
                       anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        else
          g.drawImage(img, x, y, anchor);
      }

      public void setARGBColor(int argbColor) {
        // MicroEmulator's fillRect paints with this colour, so the next fills blend with its alpha.
        ((J2SEDisplayGraphics) g).getGraphics().setColor(new java.awt.Color(argbColor, true));
      }

      public int getNativePixelFormat() {
        return 444;
      }

      public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                             int x, int y, int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++)
          for (int col = 0; col < width; col++) {
            int p = pixels[offset + row * scanlength + col];
            rgb[row * width + col] = 0xFF000000 | (p >> 8 & 0xF) * 0x110000
                                     | (p >> 4 & 0xF) * 0x1100 | (p & 0xF) * 0x11;
          }
        g.drawRGB(rgb, 0, width, x, y, width, height, false);
      }

      public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width,
                            int height, int format) {
        int[] rgb = new int[width * height];
        ((DisplayGraphics) g).getImage().getRGB(rgb, 0, width, x + g.getTranslateX(),
                                                y + g.getTranslateY(), width, height);
        for (int row = 0; row < height; row++)
          for (int col = 0; col < width; col++) {
            int c = rgb[row * width + col];
            pixels[offset + row * scanlength + col] =
              (short) ((c >> 12 & 0xF00) | (c >> 8 & 0xF0) | (c >> 4 & 0xF));
          }
      }
    };
  }
}
