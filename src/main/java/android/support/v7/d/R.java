package android.support.v7.d;

public final class R {

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131296359;
        public static final int compat_button_inset_vertical_material = 2131296360;
        public static final int compat_button_padding_horizontal_material = 2131296361;
        public static final int compat_button_padding_vertical_material = 2131296362;
        public static final int compat_control_corner_material = 2131296363;
        public static final int fastscroll_default_thickness = 2131296397;
        public static final int fastscroll_margin = 2131296398;
        public static final int fastscroll_minimum_range = 2131296399;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296415;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296416;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296417;
        public static final int notification_action_icon_size = 2131296420;
        public static final int notification_action_text_size = 2131296421;
        public static final int notification_big_circle_margin = 2131296422;
        public static final int notification_content_margin_start = 2131296282;
        public static final int notification_large_icon_height = 2131296423;
        public static final int notification_large_icon_width = 2131296424;
        public static final int notification_main_column_padding_top = 2131296283;
        public static final int notification_media_narrow_margin = 2131296284;
        public static final int notification_right_icon_size = 2131296425;
        public static final int notification_right_side_padding_top = 2131296280;
        public static final int notification_small_icon_background_padding = 2131296426;
        public static final int notification_small_icon_size_as_large = 2131296427;
        public static final int notification_subtext_size = 2131296428;
        public static final int notification_top_pad = 2131296429;
        public static final int notification_top_pad_large_text = 2131296430;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{2130772236, 2130772237};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130772238, 2130772239, 2130772240, 2130772241, 2130772242, 2130772243};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int[] FontFamily = new int[]{2130772262, 2130772263, 2130772264, 2130772265, 2130772266, 2130772267};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130772268, 2130772269, 2130772270};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772300, 2130772301, 2130772302, 2130772303, 2130772304, 2130772305, 2130772306, 2130772307, 2130772308};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
