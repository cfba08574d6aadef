package fr.quavivia.kairos;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int birthday_messages = 0x7f030000;

    public static int mascot_touch = 0x7f030001;

    public static int mascot_touch_late = 0x7f030002;

    public static int mood_calm = 0x7f030003;

    public static int mood_disappointed = 0x7f030004;

    public static int mood_furious = 0x7f030005;

    public static int mood_impatient = 0x7f030006;

    public static int mood_melt = 0x7f030007;

    public static int mood_night = 0x7f030008;

    public static int mood_panicked = 0x7f030009;

    public static int mood_party = 0x7f03000a;

    public static int mood_pout = 0x7f03000b;

    public static int mood_serene = 0x7f03000c;

    public static int mood_sleepy = 0x7f03000d;

    public static int mood_wink = 0x7f03000e;

    public static int mood_work = 0x7f03000f;

    public static int mood_worry = 0x7f030010;

    public static int notif_disappointed = 0x7f030011;

    public static int notif_furious = 0x7f030012;

    public static int notif_impatient = 0x7f030013;

    public static int notif_late_1 = 0x7f030014;

    public static int notif_late_2 = 0x7f030015;

    public static int notif_late_3 = 0x7f030016;

    public static int notif_panicked = 0x7f030017;

    public static int notif_party = 0x7f030018;

    public static int notif_serene = 0x7f030019;

    public static int notif_sleepy = 0x7f03001a;

    public static int notif_weekend_alert = 0x7f03001b;

    public static int notif_wink = 0x7f03001c;
  }

  public static final class color {
    private color() {}

    public static int kairos_background = 0x7f06005d;

    public static int kairos_primary = 0x7f06005e;

    public static int kairos_splash = 0x7f06005f;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_bg_april = 0x7f0800c0;

    public static int ic_launcher_bg_august = 0x7f0800c1;

    public static int ic_launcher_bg_base = 0x7f0800c2;

    public static int ic_launcher_bg_december = 0x7f0800c3;

    public static int ic_launcher_bg_february = 0x7f0800c4;

    public static int ic_launcher_bg_january = 0x7f0800c5;

    public static int ic_launcher_bg_july = 0x7f0800c6;

    public static int ic_launcher_bg_june = 0x7f0800c7;

    public static int ic_launcher_bg_march = 0x7f0800c8;

    public static int ic_launcher_bg_may = 0x7f0800c9;

    public static int ic_launcher_bg_november = 0x7f0800ca;

    public static int ic_launcher_bg_october = 0x7f0800cb;

    public static int ic_launcher_bg_september = 0x7f0800cc;

    public static int ic_launcher_bg_swiss = 0x7f0800cd;

    public static int ic_launcher_fg_april = 0x7f0800ce;

    public static int ic_launcher_fg_august = 0x7f0800cf;

    public static int ic_launcher_fg_base = 0x7f0800d0;

    public static int ic_launcher_fg_december = 0x7f0800d1;

    public static int ic_launcher_fg_february = 0x7f0800d2;

    public static int ic_launcher_fg_january = 0x7f0800d3;

    public static int ic_launcher_fg_july = 0x7f0800d4;

    public static int ic_launcher_fg_june = 0x7f0800d5;

    public static int ic_launcher_fg_march = 0x7f0800d6;

    public static int ic_launcher_fg_may = 0x7f0800d7;

    public static int ic_launcher_fg_november = 0x7f0800d8;

    public static int ic_launcher_fg_october = 0x7f0800d9;

    public static int ic_launcher_fg_september = 0x7f0800da;

    public static int ic_launcher_fg_swiss = 0x7f0800db;

    public static int ic_launcher_monochrome = 0x7f0800dc;

    public static int ic_launcher_mood_calm_bg = 0x7f0800dd;

    public static int ic_launcher_mood_calm_fg = 0x7f0800de;

    public static int ic_launcher_mood_disappointed_bg = 0x7f0800df;

    public static int ic_launcher_mood_disappointed_fg = 0x7f0800e0;

    public static int ic_launcher_mood_furious_bg = 0x7f0800e1;

    public static int ic_launcher_mood_furious_fg = 0x7f0800e2;

    public static int ic_launcher_mood_glass_bg = 0x7f0800e3;

    public static int ic_launcher_mood_glass_fg = 0x7f0800e4;

    public static int ic_launcher_mood_impatient_bg = 0x7f0800e5;

    public static int ic_launcher_mood_impatient_fg = 0x7f0800e6;

    public static int ic_launcher_mood_melt_bg = 0x7f0800e7;

    public static int ic_launcher_mood_melt_fg = 0x7f0800e8;

    public static int ic_launcher_mood_night_bg = 0x7f0800e9;

    public static int ic_launcher_mood_night_fg = 0x7f0800ea;

    public static int ic_launcher_mood_panicked_bg = 0x7f0800eb;

    public static int ic_launcher_mood_panicked_fg = 0x7f0800ec;

    public static int ic_launcher_mood_party_bg = 0x7f0800ed;

    public static int ic_launcher_mood_party_fg = 0x7f0800ee;

    public static int ic_launcher_mood_serene_bg = 0x7f0800ef;

    public static int ic_launcher_mood_serene_fg = 0x7f0800f0;

    public static int ic_launcher_mood_sleepy_bg = 0x7f0800f1;

    public static int ic_launcher_mood_sleepy_fg = 0x7f0800f2;

    public static int ic_shortcut_add = 0x7f0800f3;

    public static int ic_shortcut_next = 0x7f0800f4;

    public static int ic_stat_kairos = 0x7f0800f5;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher_april = 0x7f0d0000;

    public static int ic_launcher_august = 0x7f0d0001;

    public static int ic_launcher_base = 0x7f0d0002;

    public static int ic_launcher_december = 0x7f0d0003;

    public static int ic_launcher_february = 0x7f0d0004;

    public static int ic_launcher_january = 0x7f0d0005;

    public static int ic_launcher_july = 0x7f0d0006;

    public static int ic_launcher_june = 0x7f0d0007;

    public static int ic_launcher_march = 0x7f0d0008;

    public static int ic_launcher_may = 0x7f0d0009;

    public static int ic_launcher_mood_calm = 0x7f0d000a;

    public static int ic_launcher_mood_disappointed = 0x7f0d000b;

    public static int ic_launcher_mood_furious = 0x7f0d000c;

    public static int ic_launcher_mood_glass = 0x7f0d000d;

    public static int ic_launcher_mood_impatient = 0x7f0d000e;

    public static int ic_launcher_mood_melt = 0x7f0d000f;

    public static int ic_launcher_mood_night = 0x7f0d0010;

    public static int ic_launcher_mood_panicked = 0x7f0d0011;

    public static int ic_launcher_mood_party = 0x7f0d0012;

    public static int ic_launcher_mood_serene = 0x7f0d0013;

    public static int ic_launcher_mood_sleepy = 0x7f0d0014;

    public static int ic_launcher_november = 0x7f0d0015;

    public static int ic_launcher_october = 0x7f0d0016;

    public static int ic_launcher_september = 0x7f0d0017;

    public static int ic_launcher_swiss = 0x7f0d0018;
  }

  public static final class plurals {
    private plurals() {}

    public static int backup_not_seen_days = 0x7f0e0000;

    public static int countdown_days = 0x7f0e0001;

    public static int countdown_days_ago = 0x7f0e0002;

    public static int countdown_hours = 0x7f0e0003;

    public static int countdown_minutes = 0x7f0e0004;

    public static int milestone_delete_tasks = 0x7f0e0005;

    public static int milestone_hours = 0x7f0e0006;

    public static int milestone_minutes = 0x7f0e0007;

    public static int milestone_months = 0x7f0e0008;

    public static int milestone_weeks = 0x7f0e0009;

    public static int nashost_preview_events = 0x7f0e000a;

    public static int nashost_preview_tasks = 0x7f0e000b;

    public static int nashost_preview_templates = 0x7f0e000c;

    public static int settings_secret_taps = 0x7f0e000d;

    public static int sync_remote_events = 0x7f0e000e;

    public static int sync_warning_conflicts = 0x7f0e000f;

    public static int trash_days_left = 0x7f0e0010;
  }

  public static final class string {
    private string() {}

    public static int action_back = 0x7f10001b;

    public static int action_cancel = 0x7f10001c;

    public static int action_delete = 0x7f10001d;

    public static int action_edit = 0x7f10001e;

    public static int action_more = 0x7f10001f;

    public static int action_ok = 0x7f100020;

    public static int action_save = 0x7f100021;

    public static int app_log_last_exit = 0x7f100025;

    public static int app_log_opened_icon = 0x7f100026;

    public static int app_log_opened_other = 0x7f100027;

    public static int app_name = 0x7f100028;

    public static int attachment_open_failed = 0x7f100029;

    public static int attachments_add = 0x7f10002a;

    public static int attachments_hint = 0x7f10002b;

    public static int attachments_title = 0x7f10002c;

    public static int backup_reminder_guide = 0x7f10002d;

    public static int backup_reminder_later = 0x7f10002e;

    public static int backup_reminder_text = 0x7f10002f;

    public static int beta_code = 0x7f100030;

    public static int beta_code_accepted = 0x7f100031;

    public static int beta_code_checking = 0x7f100032;

    public static int beta_code_hint = 0x7f100033;

    public static int beta_code_ok = 0x7f100034;

    public static int beta_code_remove = 0x7f100035;

    public static int beta_code_unknown = 0x7f100036;

    public static int beta_section = 0x7f100037;

    public static int birthday_date = 0x7f100038;

    public static int birthday_day = 0x7f100039;

    public static int birthday_erase = 0x7f10003a;

    public static int birthday_gift_intro = 0x7f10003b;

    public static int birthday_month = 0x7f10003c;

    public static int birthday_name = 0x7f10003d;

    public static int birthday_not_set = 0x7f10003e;

    public static int birthday_open = 0x7f10003f;

    public static int birthday_preview = 0x7f100040;

    public static int birthday_setting = 0x7f100041;

    public static int birthday_setting_hint = 0x7f100042;

    public static int birthday_thanks = 0x7f100043;

    public static int birthday_title = 0x7f100044;

    public static int birthday_title_named = 0x7f100045;

    public static int budget_add = 0x7f100046;

    public static int budget_amount = 0x7f100047;

    public static int budget_edit = 0x7f100048;

    public static int budget_label = 0x7f100049;

    public static int budget_paid = 0x7f10004a;

    public static int budget_title = 0x7f10004b;

    public static int budget_totals = 0x7f10004c;

    public static int calendar_event_day = 0x7f10004d;

    public static int calendar_nothing = 0x7f10004e;

    public static int category_default_family = 0x7f100056;

    public static int category_default_outing = 0x7f100057;

    public static int category_default_personal = 0x7f100058;

    public static int category_default_sport = 0x7f100059;

    public static int category_default_travel = 0x7f10005a;

    public static int category_default_work = 0x7f10005b;

    public static int category_edit = 0x7f10005c;

    public static int category_name = 0x7f10005d;

    public static int category_new = 0x7f10005e;

    public static int category_new_short = 0x7f10005f;

    public static int category_none = 0x7f100060;

    public static int cert_accept = 0x7f100061;

    public static int cert_explanation = 0x7f100062;

    public static int cert_fingerprint = 0x7f100063;

    public static int cert_issuer = 0x7f100064;

    public static int cert_subject = 0x7f100065;

    public static int cert_title = 0x7f100066;

    public static int cert_valid_until = 0x7f100067;

    public static int channel_silent = 0x7f100068;

    public static int channel_silent_desc = 0x7f100069;

    public static int channel_sound = 0x7f10006a;

    public static int channel_sound_desc = 0x7f10006b;

    public static int channel_sync = 0x7f10006c;

    public static int channel_sync_desc = 0x7f10006d;

    public static int channel_updates = 0x7f10006e;

    public static int channel_updates_desc = 0x7f10006f;

    public static int channel_vibrate = 0x7f100070;

    public static int channel_vibrate_desc = 0x7f100071;

    public static int conflict_between = 0x7f100074;

    public static int conflict_explanation = 0x7f100075;

    public static int conflict_keep_older = 0x7f100076;

    public static int conflict_later = 0x7f100077;

    public static int conflict_newer = 0x7f100078;

    public static int conflict_older = 0x7f100079;

    public static int conflict_other_device = 0x7f10007a;

    public static int conflict_take_newer = 0x7f10007b;

    public static int conflict_this_device = 0x7f10007c;

    public static int conflict_title = 0x7f10007d;

    public static int countdown_now = 0x7f10007e;

    public static int countdown_today_passed = 0x7f10007f;

    public static int countdown_tomorrow = 0x7f100080;

    public static int dayj_all_done = 0x7f100081;

    public static int dayj_open = 0x7f100082;

    public static int dayj_remaining = 0x7f100083;

    public static int dayj_title = 0x7f100084;

    public static int diag_address = 0x7f100087;

    public static int diag_advice_address = 0x7f100088;

    public static int diag_advice_certificate = 0x7f100089;

    public static int diag_advice_folder = 0x7f10008a;

    public static int diag_advice_folder_parent = 0x7f10008b;

    public static int diag_advice_login = 0x7f10008c;

    public static int diag_advice_reachable = 0x7f10008d;

    public static int diag_advice_webdav = 0x7f10008e;

    public static int diag_advice_write = 0x7f10008f;

    public static int diag_certificate = 0x7f100090;

    public static int diag_failed_title = 0x7f100091;

    public static int diag_folder = 0x7f100092;

    public static int diag_login = 0x7f100093;

    public static int diag_no_sync_file = 0x7f100094;

    public static int diag_ok_title = 0x7f100095;

    public static int diag_reachable = 0x7f100096;

    public static int diag_webdav = 0x7f100097;

    public static int diag_write = 0x7f100098;

    public static int duration_hours = 0x7f10009a;

    public static int duration_hours_minutes = 0x7f10009b;

    public static int duration_minutes = 0x7f10009c;

    public static int easter_may_fourth = 0x7f10009d;

    public static int easter_swiss_day = 0x7f10009e;

    public static int empty_april = 0x7f10009f;

    public static int empty_august = 0x7f1000a0;

    public static int empty_base = 0x7f1000a1;

    public static int empty_december = 0x7f1000a2;

    public static int empty_february = 0x7f1000a3;

    public static int empty_january = 0x7f1000a4;

    public static int empty_july = 0x7f1000a5;

    public static int empty_june = 0x7f1000a6;

    public static int empty_march = 0x7f1000a7;

    public static int empty_may = 0x7f1000a8;

    public static int empty_november = 0x7f1000a9;

    public static int empty_october = 0x7f1000aa;

    public static int empty_september = 0x7f1000ab;

    public static int empty_swiss = 0x7f1000ac;

    public static int encryption_all_devices = 0x7f1000ad;

    public static int encryption_ask_message = 0x7f1000ae;

    public static int encryption_ask_title = 0x7f1000af;

    public static int encryption_change = 0x7f1000b0;

    public static int encryption_confirm = 0x7f1000b1;

    public static int encryption_different = 0x7f1000b2;

    public static int encryption_export_hint = 0x7f1000b3;

    public static int encryption_off_action = 0x7f1000b4;

    public static int encryption_off_hint = 0x7f1000b5;

    public static int encryption_off_message = 0x7f1000b6;

    public static int encryption_off_title = 0x7f1000b7;

    public static int encryption_on_hint = 0x7f1000b8;

    public static int encryption_passphrase = 0x7f1000b9;

    public static int encryption_set_title = 0x7f1000ba;

    public static int encryption_title = 0x7f1000bb;

    public static int encryption_too_short = 0x7f1000bc;

    public static int encryption_warning = 0x7f1000bd;

    public static int equipment_add = 0x7f1000be;

    public static int equipment_already_in_template = 0x7f1000bf;

    public static int equipment_copied_to_template = 0x7f1000c0;

    public static int equipment_edit = 0x7f1000c1;

    public static int equipment_empty = 0x7f1000c2;

    public static int equipment_name = 0x7f1000c3;

    public static int equipment_quantity = 0x7f1000c4;

    public static int equipment_title = 0x7f1000c5;

    public static int equipment_to_template = 0x7f1000c6;

    public static int equipment_with_quantity = 0x7f1000c7;

    public static int event_address = 0x7f1000c8;

    public static int event_address_hint = 0x7f1000c9;

    public static int event_category = 0x7f1000ca;

    public static int event_copy_name = 0x7f1000cb;

    public static int event_default_milestones_hint = 0x7f1000cc;

    public static int event_delete_message = 0x7f1000cd;

    public static int event_delete_title = 0x7f1000ce;

    public static int event_description = 0x7f1000cf;

    public static int event_duplicate = 0x7f1000d0;

    public static int event_edit = 0x7f1000d1;

    public static int event_location = 0x7f1000d2;

    public static int event_name = 0x7f1000d3;

    public static int event_new = 0x7f1000d4;

    public static int event_not_found = 0x7f1000d5;

    public static int event_recurrence = 0x7f1000d6;

    public static int event_save_as_template = 0x7f1000d7;

    public static int event_template = 0x7f1000d8;

    public static int event_template_hint = 0x7f1000d9;

    public static int export_done = 0x7f1000da;

    public static int export_failed = 0x7f1000db;

    public static int field_address = 0x7f1000dc;

    public static int field_amount = 0x7f1000dd;

    public static int field_archived = 0x7f1000de;

    public static int field_category = 0x7f1000df;

    public static int field_color = 0x7f1000e0;

    public static int field_date = 0x7f1000e1;

    public static int field_deleted = 0x7f1000e2;

    public static int field_description = 0x7f1000e3;

    public static int field_done = 0x7f1000e4;

    public static int field_label = 0x7f1000e5;

    public static int field_location = 0x7f1000e6;

    public static int field_milestone = 0x7f1000e7;

    public static int field_name = 0x7f1000e8;

    public static int field_note = 0x7f1000e9;

    public static int field_offset = 0x7f1000ea;

    public static int field_out_of_window = 0x7f1000eb;

    public static int field_packed = 0x7f1000ec;

    public static int field_paid = 0x7f1000ed;

    public static int field_priority = 0x7f1000ee;

    public static int field_quantity = 0x7f1000ef;

    public static int field_recurrence = 0x7f1000f0;

    public static int field_time = 0x7f1000f1;

    public static int field_title = 0x7f1000f2;

    public static int field_unit = 0x7f1000f3;

    public static int field_value = 0x7f1000f4;

    public static int format_date_time = 0x7f1000f5;

    public static int format_long_date = 0x7f1000f6;

    public static int gallery_hint = 0x7f1000f7;

    public static int gallery_moods = 0x7f1000f8;

    public static int gallery_reset = 0x7f1000f9;

    public static int gallery_title = 0x7f1000fa;

    public static int help_info = 0x7f1000fe;

    public static int help_more = 0x7f1000ff;

    public static int help_nas_account = 0x7f100100;

    public static int help_nas_backups = 0x7f100101;

    public static int help_nas_certificate = 0x7f100102;

    public static int help_nas_form = 0x7f100103;

    public static int help_nas_out_of_reach = 0x7f100104;

    public static int help_nas_restore = 0x7f100105;

    public static int help_nas_start = 0x7f100106;

    public static int help_nas_test = 0x7f100107;

    public static int help_offline = 0x7f100108;

    public static int history_create = 0x7f100109;

    public static int history_delete = 0x7f10010a;

    public static int history_line = 0x7f10010b;

    public static int history_meta = 0x7f10010c;

    public static int history_purge = 0x7f10010d;

    public static int history_resolve = 0x7f10010e;

    public static int history_restore = 0x7f10010f;

    public static int history_update = 0x7f100110;

    public static int home_archived = 0x7f100111;

    public static int home_archived_empty = 0x7f100112;

    public static int home_empty_title = 0x7f100113;

    public static int home_hide_archived = 0x7f100114;

    public static int home_next_milestone = 0x7f100115;

    public static int home_next_reminder = 0x7f100116;

    public static int home_show_archived = 0x7f100117;

    public static int home_upcoming = 0x7f100118;

    public static int icon_log_error = 0x7f100119;

    public static int icon_log_line = 0x7f10011a;

    public static int icon_log_refused = 0x7f10011b;

    public static int icon_name_base = 0x7f10011c;

    public static int icon_name_calm = 0x7f10011d;

    public static int icon_name_disappointed = 0x7f10011e;

    public static int icon_name_furious = 0x7f10011f;

    public static int icon_name_glass = 0x7f100120;

    public static int icon_name_impatient = 0x7f100121;

    public static int icon_name_melt = 0x7f100122;

    public static int icon_name_night = 0x7f100123;

    public static int icon_name_panicked = 0x7f100124;

    public static int icon_name_party = 0x7f100125;

    public static int icon_name_season = 0x7f100126;

    public static int icon_name_serene = 0x7f100127;

    public static int icon_name_sleepy = 0x7f100128;

    public static int icon_now = 0x7f100129;

    public static int icon_now_none = 0x7f10012a;

    public static int icon_reason_mood = 0x7f10012b;

    public static int icon_reason_season = 0x7f10012c;

    public static int icon_reason_usual = 0x7f10012d;

    public static int icon_reset = 0x7f10012e;

    public static int icon_reset_hint = 0x7f10012f;

    public static int icon_reset_line = 0x7f100130;

    public static int icon_trigger_app_left = 0x7f100131;

    public static int icon_trigger_button = 0x7f100132;

    public static int icon_trigger_hourly = 0x7f100133;

    public static int icon_trigger_night = 0x7f100134;

    public static int icon_trigger_setting_off = 0x7f100135;

    public static int import_done = 0x7f100136;

    public static int import_merge = 0x7f100137;

    public static int import_message = 0x7f100138;

    public static int import_replace = 0x7f100139;

    public static int import_shared_message = 0x7f10013a;

    public static int import_shared_title = 0x7f10013b;

    public static int import_title = 0x7f10013c;

    public static int language_english = 0x7f10013f;

    public static int language_french = 0x7f100140;

    public static int language_system = 0x7f100141;

    public static int late_frame_title = 0x7f100142;

    public static int log_clear = 0x7f100143;

    public static int log_empty = 0x7f100144;

    public static int log_export = 0x7f100145;

    public static int log_export_failed = 0x7f100146;

    public static int log_exported = 0x7f100147;

    public static int log_level_1 = 0x7f100148;

    public static int log_level_2 = 0x7f100149;

    public static int log_level_3 = 0x7f10014a;

    public static int log_level_4 = 0x7f10014b;

    public static int log_level_expires = 0x7f10014c;

    public static int log_level_title = 0x7f10014d;

    public static int log_retention = 0x7f10014e;

    public static int log_search = 0x7f10014f;

    public static int mascot_touch_label = 0x7f100192;

    public static int milestone_add = 0x7f100193;

    public static int milestone_after_days = 0x7f100194;

    public static int milestone_amount = 0x7f100195;

    public static int milestone_choice_date = 0x7f100196;

    public static int milestone_choice_previous_week = 0x7f100197;

    public static int milestone_custom_time = 0x7f100198;

    public static int milestone_day_of = 0x7f100199;

    public static int milestone_days = 0x7f10019a;

    public static int milestone_delete_empty = 0x7f10019b;

    public static int milestone_delete_title = 0x7f10019c;

    public static int milestone_edit = 0x7f10019d;

    public static int milestone_eve = 0x7f10019e;

    public static int milestone_inherited_time = 0x7f10019f;

    public static int milestone_label = 0x7f1001a0;

    public static int milestone_move_tasks = 0x7f1001a1;

    public static int milestone_new = 0x7f1001a2;

    public static int milestone_none = 0x7f1001a3;

    public static int milestone_preview = 0x7f1001a4;

    public static int milestone_unit = 0x7f1001a5;

    public static int milestone_weekday = 0x7f1001a6;

    public static int milestone_weekend = 0x7f1001a7;

    public static int mood_name_calm = 0x7f1001a8;

    public static int mood_name_disappointed = 0x7f1001a9;

    public static int mood_name_furious = 0x7f1001aa;

    public static int mood_name_impatient = 0x7f1001ab;

    public static int mood_name_melt = 0x7f1001ac;

    public static int mood_name_night = 0x7f1001ad;

    public static int mood_name_panicked = 0x7f1001ae;

    public static int mood_name_party = 0x7f1001af;

    public static int mood_name_pout = 0x7f1001b0;

    public static int mood_name_serene = 0x7f1001b1;

    public static int mood_name_sleepy = 0x7f1001b2;

    public static int mood_name_wink = 0x7f1001b3;

    public static int mood_name_work = 0x7f1001b4;

    public static int mood_name_worry = 0x7f1001b5;

    public static int nav_events = 0x7f1001b6;

    public static int nav_settings = 0x7f1001b7;

    public static int nav_sync = 0x7f1001b8;

    public static int nav_templates = 0x7f1001b9;

    public static int notif_action_done = 0x7f1001bc;

    public static int notif_action_snooze = 0x7f1001bd;

    public static int notif_late_prefix = 0x7f1001be;

    public static int notif_more = 0x7f1001bf;

    public static int notif_title = 0x7f1001c0;

    public static int onboarding_allow_alarms = 0x7f1002b3;

    public static int onboarding_allow_notifications = 0x7f1002b4;

    public static int onboarding_event_blank = 0x7f1002b5;

    public static int onboarding_event_body = 0x7f1002b6;

    public static int onboarding_event_title = 0x7f1002b7;

    public static int onboarding_finish = 0x7f1002b8;

    public static int onboarding_hello_body = 0x7f1002b9;

    public static int onboarding_hello_title = 0x7f1002ba;

    public static int onboarding_language_body = 0x7f1002bb;

    public static int onboarding_language_title = 0x7f1002bc;

    public static int onboarding_nas_body = 0x7f1002bd;

    public static int onboarding_nas_later = 0x7f1002be;

    public static int onboarding_nas_now = 0x7f1002bf;

    public static int onboarding_nas_title = 0x7f1002c0;

    public static int onboarding_next = 0x7f1002c1;

    public static int onboarding_permissions_body = 0x7f1002c2;

    public static int onboarding_permissions_notice = 0x7f10045f;

    public static int onboarding_permissions_title = 0x7f1002c3;

    public static int onboarding_skip = 0x7f1002c4;

    public static int onboarding_skip_all = 0x7f1002c5;

    public static int onboarding_theme_body = 0x7f1002c6;

    public static int onboarding_theme_title = 0x7f1002c7;

    public static int pane_select_message = 0x7f1002c8;

    public static int pane_select_title = 0x7f1002c9;

    public static int pdf_done = 0x7f1002ca;

    public static int pdf_export = 0x7f1002cb;

    public static int pdf_failed = 0x7f1002cc;

    public static int pdf_file_name = 0x7f1002cd;

    public static int pdf_footer = 0x7f1002ce;

    public static int pdf_no_task = 0x7f1002cf;

    public static int permission_alarms = 0x7f1002d0;

    public static int permission_alarms_why = 0x7f1002d1;

    public static int permission_granted = 0x7f1002d2;

    public static int permission_notifications = 0x7f1002d3;

    public static int permission_notifications_why = 0x7f1002d4;

    public static int place_choose = 0x7f1002d5;

    public static int place_found = 0x7f1002d6;

    public static int place_no_result = 0x7f1002d7;

    public static int place_search_failed = 0x7f1002d8;

    public static int priority_high = 0x7f1002d9;

    public static int priority_low = 0x7f1002da;

    public static int priority_normal = 0x7f1002db;

    public static int progress_format = 0x7f1002dc;

    public static int recurrence_monthly = 0x7f1002df;

    public static int recurrence_none = 0x7f1002e0;

    public static int recurrence_weekly = 0x7f1002e1;

    public static int recurrence_yearly = 0x7f1002e2;

    public static int review_hint = 0x7f1002e3;

    public static int review_note = 0x7f1002e4;

    public static int review_stars = 0x7f1002e5;

    public static int review_title = 0x7f1002e6;

    public static int route_open = 0x7f1002e7;

    public static int search_back = 0x7f1002e8;

    public static int search_expert_msg = 0x7f1002e9;

    public static int search_expert_tag = 0x7f1002ea;

    public static int search_hint = 0x7f1002eb;

    public static int search_none = 0x7f1002ed;

    public static int search_recent_clear = 0x7f1002ee;

    public static int search_recent_title = 0x7f1002ef;

    public static int search_results = 0x7f1002f0;

    public static int search_start = 0x7f1002f1;

    public static int search_title = 0x7f1002f2;

    public static int search_you_looked = 0x7f1002f3;

    public static int season_april = 0x7f1002f4;

    public static int season_august = 0x7f1002f5;

    public static int season_base = 0x7f1002f6;

    public static int season_december = 0x7f1002f7;

    public static int season_february = 0x7f1002f8;

    public static int season_january = 0x7f1002f9;

    public static int season_july = 0x7f1002fa;

    public static int season_june = 0x7f1002fb;

    public static int season_march = 0x7f1002fc;

    public static int season_may = 0x7f1002fd;

    public static int season_november = 0x7f1002fe;

    public static int season_october = 0x7f1002ff;

    public static int season_september = 0x7f100300;

    public static int season_swiss = 0x7f100301;

    public static int settings_about = 0x7f100303;

    public static int settings_backup_sync = 0x7f100304;

    public static int settings_backup_sync_hint = 0x7f100305;

    public static int settings_before = 0x7f100306;

    public static int settings_beta_on = 0x7f100307;

    public static int settings_beta_on_hint = 0x7f100308;

    public static int settings_calm_mode = 0x7f100309;

    public static int settings_calm_mode_hint = 0x7f10030a;

    public static int settings_categories = 0x7f10030b;

    public static int settings_data = 0x7f10030c;

    public static int settings_day_offset = 0x7f10030d;

    public static int settings_day_offset_none = 0x7f10030e;

    public static int settings_default_milestones = 0x7f10030f;

    public static int settings_default_milestones_hint = 0x7f100310;

    public static int settings_default_time = 0x7f100311;

    public static int settings_device_name = 0x7f100312;

    public static int settings_easter_eggs = 0x7f100313;

    public static int settings_easter_eggs_hint = 0x7f100314;

    public static int settings_eve_time = 0x7f100315;

    public static int settings_every = 0x7f100316;

    public static int settings_expert = 0x7f100317;

    public static int settings_expert_mode = 0x7f100318;

    public static int settings_expert_mode_hint = 0x7f100319;

    public static int settings_follow_up = 0x7f10031a;

    public static int settings_follow_up_every = 0x7f10031b;

    public static int settings_follow_up_hint = 0x7f10031c;

    public static int settings_general = 0x7f10031d;

    public static int settings_language = 0x7f10031e;

    public static int settings_late_start = 0x7f10031f;

    public static int settings_late_start_hint = 0x7f100320;

    public static int settings_mood_icon = 0x7f100321;

    public static int settings_mood_icon_hint = 0x7f100322;

    public static int settings_notification_style = 0x7f100323;

    public static int settings_notifications = 0x7f100324;

    public static int settings_onboarding = 0x7f100325;

    public static int settings_onboarding_hint = 0x7f100326;

    public static int settings_reminders = 0x7f100327;

    public static int settings_reset_milestones = 0x7f100328;

    public static int settings_search = 0x7f100329;

    public static int settings_share_details = 0x7f10032a;

    public static int settings_snooze = 0x7f10032b;

    public static int settings_system_channels = 0x7f10032c;

    public static int settings_system_channels_hint = 0x7f10032d;

    public static int settings_tab_journal = 0x7f10032e;

    public static int settings_tab_settings = 0x7f10032f;

    public static int settings_theme = 0x7f100330;

    public static int settings_version = 0x7f100331;

    public static int settings_weather = 0x7f100332;

    public static int settings_weather_hint = 0x7f100333;

    public static int settings_widget_colors = 0x7f100334;

    public static int settings_window = 0x7f100335;

    public static int settings_window_hint = 0x7f100336;

    public static int settings_window_range = 0x7f100337;

    public static int share_failed = 0x7f100338;

    public static int share_file = 0x7f100339;

    public static int share_remaining = 0x7f10033a;

    public static int share_signature = 0x7f10033b;

    public static int share_text = 0x7f10033c;

    public static int share_title = 0x7f10033d;

    public static int shortcut_new_event = 0x7f10033e;

    public static int shortcut_new_event_long = 0x7f10033f;

    public static int shortcut_next_event = 0x7f100340;

    public static int shortcut_next_event_long = 0x7f100341;

    public static int style_silent = 0x7f100347;

    public static int style_sound_vibrate = 0x7f100348;

    public static int style_vibrate = 0x7f100349;

    public static int sync_ago_days = 0x7f100460;

    public static int sync_ago_hours = 0x7f100461;

    public static int sync_ago_minutes = 0x7f100462;

    public static int sync_auto = 0x7f10034b;

    public static int sync_auto_hint = 0x7f10034c;

    public static int sync_backup = 0x7f10034d;

    public static int sync_browse_choose = 0x7f10034e;

    public static int sync_browse_empty = 0x7f10034f;

    public static int sync_browse_error = 0x7f100350;

    public static int sync_browse_has_sync = 0x7f100351;

    public static int sync_browse_title = 0x7f100352;

    public static int sync_browse_up = 0x7f100353;

    public static int sync_conflicts = 0x7f100354;

    public static int sync_destination_folder = 0x7f100355;

    public static int sync_destination_nas = 0x7f100356;

    public static int sync_error_auth = 0x7f100357;

    public static int sync_error_certificate = 0x7f100358;

    public static int sync_error_folder = 0x7f100359;

    public static int sync_error_format = 0x7f10035a;

    public static int sync_error_full = 0x7f10035b;

    public static int sync_error_http = 0x7f10035c;

    public static int sync_error_not_kairos = 0x7f10035d;

    public static int sync_error_passphrase_required = 0x7f10035e;

    public static int sync_error_passphrase_wrong = 0x7f10035f;

    public static int sync_error_saf = 0x7f100360;

    public static int sync_error_unknown = 0x7f100361;

    public static int sync_error_unreachable = 0x7f100362;

    public static int sync_export = 0x7f100363;

    public static int sync_folder = 0x7f100364;

    public static int sync_folder_case_fixed = 0x7f100365;

    public static int sync_folder_change = 0x7f100366;

    public static int sync_folder_choose = 0x7f100367;

    public static int sync_folder_hint = 0x7f100368;

    public static int sync_folder_new_here = 0x7f100369;

    public static int sync_folder_question_message = 0x7f10036a;

    public static int sync_folder_question_neighbour = 0x7f10036b;

    public static int sync_folder_question_title = 0x7f10036c;

    public static int sync_folder_use_neighbour = 0x7f10036d;

    public static int sync_history = 0x7f10036e;

    public static int sync_history_empty = 0x7f10036f;

    public static int sync_import = 0x7f100370;

    public static int sync_last = 0x7f100371;

    public static int sync_last_device = 0x7f100372;

    public static int sync_last_sync = 0x7f100463;

    public static int sync_nas = 0x7f100373;

    public static int sync_nas_address = 0x7f100374;

    public static int sync_nas_address_example = 0x7f100375;

    public static int sync_nas_address_incomplete = 0x7f100376;

    public static int sync_nas_browse = 0x7f100377;

    public static int sync_nas_cert_pinned = 0x7f100378;

    public static int sync_nas_folder = 0x7f100379;

    public static int sync_nas_folder_case = 0x7f10037a;

    public static int sync_nas_hint = 0x7f10037b;

    public static int sync_nas_http_warning = 0x7f10037c;

    public static int sync_nas_https = 0x7f10037d;

    public static int sync_nas_password = 0x7f10037e;

    public static int sync_nas_password_kept = 0x7f10037f;

    public static int sync_nas_path = 0x7f100380;

    public static int sync_nas_port = 0x7f100381;

    public static int sync_nas_port_invalid = 0x7f100382;

    public static int sync_nas_saved = 0x7f100383;

    public static int sync_nas_user = 0x7f100384;

    public static int sync_never_done = 0x7f100464;

    public static int sync_no_conflict = 0x7f100385;

    public static int sync_now = 0x7f100386;

    public static int sync_ok_message = 0x7f100387;

    public static int sync_remove = 0x7f100388;

    public static int sync_restore = 0x7f100389;

    public static int sync_restore_action = 0x7f10038a;

    public static int sync_restore_confirm = 0x7f10038b;

    public static int sync_restore_empty = 0x7f10038c;

    public static int sync_restore_item = 0x7f10038d;

    public static int sync_rotation = 0x7f10038e;

    public static int sync_state_error = 0x7f10038f;

    public static int sync_state_not_configured = 0x7f100390;

    public static int sync_state_ok = 0x7f100391;

    public static int sync_state_out_of_reach = 0x7f100392;

    public static int sync_state_warning = 0x7f100393;

    public static int sync_test = 0x7f100394;

    public static int sync_title = 0x7f100395;

    public static int sync_warning_folder_case = 0x7f100396;

    public static int sync_warning_folder_variants = 0x7f100397;

    public static int sync_warning_partial = 0x7f100398;

    public static int sync_warning_renewed = 0x7f100399;

    public static int task_add = 0x7f10039b;

    public static int task_add_subtask = 0x7f10039c;

    public static int task_edit = 0x7f10039d;

    public static int task_hide_subtasks = 0x7f10039e;

    public static int task_milestone = 0x7f10039f;

    public static int task_new = 0x7f1003a0;

    public static int task_new_subtask = 0x7f1003a1;

    public static int task_note = 0x7f1003a2;

    public static int task_priority = 0x7f1003a3;

    public static int task_show_subtasks = 0x7f1003a4;

    public static int task_title = 0x7f1003a5;

    public static int template_delete_title = 0x7f1003a6;

    public static int template_equipment = 0x7f1003a7;

    public static int template_equipment_hint = 0x7f1003a8;

    public static int template_milestones = 0x7f1003a9;

    public static int template_name = 0x7f1003aa;

    public static int template_new = 0x7f1003ab;

    public static int template_none = 0x7f1003ac;

    public static int template_rename = 0x7f1003ae;

    public static int template_use = 0x7f1003af;

    public static int templates_empty_message = 0x7f1003b0;

    public static int templates_empty_title = 0x7f1003b1;

    public static int templates_hint = 0x7f1003b2;

    public static int theme_dark = 0x7f1003b3;

    public static int theme_light = 0x7f1003b4;

    public static int theme_section_seasons = 0x7f100465;

    public static int theme_system = 0x7f1003b5;

    public static int timeline_now = 0x7f1003b6;

    public static int tpl_hike = 0x7f1003b9;

    public static int tpl_hike_desc = 0x7f1003ba;

    public static int tpl_hike_e1 = 0x7f1003bb;

    public static int tpl_hike_e2 = 0x7f1003bc;

    public static int tpl_hike_e3 = 0x7f1003bd;

    public static int tpl_hike_e4 = 0x7f1003be;

    public static int tpl_hike_e5 = 0x7f1003bf;

    public static int tpl_hike_e6 = 0x7f1003c0;

    public static int tpl_hike_e7 = 0x7f1003c1;

    public static int tpl_hike_t1 = 0x7f1003c2;

    public static int tpl_hike_t2 = 0x7f1003c3;

    public static int tpl_hike_t3 = 0x7f1003c4;

    public static int tpl_hike_t4 = 0x7f1003c5;

    public static int tpl_hike_t5 = 0x7f1003c6;

    public static int tpl_holidays = 0x7f1003c7;

    public static int tpl_holidays_desc = 0x7f1003c8;

    public static int tpl_holidays_e1 = 0x7f1003c9;

    public static int tpl_holidays_e2 = 0x7f1003ca;

    public static int tpl_holidays_e3 = 0x7f1003cb;

    public static int tpl_holidays_e4 = 0x7f1003cc;

    public static int tpl_holidays_e5 = 0x7f1003cd;

    public static int tpl_holidays_e6 = 0x7f1003ce;

    public static int tpl_holidays_t1 = 0x7f1003cf;

    public static int tpl_holidays_t10 = 0x7f1003d0;

    public static int tpl_holidays_t11 = 0x7f1003d1;

    public static int tpl_holidays_t12 = 0x7f1003d2;

    public static int tpl_holidays_t13 = 0x7f1003d3;

    public static int tpl_holidays_t2 = 0x7f1003d4;

    public static int tpl_holidays_t3 = 0x7f1003d5;

    public static int tpl_holidays_t4 = 0x7f1003d6;

    public static int tpl_holidays_t5 = 0x7f1003d7;

    public static int tpl_holidays_t6 = 0x7f1003d8;

    public static int tpl_holidays_t7 = 0x7f1003d9;

    public static int tpl_holidays_t8 = 0x7f1003da;

    public static int tpl_holidays_t9 = 0x7f1003db;

    public static int tpl_picnic = 0x7f1003dc;

    public static int tpl_picnic_desc = 0x7f1003dd;

    public static int tpl_picnic_e1 = 0x7f1003de;

    public static int tpl_picnic_e2 = 0x7f1003df;

    public static int tpl_picnic_e3 = 0x7f1003e0;

    public static int tpl_picnic_e4 = 0x7f1003e1;

    public static int tpl_picnic_e5 = 0x7f1003e2;

    public static int tpl_picnic_e6 = 0x7f1003e3;

    public static int tpl_picnic_t1 = 0x7f1003e4;

    public static int tpl_picnic_t2 = 0x7f1003e5;

    public static int tpl_picnic_t3 = 0x7f1003e6;

    public static int tpl_picnic_t4 = 0x7f1003e7;

    public static int tpl_restaurant = 0x7f1003e8;

    public static int tpl_restaurant_desc = 0x7f1003e9;

    public static int tpl_restaurant_t1 = 0x7f1003ea;

    public static int tpl_restaurant_t2 = 0x7f1003eb;

    public static int tpl_restaurant_t3 = 0x7f1003ec;

    public static int tpl_track = 0x7f1003ed;

    public static int tpl_track_desc = 0x7f1003ee;

    public static int tpl_track_e1 = 0x7f1003ef;

    public static int tpl_track_e10 = 0x7f1003f0;

    public static int tpl_track_e2 = 0x7f1003f1;

    public static int tpl_track_e3 = 0x7f1003f2;

    public static int tpl_track_e4 = 0x7f1003f3;

    public static int tpl_track_e5 = 0x7f1003f4;

    public static int tpl_track_e6 = 0x7f1003f5;

    public static int tpl_track_e7 = 0x7f1003f6;

    public static int tpl_track_e8 = 0x7f1003f7;

    public static int tpl_track_e9 = 0x7f1003f8;

    public static int tpl_track_t1 = 0x7f1003f9;

    public static int tpl_track_t2 = 0x7f1003fa;

    public static int tpl_track_t3 = 0x7f1003fb;

    public static int tpl_track_t4 = 0x7f1003fc;

    public static int tpl_track_t5 = 0x7f1003fd;

    public static int tpl_track_t6 = 0x7f1003fe;

    public static int tpl_track_t7 = 0x7f1003ff;

    public static int tpl_track_t8 = 0x7f100400;

    public static int tpl_track_t9 = 0x7f100401;

    public static int trash_empty_action = 0x7f100402;

    public static int trash_empty_confirm = 0x7f100403;

    public static int trash_empty_message = 0x7f100404;

    public static int trash_empty_title = 0x7f100405;

    public static int trash_events = 0x7f100406;

    public static int trash_info = 0x7f100407;

    public static int trash_purge = 0x7f100408;

    public static int trash_restore = 0x7f100409;

    public static int trash_tasks = 0x7f10040a;

    public static int trash_templates = 0x7f10040b;

    public static int trash_title = 0x7f10040c;

    public static int unit_days = 0x7f10040d;

    public static int unit_hours = 0x7f10040e;

    public static int unit_minutes = 0x7f10040f;

    public static int unit_months = 0x7f100410;

    public static int unit_weekday = 0x7f100411;

    public static int unit_weeks = 0x7f100412;

    public static int update_badge = 0x7f100413;

    public static int update_beta_read_first = 0x7f100414;

    public static int update_check = 0x7f100415;

    public static int update_checking = 0x7f100416;

    public static int update_error = 0x7f100417;

    public static int update_found = 0x7f100418;

    public static int update_found_beta = 0x7f100419;

    public static int update_go = 0x7f10041a;

    public static int update_install = 0x7f10041b;

    public static int update_installed = 0x7f10041c;

    public static int update_later = 0x7f10041d;

    public static int update_news_empty = 0x7f10041e;

    public static int update_news_mascot = 0x7f10041f;

    public static int update_news_none = 0x7f100420;

    public static int update_notif_text = 0x7f100421;

    public static int update_notif_text_beta = 0x7f100422;

    public static int update_notif_title = 0x7f100423;

    public static int update_now = 0x7f100424;

    public static int update_ready = 0x7f100425;

    public static int update_section = 0x7f100426;

    public static int update_see_news = 0x7f100427;

    public static int update_unreachable = 0x7f100428;

    public static int update_up_to_date = 0x7f100429;

    public static int value_no = 0x7f10042a;

    public static int value_yes = 0x7f10042b;

    public static int view_calendar = 0x7f10042c;

    public static int view_list = 0x7f10042d;

    public static int view_timeline = 0x7f10042e;

    public static int weather_clear = 0x7f10042f;

    public static int weather_cloudy = 0x7f100430;

    public static int weather_drizzle = 0x7f100431;

    public static int weather_fog = 0x7f100432;

    public static int weather_millimeters = 0x7f100433;

    public static int weather_partly_cloudy = 0x7f100434;

    public static int weather_percent = 0x7f100435;

    public static int weather_place_not_found = 0x7f100436;

    public static int weather_rain_label = 0x7f100437;

    public static int weather_retry = 0x7f100438;

    public static int weather_row_amount = 0x7f100439;

    public static int weather_row_rain = 0x7f10043a;

    public static int weather_row_sun = 0x7f10043b;

    public static int weather_row_temperature = 0x7f10043c;

    public static int weather_row_wind = 0x7f10043d;

    public static int weather_showers = 0x7f10043e;

    public static int weather_snow = 0x7f10043f;

    public static int weather_source = 0x7f100440;

    public static int weather_storm = 0x7f100441;

    public static int weather_sun = 0x7f100442;

    public static int weather_temperatures = 0x7f100443;

    public static int weather_title = 0x7f100444;

    public static int weather_too_far = 0x7f100445;

    public static int weather_unavailable = 0x7f100446;

    public static int weather_wind = 0x7f100447;

    public static int widget_add_event = 0x7f100448;

    public static int widget_add_message = 0x7f100449;

    public static int widget_add_task = 0x7f10044a;

    public static int widget_add_title = 0x7f10044b;

    public static int widget_colors_accent = 0x7f10044c;

    public static int widget_colors_colorful = 0x7f10044d;

    public static int widget_colors_sober = 0x7f10044e;

    public static int widget_day_j = 0x7f10044f;

    public static int widget_days_left = 0x7f100450;

    public static int widget_description = 0x7f100451;

    public static int widget_name = 0x7f100452;

    public static int widget_next = 0x7f100453;

    public static int widget_nothing = 0x7f100454;

    public static int window_badge_advance = 0x7f100455;

    public static int window_badge_auto = 0x7f100456;

    public static int window_badge_both = 0x7f100457;

    public static int window_badge_keep = 0x7f100458;

    public static int window_choice_advance = 0x7f100459;

    public static int window_choice_auto = 0x7f10045a;

    public static int window_choice_both = 0x7f10045b;

    public static int window_choice_keep = 0x7f10045c;

    public static int window_conflict_message = 0x7f10045d;

    public static int window_conflict_title = 0x7f10045e;
  }

  public static final class style {
    private style() {}

    public static int Theme_Kairos = 0x7f110135;

    public static int Theme_Kairos_Starting = 0x7f110136;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int file_paths = 0x7f130002;

    public static int kairos_widget_info = 0x7f130003;

    public static int locales_config = 0x7f130004;

    public static int network_security_config = 0x7f130005;
  }
}
