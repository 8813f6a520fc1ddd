/*
 * Lets other classes name the app's menu resources, the ids handed to a MenuInflater, through
 * these fields. Several names differ from the resource names, such as folderPairEdit for
 * folder_pair_edit, so search by the R field when renaming a menu.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class MenuResources {
    public static final int accountItemMenu = R.menu.account_item_menu;
    public static final int cloud_account_edit_menu = R.menu.cloud_account_edit_menu;
    public static final int folderPairEdit = R.menu.folder_pair_edit;
    public static final int folderPairItem = R.menu.folder_pair_item;
    public static final int folderPairs = R.menu.folder_pairs;
    public static final int forceConnect = R.menu.force_connect;
    public static final int menu_status = R.menu.menu_status;
    public static final int products_menu = R.menu.products_menu;
}
