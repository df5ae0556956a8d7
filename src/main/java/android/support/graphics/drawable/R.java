package android.support.graphics.drawable;

public final class R {
    
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624190;
    
    }
    
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689713;
        public static final int TextAppearance_Compat_Notification_Info = 2131689714;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689716;
        public static final int TextAppearance_Compat_Notification_Time = 2131689719;
        public static final int TextAppearance_Compat_Notification_Title = 2131689721;
        public static final int Widget_Compat_NotificationActionContainer = 2131689827;
        public static final int Widget_Compat_NotificationActionText = 2131689828;
    
    }
    
    public static final class id {
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230768;
        public static final int blocking = 2131230776;
        public static final int chronometer = 2131230793;
        public static final int forever = 2131230856;
        public static final int icon = 2131230860;
        public static final int icon_group = 2131230861;
        public static final int info = 2131230868;
        public static final int italic = 2131230871;
        public static final int line1 = 2131230882;
        public static final int line3 = 2131230883;
        public static final int normal = 2131230936;
        public static final int notification_background = 2131230937;
        public static final int notification_main_column = 2131230938;
        public static final int notification_main_column_container = 2131230939;
        public static final int right_icon = 2131231012;
        public static final int right_side = 2131231013;
        public static final int tag_transition_group = 2131231074;
        public static final int text = 2131231080;
        public static final int text2 = 2131231084;
        public static final int time = 2131231091;
        public static final int title = 2131231096;
    
    }
    
    public static final class layout {
        public static final int notification_action = 2131361858;
        public static final int notification_action_tombstone = 2131361859;
        public static final int notification_template_custom_big = 2131361866;
        public static final int notification_template_icon_group = 2131361867;
        public static final int notification_template_part_chronometer = 2131361871;
        public static final int notification_template_part_time = 2131361872;
    
    }
    
    public static final class drawable {
        public static final int notification_action_background = 2131165462;
        public static final int notification_bg = 2131165463;
        public static final int notification_bg_low = 2131165464;
        public static final int notification_bg_low_normal = 2131165465;
        public static final int notification_bg_low_pressed = 2131165466;
        public static final int notification_bg_normal = 2131165467;
        public static final int notification_bg_normal_pressed = 2131165468;
        public static final int notification_icon_background = 2131165469;
        public static final int notification_template_icon_bg = 2131165470;
        public static final int notification_template_icon_low_bg = 2131165471;
        public static final int notification_tile_bg = 2131165472;
        public static final int notify_panel_notification_icon_bg = 2131165473;
    
    }
    
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    
    }
    
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099738;
        public static final int compat_button_inset_vertical_material = 2131099739;
        public static final int compat_button_padding_horizontal_material = 2131099740;
        public static final int compat_button_padding_vertical_material = 2131099741;
        public static final int compat_control_corner_material = 2131099742;
        public static final int notification_action_icon_size = 2131099786;
        public static final int notification_action_text_size = 2131099787;
        public static final int notification_big_circle_margin = 2131099788;
        public static final int notification_content_margin_start = 2131099789;
        public static final int notification_large_icon_height = 2131099790;
        public static final int notification_large_icon_width = 2131099791;
        public static final int notification_main_column_padding_top = 2131099792;
        public static final int notification_media_narrow_margin = 2131099793;
        public static final int notification_right_icon_size = 2131099794;
        public static final int notification_right_side_padding_top = 2131099795;
        public static final int notification_small_icon_background_padding = 2131099796;
        public static final int notification_small_icon_size_as_large = 2131099797;
        public static final int notification_subtext_size = 2131099798;
        public static final int notification_top_pad = 2131099799;
        public static final int notification_top_pad_large_text = 2131099800;
    
    }
    
    public static final class color {
        public static final int notification_action_color_filter = 2131034237;
        public static final int notification_icon_bg_color = 2131034238;
        public static final int ripple_material_light = 2131034250;
        public static final int secondary_text_default_material_light = 2131034253;
    
    }
    
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296261;
    
    }
    
    public static final class attr {
        public static final int font = 2130903165;
        public static final int fontProviderAuthority = 2130903167;
        public static final int fontProviderCerts = 2130903168;
        public static final int fontProviderFetchStrategy = 2130903169;
        public static final int fontProviderFetchTimeout = 2130903170;
        public static final int fontProviderPackage = 2130903171;
        public static final int fontProviderQuery = 2130903172;
        public static final int fontStyle = 2130903173;
        public static final int fontWeight = 2130903174;
    
    }
    
    public static final class styleable {
        public static final int[] FontFamily = {2130903167, 2130903168, 2130903169, 2130903170, 2130903171, 2130903172};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903165, 2130903173, 2130903174};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    
    }

}
