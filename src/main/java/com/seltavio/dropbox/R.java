package com.seltavio.dropbox;

public final class R {
    public static final class string {
        public static final int app_name = 2131623974;
        public static final int dropbox_app_key = 2131624016;
    }

}
