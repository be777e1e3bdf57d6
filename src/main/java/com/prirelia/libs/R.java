package com.prirelia.libs;

public final class R {
    public static final class dimen {
        public static final int dp_0 = 0x7f060000;
        public static final int dp_10 = 0x7f060002;
        public static final int dp_15 = 0x7f060003;
        public static final int dp_20 = 0x7f060004;
        public static final int dp_25 = 0x7f060005;
        public static final int dp_5 = 0x7f060001;
        public static final int dp_50 = 0x7f060006;
        public static final int libs_dialog_check_text_padding = 0x7f060015;
        public static final int libs_dialog_min_width = 0x7f060014;
        public static final int libs_dialog_title_size = 0x7f060013;
        public static final int libs_listview_def_footer_height = 0x7f060016;
        public static final int libs_progress_w_h = 0x7f060017;
        public static final int libs_toast_content_margin_left = 0x7f060010;
        public static final int libs_toast_content_text_size = 0x7f060011;
        public static final int libs_toast_content_text_size_large = 0x7f060012;
        public static final int libs_toast_icon_height = 0x7f06000d;
        public static final int libs_toast_icon_height_large = 0x7f06000f;
        public static final int libs_toast_icon_width = 0x7f06000c;
        public static final int libs_toast_icon_width_large = 0x7f06000e;
        public static final int libs_toast_max_width = 0x7f06000b;
        public static final int libs_toast_min_height = 0x7f060007;
        public static final int libs_toast_min_height_large = 0x7f060009;
        public static final int libs_toast_min_width = 0x7f060008;
        public static final int libs_toast_min_width_large = 0x7f06000a;
    }
    public static final class drawable {
        public static final int chat_unread = 0x7f02002e;
        public static final int ic_launcher = 0x7f020089;
        public static final int indicator = 0x7f02008c;
        public static final int indicator_long = 0x7f02008d;
        public static final int libs_dialog_divider = 0x7f020091;
        public static final int libs_listview_arrow = 0x7f020092;
        public static final int libs_loading = 0x7f020093;
        public static final int libs_loading_progress = 0x7f020094;
    }
    public static final class id {
        public static final int libs_listview_footer_content = 0x7f0a00cd;
        public static final int libs_listview_footer_hint_textview = 0x7f0a00cf;
        public static final int libs_listview_footer_progressbar = 0x7f0a00ce;
        public static final int libs_listview_header_arrow = 0x7f0a00d4;
        public static final int libs_listview_header_content = 0x7f0a00d0;
        public static final int libs_listview_header_hint_textview = 0x7f0a00d2;
        public static final int libs_listview_header_progressbar = 0x7f0a00d5;
        public static final int libs_listview_header_text = 0x7f0a00d1;
        public static final int libs_listview_header_time = 0x7f0a00d3;
    }
    public static final class layout {
        public static final int libs_list_view = 0x7f030041;
        public static final int libs_listview_footer = 0x7f030042;
        public static final int libs_listview_header = 0x7f030043;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int libs_before_minute = 0x7f05001e;
        public static final int libs_before_yestoday = 0x7f050021;
        public static final int libs_just = 0x7f05001d;
        public static final int libs_listview_footer_data_load_complete = 0x7f05002a;
        public static final int libs_listview_footer_hint_fail = 0x7f050029;
        public static final int libs_listview_footer_hint_normal = 0x7f050027;
        public static final int libs_listview_footer_hint_ready = 0x7f050028;
        public static final int libs_listview_header_hint_loading = 0x7f050024;
        public static final int libs_listview_header_hint_normal = 0x7f050022;
        public static final int libs_listview_header_hint_ready = 0x7f050023;
        public static final int libs_listview_header_last_time = 0x7f050026;
        public static final int libs_listview_header_last_time_none = 0x7f050025;
        public static final int libs_today = 0x7f05001f;
        public static final int libs_yestoday = 0x7f050020;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
