package com.dorrobex.record;

public final class R {

    public static final class attr {
        public static final int font = 2130772158;
        public static final int fontProviderAuthority = 2130772151;
        public static final int fontProviderCerts = 2130772154;
        public static final int fontProviderFetchStrategy = 2130772155;
        public static final int fontProviderFetchTimeout = 2130772156;
        public static final int fontProviderPackage = 2130772152;
        public static final int fontProviderQuery = 2130772153;
        public static final int fontStyle = 2130772157;
        public static final int fontWeight = 2130772159;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131427328;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131492864;
        public static final int notification_icon_bg_color = 2131493018;
        public static final int notification_material_background_media_default_color = 2131493019;
        public static final int primary_text_default_material_dark = 2131493049;
        public static final int ripple_material_light = 2131493057;
        public static final int secondary_text_default_material_dark = 2131493065;
        public static final int secondary_text_default_material_light = 2131493066;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131296350;
        public static final int compat_button_inset_vertical_material = 2131296351;
        public static final int compat_button_padding_horizontal_material = 2131296352;
        public static final int compat_button_padding_vertical_material = 2131296353;
        public static final int compat_control_corner_material = 2131296354;
        public static final int notification_action_icon_size = 2131296409;
        public static final int notification_action_text_size = 2131296410;
        public static final int notification_big_circle_margin = 2131296411;
        public static final int notification_content_margin_start = 2131296274;
        public static final int notification_large_icon_height = 2131296412;
        public static final int notification_large_icon_width = 2131296413;
        public static final int notification_main_column_padding_top = 2131296275;
        public static final int notification_media_narrow_margin = 2131296276;
        public static final int notification_right_icon_size = 2131296414;
        public static final int notification_right_side_padding_top = 2131296272;
        public static final int notification_small_icon_background_padding = 2131296415;
        public static final int notification_small_icon_size_as_large = 2131296416;
        public static final int notification_subtext_size = 2131296417;
        public static final int notification_top_pad = 2131296418;
        public static final int notification_top_pad_large_text = 2131296419;
    }

    public static final class drawable {
        public static final int capture_ic_record = 2130837590;
        public static final int capture_ic_recording = 2130837591;
        public static final int notification_action_background = 2130837728;
        public static final int notification_bg = 2130837729;
        public static final int notification_bg_low = 2130837730;
        public static final int notification_bg_low_normal = 2130837731;
        public static final int notification_bg_low_pressed = 2130837732;
        public static final int notification_bg_normal = 2130837733;
        public static final int notification_bg_normal_pressed = 2130837734;
        public static final int notification_icon_background = 2130837735;
        public static final int notification_template_icon_bg = 2130837797;
        public static final int notification_template_icon_low_bg = 2130837798;
        public static final int notification_tile_bg = 2130837736;
        public static final int notify_panel_notification_icon_bg = 2130837737;
    }

    public static final class id {
        public static final int action0 = 2131558697;
        public static final int action_container = 2131558694;
        public static final int action_divider = 2131558701;
        public static final int action_image = 2131558695;
        public static final int action_text = 2131558696;
        public static final int actions = 2131558709;
        public static final int async = 2131558439;
        public static final int blocking = 2131558440;
        public static final int cancel_action = 2131558698;
        public static final int chronometer = 2131558706;
        public static final int end_padder = 2131558712;
        public static final int forever = 2131558441;
        public static final int icon = 2131558463;
        public static final int icon_group = 2131558710;
        public static final int info = 2131558707;
        public static final int italic = 2131558442;
        public static final int iv_record = 2131558530;
        public static final int line1 = 2131558408;
        public static final int line3 = 2131558409;
        public static final int media_actions = 2131558700;
        public static final int normal = 2131558421;
        public static final int notification_background = 2131558708;
        public static final int notification_main_column = 2131558703;
        public static final int notification_main_column_container = 2131558702;
        public static final int right_icon = 2131558711;
        public static final int right_side = 2131558704;
        public static final int status_bar_latest_event_content = 2131558699;
        public static final int text = 2131558416;
        public static final int text2 = 2131558417;
        public static final int time = 2131558705;
        public static final int title = 2131558418;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131623938;
        public static final int status_bar_notification_info_maxnum = 2131623939;
    }

    public static final class layout {
        public static final int capture_float_record = 2130903075;
        public static final int notification_action = 2130903105;
        public static final int notification_action_tombstone = 2130903106;
        public static final int notification_media_action = 2130903107;
        public static final int notification_media_cancel_action = 2130903108;
        public static final int notification_template_big_media = 2130903109;
        public static final int notification_template_big_media_custom = 2130903110;
        public static final int notification_template_big_media_narrow = 2130903111;
        public static final int notification_template_big_media_narrow_custom = 2130903112;
        public static final int notification_template_custom_big = 2130903113;
        public static final int notification_template_icon_group = 2130903114;
        public static final int notification_template_lines_media = 2130903115;
        public static final int notification_template_media = 2130903116;
        public static final int notification_template_media_custom = 2130903117;
        public static final int notification_template_part_chronometer = 2130903118;
        public static final int notification_template_part_time = 2130903119;
    }

    public static final class string {
        public static final int app_name = 2131165260;
        public static final int status_bar_notification_info_overflow = 2131165204;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131361942;
        public static final int TextAppearance_Compat_Notification_Info = 2131361943;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361944;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131362077;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131362078;
        public static final int TextAppearance_Compat_Notification_Media = 2131361945;
        public static final int TextAppearance_Compat_Notification_Time = 2131361946;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361947;
        public static final int TextAppearance_Compat_Notification_Title = 2131361948;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361949;
        public static final int Widget_Compat_NotificationActionContainer = 2131361952;
        public static final int Widget_Compat_NotificationActionText = 2131361953;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130772151, 2130772152, 2130772153, 2130772154, 2130772155, 2130772156};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {2130772157, 2130772158, 2130772159};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
