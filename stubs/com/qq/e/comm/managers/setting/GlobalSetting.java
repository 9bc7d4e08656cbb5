package com.qq.e.comm.managers.setting;

/** Stand-in for the GDT ad SDK: the global switch that the app sets; nothing here reads it. */
public class GlobalSetting {

    public static void setEnableMediationTool(boolean enable) {
    }
}
