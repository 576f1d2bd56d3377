package com.alibaba.cloudgame.thirdPartyLogin;

public final class R {
    public static final class dimen {
        public static final int tp_dimen_10 = 0x7f010000;
        public static final int tp_dimen_12 = 0x7f010001;
        public static final int tp_dimen_22 = 0x7f010002;
        public static final int tp_dimen_3 = 0x7f010003;
        public static final int tp_dimen_30 = 0x7f010004;
        public static final int tp_dimen_44 = 0x7f010005;
    }

    public static final class drawable {
        public static final int arrow_left = 0x7f020000;
    }
}
