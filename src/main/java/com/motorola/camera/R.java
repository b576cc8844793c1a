package com.motorola.camera;

public final class R {

    public final static class anim {

        public static final int fade_in = 0x7f040000;

        public static final int fade_out = 0x7f040001;

        public static final int ic_recording = 0x7f040002;

        public static final int modes_frame = 0x7f040003;

        public static final int setting_popup_grow_fade_in = 0x7f040004;

        public static final int setting_popup_shrink_fade_out = 0x7f040005;

        public static final int timer_mode_frame = 0x7f040006;
    }

    public final static class array {

        public static final int auto_timer_icons = 0x7f070010;

        public static final int camera_effect_icons = 0x7f070004;

        public static final int camera_flash_icons = 0x7f070014;

        public static final int camera_mode_icons = 0x7f07000a;

        public static final int camera_mode_timer_icons = 0x7f070011;

        public static final int camera_scene_icons = 0x7f070007;

        public static final int pref_camera_effect_entries = 0x7f070002;

        public static final int pref_camera_effect_entryvalues = 0x7f070003;

        public static final int pref_camera_flash_entries = 0x7f070012;

        public static final int pref_camera_flash_entryvalues = 0x7f070013;

        public static final int pref_camera_mode_entries = 0x7f070008;

        public static final int pref_camera_mode_entryvalues = 0x7f070009;

        public static final int pref_camera_mode_feedback_message = 0x7f07000c;

        public static final int pref_camera_mode_feedback_title = 0x7f07000b;

        public static final int pref_camera_mode_feedback_topic_id = 0x7f07000d;

        public static final int pref_camera_mode_timer_entries = 0x7f07000e;

        public static final int pref_camera_mode_timer_entryvalues = 0x7f07000f;

        public static final int pref_camera_resolution_entries = 0x7f070000;

        public static final int pref_camera_scene_entries = 0x7f070005;

        public static final int pref_camera_scene_entryvalues = 0x7f070006;

        public static final int pref_checkbox_entryvalues = 0x7f070001;

        public static final int pref_instant_on_func_entries = 0x7f07002a;

        public static final int pref_instant_on_func_entryvalues = 0x7f07002b;

        public static final int pref_storage_location_entries = 0x7f07002c;

        public static final int pref_storage_location_entryvalues = 0x7f07002d;

        public static final int pref_video_effect_entries = 0x7f070015;

        public static final int pref_video_effect_entryvalues = 0x7f070016;

        public static final int pref_video_flash_entries = 0x7f070021;

        public static final int pref_video_flash_entryvalues = 0x7f070022;

        public static final int pref_video_mode_entries = 0x7f07001b;

        public static final int pref_video_mode_entryvalues = 0x7f07001c;

        public static final int pref_video_mode_timelapse_entries = 0x7f07001f;

        public static final int pref_video_mode_timelapse_entryvalues = 0x7f070020;

        public static final int pref_video_resolution_entries = 0x7f070024;

        public static final int pref_video_resolution_entryvalues = 0x7f070025;

        public static final int pref_video_scene_entries = 0x7f070018;

        public static final int pref_video_scene_entryvalues = 0x7f070019;

        public static final int pref_vol_func_entries = 0x7f070028;

        public static final int pref_vol_func_entryvalues = 0x7f070029;

        public static final int video_effect_icons = 0x7f070017;

        public static final int video_flash_icons = 0x7f070023;

        public static final int video_mode_icons = 0x7f07001d;

        public static final int video_mode_timelapse_icons = 0x7f07001e;

        public static final int video_resolution_onscreen_entries = 0x7f070026;

        public static final int video_resolution_onscreen_entryvalues = 0x7f070027;

        public static final int video_scene_icons = 0x7f07001a;
    }

    public final static class attr {

        public static final int defaultValue = 0x7f010004;

        public static final int entries = 0x7f010007;

        public static final int entryValues = 0x7f010005;

        public static final int extraValues = 0x7f010006;

        public static final int feedbackMessage = 0x7f01000e;

        public static final int feedbackTitle = 0x7f01000d;

        public static final int feedbackTopicId = 0x7f01000f;

        public static final int icons = 0x7f01000b;

        public static final int images = 0x7f01000c;

        public static final int inUseIcon = 0x7f01000a;

        public static final int key = 0x7f010003;

        public static final int mode = 0x7f010000;

        public static final int notInUseIcon = 0x7f010009;

        public static final int singleIcon = 0x7f010008;

        public static final int sliderDefaultValue = 0x7f010013;

        public static final int sliderKey = 0x7f010010;

        public static final int sliderLayout = 0x7f010016;

        public static final int sliderMaxValue = 0x7f010012;

        public static final int sliderMinValue = 0x7f010011;

        public static final int sliderScale = 0x7f010015;

        public static final int sliderStep = 0x7f010014;

        public static final int summary = 0x7f010002;

        public static final int title = 0x7f010001;
    }

    public final static class bool {

        public static final int feature_volume_setting = 0x7f0c0000;
    }

    public final static class color {

        public static final int disabled = 0x7f090000;

        public static final int pano_progress_done = 0x7f090009;

        public static final int pano_progress_empty = 0x7f090008;

        public static final int pano_progress_indication = 0x7f090006;

        public static final int pano_progress_indication_fast = 0x7f090007;

        public static final int popup_background = 0x7f090001;

        public static final int popup_title_color = 0x7f090002;

        public static final int progress_bar_background_center_color = 0x7f090004;

        public static final int progress_bar_background_end_color = 0x7f090005;

        public static final int progress_bar_background_start_color = 0x7f090003;
    }

    public final static class dimen {

        public static final int alert_dialog_button_bar_height = 0x7f0d0000;

        public static final int camera_camcorder_switch_width = 0x7f0d0001;

        public static final int capture_cluster_right_offset = 0x7f0d0002;

        public static final int grid_setting_item_text_size = 0x7f0d0003;

        public static final int popup_title_frame_min_height = 0x7f0d0004;

        public static final int popup_title_text_size = 0x7f0d0005;

        public static final int setting_item_icon_width = 0x7f0d0006;

        public static final int setting_item_list_margin = 0x7f0d0007;

        public static final int setting_item_list_padding = 0x7f0d0008;

        public static final int setting_item_summary_text_size = 0x7f0d000b;

        public static final int setting_item_text_size = 0x7f0d0009;

        public static final int setting_item_text_width = 0x7f0d000a;

        public static final int setting_popup_right_margin = 0x7f0d000c;

        public static final int setting_popup_window_width = 0x7f0d000d;

        public static final int setting_row_height = 0x7f0d000e;

        public static final int thumbnail_frame_padding = 0x7f0d0011;

        public static final int thumbnail_margin = 0x7f0d0010;

        public static final int thumbnail_side_length = 0x7f0d000f;
    }

    public final static class drawable {

        public static final int action_bar = 0x7f020000;

        public static final int btn_cam_shutter_pressed = 0x7f020001;

        public static final int btn_cam_shutter_std = 0x7f020002;

        public static final int btn_ff_switch = 0x7f020003;

        public static final int btn_ff_switch_pressed = 0x7f020004;

        public static final int btn_play = 0x7f020005;

        public static final int btn_record = 0x7f020006;

        public static final int btn_record_pressed = 0x7f020007;

        public static final int btn_tray_normal = 0x7f020008;

        public static final int btn_tray_pressed = 0x7f020009;

        public static final int btn_tray_selected = 0x7f02000a;

        public static final int caf_status_level_list = 0x7f02000b;

        public static final int capture_cluster_3 = 0x7f02000c;

        public static final int countdown_frame = 0x7f02000d;

        public static final int countdown_num_1 = 0x7f02000e;

        public static final int countdown_num_10 = 0x7f02000f;

        public static final int countdown_num_2 = 0x7f020010;

        public static final int countdown_num_3 = 0x7f020011;

        public static final int countdown_num_4 = 0x7f020012;

        public static final int countdown_num_5 = 0x7f020013;

        public static final int countdown_num_6 = 0x7f020014;

        public static final int countdown_num_7 = 0x7f020015;

        public static final int countdown_num_8 = 0x7f020016;

        public static final int countdown_num_9 = 0x7f020017;

        public static final int divider_vertical_actionmenu = 0x7f020018;

        public static final int focus_active = 0x7f020019;

        public static final int focus_dim_light = 0x7f02001a;

        public static final int focus_locked = 0x7f02001b;

        public static final int highlight_pressed = 0x7f02001c;

        public static final int highlight_selected = 0x7f02001d;

        public static final int ic_btn_toggle = 0x7f02001e;

        public static final int ic_btn_toggle_disabled = 0x7f02001f;

        public static final int ic_cam_shutter = 0x7f020020;

        public static final int ic_cam_stop = 0x7f020021;

        public static final int ic_cam_stop_recording = 0x7f020022;

        public static final int ic_cam_toolbar_handle = 0x7f020023;

        public static final int ic_camera = 0x7f020024;

        public static final int ic_camera_on = 0x7f020025;

        public static final int ic_cancel = 0x7f020026;

        public static final int ic_capture_button = 0x7f020027;

        public static final int ic_capture_button_bg = 0x7f020028;

        public static final int ic_control_capture = 0x7f020029;

        public static final int ic_control_capture_disabled = 0x7f02002a;

        public static final int ic_control_capture_pressed = 0x7f02002b;

        public static final int ic_control_mute = 0x7f02002c;

        public static final int ic_control_mute_pressed = 0x7f02002d;

        public static final int ic_control_rec_audio = 0x7f02002e;

        public static final int ic_control_rec_audio_pressed = 0x7f02002f;

        public static final int ic_done = 0x7f020030;

        public static final int ic_face_brackets_normal = 0x7f020031;

        public static final int ic_focus_indicator_active = 0x7f020032;

        public static final int ic_focus_indicator_normal = 0x7f020033;

        public static final int ic_focus_indicator_pressed = 0x7f020034;

        public static final int ic_focus_indicator_red = 0x7f020035;

        public static final int ic_launcher_camera = 0x7f020036;

        public static final int ic_menu_audio_balanced = 0x7f020037;

        public static final int ic_menu_audio_concert = 0x7f020038;

        public static final int ic_menu_audio_front_facing = 0x7f020039;

        public static final int ic_menu_audio_stereo = 0x7f02003a;

        public static final int ic_menu_audio_wind_reduction = 0x7f02003b;

        public static final int ic_menu_back_camera = 0x7f02003c;

        public static final int ic_menu_back_camera_pressed = 0x7f02003d;

        public static final int ic_menu_brightness = 0x7f02003e;

        public static final int ic_menu_brightness_high = 0x7f02003f;

        public static final int ic_menu_brightness_low = 0x7f020040;

        public static final int ic_menu_effect_aqua = 0x7f020041;

        public static final int ic_menu_effect_blackboard = 0x7f020042;

        public static final int ic_menu_effect_blue_tint = 0x7f020043;

        public static final int ic_menu_effect_green_tint = 0x7f020044;

        public static final int ic_menu_effect_mono = 0x7f020045;

        public static final int ic_menu_effect_negative = 0x7f020046;

        public static final int ic_menu_effect_normal = 0x7f020047;

        public static final int ic_menu_effect_off = 0x7f020048;

        public static final int ic_menu_effect_on = 0x7f020049;

        public static final int ic_menu_effect_posterize = 0x7f02004a;

        public static final int ic_menu_effect_red_tint = 0x7f02004b;

        public static final int ic_menu_effect_sepia = 0x7f02004c;

        public static final int ic_menu_effect_solarize = 0x7f02004d;

        public static final int ic_menu_effect_whiteboard = 0x7f02004e;

        public static final int ic_menu_flash_auto = 0x7f02004f;

        public static final int ic_menu_flash_off = 0x7f020050;

        public static final int ic_menu_flash_on = 0x7f020051;

        public static final int ic_menu_front_camera = 0x7f020052;

        public static final int ic_menu_front_camera_pressed = 0x7f020053;

        public static final int ic_menu_light_off = 0x7f020054;

        public static final int ic_menu_light_on = 0x7f020055;

        public static final int ic_menu_mode_hdr = 0x7f020056;

        public static final int ic_menu_mode_multi_shot = 0x7f020057;

        public static final int ic_menu_mode_panorama = 0x7f020058;

        public static final int ic_menu_mode_single_shot = 0x7f020059;

        public static final int ic_menu_mode_timelapse = 0x7f02005a;

        public static final int ic_menu_mode_timer = 0x7f02005b;

        public static final int ic_menu_mode_video = 0x7f02005c;

        public static final int ic_menu_mode_video_msg = 0x7f02005d;

        public static final int ic_menu_mode_video_slow_motion = 0x7f02005e;

        public static final int ic_menu_mode_wdr = 0x7f02005f;

        public static final int ic_menu_scene_auto = 0x7f020060;

        public static final int ic_menu_scene_landscape = 0x7f020061;

        public static final int ic_menu_scene_low_light = 0x7f020062;

        public static final int ic_menu_scene_macro = 0x7f020063;

        public static final int ic_menu_scene_night = 0x7f020064;

        public static final int ic_menu_scene_portrait = 0x7f020065;

        public static final int ic_menu_scene_sport = 0x7f020066;

        public static final int ic_menu_scene_sunset = 0x7f020067;

        public static final int ic_menu_settings = 0x7f020068;

        public static final int ic_menu_time = 0x7f020069;

        public static final int ic_menu_time_10 = 0x7f02006a;

        public static final int ic_menu_time_3 = 0x7f02006b;

        public static final int ic_menu_time_5 = 0x7f02006c;

        public static final int ic_pan_progression = 0x7f02006d;

        public static final int ic_pano_arrow_down_green = 0x7f02006e;

        public static final int ic_pano_arrow_down_red = 0x7f02006f;

        public static final int ic_pano_arrow_down_white = 0x7f020070;

        public static final int ic_pano_arrow_left_green = 0x7f020071;

        public static final int ic_pano_arrow_left_red = 0x7f020072;

        public static final int ic_pano_arrow_left_white = 0x7f020073;

        public static final int ic_pano_arrow_right_green = 0x7f020074;

        public static final int ic_pano_arrow_right_red = 0x7f020075;

        public static final int ic_pano_arrow_right_white = 0x7f020076;

        public static final int ic_pano_arrow_up_green = 0x7f020077;

        public static final int ic_pano_arrow_up_red = 0x7f020078;

        public static final int ic_pano_arrow_up_white = 0x7f020079;

        public static final int ic_recording_01 = 0x7f02007a;

        public static final int ic_recording_02 = 0x7f02007b;

        public static final int ic_recording_03 = 0x7f02007c;

        public static final int ic_recording_04 = 0x7f02007d;

        public static final int ic_recording_05 = 0x7f02007e;

        public static final int ic_recording_06 = 0x7f02007f;

        public static final int ic_recording_07 = 0x7f020080;

        public static final int ic_recording_08 = 0x7f020081;

        public static final int ic_recording_09 = 0x7f020082;

        public static final int ic_recording_10 = 0x7f020083;

        public static final int ic_recording_11 = 0x7f020084;

        public static final int ic_recording_12 = 0x7f020085;

        public static final int ic_recording_13 = 0x7f020086;

        public static final int ic_recording_14 = 0x7f020087;

        public static final int ic_recording_15 = 0x7f020088;

        public static final int ic_recording_16 = 0x7f020089;

        public static final int ic_recording_17 = 0x7f02008a;

        public static final int ic_recording_18 = 0x7f02008b;

        public static final int ic_recording_19 = 0x7f02008c;

        public static final int ic_recording_20 = 0x7f02008d;

        public static final int ic_snapshot_border = 0x7f02008e;

        public static final int ic_steady_video_stat = 0x7f02008f;

        public static final int ic_thumbnail_lock = 0x7f020090;

        public static final int ic_timelapse_1 = 0x7f020091;

        public static final int ic_timelapse_10 = 0x7f020092;

        public static final int ic_timelapse_1_5 = 0x7f020093;

        public static final int ic_timelapse_2 = 0x7f020094;

        public static final int ic_timelapse_2_5 = 0x7f020095;

        public static final int ic_timelapse_3 = 0x7f020096;

        public static final int ic_timelapse_5 = 0x7f020097;

        public static final int ic_timelapse_none = 0x7f020098;

        public static final int ic_video = 0x7f020099;

        public static final int ic_video_on = 0x7f02009a;

        public static final int ic_zoom_big = 0x7f02009b;

        public static final int ic_zoom_big_dark = 0x7f02009c;

        public static final int ic_zoom_in = 0x7f02009d;

        public static final int ic_zoom_in_holo_dark = 0x7f02009e;

        public static final int ic_zoom_in_holo_light = 0x7f02009f;

        public static final int ic_zoom_out = 0x7f0200a0;

        public static final int ic_zoom_out_holo_dark = 0x7f0200a1;

        public static final int ic_zoom_out_holo_light = 0x7f0200a2;

        public static final int ic_zoom_slider = 0x7f0200a3;

        public static final int list_pressed_holo_light = 0x7f0200a4;

        public static final int mute_toggle = 0x7f0200a5;

        public static final int popup_bubble = 0x7f0200a6;

        public static final int setting_picker = 0x7f0200a7;

        public static final int shutter_1 = 0x7f0200a8;

        public static final int shutter_2 = 0x7f0200a9;

        public static final int shutter_3 = 0x7f0200aa;

        public static final int shutter_4 = 0x7f0200ab;

        public static final int shutter_5 = 0x7f0200ac;

        public static final int shutter_6 = 0x7f0200ad;

        public static final int shutter_7 = 0x7f0200ae;

        public static final int shutter_animation = 0x7f0200af;

        public static final int storage_progress_bar = 0x7f0200b0;

        public static final int switch_camera_video = 0x7f0200b1;

        public static final int switch_front_back = 0x7f0200b2;

        public static final int thumbnail = 0x7f0200b3;

        public static final int thumbnail_tray_bg = 0x7f0200b4;

        public static final int toast_frame_holo = 0x7f0200b5;

        public static final int tool_bar = 0x7f0200b6;

        public static final int video_snapshot = 0x7f0200b7;

        public static final int zoom_slider_bar = 0x7f0200b8;
    }

    public final static class id {

        public static final int CAMCORDER = 0x7f080005;

        public static final int MULTISHOT = 0x7f080001;

        public static final int SINGLESHOT = 0x7f080000;

        public static final int alertLinearLayout = 0x7f08000a;

        public static final int alert_popup_root = 0x7f080008;

        public static final int autotimer_count = 0x7f080017;

        public static final int bottombar = 0x7f08004d;

        public static final int btnBrightness = 0x7f080060;

        public static final int btnEffects = 0x7f08005d;

        public static final int btnFlash = 0x7f080061;

        public static final int btnModes = 0x7f08005f;

        public static final int btnScenes = 0x7f08005e;

        public static final int btnSettings = 0x7f08005c;

        public static final int btn_ff_switch = 0x7f08001f;

        public static final int btn_record = 0x7f080020;

        public static final int cameradrawer = 0x7f080059;

        public static final int cancelphoto = 0x7f080050;

        public static final int capture = 0x7f080016;

        public static final int capture_cluster = 0x7f080021;

        public static final int capture_cluster_bg = 0x7f080022;

        public static final int checkbox = 0x7f080033;

        public static final int content = 0x7f080034;

        public static final int controls = 0x7f080015;

        public static final int controls_stub = 0x7f080013;

        public static final int draw_focus_view = 0x7f080012;

        public static final int exposureCenter = 0x7f080031;

        public static final int exposureHigh = 0x7f080032;

        public static final int exposureLow = 0x7f080030;

        public static final int exposureText = 0x7f08002d;

        public static final int focus_icon = 0x7f08003b;

        public static final int handshake = 0x7f08003c;

        public static final int hdr = 0x7f080006;

        public static final int icszoomslider = 0x7f08001c;

        public static final int icszoomslider_container = 0x7f08001b;

        public static final int image = 0x7f08002b;

        public static final int infobar = 0x7f08001a;

        public static final int infobarContainer = 0x7f080019;

        public static final int location = 0x7f080039;

        public static final int main = 0x7f080010;

        public static final int message = 0x7f08000d;

        public static final int mute = 0x7f080025;

        public static final int negativeButton = 0x7f08000e;

        public static final int pano_pan_error_msg = 0x7f080043;

        public static final int pano_pan_error_msg_layout = 0x7f080042;

        public static final int pano_pan_progress_bar = 0x7f08003f;

        public static final int pano_pan_progress_bar_layout = 0x7f08003e;

        public static final int pano_pan_start_msg = 0x7f080041;

        public static final int pano_pan_start_msg_layout = 0x7f080040;

        public static final int pano_saving_layout = 0x7f080044;

        public static final int pano_saving_msg = 0x7f080049;

        public static final int pano_saving_msg_layout = 0x7f080048;

        public static final int pano_saving_preview_image = 0x7f080045;

        public static final int pano_saving_progress_bar = 0x7f080047;

        public static final int pano_saving_progress_bar_layout = 0x7f080046;

        public static final int panorama = 0x7f080004;

        public static final int panorama_controls = 0x7f08003d;

        public static final int picture_service = 0x7f08004b;

        public static final int play = 0x7f080053;

        public static final int popup = 0x7f080009;

        public static final int positiveButton = 0x7f08000f;

        public static final int postCaptureVerticalDivider10 = 0x7f080051;

        public static final int postCaptureVerticalDivider11 = 0x7f080052;

        public static final int postcaptureimg = 0x7f08004c;

        public static final int preview_window = 0x7f080011;

        public static final int recordTime = 0x7f08003a;

        public static final int rotate = 0x7f080014;

        public static final int rotate_toast = 0x7f08004a;

        public static final int selectphoto = 0x7f08004f;

        public static final int settingList = 0x7f08002c;

        public static final int settingSlider = 0x7f080054;

        public static final int setting_item = 0x7f080035;

        public static final int shutter = 0x7f080062;

        public static final int slider = 0x7f08002f;

        public static final int sliderContainer = 0x7f08002e;

        public static final int slider_bar = 0x7f08001d;

        public static final int slider_contain = 0x7f080058;

        public static final int storage_progress = 0x7f080056;

        public static final int storage_progress_container_rotate = 0x7f080055;

        public static final int storage_progress_text = 0x7f080057;

        public static final int subSummary = 0x7f080037;

        public static final int summary = 0x7f080036;

        public static final int switch_button = 0x7f080029;

        public static final int switch_camera_camcorder = 0x7f080026;

        public static final int switch_front_back = 0x7f080024;

        public static final int switch_ic_camera = 0x7f080027;

        public static final int switch_ic_video = 0x7f080028;

        public static final int takenewphoto = 0x7f08004e;

        public static final int text = 0x7f08002a;

        public static final int thumbnail = 0x7f080018;

        public static final int thumbpic = 0x7f080063;

        public static final int timelapse = 0x7f080003;

        public static final int timer = 0x7f080002;

        public static final int title = 0x7f08000c;

        public static final int titleContainer = 0x7f08000b;

        public static final int toolbar_handle = 0x7f08005a;

        public static final int toolbar_rightset = 0x7f08005b;

        public static final int videoRes = 0x7f080038;

        public static final int video_snapshot = 0x7f080023;

        public static final int video_snapshot_border = 0x7f08001e;

        public static final int wdr = 0x7f080007;
    }

    public final static class integer {

        public static final int dialog_num_columns = 0x7f0a0001;

        public static final int setting_inactivity_timeout_value = 0x7f0a0000;

        public static final int thumbnail_transition = 0x7f0a0002;
    }

    public final static class layout {

        public static final int alert_popup = 0x7f030000;

        public static final int camera = 0x7f030001;

        public static final int camera_controls = 0x7f030002;

        public static final int camera_controls_v3 = 0x7f030003;

        public static final int capture_cluster = 0x7f030004;

        public static final int dialog_setting_item = 0x7f030005;

        public static final int dialog_setting_popup = 0x7f030006;

        public static final int exposure_popup_layout = 0x7f030007;

        public static final int exposure_slider_layout = 0x7f030008;

        public static final int feedback_popup = 0x7f030009;

        public static final int generic_popup_layout = 0x7f03000a;

        public static final int grid_setting_item = 0x7f03000b;

        public static final int grid_setting_popup = 0x7f03000c;

        public static final int in_line_setting_activty = 0x7f03000d;

        public static final int in_line_setting_checkbox = 0x7f03000e;

        public static final int in_line_setting_location_checkbox = 0x7f03000f;

        public static final int in_line_setting_restore = 0x7f030010;

        public static final int in_line_setting_slidebar = 0x7f030011;

        public static final int in_line_setting_slider = 0x7f030012;

        public static final int in_line_setting_spinner = 0x7f030013;

        public static final int in_line_setting_two_line = 0x7f030014;

        public static final int infobarlayout = 0x7f030015;

        public static final int menu_grid_setting_popup = 0x7f030016;

        public static final int other_setting_popup = 0x7f030017;

        public static final int panorama_controls = 0x7f030018;

        public static final int panorama_saving_layout = 0x7f030019;

        public static final int rotate_text_toast = 0x7f03001a;

        public static final int servicemode_postview = 0x7f03001b;

        public static final int slider_setting_popup = 0x7f03001c;

        public static final int storage_progress_layout = 0x7f03001d;

        public static final int toolbar = 0x7f03001e;
    }

    public final static class raw {

        public static final int auto_timer_count = 0x7f060000;

        public static final int auto_timer_end = 0x7f060001;

        public static final int focus_lock = 0x7f060002;

        public static final int pan_beep = 0x7f060003;
    }

    public final static class string {

        public static final int accessibility_capture = 0x7f0b0097;

        public static final int accessibility_zoom = 0x7f0b0096;

        public static final int act_name_camcorder = 0x7f0b0014;

        public static final int act_name_camera = 0x7f0b0013;

        public static final int app_name = 0x7f0b0015;

        public static final int app_test_name = 0x7f0b0016;

        public static final int available = 0x7f0b009f;

        public static final int camera_effect_aqua = 0x7f0b0039;

        public static final int camera_effect_blackboard = 0x7f0b0038;

        public static final int camera_effect_mono = 0x7f0b0031;

        public static final int camera_effect_negative = 0x7f0b0032;

        public static final int camera_effect_normal = 0x7f0b0033;

        public static final int camera_effect_posterize = 0x7f0b0036;

        public static final int camera_effect_sepia = 0x7f0b0034;

        public static final int camera_effect_solarize = 0x7f0b0035;

        public static final int camera_effect_tint_blue = 0x7f0b003a;

        public static final int camera_effect_tint_green = 0x7f0b003b;

        public static final int camera_effect_tint_red = 0x7f0b003c;

        public static final int camera_effect_whiteboard = 0x7f0b0037;

        public static final int camera_flash_auto = 0x7f0b004f;

        public static final int camera_flash_off = 0x7f0b004d;

        public static final int camera_flash_on = 0x7f0b004e;

        public static final int camera_flash_torch = 0x7f0b0050;

        public static final int camera_mode_burst = 0x7f0b0047;

        public static final int camera_mode_hdr = 0x7f0b0049;

        public static final int camera_mode_panorama = 0x7f0b0046;

        public static final int camera_mode_singleshot = 0x7f0b0045;

        public static final int camera_mode_timer = 0x7f0b0048;

        public static final int camera_mode_wdr = 0x7f0b004a;

        public static final int camera_resolution_checked = 0x7f0b004b;

        public static final int camera_resolution_unchecked = 0x7f0b004c;

        public static final int camera_scene_auto = 0x7f0b003d;

        public static final int camera_scene_landscape = 0x7f0b003f;

        public static final int camera_scene_low_light = 0x7f0b0044;

        public static final int camera_scene_macro = 0x7f0b0043;

        public static final int camera_scene_night_portrait = 0x7f0b0041;

        public static final int camera_scene_portrait = 0x7f0b003e;

        public static final int camera_scene_sport = 0x7f0b0040;

        public static final int camera_scene_sunset = 0x7f0b0042;

        public static final int cancel = 0x7f0b0073;

        public static final int checkbox_do_not_show = 0x7f0b0075;

        public static final int dailog_panorama_failed = 0x7f0b0091;

        public static final int dialog_access_sd_fail = 0x7f0b0086;

        public static final int dialog_activity_not_found = 0x7f0b008c;

        public static final int dialog_agree = 0x7f0b0076;

        public static final int dialog_battery_drop = 0x7f0b008a;

        public static final int dialog_battery_low = 0x7f0b0089;

        public static final int dialog_camera_error = 0x7f0b0080;

        public static final int dialog_camera_error_died = 0x7f0b0082;

        public static final int dialog_camera_error_disabled = 0x7f0b0081;

        public static final int dialog_camera_error_title = 0x7f0b007f;

        public static final int dialog_disagree = 0x7f0b0077;

        public static final int dialog_external_sd_missing = 0x7f0b0088;

        public static final int dialog_geotag_message = 0x7f0b007c;

        public static final int dialog_geotag_settings_message = 0x7f0b007e;

        public static final int dialog_geotag_settings_title = 0x7f0b007d;

        public static final int dialog_geotag_title = 0x7f0b007b;

        public static final int dialog_hdr_suggestion = 0x7f0b008e;

        public static final int dialog_hdr_title = 0x7f0b008d;

        public static final int dialog_learn_more = 0x7f0b0078;

        public static final int dialog_menu_setting = 0x7f0b0079;

        public static final int dialog_no_storage = 0x7f0b0083;

        public static final int dialog_not_enough_space = 0x7f0b0084;

        public static final int dialog_ok = 0x7f0b007a;

        public static final int dialog_panorama_preparing_panorama = 0x7f0b0095;

        public static final int dialog_panorama_saving_msg = 0x7f0b0094;

        public static final int dialog_panorama_start_msg = 0x7f0b0092;

        public static final int dialog_panorama_too_fast = 0x7f0b0093;

        public static final int dialog_placeholder_suggestions = 0x7f0b008f;

        public static final int dialog_preparing_sd = 0x7f0b0085;

        public static final int dialog_record_in_callstate = 0x7f0b008b;

        public static final int dialog_storage_progress_text = 0x7f0b0090;

        public static final int dialog_switch_storage = 0x7f0b0087;

        public static final int disabled = 0x7f0b009a;

        public static final int done = 0x7f0b0074;

        public static final int empty = 0x7f0b0098;

        public static final int external_storage = 0x7f0b00a0;

        public static final int frames_per_second = 0x7f0b00a6;

        public static final int giga_bytes = 0x7f0b00a5;

        public static final int instant_on_function_press_hold = 0x7f0b0052;

        public static final int instant_on_function_single_press = 0x7f0b0051;

        public static final int internal_storage = 0x7f0b00a1;

        public static final int kilo_bytes = 0x7f0b00a3;

        public static final int location_enable = 0x7f0b006f;

        public static final int location_found = 0x7f0b0071;

        public static final int location_search = 0x7f0b0070;

        public static final int mega_bytes = 0x7f0b00a4;

        public static final int pref_camera_effect_default = 0x7f0b0007;

        public static final int pref_camera_effect_title = 0x7f0b0027;

        public static final int pref_camera_exposure_title = 0x7f0b0030;

        public static final int pref_camera_flash_default = 0x7f0b000c;

        public static final int pref_camera_flash_title = 0x7f0b0029;

        public static final int pref_camera_mode_default = 0x7f0b0009;

        public static final int pref_camera_mode_timer_default = 0x7f0b000a;

        public static final int pref_camera_resolution_default = 0x7f0b0006;

        public static final int pref_camera_resolution_summary = 0x7f0b0026;

        public static final int pref_camera_resolution_title = 0x7f0b0025;

        public static final int pref_camera_scene_default = 0x7f0b0008;

        public static final int pref_camera_scene_title = 0x7f0b0028;

        public static final int pref_camera_settings_category = 0x7f0b0024;

        public static final int pref_effect_title = 0x7f0b0020;

        public static final int pref_exposure_default = 0x7f0b0005;

        public static final int pref_exposure_title = 0x7f0b0023;

        public static final int pref_instant_on_default = 0x7f0b0000;

        public static final int pref_instant_on_title = 0x7f0b0017;

        public static final int pref_mode_timer_title = 0x7f0b0022;

        public static final int pref_mode_title = 0x7f0b0021;

        public static final int pref_motocast_summary = 0x7f0b001f;

        public static final int pref_motocast_title = 0x7f0b001e;

        public static final int pref_record_location_default = 0x7f0b0001;

        public static final int pref_record_location_summary = 0x7f0b0019;

        public static final int pref_record_location_title = 0x7f0b0018;

        public static final int pref_restore_detail = 0x7f0b0099;

        public static final int pref_shutter_tone_default = 0x7f0b0004;

        public static final int pref_shutter_tone_summary = 0x7f0b001d;

        public static final int pref_shutter_tone_title = 0x7f0b001c;

        public static final int pref_storage_location_default = 0x7f0b0003;

        public static final int pref_storage_location_title = 0x7f0b001b;

        public static final int pref_video_effect_default = 0x7f0b000f;

        public static final int pref_video_flash_default = 0x7f0b0012;

        public static final int pref_video_flash_title = 0x7f0b002f;

        public static final int pref_video_mode_default = 0x7f0b0011;

        public static final int pref_video_mode_timelapse_default = 0x7f0b000b;

        public static final int pref_video_resolution_default = 0x7f0b000d;

        public static final int pref_video_resolution_title = 0x7f0b002b;

        public static final int pref_video_scene_default = 0x7f0b0010;

        public static final int pref_video_scene_title = 0x7f0b002e;

        public static final int pref_video_settings_category = 0x7f0b002a;

        public static final int pref_video_stabilization_default = 0x7f0b000e;

        public static final int pref_video_stabilization_summary = 0x7f0b002d;

        public static final int pref_video_stabilization_title = 0x7f0b002c;

        public static final int pref_vol_func_default = 0x7f0b0002;

        public static final int pref_vol_func_title = 0x7f0b001a;

        public static final int retake = 0x7f0b0072;

        public static final int second_1 = 0x7f0b009b;

        public static final int second_10 = 0x7f0b009e;

        public static final int second_3 = 0x7f0b009c;

        public static final int second_5 = 0x7f0b009d;

        public static final int storage_location_external = 0x7f0b006e;

        public static final int storage_location_internal = 0x7f0b006d;

        public static final int storage_unavailable = 0x7f0b00a2;

        public static final int video_flash_off = 0x7f0b0069;

        public static final int video_flash_on = 0x7f0b006a;

        public static final int video_mode_normal = 0x7f0b0066;

        public static final int video_mode_slow_motion = 0x7f0b0067;

        public static final int video_mode_time_lapse = 0x7f0b0068;

        public static final int video_res_1080p = 0x7f0b0053;

        public static final int video_res_480p = 0x7f0b0055;

        public static final int video_res_720p = 0x7f0b0054;

        public static final int video_res_onscreen_1080p = 0x7f0b0058;

        public static final int video_res_onscreen_480p = 0x7f0b005a;

        public static final int video_res_onscreen_720p = 0x7f0b0059;

        public static final int video_res_onscreen_cif = 0x7f0b005b;

        public static final int video_res_onscreen_high = 0x7f0b005c;

        public static final int video_res_onscreen_low = 0x7f0b005d;

        public static final int video_res_onscreen_qcif = 0x7f0b005f;

        public static final int video_res_onscreen_qvga = 0x7f0b0060;

        public static final int video_res_onscreen_vga = 0x7f0b005e;

        public static final int video_res_qvga = 0x7f0b0057;

        public static final int video_res_vga = 0x7f0b0056;

        public static final int video_scene_balanced = 0x7f0b0064;

        public static final int video_scene_concert = 0x7f0b0063;

        public static final int video_scene_front = 0x7f0b0065;

        public static final int video_scene_stereo = 0x7f0b0061;

        public static final int video_scene_wind = 0x7f0b0062;

        public static final int volume_function_capture = 0x7f0b006c;

        public static final int volume_function_zoom = 0x7f0b006b;
    }

    public final static class style {

        public static final int AlertPopupText = 0x7f0e0005;

        public static final int AlertPopupWindow = 0x7f0e0008;

        public static final int CameraAppTheme = 0x7f0e0000;

        public static final int DialogSettingPopupWindow = 0x7f0e0001;

        public static final int GridSettingItem = 0x7f0e0002;

        public static final int GridSettingItemTitle = 0x7f0e0003;

        public static final int InfoBarText = 0x7f0e0004;

        public static final int MenuListItem = 0x7f0e0006;

        public static final int OnScreenActionIcon = 0x7f0e0013;

        public static final int OtherSettingItemSummary = 0x7f0e0012;

        public static final int OtherSettingItemTitle = 0x7f0e0011;

        public static final int OtherSettingRow = 0x7f0e0010;

        public static final int PopupTitleSeperator = 0x7f0e000a;

        public static final int PopupTitleText = 0x7f0e0009;

        public static final int SettingGrid = 0x7f0e000b;

        public static final int SettingItemList = 0x7f0e000c;

        public static final int SettingItemText = 0x7f0e000d;

        public static final int SettingItemTitle = 0x7f0e000e;

        public static final int SettingPopupWindow = 0x7f0e0007;

        public static final int SettingRow = 0x7f0e000f;
    }

    public final static class styleable {

        public static final int[] CameraPreference = new int[] { R.attr.title, R.attr.summary };

        public static final int CameraPreference_summary = 0x00000001;

        public static final int CameraPreference_title = 0x00000000;

        public static final int[] CaptureButton = new int[] { R.attr.mode };

        public static final int CaptureButton_mode = 0x00000000;

        public static final int[] CustomToolbar = new int[] { android.R.attr.orientation, android.R.attr.bottomOffset, android.R.attr.topOffset, android.R.attr.allowSingleTap, android.R.attr.handle, android.R.attr.content, android.R.attr.animateOnClick };

        public static final int CustomToolbar_android_allowSingleTap = 0x00000003;

        public static final int CustomToolbar_android_animateOnClick = 0x00000006;

        public static final int CustomToolbar_android_bottomOffset = 0x00000001;

        public static final int CustomToolbar_android_content = 0x00000005;

        public static final int CustomToolbar_android_handle = 0x00000004;

        public static final int CustomToolbar_android_orientation = 0x00000000;

        public static final int CustomToolbar_android_topOffset = 0x00000002;

        public static final int[] GenericSliderSettingPopup = new int[] { R.attr.sliderLayout };

        public static final int GenericSliderSettingPopup_sliderLayout = 0x00000000;

        public static final int[] IconListPreference = new int[] { R.attr.singleIcon, R.attr.notInUseIcon, R.attr.inUseIcon, R.attr.icons, R.attr.images, R.attr.feedbackTitle, R.attr.feedbackMessage, R.attr.feedbackTopicId };

        public static final int IconListPreference_feedbackMessage = 0x00000006;

        public static final int IconListPreference_feedbackTitle = 0x00000005;

        public static final int IconListPreference_feedbackTopicId = 0x00000007;

        public static final int IconListPreference_icons = 0x00000003;

        public static final int IconListPreference_images = 0x00000004;

        public static final int IconListPreference_inUseIcon = 0x00000002;

        public static final int IconListPreference_notInUseIcon = 0x00000001;

        public static final int IconListPreference_singleIcon = 0x00000000;

        public static final int[] ListPreference = new int[] { R.attr.key, R.attr.defaultValue, R.attr.entryValues, R.attr.extraValues, R.attr.entries };

        public static final int ListPreference_defaultValue = 0x00000001;

        public static final int ListPreference_entries = 0x00000004;

        public static final int ListPreference_entryValues = 0x00000002;

        public static final int ListPreference_extraValues = 0x00000003;

        public static final int ListPreference_key = 0x00000000;

        public static final int[] SliderPreference = new int[] { R.attr.sliderKey, R.attr.sliderMinValue, R.attr.sliderMaxValue, R.attr.sliderDefaultValue, R.attr.sliderStep, R.attr.sliderScale };

        public static final int SliderPreference_sliderDefaultValue = 0x00000003;

        public static final int SliderPreference_sliderKey = 0x00000000;

        public static final int SliderPreference_sliderMaxValue = 0x00000002;

        public static final int SliderPreference_sliderMinValue = 0x00000001;

        public static final int SliderPreference_sliderScale = 0x00000005;

        public static final int SliderPreference_sliderStep = 0x00000004;
    }

    public final static class xml {

        public static final int camera_preferences = 0x7f050000;

        public static final int video_preferences = 0x7f050001;
    }
}
