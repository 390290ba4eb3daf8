package com.fensalia.core;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_gift_box = 2131165211;
        public static int ic_heart_gem = 2131165212;
    }

    public static final class string {
        private string() {}

        public static int close = 2131558416;
        public static int open_source_notices = 2131558496;
    }
}
