package com.pelmelix.m2catalystutilities;

/**
 * Top level resource types.
 */
public final class R {
    private R() {
    }

    public static final class anim {
        public static int activity_fade_in = 2130771980;
        public static int activity_fade_out = 2130771981;

        private anim() {
        }
    }

    public static final class array {
        public static int eu_countries = 2130903042;

        private array() {
        }
    }

    public static final class attr {
        public static int permission_color_default = 2130969551;

        private attr() {
        }
    }

    public static final class color {
        public static int cancel_color = 2131099701;
        public static int colorAccent = 2131099707;
        public static int colorPrimary = 2131099708;
        public static int color_accent = 2131099709;
        public static int color_black = 2131099710;
        public static int default_color = 2131099723;
        public static int mu_default_warning_color = 2131100435;
        public static int toggle_background = 2131100461;
        public static int transparent = 2131100464;
        public static int transparent_overlay = 2131100466;
        public static int white = 2131100475;

        private color() {
        }
    }

    public static final class drawable {
        public static int access_location_icon = 2131230839;
        public static int access_location_permission = 2131230840;
        public static int approve_access = 2131230850;
        public static int background_location_curved_gradient = 2131230856;
        public static int background_location_data_allthetime_preview_pic = 2131230857;
        public static int background_location_data_deny_preview_pic = 2131230858;
        public static int background_location_data_inapp_preview_pic = 2131230859;
        public static int background_location_permission_dialog_icon = 2131230861;
        public static int background_permission_cardview_border = 2131230862;
        public static int background_permission_popup_permission_bar = 2131230863;
        public static int background_permissions_popup_button = 2131230864;
        public static int btn_default_new = 2131230870;
        public static int btn_new = 2131230873;
        public static int btn_new_grayed = 2131230876;
        public static int btn_pressed_new = 2131230879;
        public static int external_storage_icon = 2131230923;
        public static int ic_launcher = 2131230956;
        public static int ic_notifications_active_24 = 2131230969;
        public static int location_access = 2131230977;
        public static int mu_ic_cell_signal = 2131231067;
        public static int mu_ic_checkmark = 2131231068;
        public static int mu_icon_access_location = 2131231069;
        public static int mu_icon_dialog_external_storage_android10 = 2131231070;
        public static int mu_icon_dialog_external_storage_android9 = 2131231071;
        public static int mu_icon_dialog_location_android10 = 2131231072;
        public static int mu_icon_dialog_location_android11 = 2131231073;
        public static int mu_icon_dialog_location_android11_settings = 2131231074;
        public static int mu_icon_dialog_location_android9 = 2131231075;
        public static int mu_icon_dialog_read_phone_state_android10 = 2131231076;
        public static int mu_icon_dialog_read_phone_state_android9 = 2131231077;
        public static int mu_icon_external_storage = 2131231078;
        public static int mu_icon_read_phone_state = 2131231079;
        public static int notification_permission = 2131231091;
        public static int package_usage_stats_icon = 2131231098;
        public static int read_phone_state = 2131231104;
        public static int read_phone_state_icon = 2131231105;
        public static int read_phone_state_permission = 2131231106;
        public static int usage_stats_permission = 2131231128;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_settings = 2131296326;
        public static int action_settings_tv = 2131296327;
        public static int action_tv = 2131296329;
        public static int allow_sharing_toggle = 2131296347;
        public static int app_icon = 2131296356;
        public static int bottom = 2131296377;
        public static int btn_background_perm_popup_accept = 2131296390;
        public static int btn_background_perm_popup_remind_me = 2131296391;
        public static int card_view = 2131296406;
        public static int card_view2 = 2131296407;
        public static int cb_background_perm_popup = 2131296409;
        public static int center_view = 2131296417;
        public static int checkbox_holder = 2131296422;
        public static int container = 2131296446;
        public static int cv_background_location_pic_holder = 2131296460;
        public static int data_access_button = 2131296462;
        public static int data_deletion_button = 2131296463;
        public static int description_tv = 2131296482;
        public static int description_tv2 = 2131296483;
        public static int description_tv3 = 2131296484;
        public static int description_tv4 = 2131296485;
        public static int enable_button = 2131296520;
        public static int feedback_tv = 2131296533;
        public static int fragment = 2131296552;
        public static int fragment_holder = 2131296554;
        public static int iv_background_location_dialog = 2131296619;
        public static int iv_permission_image_holder = 2131296620;
        public static int message = 2131296677;
        public static int message_holder = 2131296678;
        public static int message_one = 2131296679;
        public static int negative = 2131296756;
        public static int ok = 2131296776;
        public static int permission_action_image = 2131296817;
        public static int permission_image = 2131296821;
        public static int pop_up = 2131296831;
        public static int popup_container = 2131296832;
        public static int positive = 2131296839;
        public static int rl_background_button_holder = 2131296874;
        public static int scroll_view = 2131296894;
        public static int settings_action_image = 2131296914;
        public static int skip_tv = 2131296926;
        public static int title = 2131297005;
        public static int title_holder = 2131297008;
        public static int title_tv = 2131297010;
        public static int toggle_button = 2131297012;
        public static int top = 2131297015;
        public static int tv_background_location_all = 2131297034;
        public static int tv_background_location_deny = 2131297035;
        public static int tv_background_location_dialog_title = 2131297036;
        public static int tv_background_location_in_app = 2131297037;
        public static int tv_background_location_perm_current_status = 2131297038;
        public static int tv_background_location_perm_message = 2131297039;
        public static int tv_background_location_perm_take_action = 2131297040;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_gdpr_data_control = 2131492894;
        public static int activity_permission = 2131492896;
        public static int background_permissions_popup = 2131492907;
        public static int fragment_gdpr_data_control = 2131492935;
        public static int mu_permissions_fragment = 2131492996;
        public static int mu_settings_overlay = 2131492997;
        public static int promotion_layout = 2131493023;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_gdpr_data_control = 2131623937;

        private menu() {
        }
    }

    public static final class string {
        public static int mu_action_settings = 2131820867;
        public static int mu_allow = 2131820868;
        public static int mu_allow_sharing_of_data = 2131820869;
        public static int mu_allow_sharing_of_data_detail = 2131820870;
        public static int mu_background_location_description = 2131820871;
        public static int mu_background_location_description2 = 2131820872;
        public static int mu_background_location_description3 = 2131820873;
        public static int mu_background_location_permission_msg = 2131820874;
        public static int mu_background_location_title = 2131820875;
        public static int mu_background_permission_dialog_all_time = 2131820876;
        public static int mu_background_permission_dialog_continue = 2131820878;
        public static int mu_background_permission_dialog_cur_state = 2131820879;
        public static int mu_background_permission_dialog_dny = 2131820880;
        public static int mu_background_permission_dialog_dont_show = 2131820882;
        public static int mu_background_permission_dialog_in_app = 2131820883;
        public static int mu_background_permission_dialog_remind_me = 2131820885;
        public static int mu_background_permission_dialog_take_action = 2131820886;
        public static int mu_background_permission_dialog_title = 2131820887;
        public static int mu_background_permission_notification_channel_desc = 2131820888;
        public static int mu_background_permission_notification_channel_name = 2131820889;
        public static int mu_background_permission_notification_msg = 2131820890;
        public static int mu_background_permission_notification_title = 2131820891;
        public static int mu_data_access = 2131820892;
        public static int mu_data_access_detail = 2131820893;
        public static int mu_data_deletion = 2131820894;
        public static int mu_data_deletion_detail = 2131820895;
        public static int mu_email_subject_line = 2131820896;
        public static int mu_enable = 2131820897;
        public static int mu_external_storage_action = 2131820898;
        public static int mu_external_storage_description = 2131820899;
        public static int mu_external_storage_description2 = 2131820900;
        public static int mu_external_storage_title = 2131820901;
        public static int mu_gdpr_data_control = 2131820902;
        public static int mu_hour = 2131820903;
        public static int mu_hour_all_caps = 2131820904;
        public static int mu_hour_min_short = 2131820905;
        public static int mu_hour_min_short_all_caps = 2131820906;
        public static int mu_hr = 2131820907;
        public static int mu_learn_more = 2131820908;
        public static int mu_loading = 2131820909;
        public static int mu_location_action = 2131820910;
        public static int mu_location_action_api29 = 2131820911;
        public static int mu_location_action_api30_step1 = 2131820912;
        public static int mu_location_action_api30_step2 = 2131820913;
        public static int mu_location_description = 2131820914;
        public static int mu_location_description2 = 2131820915;
        public static int mu_location_title = 2131820916;
        public static int mu_m = 2131820917;
        public static int mu_m_all_caps = 2131820918;
        public static int mu_m_s = 2131820919;
        public static int mu_min = 2131820920;
        public static int mu_min_sec = 2131820921;
        public static int mu_notification_description = 2131820922;
        public static int mu_notification_description2 = 2131820923;
        public static int mu_notification_title = 2131820924;
        public static int mu_plus_hour = 2131820925;
        public static int mu_plus_hour_min_short = 2131820926;
        public static int mu_plus_min = 2131820927;
        public static int mu_provide_feed_back = 2131820928;
        public static int mu_read_phone_state_action = 2131820929;
        public static int mu_read_phone_state_description = 2131820930;
        public static int mu_read_phone_state_description2 = 2131820931;
        public static int mu_read_phone_state_description3 = 2131820932;
        public static int mu_read_phone_state_title = 2131820933;
        public static int mu_request = 2131820934;
        public static int mu_s = 2131820935;
        public static int mu_sec = 2131820936;
        public static int mu_set_access = 2131820937;
        public static int mu_skip = 2131820938;
        public static int mu_title_activity_gdpr_data_control = 2131820939;
        public static int mu_why_is_this_needed = 2131820940;

        private string() {
        }
    }

    public static final class xml {
        public static int remote_config_defaults = 2132017158;

        private xml() {
        }
    }
}
