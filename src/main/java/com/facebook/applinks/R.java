package com.facebook.applinks;

public final class R {

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131492954;
    }

    public static final class layout {
        public static final int notification_action = 2131296318;
        public static final int notification_action_tombstone = 2131296319;
        public static final int notification_template_custom_big = 2131296326;
        public static final int notification_template_icon_group = 2131296327;
        public static final int notification_template_part_chronometer = 2131296331;
        public static final int notification_template_part_time = 2131296332;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230724;
    }

    public static final class id {
        public static final int action_container = 2131165192;
        public static final int action_divider = 2131165194;
        public static final int action_image = 2131165195;
        public static final int action_text = 2131165201;
        public static final int actions = 2131165202;
        public static final int chronometer = 2131165220;
        public static final int icon = 2131165248;
        public static final int icon_group = 2131165249;
        public static final int info = 2131165253;
        public static final int line1 = 2131165261;
        public static final int line3 = 2131165262;
        public static final int normal = 2131165394;
        public static final int notification_background = 2131165395;
        public static final int notification_main_column = 2131165396;
        public static final int notification_main_column_container = 2131165397;
        public static final int right_icon = 2131165434;
        public static final int right_side = 2131165435;
        public static final int text = 2131165470;
        public static final int text2 = 2131165471;
        public static final int time = 2131165474;
        public static final int title = 2131165475;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099906;
        public static final int notification_bg = 2131099907;
        public static final int notification_bg_low = 2131099908;
        public static final int notification_bg_low_normal = 2131099909;
        public static final int notification_bg_low_pressed = 2131099910;
        public static final int notification_bg_normal = 2131099911;
        public static final int notification_bg_normal_pressed = 2131099912;
        public static final int notification_icon_background = 2131099913;
        public static final int notification_template_icon_bg = 2131099914;
        public static final int notification_template_icon_low_bg = 2131099915;
        public static final int notification_tile_bg = 2131099916;
        public static final int notify_panel_notification_icon_bg = 2131099917;
    }

    public static final class dimen {
        public static final int notification_action_icon_size = 2131034234;
        public static final int notification_action_text_size = 2131034235;
        public static final int notification_big_circle_margin = 2131034236;
        public static final int notification_content_margin_start = 2131034237;
        public static final int notification_large_icon_height = 2131034238;
        public static final int notification_large_icon_width = 2131034239;
        public static final int notification_main_column_padding_top = 2131034240;
        public static final int notification_media_narrow_margin = 2131034241;
        public static final int notification_right_icon_size = 2131034242;
        public static final int notification_right_side_padding_top = 2131034243;
        public static final int notification_small_icon_background_padding = 2131034244;
        public static final int notification_small_icon_size_as_large = 2131034245;
        public static final int notification_subtext_size = 2131034246;
        public static final int notification_top_pad = 2131034247;
        public static final int notification_top_pad_large_text = 2131034248;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968717;
        public static final int notification_icon_bg_color = 2130968718;
        public static final int ripple_material_light = 2130968729;
        public static final int secondary_text_default_material_light = 2130968731;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }
}
