package org.solmera.plugin.systemlib;

public final class R {
    public static final class string {
        public static final int app_name=2131623973;
    }
    public static final class drawable {
        public static final int error=2131165287;
    }
}
