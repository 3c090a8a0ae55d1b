/*
 * Stand-in for the emulator engine's Emulator class (the native emulator is not part of this
 * project). It keeps what it is told, in order, so the app's hand-over to a running game can be
 * seen.
 */
package com.talritro.zf;

import java.util.ArrayList;
import java.util.List;

public class Emulator {
    private static boolean emulating;
    private static boolean needRestart;
    /** Each call the app made, in order: "resume", "setValue(2,1)", ... */
    public static final List<String> calls = new ArrayList<>();

    public static boolean isEmulating() {
        return emulating;
    }

    /** Set by the emulator activity while it is on screen. */
    public static void setEmulating(boolean value) {
        emulating = value;
    }

    public static void resume() {
        calls.add("resume");
    }

    public static void setValue(int key, int value) {
        calls.add("setValue(" + key + "," + value + ")");
    }

    public static void setNeedRestart(boolean value) {
        needRestart = value;
    }

    public static boolean isNeedRestart() {
        return needRestart;
    }
}
