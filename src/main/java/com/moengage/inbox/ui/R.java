package com.moengage.inbox.ui;

public final class R {

    public static final class color {
        public static final int moe_inbox_item_clicked = 2131034475;
        public static final int moe_inbox_item_unclicked = 2131034477;
    }

    public static final class id {
        public static final int moeDate = 2131296859;
        public static final int moeInboxEmpty = 2131296860;
        public static final int moeInboxFragmentFrameLayout = 2131296861;
        public static final int moeInboxRecyclerView = 2131296862;
        public static final int moeMessage = 2131296863;
        public static final int moeTitle = 2131296865;
        public static final int moeToolbar = 2131296866;
    }

    public static final class layout {
        public static final int moe_activity_inbox = 2131493030;
        public static final int moe_fragment_inbox = 2131493031;
        public static final int moe_inbox_item_view = 2131493032;
    }
}
