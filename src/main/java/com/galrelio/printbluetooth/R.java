package com.galrelio.printbluetooth;

/** Application resource IDs. */
public final class R {

    private R() {
    }

    /** Color resources. */
    public static final class color {
        public static int background = 2131034141;
        public static int black = 2131034146;
        public static int on_primary = 2131034865;
        public static int on_secondary = 2131034866;
        public static int outline = 2131034867;
        public static int outline_light = 2131034868;
        public static int primary = 2131034869;
        public static int primary_light = 2131034872;
        public static int primary_variant = 2131034879;
        public static int secondary = 2131034882;
        public static int secondary_variant = 2131034887;
        public static int status_connected = 2131034888;
        public static int status_connected_bg = 2131034889;
        public static int status_connecting = 2131034890;
        public static int status_connecting_bg = 2131034891;
        public static int status_disconnected = 2131034892;
        public static int status_disconnected_bg = 2131034893;
        public static int status_error = 2131034894;
        public static int status_error_bg = 2131034895;
        public static int status_warning = 2131034896;
        public static int status_warning_bg = 2131034897;
        public static int surface = 2131034898;
        public static int surface_variant = 2131034899;
        public static int text_muted = 2131034906;
        public static int text_primary = 2131034907;
        public static int text_secondary = 2131034908;
        public static int white = 2131034911;

        private color() {
        }
    }

    /** Drawable resources. */
    public static final class drawable {
        public static int bg_card = 2131165305;
        public static int bg_device_item = 2131165306;
        public static int ic_bluetooth = 2131165321;
        public static int ic_check = 2131165328;
        public static int ic_copy = 2131165331;
        public static int ic_info = 2131165332;
        public static int ic_key = 2131165333;
        public static int ic_keyboard = 2131165334;
        public static int ic_launcher_background = 2131165336;
        public static int ic_launcher_foreground = 2131165337;
        public static int ic_printer = 2131165345;
        public static int ic_receipt = 2131165346;
        public static int ic_refresh = 2131165347;
        public static int ic_settings = 2131165349;
        public static int ic_verified = 2131165350;
        public static int ic_whatsapp = 2131165351;

        private drawable() {
        }
    }

    /** Identifier resources. */
    public static final class id {
        public static int btnAbout = 2131230818;
        public static int btnBack = 2131230819;
        public static int btnClearSavedPrinter = 2131230820;
        public static int btnConnect = 2131230821;
        public static int btnContactAdmin = 2131230822;
        public static int btnCopyDeviceId = 2131230823;
        public static int btnDisconnect = 2131230824;
        public static int btnEnterCode = 2131230825;
        public static int btnLicense = 2131230826;
        public static int btnOpenActivation = 2131230827;
        public static int btnOpenSettings = 2131230828;
        public static int btnPasteCode = 2131230829;
        public static int btnPrintCustom = 2131230830;
        public static int btnPrintReceipt = 2131230831;
        public static int btnRestoreLicense = 2131230832;
        public static int btnScan = 2131230833;
        public static int btnSettings = 2131230834;
        public static int btnTestPrint = 2131230835;
        public static int cardLicenseBanner = 2131230840;
        public static int cardStatus = 2131230841;
        public static int cbBold = 2131230843;
        public static int containerDeviceItem = 2131230866;
        public static int etActivationCode = 2131230922;
        public static int etCustomText = 2131230923;
        public static int headerBar = 2131230952;
        public static int indicatorStatusDot = 2131230969;
        public static int ivDeviceIcon = 2131230975;
        public static int ivLicenseBannerIcon = 2131230976;
        public static int ivStatusIcon = 2131230977;
        public static int layoutLicenseBanner = 2131230982;
        public static int layoutStatusBadge = 2131230983;
        public static int layoutStatusContainer = 2131230984;
        public static int progressBarScan = 2131231106;
        public static int rbAlignCenter = 2131231111;
        public static int rbAlignLeft = 2131231112;
        public static int rbAlignRight = 2131231113;
        public static int rbSettingsPaper58 = 2131231114;
        public static int rbSettingsPaper80 = 2131231115;
        public static int rgAlignment = 2131231119;
        public static int rgSettingsPaper = 2131231120;
        public static int rvDevices = 2131231127;
        public static int switchAutoConnect = 2131231189;
        public static int switchAutoCut = 2131231190;
        public static int tilActivationCode = 2131231221;
        public static int tvActivePaperSize = 2131231241;
        public static int tvDeviceAddress = 2131231242;
        public static int tvDeviceId = 2131231243;
        public static int tvDeviceName = 2131231244;
        public static int tvDeviceSectionTitle = 2131231245;
        public static int tvDeviceTag = 2131231246;
        public static int tvEmptyDevices = 2131231247;
        public static int tvLicenseBannerAction = 2131231248;
        public static int tvLicenseBannerSubtitle = 2131231249;
        public static int tvLicenseBannerTitle = 2131231250;
        public static int tvSelectedPrinterInfo = 2131231251;
        public static int tvStatusSubtitle = 2131231252;
        public static int tvStatusText = 2131231253;
        public static int tvStatusTitle = 2131231254;

        private id() {
        }
    }

    /** Layout resources. */
    public static final class layout {
        public static int activity_activation = 2131427356;
        public static int activity_main = 2131427357;
        public static int dialog_activate_code = 2131427374;
        public static int dialog_custom_print = 2131427375;
        public static int dialog_settings = 2131427376;
        public static int item_bluetooth_device = 2131427379;

        private layout() {
        }
    }

    /** Mipmap resources. */
    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    /** String resources. */
    public static final class string {
        public static int about_content = 2131689499;
        public static int about_title = 2131689500;
        public static int app_name = 2131689502;
        public static int app_subtitle = 2131689503;
        public static int btn_about = 2131689511;
        public static int btn_connect = 2131689512;
        public static int btn_disconnect = 2131689513;
        public static int btn_print_custom = 2131689514;
        public static int btn_print_receipt = 2131689515;
        public static int btn_scan_printers = 2131689516;
        public static int btn_scanning = 2131689517;
        public static int btn_test_print = 2131689518;
        public static int dialog_align_center = 2131689530;
        public static int dialog_align_left = 2131689531;
        public static int dialog_align_right = 2131689532;
        public static int dialog_btn_cancel = 2131689533;
        public static int dialog_btn_print = 2131689534;
        public static int dialog_custom_align = 2131689535;
        public static int dialog_custom_bold = 2131689536;
        public static int dialog_custom_hint = 2131689537;
        public static int dialog_custom_title = 2131689538;
        public static int discovered_devices_header = 2131689539;
        public static int msg_bluetooth_disabled = 2131689586;
        public static int msg_bluetooth_unsupported = 2131689587;
        public static int msg_disconnected = 2131689588;
        public static int msg_permission_required = 2131689589;
        public static int msg_printing_failed = 2131689590;
        public static int msg_printing_success = 2131689591;
        public static int msg_select_printer_first = 2131689592;
        public static int no_devices_found = 2131689655;
        public static int no_printer_selected = 2131689656;
        public static int paired_devices_header = 2131689657;
        public static int paper_58mm = 2131689658;
        public static int paper_80mm = 2131689659;
        public static int section_actions = 2131689669;
        public static int section_device = 2131689670;
        public static int section_paper = 2131689671;
        public static int selected_printer = 2131689672;
        public static int status_connected_format = 2131689676;
        public static int status_connecting = 2131689677;
        public static int status_disconnected = 2131689678;
        public static int status_error_format = 2131689679;
        public static int status_label = 2131689680;

        private string() {
        }
    }

    /** Style resources. */
    public static final class style {
        public static int Theme_PrintBluetooth = 2131755636;

        private style() {
        }
    }

    /** XML resources. */
    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
