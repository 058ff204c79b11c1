package com.zallavex.spns.client.android;

public final class R {
	public static final class attr {
		public static final int buttonSize = 2130772231;
		public static final int circleCrop = 2130772201;
		public static final int colorScheme = 2130772232;
		public static final int imageAspectRatio = 2130772200;
		public static final int imageAspectRatioAdjust = 2130772199;
		public static final int scopeUris = 2130772233;
	}
	public static final class color {
		public static final int common_google_signin_btn_text_dark = 2131427484;
		public static final int common_google_signin_btn_text_dark_default = 2131427329;
		public static final int common_google_signin_btn_text_dark_disabled = 2131427330;
		public static final int common_google_signin_btn_text_dark_focused = 2131427331;
		public static final int common_google_signin_btn_text_dark_pressed = 2131427332;
		public static final int common_google_signin_btn_text_light = 2131427485;
		public static final int common_google_signin_btn_text_light_default = 2131427333;
		public static final int common_google_signin_btn_text_light_disabled = 2131427334;
		public static final int common_google_signin_btn_text_light_focused = 2131427335;
		public static final int common_google_signin_btn_text_light_pressed = 2131427336;
		public static final int common_google_signin_btn_tint = 2131427486;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone = 2130837627;
		public static final int common_google_signin_btn_icon_dark = 2130837628;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837629;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837630;
		public static final int common_google_signin_btn_icon_dark_normal_background = 2130837631;
		public static final int common_google_signin_btn_icon_disabled = 2130837632;
		public static final int common_google_signin_btn_icon_light = 2130837633;
		public static final int common_google_signin_btn_icon_light_focused = 2130837634;
		public static final int common_google_signin_btn_icon_light_normal = 2130837635;
		public static final int common_google_signin_btn_icon_light_normal_background = 2130837636;
		public static final int common_google_signin_btn_text_dark = 2130837637;
		public static final int common_google_signin_btn_text_dark_focused = 2130837638;
		public static final int common_google_signin_btn_text_dark_normal = 2130837639;
		public static final int common_google_signin_btn_text_dark_normal_background = 2130837640;
		public static final int common_google_signin_btn_text_disabled = 2130837641;
		public static final int common_google_signin_btn_text_light = 2130837642;
		public static final int common_google_signin_btn_text_light_focused = 2130837643;
		public static final int common_google_signin_btn_text_light_normal = 2130837644;
		public static final int common_google_signin_btn_text_light_normal_background = 2130837645;
		public static final int googleg_disabled_color_18 = 2130837651;
		public static final int googleg_standard_color_18 = 2130837652;
	}
	public static final class id {
		public static final int adjust_height = 2131558453;
		public static final int adjust_width = 2131558454;
		public static final int auto = 2131558469;
		public static final int dark = 2131558470;
		public static final int icon_only = 2131558466;
		public static final int light = 2131558471;
		public static final int none = 2131558425;
		public static final int standard = 2131558467;
		public static final int wide = 2131558468;
	}
	public static final class integer {
		public static final int google_play_services_version = 2131623945;
	}
	public static final class string {
		public static final int common_google_play_services_enable_button = 2131165226;
		public static final int common_google_play_services_enable_text = 2131165227;
		public static final int common_google_play_services_enable_title = 2131165228;
		public static final int common_google_play_services_install_button = 2131165229;
		public static final int common_google_play_services_install_text = 2131165230;
		public static final int common_google_play_services_install_title = 2131165231;
		public static final int common_google_play_services_notification_ticker = 2131165232;
		public static final int common_google_play_services_unknown_issue = 2131165233;
		public static final int common_google_play_services_unsupported_text = 2131165234;
		public static final int common_google_play_services_update_button = 2131165235;
		public static final int common_google_play_services_update_text = 2131165236;
		public static final int common_google_play_services_update_title = 2131165237;
		public static final int common_google_play_services_updating_text = 2131165238;
		public static final int common_google_play_services_wear_update_text = 2131165239;
		public static final int common_open_on_phone = 2131165240;
		public static final int common_signin_button_text = 2131165241;
		public static final int common_signin_button_text_long = 2131165242;
		public static final int fcm_fallback_notification_channel_label = 2131165243;
	}
	public static final class styleable {
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] LoadingImageView = { 0x7f0100e7, 0x7f0100e8, 0x7f0100e9 };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int[] SignInButton = { 0x7f010107, 0x7f010108, 0x7f010109 };
	}
}
