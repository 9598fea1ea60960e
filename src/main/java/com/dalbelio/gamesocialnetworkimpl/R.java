package com.dalbelio.gamesocialnetworkimpl;

public final class R {
    private R(){}

    public static final class string{
        public static int app_misconfigured = 0x7f120027;
        public static int game_service_app_id = 0x7f1200c8;
        public static int gamehelper_app_misconfigured = 0x7f1200c9;
        public static int gamehelper_license_failed = 0x7f1200ca;
        public static int gamehelper_sign_in_failed = 0x7f1200cb;
        public static int gamehelper_unknown_error = 0x7f1200cc;
        public static int license_failed = 0x7f120104;
        public static int sign_in_failed = 0x7f1201ff;
        public static int unknown_error = 0x7f120295;

        private string() {}
    }
}
