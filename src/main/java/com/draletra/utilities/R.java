package com.draletra.utilities;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int slide_in_left = 2130771984;
        public static final int slide_in_right = 2130771985;
        public static final int slide_out_left = 2130771986;
        public static final int slide_out_right = 2130771987;


        private anim() {
        }
    }

    public static final class attr {
        public static final int adjustText = 2130837543;
        public static final int autoScaleTextViewStyle = 2130837554;
        public static final int background_button_profile = 2130837565;
        public static final int background_photo_profile = 2130837566;
        public static final int barColor = 2130837567;
        public static final int barLenght = 2130837568;
        public static final int barWidth = 2130837570;
        public static final int border_color = 2130837574;
        public static final int border_width = 2130837575;
        public static final int circleColor = 2130837600;
        public static final int circle_border_color = 2130837602;
        public static final int circle_border_width = 2130837603;
        public static final int contourColor = 2130837646;
        public static final int contourSize = 2130837647;
        public static final int coordinatorLayoutStyle = 2130837649;
        public static final int corner_radius = 2130837650;
        public static final int customFont = 2130837651;
        public static final int delayMillis = 2130837655;
        public static final int font = 2130837681;
        public static final int fontProviderAuthority = 2130837683;
        public static final int fontProviderCerts = 2130837684;
        public static final int fontProviderFetchStrategy = 2130837685;
        public static final int fontProviderFetchTimeout = 2130837686;
        public static final int fontProviderPackage = 2130837687;
        public static final int fontProviderQuery = 2130837688;
        public static final int fontStyle = 2130837689;
        public static final int fontWeight = 2130837690;
        public static final int height_button_profile = 2130837698;
        public static final int height_photo_profile = 2130837699;
        public static final int is_oval = 2130837716;
        public static final int keylines = 2130837718;
        public static final int layout_anchor = 2130837721;
        public static final int layout_anchorGravity = 2130837722;
        public static final int layout_behavior = 2130837723;
        public static final int layout_dodgeInsetEdges = 2130837724;
        public static final int layout_insetEdge = 2130837725;
        public static final int layout_keyline = 2130837726;
        public static final int minTextSize = 2130837742;
        public static final int mradius = 2130837744;
        public static final int mtextColor = 2130837745;
        public static final int mtextSize = 2130837746;
        public static final int only_background = 2130837752;
        public static final int rimColor = 2130837794;
        public static final int rimWidth = 2130837795;
        public static final int round_background = 2130837796;
        public static final int spinSpeed = 2130837819;
        public static final int statusBarBackground = 2130837826;
        public static final int text = 2130837838;
        public static final int width_button_profile = 2130837887;
        public static final int width_photo_profile = 2130837888;


        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;


        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968701;
        public static final int notification_icon_bg_color = 2130968702;
        public static final int notification_material_background_media_default_color = 2130968703;
        public static final int primary_text_default_material_dark = 2130968711;
        public static final int ripple_material_light = 2130968718;
        public static final int secondary_text_default_material_dark = 2130968719;
        public static final int secondary_text_default_material_light = 2130968720;


        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034188;
        public static final int activity_vertical_margin = 2131034189;
        public static final int compat_button_inset_horizontal_material = 2131034227;
        public static final int compat_button_inset_vertical_material = 2131034228;
        public static final int compat_button_padding_horizontal_material = 2131034229;
        public static final int compat_button_padding_vertical_material = 2131034230;
        public static final int compat_control_corner_material = 2131034231;
        public static final int notification_action_icon_size = 2131034294;
        public static final int notification_action_text_size = 2131034295;
        public static final int notification_big_circle_margin = 2131034296;
        public static final int notification_content_margin_start = 2131034297;
        public static final int notification_large_icon_height = 2131034298;
        public static final int notification_large_icon_width = 2131034299;
        public static final int notification_main_column_padding_top = 2131034300;
        public static final int notification_media_narrow_margin = 2131034301;
        public static final int notification_right_icon_size = 2131034302;
        public static final int notification_right_side_padding_top = 2131034303;
        public static final int notification_small_icon_background_padding = 2131034304;
        public static final int notification_small_icon_size_as_large = 2131034305;
        public static final int notification_subtext_size = 2131034306;
        public static final int notification_top_pad = 2131034307;
        public static final int notification_top_pad_large_text = 2131034308;


        private dimen() {
        }
    }

    public static final class drawable {
        public static final int btn_camera = 2131099781;
        public static final int ic_launcher = 2131100795;
        public static final int notification_action_background = 2131100925;
        public static final int notification_bg = 2131100926;
        public static final int notification_bg_low = 2131100927;
        public static final int notification_bg_low_normal = 2131100928;
        public static final int notification_bg_low_pressed = 2131100929;
        public static final int notification_bg_normal = 2131100930;
        public static final int notification_bg_normal_pressed = 2131100931;
        public static final int notification_icon_background = 2131100932;
        public static final int notification_template_icon_bg = 2131100933;
        public static final int notification_template_icon_low_bg = 2131100934;
        public static final int notification_tile_bg = 2131100935;
        public static final int notify_panel_notification_icon_bg = 2131100936;
        public static final int profile_photo = 2131100984;
        public static final int tab_bg = 2131101026;
        public static final int tab_bg_selected = 2131101027;
        public static final int tab_bg_selector = 2131101028;
        public static final int tab_bg_unselected = 2131101029;


        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165200;
        public static final int action_container = 2131165208;
        public static final int action_divider = 2131165210;
        public static final int action_image = 2131165211;
        public static final int action_text = 2131165217;
        public static final int actions = 2131165218;
        public static final int async = 2131165231;
        public static final int blocking = 2131165239;
        public static final int bottom = 2131165241;
        public static final int cancel_action = 2131165292;
        public static final int chronometer = 2131165301;
        public static final int end = 2131165386;
        public static final int end_padder = 2131165387;
        public static final int forever = 2131165411;
        public static final int icon = 2131165425;
        public static final int icon_group = 2131165427;
        public static final int info = 2131165443;
        public static final int italic = 2131165451;
        public static final int iv_photo_button_profile_component = 2131165540;
        public static final int iv_photo_profile_component = 2131165541;
        public static final int left = 2131165552;
        public static final int line1 = 2131165555;
        public static final int line3 = 2131165556;
        public static final int line_last_photo_contact_dialog = 2131165557;
        public static final int media_actions = 2131165590;
        public static final int none = 2131165609;
        public static final int normal = 2131165610;
        public static final int notification_background = 2131165613;
        public static final int notification_main_column = 2131165614;
        public static final int notification_main_column_container = 2131165615;
        public static final int realtabcontent = 2131165675;
        public static final int right = 2131165681;
        public static final int right_icon = 2131165682;
        public static final int right_side = 2131165683;
        public static final int start = 2131165738;
        public static final int status_bar_latest_event_content = 2131165739;
        public static final int tab_icon = 2131165746;
        public static final int tabsLayout = 2131165749;
        public static final int tag_transition_group = 2131165750;
        public static final int text = 2131165754;
        public static final int text2 = 2131165755;
        public static final int time = 2131165763;
        public static final int title = 2131165764;
        public static final int top = 2131165767;
        public static final int tv_gallery_photo_contact_dialog = 2131165882;
        public static final int tv_remove_photo_contact_dialog = 2131165898;
        public static final int tv_take_photo_contact_dialog = 2131165913;
        public static final int tv_title_photo_contact_dialog = 2131165919;


        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230725;


        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296431;
        public static final int notification_action_tombstone = 2131296432;
        public static final int notification_media_action = 2131296433;
        public static final int notification_media_cancel_action = 2131296434;
        public static final int notification_template_big_media = 2131296435;
        public static final int notification_template_big_media_custom = 2131296436;
        public static final int notification_template_big_media_narrow = 2131296437;
        public static final int notification_template_big_media_narrow_custom = 2131296438;
        public static final int notification_template_custom_big = 2131296439;
        public static final int notification_template_icon_group = 2131296440;
        public static final int notification_template_lines_media = 2131296441;
        public static final int notification_template_media = 2131296442;
        public static final int notification_template_media_custom = 2131296443;
        public static final int notification_template_part_chronometer = 2131296444;
        public static final int notification_template_part_time = 2131296445;
        public static final int photo_contact_dialog = 2131296448;
        public static final int picture_profile_layout = 2131296449;
        public static final int tab_host_base = 2131296461;
        public static final int tabs_icon = 2131296462;


        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492912;
        public static final int loading = 2131493126;
        public static final int photo_contact_gallery = 2131493210;
        public static final int photo_contact_remove = 2131493211;
        public static final int photo_contact_take = 2131493212;
        public static final int photo_contact_title = 2131493213;
        public static final int status_bar_notification_info_overflow = 2131493283;


        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558405;
        public static final int AppTheme = 2131558406;
        public static final int CustomDialogTheme = 2131558565;
        public static final int TextAppearance_Compat_Notification = 2131558657;
        public static final int TextAppearance_Compat_Notification_Info = 2131558658;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558659;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558660;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558661;
        public static final int TextAppearance_Compat_Notification_Media = 2131558662;
        public static final int TextAppearance_Compat_Notification_Time = 2131558663;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558664;
        public static final int TextAppearance_Compat_Notification_Title = 2131558665;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558666;
        public static final int Widget_Compat_NotificationActionContainer = 2131558771;
        public static final int Widget_Compat_NotificationActionText = 2131558772;
        public static final int Widget_Support_CoordinatorLayout = 2131558773;


        private style() {
        }
    }

    public static final class styleable {
        public static final int CircleImageView_circle_border_color = 0;
        public static final int CircleImageView_circle_border_width = 1;
        public static final int[] CircleImageView = new int[]{2130837602, 2130837603};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130837721, 2130837722, 2130837723, 2130837724, 2130837725, 2130837726};
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] CoordinatorLayout = new int[]{2130837718, 2130837826};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130837681, 2130837689, 2130837690};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = new int[]{2130837683, 2130837684, 2130837685, 2130837686, 2130837687, 2130837688};
        public static final int PictureProfileComponent_background_button_profile = 0;
        public static final int PictureProfileComponent_background_photo_profile = 1;
        public static final int PictureProfileComponent_height_button_profile = 2;
        public static final int PictureProfileComponent_height_photo_profile = 3;
        public static final int PictureProfileComponent_width_button_profile = 4;
        public static final int PictureProfileComponent_width_photo_profile = 5;
        public static final int[] PictureProfileComponent = new int[]{2130837565, 2130837566, 2130837698, 2130837699, 2130837887, 2130837888};
        public static final int ProgressWheel_barColor = 0;
        public static final int ProgressWheel_barLenght = 1;
        public static final int ProgressWheel_barWidth = 2;
        public static final int ProgressWheel_circleColor = 3;
        public static final int ProgressWheel_contourColor = 4;
        public static final int ProgressWheel_contourSize = 5;
        public static final int ProgressWheel_delayMillis = 6;
        public static final int ProgressWheel_mradius = 7;
        public static final int ProgressWheel_mtextColor = 8;
        public static final int ProgressWheel_mtextSize = 9;
        public static final int ProgressWheel_rimColor = 10;
        public static final int ProgressWheel_rimWidth = 11;
        public static final int ProgressWheel_spinSpeed = 12;
        public static final int ProgressWheel_text = 13;
        public static final int[] ProgressWheel = new int[]{2130837567, 2130837568, 2130837570, 2130837600, 2130837646, 2130837647, 2130837655, 2130837744, 2130837745, 2130837746, 2130837794, 2130837795, 2130837819, 2130837838};
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 1;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 3;
        public static final int RoundedImageView_is_oval = 4;
        public static final int RoundedImageView_only_background = 5;
        public static final int RoundedImageView_round_background = 6;
        public static final int[] RoundedImageView = new int[]{16843037, 2130837574, 2130837575, 2130837650, 2130837716, 2130837752, 2130837796};
        public static final int TextViewPlus_adjustText = 0;
        public static final int TextViewPlus_customFont = 1;
        public static final int TextViewPlus_minTextSize = 2;
        public static final int[] TextViewPlus = new int[]{2130837543, 2130837651, 2130837742};


        private styleable() {
        }
    }
}
