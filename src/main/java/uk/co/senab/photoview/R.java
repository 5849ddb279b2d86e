package uk.co.senab.photoview;

public final class R {
   private R() {}

   public static final class styleable {
      private styleable() {}

      public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
      public static final int CoordinatorLayout_Layout_layout_anchor = 1;
      public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
      public static final int CoordinatorLayout_Layout_layout_behavior = 3;
      public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
      public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
      public static final int CoordinatorLayout_Layout_layout_keyline = 6;
      public static final int CoordinatorLayout_keylines = 0;
      public static final int CoordinatorLayout_statusBarBackground = 1;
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
      public static final int[] CoordinatorLayout = {2130837718, 2130837826};
      public static final int[] CoordinatorLayout_Layout = {16842931, 2130837721, 2130837722, 2130837723, 2130837724,
            2130837725, 2130837726};
      public static final int[] FontFamily = {2130837683, 2130837684, 2130837685, 2130837686, 2130837687, 2130837688};
      public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130837681, 2130837689, 2130837690};
   }

   public static final class attr {
      private attr() {}

      public static final int statusBarBackground = 2130837826;

      public static final int keylines = 2130837718;

      public static final int coordinatorLayoutStyle = 2130837649;
      //CoordinatorLayout.Layout
      public static final int layout_keyline = 2130837726;
      public static final int layout_anchor = 2130837721;
      public static final int layout_anchorGravity = 2130837722;
      public static final int layout_dodgeInsetEdges = 2130837724;
      public static final int layout_insetEdge = 2130837725;
      public static final int layout_behavior = 2130837723;
      //FontFamily
      public static final int fontProviderAuthority = 2130837683;
      public static final int fontProviderCerts = 2130837684;
      public static final int fontProviderFetchStrategy = 2130837685;
      public static final int fontProviderFetchTimeout = 2130837686;
      public static final int fontProviderPackage = 2130837687;
      public static final int fontProviderQuery = 2130837688;
      //FontFamilyFont
      public static final int fontStyle = 2130837689;
      public static final int fontWeight = 2130837690;
      public static final int font = 2130837681;
   }


   public static final class style {
      private style() {}

      public static final int TextAppearance_Compat_Notification = 2131558657;
      public static final int TextAppearance_Compat_Notification_Info = 2131558658;
      public static final int TextAppearance_Compat_Notification_Line2 = 2131558660;
      public static final int TextAppearance_Compat_Notification_Time = 2131558663;
      public static final int TextAppearance_Compat_Notification_Title = 2131558665;

      public static final int TextAppearance_Compat_Notification_Info_Media = 2131558659;
      public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558661;
      public static final int TextAppearance_Compat_Notification_Media = 2131558662;
      public static final int TextAppearance_Compat_Notification_Time_Media = 2131558664;
      public static final int TextAppearance_Compat_Notification_Title_Media = 2131558666;


      public static final int Widget_Compat_NotificationActionContainer = 2131558771;
      public static final int Widget_Compat_NotificationActionText = 2131558772;

      public static final int Widget_Support_CoordinatorLayout = 2131558773;
   }

   public static final class string {
      private string() {}

      public static final int status_bar_notification_info_overflow = 2131493283;

   }

   public static final class layout {
      private layout() {}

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
   }

   public static final class integer {
      private integer() {}

      public static final int cancel_button_image_alpha = 2131230722;
      public static final int status_bar_notification_info_maxnum = 2131230725;
   }

   public static final class id {
      private id() {}

      public static final int action0 = 2131165200;

      public static final int action_container = 2131165208;
      public static final int action_divider = 2131165210;
      public static final int action_image = 2131165211;
      public static final int action_text = 2131165217;
      public static final int actions = 2131165218;
      public static final int async = 2131165231;
      public static final int blocking = 2131165239;
      public static final int cancel_action = 2131165292;
      public static final int chronometer = 2131165301;
      public static final int end = 2131165386;
      public static final int end_padder = 2131165387;
      public static final int forever = 2131165411;
      public static final int icon = 2131165425;
      public static final int icon_group = 2131165427;
      public static final int info = 2131165443;
      public static final int italic = 2131165451;
      public static final int line1 = 2131165555;
      public static final int line3 = 2131165556;
      public static final int media_actions = 2131165590;
      public static final int none = 2131165609;
      public static final int normal = 2131165610;
      public static final int notification_background = 2131165613;
      public static final int notification_main_column = 2131165614;
      public static final int notification_main_column_container = 2131165615;
      public static final int right_icon = 2131165682;
      public static final int right_side = 2131165683;
      public static final int status_bar_latest_event_content = 2131165739;
      public static final int text = 2131165754;
      public static final int text2 = 2131165755;
      public static final int time = 2131165763;
      public static final int title = 2131165764;

      public static final int bottom = 2131165241;
      public static final int left = 2131165552;
      public static final int right = 2131165681;
      public static final int start = 2131165738;
      public static final int top = 2131165767;

      public static final int tag_transition_group = 2131165750;
   }

   public static final class drawable {
      private drawable() {}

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
   }

   public static final class dimen {
      private dimen() {}

      public static final int notification_large_icon_height = 2131034298;
      public static final int notification_large_icon_width = 2131034299;
      public static final int notification_big_circle_margin = 2131034296;
      public static final int notification_small_icon_size_as_large = 2131034305;
      public static final int notification_small_icon_background_padding = 2131034304;

      public static final int notification_action_icon_size = 2131034294;
      public static final int notification_action_text_size = 2131034295;

      public static final int notification_right_icon_size = 2131034302;
      public static final int notification_subtext_size = 2131034306;

      public static final int notification_content_margin_start = 2131034297;
      public static final int notification_main_column_padding_top = 2131034300;
      public static final int notification_right_side_padding_top = 2131034303;
      public static final int notification_top_pad = 2131034307;
      public static final int notification_top_pad_large_text = 2131034308;

      public static final int notification_media_narrow_margin = 2131034301;

      public static final int compat_button_inset_horizontal_material = 2131034227;
      public static final int compat_button_inset_vertical_material = 2131034228;
      public static final int compat_button_padding_horizontal_material = 2131034229;
      public static final int compat_button_padding_vertical_material = 2131034230;
      public static final int compat_control_corner_material = 2131034231;
   }

   public static final class color {
      private color() {}

      public static final int notification_action_color_filter = 2130968701;
      public static final int notification_icon_bg_color = 2130968702;
      public static final int notification_material_background_media_default_color = 2130968703;

      public static final int primary_text_default_material_dark = 2130968711;
      public static final int ripple_material_light = 2130968718;
      public static final int secondary_text_default_material_dark = 2130968719;
      public static final int secondary_text_default_material_light = 2130968720;
   }

   public static final class bool {
      private bool() {}

      public static final int abc_action_bar_embed_tabs = 2130903040;
   }
}
