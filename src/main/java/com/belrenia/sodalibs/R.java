package com.belrenia.sodalibs;

public final class R {

    public static final class anim {
        public static final int decelerate_quint = 2130968576;
        public static final int fade_in = 2130968577;
        public static final int fade_out = 2130968578;
        public static final int fragment_slide_left_enter = 2130968579;
        public static final int fragment_slide_left_exit = 2130968580;
        public static final int fragment_slide_right_enter = 2130968581;
        public static final int fragment_slide_right_exit = 2130968582;
        public static final int fragment_slide_top_enter = 2130968583;
        public static final int fragment_slide_top_exit = 2130968584;
        public static final int hide_top_bar = 2130968585;
        public static final int rotation = 2130968586;
        public static final int show_top_bar = 2130968587;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837569;
    }

    public static final class string {
public static final int april = 2131099697;
public static final int app_name = 2131099674;
        public static final int august = 2131099701;
        public static final int clear_cache_complete_toast = 2131099677;
        public static final int clear_cache_menu = 2131099676;
        public static final int december = 2131099705;
        public static final int empty = 2131099675;
        public static final int february = 2131099695;
        public static final int friday = 2131099692;
        public static final int friday_full = 2131099685;
public static final int january = 2131099694;
        public static final int july = 2131099700;
        public static final int june = 2131099699;
        public static final int imageview_description = 2131099678;
        public static final int march = 2131099696;
public static final int may = 2131099698;
        public static final int monday = 2131099688;
        public static final int monday_full = 2131099681;
        public static final int november = 2131099704;
public static final int no_network_connection_toast = 2131099679;
public static final int october = 2131099703;
        public static final int saturday = 2131099693;
        public static final int saturday_full = 2131099686;
        public static final int september = 2131099702;
        public static final int sunday = 2131099687;
        public static final int sunday_full = 2131099680;
        public static final int thursday = 2131099691;
public static final int thursday_full = 2131099684;
        public static final int tuesday = 2131099689;
public static final int tuesday_full = 2131099682;
public static final int wednesday = 2131099690;
        public static final int wednesday_full = 2131099683;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
