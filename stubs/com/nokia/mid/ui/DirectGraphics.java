/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members the game
 * calls, drawn for real by DirectUtils on MicroEmulator's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  int FLIP_HORIZONTAL = 8192;

  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  void setARGBColor(int argbColor);

  int getNativePixelFormat();

  void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
                  int width, int height, int manipulation, int format);

  void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
                 int format);
}
