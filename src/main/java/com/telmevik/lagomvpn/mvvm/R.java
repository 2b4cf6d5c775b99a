package com.telmevik.lagomvpn.mvvm;

public final class R {
    private R() {
    }

    public static final class string {
        public static int common_error_description = 0x7f120105;
        public static int common_error_title = 0x7f120106;

        private string() {
        }
    }
}
