package com.dalbelio.ads;

public final class R {
    private R() { }

    public static final class dimen {
        private dimen() { }

        public static int banner_height = 2131165276;
    }
}
