package org.solmera.plugin.system;

public final class R {
    public static final class drawable {
        public static final int error=2131165287;
    }
}
