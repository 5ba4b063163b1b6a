package com.pelrorel.easycast;

public final class R {
    private R() {}
    public static final class bool {
        private bool() {}
        public static int portrait_only=2130968583;
    }
    public static final class color {
        private color() {}
        public static int button_enable_disable_state=2131034157;
        public static int colorAccent=2131034166;
        public static int colorBlack=2131034167;
        public static int colorBlue=2131034168;
        public static int colorGray=2131034169;
        public static int colorLightGray=2131034170;
        public static int colorPurple=2131034171;
        public static int colorRed=2131034172;
        public static int colorWhite=2131034173;
        public static int ic_launcher_background=2131034235;
    }
    public static final class dimen {
        private dimen() {}
        public static int fab_margin=2131099796;
    }
    public static final class drawable {
        private drawable() {}
        public static int back=2131165308;
        public static int broadcast=2131165309;
        public static int check=2131165318;
        public static int close=2131165319;
        public static int computer=2131165339;
        public static int email=2131165345;
        public static int fav=2131165346;
        public static int info=2131165370;
        public static int menu=2131165452;
        public static int network=2131165492;
        public static int premium=2131165508;
        public static int privacy=2131165509;
        public static int qrcode=2131165510;
        public static int receive=2131165511;
        public static int scan=2131165512;
        public static int setting=2131165513;
        public static int shape_gray_background=2131165514;
        public static int shape_white_background=2131165515;
        public static int smartphone=2131165516;
        public static int tablet=2131165517;
        public static int tv=2131165521;
        public static int wifi=2131165522;
    }
    public static final class id {
        private id() {}
        public static int BroadcastFragment=2131230723;
        public static int MainFragment=2131230727;
        public static int ReceiveFragment=2131230729;
        public static int UpgradeFragment=2131230737;
        public static int action_BroadcastFragment_to_UpgradeFragment=2131230776;
        public static int action_MainFragment_to_BroadcastFragment=2131230777;
        public static int action_MainFragment_to_ReceiveFragment=2131230778;
        public static int action_settings=2131230795;
        public static int button_back=2131230842;
        public static int button_broadcast=2131230843;
        public static int button_close=2131230844;
        public static int button_display_settings=2131230845;
        public static int button_menu=2131230846;
        public static int button_purchase=2131230847;
        public static int button_qrcode=2131230848;
        public static int button_receive=2131230849;
        public static int button_restore=2131230850;
        public static int button_scan=2131230851;
        public static int button_start=2131230852;
        public static int constraint_layout_broadcast=2131230878;
        public static int constraint_layout_broadcast_root=2131230879;
        public static int constraint_layout_cast=2131230880;
        public static int constraint_layout_guide=2131230881;
        public static int constraint_layout_progress=2131230882;
        public static int constraint_layout_top=2131230883;
        public static int frame_layout_player=2131230962;
        public static int gl_surface_view_video=2131230967;
        public static int image_view=2131230993;
        public static int image_view_accessory=2131230994;
        public static int image_view_check=2131230995;
        public static int image_view_device=2131230996;
        public static int image_view_network=2131230997;
        public static int image_view_qrcode=2131230998;
        public static int logo_id=2131231023;
        public static int material_switch_cast_single_app=2131231043;
        public static int menu_item_feedback=2131231053;
        public static int menu_item_premium=2131231054;
        public static int menu_item_privacy=2131231055;
        public static int menu_item_rate=2131231056;
        public static int menu_item_settings=2131231057;
        public static int nav_graph=2131231096;
        public static int nav_host_fragment=2131231097;
        public static int recycler_view_device=2131231172;
        public static int recycler_view_display_mode=2131231173;
        public static int recycler_view_frame_rate=2131231174;
        public static int recycler_view_premium=2131231175;
        public static int recycler_view_video_encoder=2131231176;
        public static int recycler_view_video_quality=2131231177;
        public static int rootView=2131231185;
        public static int text_view_broadcast=2131231281;
        public static int text_view_cast_single_app=2131231282;
        public static int text_view_device=2131231283;
        public static int text_view_footer=2131231284;
        public static int text_view_frame_rate=2131231285;
        public static int text_view_go_premium=2131231286;
        public static int text_view_header=2131231287;
        public static int text_view_receive=2131231288;
        public static int text_view_title=2131231289;
        public static int text_view_video_encoder=2131231290;
        public static int text_view_video_encoder_tips=2131231291;
        public static int text_view_video_quality=2131231292;
        public static int text_view_wait_for_connection=2131231293;
        public static int view_separator=2131231328;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main=2131427356;
        public static int activity_player=2131427357;
        public static int content_main=2131427361;
        public static int fragment_broadcast=2131427378;
        public static int fragment_main=2131427379;
        public static int fragment_receive=2131427380;
        public static int fragment_upgrade=2131427381;
        public static int layout_broadcast_settings=2131427386;
        public static int layout_display_settings=2131427387;
        public static int layout_qrcode=2131427388;
        public static int list_view_item_checkmark_text=2131427389;
        public static int list_view_item_text_single_choice=2131427390;
        public static int recycler_view_section_footer=2131427455;
        public static int recycler_view_section_header=2131427456;
        public static int recycler_view_section_item=2131427457;
        public static int splashfile=2131427462;
    }
    public static final class menu {
        private menu() {}
        public static int menu_main=2131558400;
        public static int menu_settings=2131558401;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=2131623936;
        public static int ic_launcher_foreground=2131623937;
        public static int ic_launcher_round=2131623938;
    }
    public static final class navigation {
        private navigation() {}
        public static int nav_graph=2131689472;
    }
    public static final class string {
        private string() {}
        public static int OK=2131886080;
        public static int Resolution=2131886081;
        public static int app_name=2131886110;
        public static int broadcast_screen=2131886124;
        public static int buy_now=2131886125;
        public static int cancel=2131886133;
        public static int cast_single_app=2131886134;
        public static int click_to_enter=2131886139;
        public static int connection_tips=2131886158;
        public static int device_not_found=2131886162;
        public static int display_mode=2131886164;
        public static int download_easycast_guide=2131886165;
        public static int enable_audio=2131886166;
        public static int enable_hevc=2131886167;
        public static int enable_high_quality=2131886168;
        public static int feedback=2131886177;
        public static int frame_rate=2131886178;
        public static int go_premium=2131886179;
        public static int how_to_cast=2131886181;
        public static int keep_aspect_ratio=2131886184;
        public static int nearby_devices=2131886319;
        public static int network=2131886320;
        public static int no_thanks=2131886321;
        public static int price=2131886338;
        public static int privacy=2131886339;
        public static int purchase_fail=2131886340;
        public static int rate_app=2131886341;
        public static int receive_broadcast=2131886342;
        public static int receiver_terminated=2131886343;
        public static int remove_ads=2131886344;
        public static int restore=2131886345;
        public static int settings=2131886357;
        public static int start=2131886360;
        public static int start_broadcast_fail=2131886361;
        public static int stop=2131886363;
        public static int stretch_image=2131886364;
        public static int upgrade=2131886365;
        public static int upgrade_prompt_ads=2131886366;
        public static int upgrade_prompt_premium=2131886367;
        public static int video_encoder=2131886368;
        public static int video_encoder_tips=2131886369;
        public static int waiting_for_connection=2131886370;
        public static int watch_ad=2131886371;
        public static int zoom_image=2131886373;
    }
    public static final class style {
        private style() {}
        public static int AppTheme=2131951627;
        public static int AppTheme_Fullscreen=2131951628;
        public static int AppTheme_NoActionBar=2131951629;
        public static int MaterialButtonStyle=2131951946;
    }
}
