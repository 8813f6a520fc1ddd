package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class LayoutIds {
    public static final int accountEdit = R.layout.account_edit;
    public static final int accountInfo = R.layout.account_info;
    public static final int accountItem = R.layout.account_item;
    public static final int account_setup = R.layout.account_setup;
    public static final int activityAccountList = R.layout.activity_account_list;
    public static final int activityMain = R.layout.activity_main;
    public static final int activityTabs = R.layout.activity_tabs;
    public static final int activityWifiSelector = R.layout.activity_wifi_selector;
    public static final int addWifiDialog = R.layout.add_wifi_dialog;
    public static final int appBarContent = R.layout.app_bar_content;
    public static final int confirmDialog = R.layout.confirm_dialog;
    public static final int connectAccount = R.layout.connect_account;
    public static final int connectAccountItem = R.layout.connect_account_item;
    public static final int contactSupport = R.layout.contact_support;
    public static final int dirChooser = R.layout.dir_chooser;
    public static final int entry = R.layout.entry;
    public static final int coordinatorToolbar = R.layout.coordinator_toolbar;
    public static final int dataAccessRationale = R.layout.data_access_rationale;
    public static final int dialogContent = R.layout.dialog_content;
    public static final int dropdownItem = R.layout.dropdown_item;
    public static final int dropdown_item = R.layout.dropdown_item;
    public static final int excludePatternDialog = R.layout.exclude_pattern_dialog;
    public static final int excludePatternItem = R.layout.exclude_pattern_item;
    public static final int excludePatterns = R.layout.exclude_patterns;
    public static final int folderPair = R.layout.folder_pair;
    public static final int folderPairItem = R.layout.folder_pair_item;
    public static final int folderPairsFooter = R.layout.folder_pairs_footer;
    public static final int folderPairsFragment = R.layout.folder_pairs_fragment;
    public static final int folderPairsHeader = R.layout.folder_pairs_header;
    public static final int folderSettings = R.layout.folder_settings;
    public static final int forceConnect = R.layout.force_connect;
    public static final int form2 = R.layout.form2;
    public static final int ftpAuth = R.layout.ftp_auth;
    public static final int itemAccount = R.layout.item_account;
    public static final int itemBanner = R.layout.item_banner;
    public static final int item_layout = R.layout.item_layout;
    public static final int legacyUltimateDialog = R.layout.legacy_ultimate_dialog;
    public static final int login_form = R.layout.login_form;
    public static final int manualSyncWarning = R.layout.manual_sync_warning;
    public static final int productItem = R.layout.product_item;
    public static final int productsFooter = R.layout.products_footer;
    public static final int productsHeader = R.layout.products_header;
    public static final int recentChanges = R.layout.recent_changes;
    public static final int recyclerList = R.layout.recycler_list;
    public static final int scheduleDialog = R.layout.schedule_dialog;
    public static final int sdCardAccessActivity = R.layout.sd_card_access_activity;
    public static final int sftpAuth = R.layout.sftp_auth;
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int statusFragment = R.layout.status_fragment;
    public static final int syncStatus = R.layout.sync_status;
    public static final int localStorage = R.layout.local_storage;
    public static final int textInputDialog = R.layout.text_input_dialog;
    public static final int toolbar_layout = R.layout.toolbar_layout;
    public static final int wifiListItem = R.layout.wifi_list_item;
    public static final int webAuth = R.layout.web_auth;
}
