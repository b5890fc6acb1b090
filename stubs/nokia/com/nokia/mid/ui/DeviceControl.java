/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. Lights and vibration
 * belong to the device, so this only keeps the state that was last asked for.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    private static int lightLevel;
    private static int vibraFrequency;
    private static long vibraDuration;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }

    public static void startVibra(int frequency, long duration) {
        vibraFrequency = frequency;
        vibraDuration = duration;
    }
}
