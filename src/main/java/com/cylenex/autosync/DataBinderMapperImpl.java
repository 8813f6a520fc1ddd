/*
 * Picks and builds the generated binding class for an inflated data-binding layout. A static
 * SparseIntArray maps each layout resource id to an index from 1 to 41. getDataBinder switches on
 * that index, checks that the root view's tag names the expected layout, and constructs the
 * matching binding over the view. Ids missing from the table produce null rather than an
 * exception, and a bad or missing tag on a known layout throws. collectDependencies supplies one
 * further mapper from the data-binding library. The View[] overload recognises only the
 * sync_status_view layout and returns null for every other one.
 */
package com.cylenex.autosync;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.core.AccountEditActivityBinding;
import app.core.AccountInfoItemBinding;
import app.core.AccountInfoViewBinding;
import app.core.AccountListFooterBinding;
import app.core.AccountListItemBinding;
import app.core.AccountLoginActivityBinding;
import app.core.AppLockActivityBinding;
import app.core.ConnectAccountActivityBinding;
import app.core.ConnectAccountItemBinding;
import app.core.DirChooserAccountItemBinding;
import app.core.DirChooserBinding;
import app.core.DirChooserItemBinding;
import app.core.DirChooserStorageItemBinding;
import app.core.FtpAuthActivityBinding;
import app.core.MainActivityWithBottomNavBinding;
import app.core.MainActivityWithTabsBinding;
import app.core.MegaLoginActivityBinding;
import app.core.NextcloudAuthActivityBinding;
import app.core.PurchaseLicenseActivityBinding;
import app.core.PurchaseLicenseItemBinding;
import app.core.RecentChangesViewBinding;
import app.core.SdCardAccessActivityBinding;
import app.core.SetupAccountConnectedFragmentBinding;
import app.core.SetupConnectAccountFragmentBinding;
import app.core.SetupSyncPairFragmentBinding;
import app.core.SetupTestSyncPairFragmentBinding;
import app.core.SftpAuthActivityBinding;
import app.core.SmbAuthActivityBinding;
import app.core.StatusFragmentBinding;
import app.core.SyncEventItemBinding;
import app.core.SyncPairEditActivityBinding;
import app.core.SyncPairFooterBinding;
import app.core.SyncPairHeaderBinding;
import app.core.SyncPairItemBinding;
import app.core.SyncPairsFragmentBinding;
import app.core.SyncStatusViewBinding;
import app.core.UpgradeFragmentBinding;
import app.core.UpgradeFragmentFooterBinding;
import app.core.UpgradeFragmentHeaderBinding;
import app.core.UpgradeFragmentItemBinding;
import app.core.WebdavAuthActivityBinding;

/**
 * Holds no instance state: every lookup reads the static table, so all instances behave the same
 * and both getDataBinder overloads must agree with that one table.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the indices used in getDataBinder
    private static final SparseIntArray layoutIdToIndex = new SparseIntArray(41);

    static {
        // Indices start at 1 because SparseIntArray.get returns 0 for a key that was never put,
        // and getDataBinder treats 0 as unknown; giving a layout index 0 would make it look the
        // same as a missing one. The table is filled in this static block, which runs after the
        // field initializer above, so it is complete before any getDataBinder call can read it.
        layoutIdToIndex.put(R.layout.account_edit_activity, 1);
        layoutIdToIndex.put(R.layout.account_info_item, 2);
        layoutIdToIndex.put(R.layout.account_info_view, 3);
        layoutIdToIndex.put(R.layout.account_list_footer, 4);
        layoutIdToIndex.put(R.layout.account_list_item, 5);
        layoutIdToIndex.put(R.layout.account_login_activity, 6);
        layoutIdToIndex.put(R.layout.app_lock_activity, 7);
        layoutIdToIndex.put(R.layout.connect_account_activity, 8);
        layoutIdToIndex.put(R.layout.connect_account_item, 9);
        layoutIdToIndex.put(R.layout.dir_chooser, 10);
        layoutIdToIndex.put(R.layout.dir_chooser_account_item, 11);
        layoutIdToIndex.put(R.layout.dir_chooser_item, 12);
        layoutIdToIndex.put(R.layout.dir_chooser_storage_item, 13);
        layoutIdToIndex.put(R.layout.ftp_auth_activity, 14);
        layoutIdToIndex.put(R.layout.main_activity_with_bottom_nav, 15);
        layoutIdToIndex.put(R.layout.main_activity_with_tabs, 16);
        layoutIdToIndex.put(R.layout.mega_login_activity, 17);
        layoutIdToIndex.put(R.layout.nextcloud_auth_activity, 18);
        layoutIdToIndex.put(R.layout.purchase_license_activity, 19);
        layoutIdToIndex.put(R.layout.purchase_license_item, 20);
        layoutIdToIndex.put(R.layout.recent_changes_view, 21);
        layoutIdToIndex.put(R.layout.sd_card_access_activity, 22);
        layoutIdToIndex.put(R.layout.setup_account_connected_fragment, 23);
        layoutIdToIndex.put(R.layout.setup_connect_account_fragment, 24);
        layoutIdToIndex.put(R.layout.setup_sync_pair_fragment, 25);
        layoutIdToIndex.put(R.layout.setup_test_sync_pair_fragment, 26);
        layoutIdToIndex.put(R.layout.sftp_auth_activity, 27);
        layoutIdToIndex.put(R.layout.smb_auth_activity, 28);
        layoutIdToIndex.put(R.layout.status_fragment, 29);
        layoutIdToIndex.put(R.layout.sync_event_item, 30);
        layoutIdToIndex.put(R.layout.sync_pair_edit_activity, 31);
        layoutIdToIndex.put(R.layout.sync_pair_footer, 32);
        layoutIdToIndex.put(R.layout.sync_pair_header, 33);
        layoutIdToIndex.put(R.layout.sync_pair_item, 34);
        layoutIdToIndex.put(R.layout.sync_pairs_fragment, 35);
        // Index 36 is the only value both getDataBinder overloads recognise: case 36 in the
        // single-view overload and the explicit check in the View[] overload. Renumbering it means
        // changing all three places together, or sync_status_view silently stops binding through
        // one of the overloads.
        layoutIdToIndex.put(R.layout.sync_status_view, 36);
        layoutIdToIndex.put(R.layout.upgrade_fragment, 37);
        layoutIdToIndex.put(R.layout.upgrade_fragment_footer, 38);
        layoutIdToIndex.put(R.layout.upgrade_fragment_header, 39);
        layoutIdToIndex.put(R.layout.upgrade_fragment_item, 40);
        // The highest index, 41, equals the initial capacity given to the SparseIntArray. Adding a
        // layout means appending index 42 here and a matching case in the switch; the capacity is
        // only a sizing hint, and the array grows past it if exceeded.
        layoutIdToIndex.put(R.layout.webdav_auth_activity, 41);
    }

    /**
     * Returns a freshly allocated one-element list on each call, holding a new base-adapters
     * mapper from androidx.databinding.library. Nothing caches the list or the mapper, so repeated
     * calls create new objects each time.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    /**
     * Builds the binding for a layout with a single root view. For example,
     * R.layout.status_fragment maps to index 29: a view tagged layout/status_fragment_0 yields a
     * StatusFragmentBinding, any other non-null tag throws IllegalArgumentException naming the
     * layout and the received tag, and a null tag throws RuntimeException.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // get without a default value returns 0 for an id absent from the table, which is why the
        // next test is > 0 instead of a separate containment check. An unknown id therefore skips
        // the whole block and returns null without reading the view at all.
        int localizedLayoutId = layoutIdToIndex.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read only after the id is known, so views of layouts outside the table
            // never need a tag. A known layout with a null tag fails here with a plain
            // RuntimeException, separate from the per-layout IllegalArgumentException thrown for a
            // tag that is present but wrong.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case puts the string literal on the left of equals, so the comparison works for
            // a tag of any type. Anything that is not that exact String falls through to the
            // throw, including a tag from another layout or one ending in a suffix other than _0,
            // since no case accepts any other suffix.
            switch (localizedLayoutId) {
                // The cases follow one pattern: compare the tag with layout/<name>_0 for the
                // layout that has this index, construct the binding from the component and the
                // view on a match, otherwise throw with the received tag in the message.
                case 1: {
                    if ("layout/account_edit_activity_0".equals(tag)) {
                        return new AccountEditActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for account_edit_activity is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/account_info_item_0".equals(tag)) {
                        return new AccountInfoItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for account_info_item is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/account_info_view_0".equals(tag)) {
                        return new AccountInfoViewBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for account_info_view is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/account_list_footer_0".equals(tag)) {
                        return new AccountListFooterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for account_list_footer is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/account_list_item_0".equals(tag)) {
                        return new AccountListItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for account_list_item is invalid. Received: " + tag);
                }
                case 6: {
                    if ("layout/account_login_activity_0".equals(tag)) {
                        return new AccountLoginActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for account_login_activity is invalid. Received: " + tag);
                }
                case 7: {
                    if ("layout/app_lock_activity_0".equals(tag)) {
                        return new AppLockActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for app_lock_activity is invalid. Received: " + tag);
                }
                case 8: {
                    if ("layout/connect_account_activity_0".equals(tag)) {
                        return new ConnectAccountActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for connect_account_activity is invalid. Received: " + tag);
                }
                case 9: {
                    if ("layout/connect_account_item_0".equals(tag)) {
                        return new ConnectAccountActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for connect_account_item is invalid. Received: " + tag);
                }
                case 10: {
                    if ("layout/dir_chooser_0".equals(tag)) {
                        return new DirChooserBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser is invalid. Received: " + tag);
                }
                case 11: {
                    if ("layout/dir_chooser_account_item_0".equals(tag)) {
                        return new DirChooserAccountItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser_account_item is invalid. Received: " + tag);
                }
                case 12: {
                    if ("layout/dir_chooser_item_0".equals(tag)) {
                        return new DirChooserItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser_item is invalid. Received: " + tag);
                }
                case 13: {
                    if ("layout/dir_chooser_storage_item_0".equals(tag)) {
                        return new DirChooserStorageItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser_storage_item is invalid. Received: " + tag);
                }
                case 14: {
                    if ("layout/ftp_auth_activity_0".equals(tag)) {
                        return new FtpAuthActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ftp_auth_activity is invalid. Received: " + tag);
                }
                case 15: {
                    if ("layout/main_activity_with_bottom_nav_0".equals(tag)) {
                        return new MainActivityWithBottomNavBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for main_activity_with_bottom_nav is invalid. Received: " + tag);
                }
                case 16: {
                    if ("layout/main_activity_with_tabs_0".equals(tag)) {
                        return new MainActivityWithTabsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for main_activity_with_tabs is invalid. Received: " + tag);
                }
                case 17: {
                    if ("layout/mega_login_activity_0".equals(tag)) {
                        return new MegaLoginActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for mega_login_activity is invalid. Received: " + tag);
                }
                case 18: {
                    if ("layout/nextcloud_auth_activity_0".equals(tag)) {
                        return new NextcloudAuthActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for nextcloud_auth_activity is invalid. Received: " + tag);
                }
                case 19: {
                    if ("layout/purchase_license_activity_0".equals(tag)) {
                        return new PurchaseLicenseActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for purchase_license_activity is invalid. Received: " + tag);
                }
                case 20: {
                    if ("layout/purchase_license_item_0".equals(tag)) {
                        return new PurchaseLicenseItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for purchase_license_item is invalid. Received: " + tag);
                }
                case 21: {
                    if ("layout/recent_changes_view_0".equals(tag)) {
                        return new RecentChangesViewBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for recent_changes_view is invalid. Received: " + tag);
                }
                case 22: {
                    if ("layout/sd_card_access_activity_0".equals(tag)) {
                        return new SdCardAccessActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sd_card_access_activity is invalid. Received: " + tag);
                }
                case 23: {
                    if ("layout/setup_account_connected_fragment_0".equals(tag)) {
                        return new SetupAccountConnectedFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for setup_account_connected_fragment is invalid. Received: " + tag);
                }
                case 24: {
                    if ("layout/setup_connect_account_fragment_0".equals(tag)) {
                        return new SetupConnectAccountFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for setup_connect_account_fragment is invalid. Received: " + tag);
                }
                case 25: {
                    if ("layout/setup_sync_pair_fragment_0".equals(tag)) {
                        return new SetupSyncPairFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for setup_sync_pair_fragment is invalid. Received: " + tag);
                }
                case 26: {
                    if ("layout/setup_test_sync_pair_fragment_0".equals(tag)) {
                        return new SetupTestSyncPairFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for setup_test_sync_pair_fragment is invalid. Received: " + tag);
                }
                case 27: {
                    if ("layout/sftp_auth_activity_0".equals(tag)) {
                        return new SftpAuthActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sftp_auth_activity is invalid. Received: " + tag);
                }
                case 28: {
                    if ("layout/smb_auth_activity_0".equals(tag)) {
                        return new SmbAuthActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for smb_auth_activity is invalid. Received: " + tag);
                }
                case 29: {
                    if ("layout/status_fragment_0".equals(tag)) {
                        return new StatusFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for status_fragment is invalid. Received: " + tag);
                }
                case 30: {
                    if ("layout/sync_event_item_0".equals(tag)) {
                        return new SyncEventItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sync_event_item is invalid. Received: " + tag);
                }
                case 31: {
                    if ("layout/sync_pair_edit_activity_0".equals(tag)) {
                        return new SyncPairEditActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sync_pair_edit_activity is invalid. Received: " + tag);
                }
                case 32: {
                    if ("layout/sync_pair_footer_0".equals(tag)) {
                        return new SyncPairFooterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sync_pair_footer is invalid. Received: " + tag);
                }
                case 33: {
                    if ("layout/sync_pair_header_0".equals(tag)) {
                        return new SyncPairHeaderBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sync_pair_header is invalid. Received: " + tag);
                }
                case 34: {
                    if ("layout/sync_pair_item_0".equals(tag)) {
                        return new SyncPairItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sync_pair_item is invalid. Received: " + tag);
                }
                case 35: {
                    if ("layout/sync_pairs_fragment_0".equals(tag)) {
                        return new SyncPairsFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sync_pairs_fragment is invalid. Received: " + tag);
                }
                // Unlike the other cases, the single view is wrapped in a one-element array, so
                // SyncStatusViewBinding is built through the same View[] constructor that the
                // array overload below uses with the full array.
                case 36: {
                    if ("layout/sync_status_view_0".equals(tag)) {
                        return new SyncStatusViewBinding(bindingComponent, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for sync_status_view is invalid. Received: " + tag);
                }
                case 37: {
                    if ("layout/upgrade_fragment_0".equals(tag)) {
                        return new UpgradeFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for upgrade_fragment is invalid. Received: " + tag);
                }
                case 38: {
                    if ("layout/upgrade_fragment_footer_0".equals(tag)) {
                        return new UpgradeFragmentFooterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for upgrade_fragment_footer is invalid. Received: " + tag);
                }
                case 39: {
                    if ("layout/upgrade_fragment_header_0".equals(tag)) {
                        return new UpgradeFragmentHeaderBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for upgrade_fragment_header is invalid. Received: " + tag);
                }
                case 40: {
                    if ("layout/upgrade_fragment_item_0".equals(tag)) {
                        return new UpgradeFragmentItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for upgrade_fragment_item is invalid. Received: " + tag);
                }
                // Index 41 is the last case. An index present in the table but without a case here
                // would leave the switch and reach the final return null, the same result as an
                // unknown id.
                case 41: {
                    if ("layout/webdav_auth_activity_0".equals(tag)) {
                        return new WebdavAuthActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for webdav_auth_activity is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for ids not in the table or indices without a case; every tag problem on a
        // known layout throws before this point.
        return null;
    }

    /**
     * Builds a binding for a layout whose root consists of several views. Only the first view's
     * tag is checked; the remaining views are passed to the binding unchecked.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null array and an empty array both return null. The length check comes before views[0]
        // is read, so an empty array never causes an ArrayIndexOutOfBoundsException.
        if (views != null) {
            if (views.length == 0) {
                return null;
            }
            // Same translation as the single-view overload: an id absent from the table gives 0,
            // and the method returns null without reading any tag.
            int localizedLayoutId = layoutIdToIndex.get(layoutId);
            if (localizedLayoutId > 0) {
                Object tag = views[0].getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                // Only index 36 is handled here. Views tagged layout/sync_status_view_0 produce a
                // SyncStatusViewBinding over the whole array. A known layout with a valid tag,
                // such as index 29 with layout/status_fragment_0, still returns null from this
                // overload, so every other layout has to go through the single-view overload.
                if (localizedLayoutId == 36) {
                    if ("layout/sync_status_view_0".equals(tag)) {
                        return new SyncStatusViewBinding(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for sync_status_view is invalid. Received: " + tag);
                }
            }
            // Reached for unknown ids and for known ids other than 36, whatever their tag.
            return null;
        }
        return null;
    }
}
