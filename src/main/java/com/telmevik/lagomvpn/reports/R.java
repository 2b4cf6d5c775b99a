package com.telmevik.lagomvpn.reports;

public final class R {
    private R() {
    }

    public static final class string {
        public static int button_send_feedback = 0x7f12009d;
        public static int feedback_step1_title = 0x7f120195;

        private string() {
        }
    }
}
