/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. It makes no sound: it keeps the
 * tone it was given and whether it was last told to play or to stop.
 */
package com.nokia.mid.sound;

public class Sound {
  public static Sound lastPlayed;
  public byte[] data;
  public boolean playing;

  public Sound(byte[] data, int type) {
    this.data = data;
  }

  public void play(int loop) {
    playing = true;
    lastPlayed = this;
  }

  public void stop() {
    playing = false;
  }
}
