package com.fensalia.mingle;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165213;
        public static int ic_launcher_foreground = 2131165214;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131427328;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131558403;
        public static int default_web_client_id = 2131558434;
        public static int gcm_defaultSenderId = 2131558448;
        public static int google_api_key = 2131558449;
        public static int google_app_id = 2131558450;
        public static int google_crash_reporting_api_key = 2131558451;
        public static int google_storage_bucket = 2131558452;
        public static int project_id = 2131558515;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131623936;
    }
}
