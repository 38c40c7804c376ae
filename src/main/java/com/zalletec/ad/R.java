package com.zalletec.ad;

public final class R {
    public static final class attr {
        public static final int adPosition=0x7f030024;
        public static final int coordinatorLayoutStyle=0x7f030097;
        public static final int displayMode=0x7f0300a7;
        public static final int font=0x7f0300dc;
        public static final int fontProviderAuthority=0x7f0300de;
        public static final int fontProviderCerts=0x7f0300df;
        public static final int fontProviderFetchStrategy=0x7f0300e0;
        public static final int fontProviderFetchTimeout=0x7f0300e1;
        public static final int fontProviderPackage=0x7f0300e2;
        public static final int fontProviderQuery=0x7f0300e3;
        public static final int fontStyle=0x7f0300e4;
        public static final int fontWeight=0x7f0300e5;
        public static final int keylines=0x7f030113;
        public static final int layout_anchor=0x7f030116;
        public static final int layout_anchorGravity=0x7f030117;
        public static final int layout_behavior=0x7f030118;
        public static final int layout_dodgeInsetEdges=0x7f030144;
        public static final int layout_insetEdge=0x7f030150;
        public static final int layout_keyline=0x7f030151;
        public static final int statusBarBackground=0x7f03023e;
        public static final int textColor=0x7f030269;
        public static final int textSize=0x7f03026d;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f040000;
    }
    public static final class color {
        public static final int notification_action_color_filter=0x7f0500be;
        public static final int notification_icon_bg_color=0x7f0500bf;
        public static final int notification_material_background_media_default_color=0x7f0500c0;
        public static final int primary_text_default_material_dark=0x7f0500cf;
        public static final int ripple_material_light=0x7f0500dd;
        public static final int secondary_text_default_material_dark=0x7f0500de;
        public static final int secondary_text_default_material_light=0x7f0500df;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=0x7f060060;
        public static final int compat_button_inset_vertical_material=0x7f060061;
        public static final int compat_button_padding_horizontal_material=0x7f060062;
        public static final int compat_button_padding_vertical_material=0x7f060063;
        public static final int compat_control_corner_material=0x7f060064;
        public static final int notification_action_icon_size=0x7f0600ac;
        public static final int notification_action_text_size=0x7f0600ad;
        public static final int notification_big_circle_margin=0x7f0600ae;
        public static final int notification_content_margin_start=0x7f0600af;
        public static final int notification_large_icon_height=0x7f0600b0;
        public static final int notification_large_icon_width=0x7f0600b1;
        public static final int notification_main_column_padding_top=0x7f0600b2;
        public static final int notification_media_narrow_margin=0x7f0600b3;
        public static final int notification_right_icon_size=0x7f0600b4;
        public static final int notification_right_side_padding_top=0x7f0600b5;
        public static final int notification_small_icon_background_padding=0x7f0600b6;
        public static final int notification_small_icon_size_as_large=0x7f0600b7;
        public static final int notification_subtext_size=0x7f0600b8;
        public static final int notification_top_pad=0x7f0600b9;
        public static final int notification_top_pad_large_text=0x7f0600ba;
    }
    public static final class drawable {
        public static final int back=0x7f070070;
        public static final int zalletec_download_icon=0x7f0700ec;
        public static final int close=0x7f0700ef;
        public static final int notification_action_background=0x7f0701f3;
        public static final int notification_bg=0x7f0701f4;
        public static final int notification_bg_low=0x7f0701f5;
        public static final int notification_bg_low_normal=0x7f0701f6;
        public static final int notification_bg_low_pressed=0x7f0701f7;
        public static final int notification_bg_normal=0x7f0701f8;
        public static final int notification_bg_normal_pressed=0x7f0701f9;
        public static final int notification_icon_background=0x7f0701fa;
        public static final int notification_template_icon_bg=0x7f0701fb;
        public static final int notification_template_icon_low_bg=0x7f0701fc;
        public static final int notification_tile_bg=0x7f0701fd;
        public static final int notify_panel_notification_icon_bg=0x7f0701fe;
    }
    public static final class id {
        public static final int action0=0x7f080010;
        public static final int action_container=0x7f080018;
        public static final int action_divider=0x7f08001a;
        public static final int action_image=0x7f08001b;
        public static final int action_text=0x7f080021;
        public static final int actions=0x7f080023;
        public static final int async=0x7f08004c;
        public static final int blocking=0x7f080058;
        public static final int bottom=0x7f080061;
        public static final int cancel_action=0x7f080067;
        public static final int chronometer=0x7f080076;
        public static final int end=0x7f0800a5;
        public static final int end_padder=0x7f0800a6;
        public static final int forever=0x7f0800c5;
        public static final int icon=0x7f0800e0;
        public static final int icon_group=0x7f0800e1;
        public static final int image=0x7f0800e3;
        public static final int info=0x7f0800ec;
        public static final int italic=0x7f0800f0;
        public static final int left=0x7f080136;
        public static final int line1=0x7f08013b;
        public static final int line3=0x7f08013c;
        public static final int media_actions=0x7f0802b6;
        public static final int none=0x7f0802c6;
        public static final int normal=0x7f0802c7;
        public static final int notification_background=0x7f0802c8;
        public static final int notification_main_column=0x7f0802cc;
        public static final int notification_main_column_container=0x7f0802cd;
        public static final int right=0x7f0802f6;
        public static final int right_icon=0x7f0802f7;
        public static final int right_side=0x7f0802f8;
        public static final int start=0x7f08035b;
        public static final int status_bar_latest_event_content=0x7f08035c;
        public static final int tag_transition_group=0x7f08036b;
        public static final int text=0x7f08036c;
        public static final int text2=0x7f08036d;
        public static final int time=0x7f080375;
        public static final int title=0x7f08037b;
        public static final int top=0x7f080385;
        public static final int mBackImageView=0x7f08017f;
        public static final int mZalletecAdImageView=0x7f0801a6;
        public static final int mZalletecAdTextView=0x7f0801a7;
        public static final int mTitleView=0x7f08028f;
        public static final int mWebView=0x7f0802a0;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f090005;
        public static final int status_bar_notification_info_maxnum=0x7f09000a;
    }
    public static final class layout {
        public static final int activity_zalletec_webview=0x7f0a0029;
        public static final int notification_action=0x7f0a00f1;
        public static final int notification_action_tombstone=0x7f0a00f2;
        public static final int notification_media_action=0x7f0a00f3;
        public static final int notification_media_cancel_action=0x7f0a00f4;
        public static final int notification_template_big_media=0x7f0a00f5;
        public static final int notification_template_big_media_custom=0x7f0a00f6;
        public static final int notification_template_big_media_narrow=0x7f0a00f7;
        public static final int notification_template_big_media_narrow_custom=0x7f0a00f8;
        public static final int notification_template_custom_big=0x7f0a00f9;
        public static final int notification_template_icon_group=0x7f0a00fa;
        public static final int notification_template_lines_media=0x7f0a00fb;
        public static final int notification_template_media=0x7f0a00fc;
        public static final int notification_template_media_custom=0x7f0a00fd;
        public static final int notification_template_part_chronometer=0x7f0a00fe;
        public static final int notification_template_part_time=0x7f0a00ff;
        public static final int view_choyu_ad=0x7f0a0124;
    }
    public static final class string {
        public static final int app_name=0x7f0c001e;
        public static final int status_bar_notification_info_overflow=0x7f0c0083;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification=0x7f0d00fd;
        public static final int TextAppearance_Compat_Notification_Info=0x7f0d00fe;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0d00ff;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f0d0100;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0d0101;
        public static final int TextAppearance_Compat_Notification_Media=0x7f0d0102;
        public static final int TextAppearance_Compat_Notification_Time=0x7f0d0103;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0d0104;
        public static final int TextAppearance_Compat_Notification_Title=0x7f0d0105;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0d0106;
        public static final int Widget_Compat_NotificationActionContainer=0x7f0d017f;
        public static final int Widget_Compat_NotificationActionText=0x7f0d0180;
        public static final int Widget_Support_CoordinatorLayout=0x7f0d018d;
    }
    public static final class styleable {
        public static final int[] ZalletecAdView = {
            0x7f030024, 0x7f0300a7, 0x7f030269, 0x7f03026d
        };
        public static final int ZalletecAdView_adPosition = 0;
        public static final int ZalletecAdView_displayMode = 1;
        public static final int ZalletecAdView_textColor = 2;
        public static final int ZalletecAdView_textSize = 3;
        public static final int[] CoordinatorLayout = {
            0x7f030113, 0x7f03023e
        };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {
            0x010100b3, 0x7f030116, 0x7f030117, 0x7f030118,
            0x7f030144, 0x7f030150, 0x7f030151
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {
            0x7f0300de, 0x7f0300df, 0x7f0300e0, 0x7f0300e1,
            0x7f0300e2, 0x7f0300e3
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f0300dc,
            0x7f0300e4, 0x7f0300e5
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    };
    public static final class xml {
        public static final int file_paths=0x7f0f0000;
    };
}
