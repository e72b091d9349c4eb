/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. There is no vibra or
 * backlight here, so it keeps what it was last told.
 */
package com.nokia.mid.ui;

public class DeviceControl {
  public static long vibraDuration;
  public static int lightLevel;

  public static void startVibra(int freq, long duration) {
    vibraDuration = duration;
  }

  public static void setLights(int num, int level) {
    lightLevel = level;
  }
}
