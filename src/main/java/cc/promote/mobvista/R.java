package cc.promote.mobvista;

public final class R {
    
    public static final class style {
        public static final int mobvista_style_ratingbar = 2131689835;
    
    }
    
    public static final class id {
        public static final int iv_campaign_big = 2131230873;
        public static final int iv_campaign_icon = 2131230874;
        public static final int iv_close = 2131230875;
        public static final int ll_content = 2131230895;
        public static final int ll_level = 2131230896;
        public static final int mobista_wall_ratingbar = 2131230908;
        public static final int mobvista_appwall_mediaview = 2131230909;
        public static final int mobvista_appwall_tab_shape = 2131230910;
        public static final int mobvista_btn_wall_retry = 2131230911;
        public static final int mobvista_handle_imageview = 2131230912;
        public static final int mobvista_handle_layout = 2131230913;
        public static final int mobvista_handle_newtip_area = 2131230914;
        public static final int mobvista_handle_newtip_iv = 2131230915;
        public static final int mobvista_indicator = 2131230916;
        public static final int mobvista_retry_desc = 2131230917;
        public static final int mobvista_rl_indicater = 2131230918;
        public static final int mobvista_rlayout_title = 2131230919;
        public static final int mobvista_tv_loading = 2131230920;
        public static final int mobvista_underline_indicator = 2131230921;
        public static final int mobvista_wall_pager = 2131230922;
        public static final int rl_MainRlayout = 2131231014;
        public static final int rl_mark = 2131231015;
        public static final int rl_refurbish = 2131231016;
        public static final int rl_top_big = 2131231017;
        public static final int tv_app_name = 2131231105;
        public static final int tv_dest = 2131231106;
        public static final int tv_install = 2131231107;
    
    }
    
    public static final class layout {
        public static final int mobvista_wall = 2131361844;
        public static final int mobvista_wall_click_loading = 2131361845;
        public static final int mobvista_wall_fb_mediaview = 2131361846;
        public static final int mobvista_wall_fragment_tablist = 2131361847;
        public static final int mobvista_wall_layout_handler_entry = 2131361848;
        public static final int mobvista_wall_loading = 2131361849;
        public static final int mobvista_wall_ratingbar_wall = 2131361850;
        public static final int mobvista_wall_retry = 2131361851;
        public static final int mobvista_wall_shuffle_fm_main = 2131361852;
    
    }
    
    public static final class drawable {
        public static final int ani_lighthouse01 = 2131165269;
        public static final int ani_lighthouse02 = 2131165270;
        public static final int ani_lighthouse03 = 2131165271;
        public static final int ani_lighthouse04 = 2131165272;
        public static final int ani_lighthouse05 = 2131165273;
        public static final int ani_lighthouse06 = 2131165274;
        public static final int ani_lighthouse07 = 2131165275;
        public static final int ani_lighthouse08 = 2131165276;
        public static final int ani_lighthouse09 = 2131165277;
        public static final int ani_lighthouse10 = 2131165278;
        public static final int ani_lighthouse11 = 2131165279;
        public static final int ani_lighthouse12 = 2131165280;
        public static final int ani_lighthouse13 = 2131165281;
        public static final int ani_lighthouse14 = 2131165282;
        public static final int ani_lighthouse15 = 2131165283;
        public static final int ani_lighthouse_no_ads_01 = 2131165284;
        public static final int ani_lighthouse_no_ads_02 = 2131165285;
        public static final int ani_lighthouse_no_ads_03 = 2131165286;
        public static final int ani_lighthouse_no_ads_04 = 2131165287;
        public static final int ani_lighthouse_no_ads_05 = 2131165288;
        public static final int ani_lighthouse_no_ads_06 = 2131165289;
        public static final int ani_lighthouse_no_ads_07 = 2131165290;
        public static final int ani_lighthouse_no_ads_08 = 2131165291;
        public static final int ani_lighthouse_no_ads_09 = 2131165292;
        public static final int ani_lighthouse_no_ads_10 = 2131165293;
        public static final int ani_lighthouse_no_ads_11 = 2131165294;
        public static final int ani_lighthouse_no_ads_12 = 2131165295;
        public static final int ani_lighthouse_no_ads_13 = 2131165296;
        public static final int ani_lighthouse_no_ads_14 = 2131165297;
        public static final int ani_lighthouse_no_ads_15 = 2131165298;
        public static final int light_house = 2131165411;
        public static final int light_house_no_ads = 2131165412;
        public static final int mobvista_cm_backward = 2131165417;
        public static final int mobvista_cm_backward_disabled = 2131165418;
        public static final int mobvista_cm_backward_nor = 2131165419;
        public static final int mobvista_cm_backward_selected = 2131165420;
        public static final int mobvista_cm_end_animation = 2131165421;
        public static final int mobvista_cm_exits = 2131165422;
        public static final int mobvista_cm_exits_nor = 2131165423;
        public static final int mobvista_cm_exits_selected = 2131165424;
        public static final int mobvista_cm_forward = 2131165425;
        public static final int mobvista_cm_forward_disabled = 2131165426;
        public static final int mobvista_cm_forward_nor = 2131165427;
        public static final int mobvista_cm_forward_selected = 2131165428;
        public static final int mobvista_cm_head = 2131165429;
        public static final int mobvista_cm_highlight = 2131165430;
        public static final int mobvista_cm_progress = 2131165431;
        public static final int mobvista_cm_refresh = 2131165432;
        public static final int mobvista_cm_refresh_nor = 2131165433;
        public static final int mobvista_cm_refresh_selected = 2131165434;
        public static final int mobvista_cm_tail = 2131165435;
        public static final int mobvista_wall_back_bg = 2131165436;
        public static final int mobvista_wall_bg_pager_title = 2131165437;
        public static final int mobvista_wall_bg_pager_title_sel = 2131165438;
        public static final int mobvista_wall_bg_ratingbar = 2131165439;
        public static final int mobvista_wall_feed_bg = 2131165440;
        public static final int mobvista_wall_img_back = 2131165441;
        public static final int mobvista_wall_img_download = 2131165442;
        public static final int mobvista_wall_img_line_title = 2131165443;
        public static final int mobvista_wall_img_logo = 2131165444;
        public static final int mobvista_wall_install_download = 2131165445;
        public static final int mobvista_wall_new_tip = 2131165446;
        public static final int mobvista_wall_shape_bg = 2131165447;
        public static final int mobvista_wall_shape_btn = 2131165448;
        public static final int mobvista_wall_shuffle_center_bg = 2131165449;
        public static final int mobvista_wall_shuffle_close = 2131165450;
        public static final int mobvista_wall_shuffle_flush_btn = 2131165451;
        public static final int mobvista_wall_shuffle_refurbish = 2131165452;
        public static final int mobvista_wall_shuffle_round_shape = 2131165453;
        public static final int mobvista_wall_shuffle_shape_btn = 2131165454;
        public static final int mobvista_wall_star_nor = 2131165455;
        public static final int mobvista_wall_star_sel = 2131165456;
        public static final int mobvista_wall_tab_shape = 2131165457;
        public static final int mobvista_wall_view_download_shape_btn = 2131165458;
        public static final int mobvista_wall_view_img_back = 2131165459;
        public static final int mobvista_wall_view_shape_btn = 2131165460;
        public static final int mobvista_wall_white_shadow = 2131165461;
    
    }
    
    public static final class color {
        public static final int mobvista_bg_main = 2131034207;
        public static final int mobvista_bg_main_view = 2131034208;
        public static final int mobvista_black = 2131034209;
        public static final int mobvista_black_grid = 2131034210;
        public static final int mobvista_black_light = 2131034211;
        public static final int mobvista_gray = 2131034212;
        public static final int mobvista_green = 2131034213;
        public static final int mobvista_green_2 = 2131034214;
        public static final int mobvista_indicator_underline = 2131034215;
        public static final int mobvista_layer_text = 2131034216;
        public static final int mobvista_layer_text_view = 2131034217;
        public static final int mobvista_selected = 2131034218;
        public static final int mobvista_tab_text = 2131034219;
        public static final int mobvista_tab_text_normal = 2131034220;
        public static final int mobvista_transparent = 2131034221;
        public static final int mobvista_wall_card_large_text_color = 2131034222;
        public static final int mobvista_wall_card_small_text_color = 2131034223;
        public static final int mobvista_wall_item_background = 2131034224;
        public static final int mobvista_wall_layout_name_color = 2131034225;
        public static final int mobvista_wall_tab_line = 2131034226;
        public static final int mobvista_wall_tab_shape_divider_grey = 2131034227;
        public static final int mobvista_white = 2131034228;
    
    }

}
