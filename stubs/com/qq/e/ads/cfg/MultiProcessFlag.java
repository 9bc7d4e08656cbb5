package com.qq.e.ads.cfg;

/** Stand-in for the GDT ad SDK: the process flag that the app sets; nothing here reads it. */
public class MultiProcessFlag {

    public static void setMultiProcess(boolean multiProcess) {
    }
}
