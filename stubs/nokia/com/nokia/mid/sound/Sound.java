/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. Tones belong to the device, so
 * this plays nothing: it keeps the state, and a played sound reports SOUND_PLAYING until stopped.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    /**
     * Ignores loop; Nokia's repeats by it.
     */
    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
