package com.telmevik.lagomvpn;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f060088;
        public static int neutral_background = 0x7f0603c2;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_icon_plus = 0x7f08021e;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f120027;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1200ec;
        public static int com_google_firebase_crashlytics_version_control_info = 0x7f1200ed;
        public static int common_error_description = 0x7f120105;
        public static int common_error_title = 0x7f120106;
        public static int gcm_defaultSenderId = 0x7f1201a5;
        public static int google_api_key = 0x7f1201b0;
        public static int google_app_id = 0x7f1201b1;
        public static int google_crash_reporting_api_key = 0x7f1201b2;
        public static int google_storage_bucket = 0x7f1201b3;
        public static int helpdesk_eddy_bot_name = 0x7f1201b8;
        public static int helpdesk_eddy_consent_link = 0x7f1201b9;
        public static int helpdesk_eddy_domain = 0x7f1201ba;
        public static int helpdesk_eddy_welcome_message = 0x7f1201bb;
        public static int project_id = 0x7f12033d;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_LagomVPN = 0x7f1302b0;
        public static int Theme_LagomVPN_Splash = 0x7f1302b1;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f150004;
        public static int data_extraction_rules = 0x7f150006;
        public static int locales_config = 0x7f150008;
        public static int network_security_config = 0x7f15000d;
        public static int provider_paths = 0x7f15000f;

        private xml() {
        }
    }
}
