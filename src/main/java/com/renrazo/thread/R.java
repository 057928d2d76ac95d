package com.renrazo.thread;

public final class R {
    public static final class string {
        public static final int app_name = 2131755058;
        public static final int tray__authority = 2131755349;
    }
}
