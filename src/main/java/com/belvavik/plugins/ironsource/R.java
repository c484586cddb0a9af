package com.belvavik.plugins.ironsource;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static int xmlResourceId = 2132082695;
    }
}
