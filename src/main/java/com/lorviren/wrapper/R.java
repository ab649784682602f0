package com.lorviren.wrapper;

public final class R {
    public static final class style {
        public static final int AppTheme=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080032;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001e;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020056;
        public static final int ic_launcher=0x7f020061;
    }
}
