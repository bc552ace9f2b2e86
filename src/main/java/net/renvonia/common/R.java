package net.renvonia.common;

public final class R {
    public static final class attr {
        public static final int animationDuration = 2130772069;
        public static final int entries = 2130772066;
        public static final int gravity = 2130772067;
        public static final int spacing = 2130772070;
        public static final int unselectedAlpha = 2130772071;
        public static final int galleryStyle = 2130772068;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130838158;
		public static final int waiting_progress = 2130838298;
        public static final int waiting_bg = 2130838297;
        public static final int wheel_bg = 2130838299;
        public static final int wheel_val = 2130838300;
    }
    public static final class id {
        public static final int bottom = 2131230759;
        public static final int center = 2131230760;
        public static final int center_horizontal = 2131230761;
        public static final int center_vertical = 2131230762;
        public static final int clip_horizontal = 2131230763;
        public static final int clip_vertical = 2131230764;
        public static final int view1 = 2131230958;
		public static final int wait_bar = 2131231074;
        public static final int view2 = 2131230959;
        public static final int fill = 2131230765;
        public static final int fill_horizontal = 2131230766;
        public static final int fill_vertical = 2131230767;
        public static final int left = 2131230768;
        public static final int right = 2131230769;
        public static final int top = 2131230770;
        public static final int wheel_hour = 2131230955;
        public static final int wheel_minute = 2131230956;
        public static final int wheel_second = 2131230957;
        public static final int wheel_tip1 = 2131230960;
        public static final int wheel_tip2 = 2131230961;
        public static final int wheel_tip3 = 2131230962;
    }
    public static final class layout {
        public static final int select_time = 2130903080;
		public static final int wait_dialog = 2130903091;
    }
    public static final class string {
		public static final int short_day = 2131296276;
        public static final int app_name = 2131296269;
        public static final int short_hour = 2131296271;
        public static final int short_minute = 2131296272;
        public static final int short_month = 2131296275;
        public static final int short_second = 2131296273;
        public static final int short_year = 2131296274;
        public static final int select_time = 2131296277;
        public static final int select_time_tip = 2131296270;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131361883;
    }
    public static final class styleable {
        // attr.entries
        public static final int AbsSpinner_entries = 0;        
        public static final int[] AbsSpinner = {2130772066};
        
        // attr.animationDuration
        // attr.gravity
        // attr.spacing
        // attr.unselectedAlpha
        public static final int Gallery_animationDuration = 1;
        public static final int Gallery_gravity = 0;
        public static final int Gallery_spacing = 2;
        public static final int Gallery_unselectedAlpha = 3;

        public static final int[] Gallery = { 2130772067, 2130772069, 2130772070, 2130772071 };
    }
}
