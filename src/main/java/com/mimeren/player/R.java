package com.mimeren.player;

public final class R {

    public static final class anim {
        public static final int rotate = 2130968605;
    }

    public static final class color {
        public static final int label_color = 2131099678;
        public static final int loading_font_color = 2131099680;
        public static final int play_time_font_color = 2131099677;
        public static final int progress_font_color = 2131099679;
        public static final int black_overlay = 2131099676;
    }

    public static final class drawable {
        public static final int dpl_anim_line = 2130837716;
        public static final int dpl_anim_progress = 2130837717;
        public static final int dpl_animol_loading = 2130837718;
        public static final int dpl_animol_loading_line = 2130837719;
        public static final int dpl_bg_progress = 2130837720;
        public static final int dpl_bright = 2130837721;
        public static final int dpl_bright_progress = 2130837722;
        public static final int dpl_bright_progress_bottom = 2130837723;
        public static final int dpl_btn_back_normal = 2130837724;
        public static final int dpl_btn_back_player = 2130837725;
        public static final int dpl_btn_back_press = 2130837726;
        public static final int dpl_btn_common = 2130837727;
        public static final int dpl_btn_download = 2130837728;
        public static final int dpl_btn_download_normal = 2130837729;
        public static final int dpl_btn_download_press = 2130837730;
        public static final int dpl_btn_pause = 2130837731;
        public static final int dpl_btn_pause_normal = 2130837732;
        public static final int dpl_btn_pause_press = 2130837733;
        public static final int dpl_btn_play = 2130837734;
        public static final int dpl_btn_play_normal = 2130837735;
        public static final int dpl_btn_play_press = 2130837736;
        public static final int dpl_btn_prossbar = 2130837737;
        public static final int dpl_button_retry_normal = 2130837738;
        public static final int dpl_button_retry_press = 2130837739;
        public static final int dpl_gestrue_bright_sample = 2130837740;
        public static final int dpl_gestrue_btn_back = 2130837741;
        public static final int dpl_gestrue_btn_forward = 2130837742;
        public static final int dpl_gestrue_progress_sample = 2130837743;
        public static final int dpl_gesture_background = 2130837744;
        public static final int dpl_gesture_voice_sample = 2130837745;
        public static final int dpl_play_seekbar_progress_horizontal = 2130837746;
        public static final int dpl_progress_bottom = 2130837747;
        public static final int dpl_progress_buffered = 2130837748;
        public static final int dpl_progress_played = 2130837749;
        public static final int dpl_progressbar_first = 2130837750;
        public static final int dpl_slider_handle_bg_new = 2130837751;
        public static final int dpl_slider_handle_dot_normal = 2130837752;
        public static final int dpl_slider_handle_dot_pressed = 2130837753;
        public static final int dpl_vertical_progress_bar = 2130837754;
        public static final int dpl_voice = 2130837755;
        public static final int ic_battery_0 = 2130837781;
        public static final int ic_battery_10 = 2130837782;
        public static final int ic_battery_20 = 2130837783;
        public static final int ic_battery_30 = 2130837784;
        public static final int ic_battery_40 = 2130837785;
        public static final int ic_battery_50 = 2130837786;
        public static final int ic_launcher = 2130837601;
        public static final int voice_0 = 2130837989;
        public static final int voice_1 = 2130837990;
        public static final int voice_2 = 2130837991;
        public static final int voice_3 = 2130837992;
        public static final int voice_4 = 2130837993;
        public static final int voice_5 = 2130837994;
    }

    public static final class id {
        public static final int PlaybackProgressBar = 2131034252;
        public static final int battery_state = 2131034249;
        public static final int btn_download = 2131034247;
        public static final int btn_play = 2131034251;
        public static final int btn_quit = 2131034243;
        public static final int button_continue_cancel = 2131034420;
        public static final int button_continue_play = 2131034419;
        public static final int control_last = 2131034255;
        public static final int control_view = 2131034250;
        public static final int frame = 2131034230;
        public static final int gestrue_sample_bright = 2131034408;
        public static final int gestrue_sample_progress = 2131034413;
        public static final int gestrue_sample_voice = 2131034410;
        public static final int imageView3 = 2131034233;
        public static final int imageView4 = 2131034258;
        public static final int imageView_anim = 2131034407;
        public static final int imageView_forward = 2131034239;
        public static final int imageView_gestrue_sample_bright = 2131034236;
        public static final int imageView_gestrue_sample_progress = 2131034414;
        public static final int imageView_gestrue_sample_voice = 2131034412;
        public static final int imageView_load_animol = 2131034257;
        public static final int imageView_voice = 2131034232;
        public static final int image_process_control = 2131034352;
        public static final int info_view = 2131034242;
        public static final int layout_bright = 2131034234;
        public static final int layout_forward = 2131034237;
        public static final int layout_loading = 2131034256;
        public static final int layout_net_info = 2131034240;
        public static final int layout_voidce = 2131034231;
        public static final int progressBar_bright = 2131034235;
        public static final int progress_info_text = 2131034246;
        public static final int textView1 = 2131034409;
        public static final int textView2 = 2131034411;
        public static final int textView3 = 2131034415;
        public static final int textView4 = 2131034416;
        public static final int textView_check_network_type = 2131034418;
        public static final int textView_current_position = 2131034253;
        public static final int textView_duration = 2131034254;
        public static final int textView_forward_time = 2131034238;
        public static final int textView_load_failed = 2131034417;
        public static final int textView_net_info = 2131034241;
        public static final int textView_time = 2131034248;
        public static final int text_progress_title = 2131034244;
        public static final int text_title = 2131034245;
    }

    public static final class layout {
        public static final int activity_main_play = 2130903071;
        public static final int frame = 2130903096;
        public static final int gesture_progress_control = 2130903106;
        public static final int progress = 2130903140;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int battery_low_warning = 2131230785;
        public static final int dpl_network_warning = 2131230786;
        public static final int dummy_button = 2131230783;
        public static final int dummy_content = 2131230784;
    }

    public static final class style {
        public static final int Widget = 2131296262;
        public static final int Widget_ProgressBar = 2131296270;
        public static final int Widget_ProgressBar_Vertical = 2131296271;
        public static final int play_seekBarStyleHorizontal = 2131296269;
    }
}
