/*
 * Checks that the application class from the manifest registers every account type, and that saved
 * accounts, including one setting, load back with the right classes. It also holds static helpers
 * that other tests call. freshAppState resets state that outlives a test, freshMainThreadEvents
 * empties and restarts EventBus main-thread delivery through reflection, and setAccountId writes
 * the accountId field reflectively. Tests that save accounts clear the preferences and drop the
 * account cache first, then drop the cache again before reading, so the accounts come back from
 * stored preferences.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.core.AccountFactory;
import app.core.RemoteAccount;

/** The start: the App from the manifest registers every account type, and accounts come back with their types. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The twelve type names that getFactoriesByType must have as keys; the set comparison ignores
     * the list order.
     */
    static final List<String> TYPES = Arrays.asList("Dropbox", "OneDrive", "GoogleDrive", "Box", "MEGA", "pCloud",
            "YandexDisk", "Nextcloud", "WebDAV", "SFTP", "SMB", "FTP");

    @Test
    public void appRegistersEveryAccountType() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(new HashSet<>(TYPES), AccountFactory.getFactoriesByType().keySet());
        // Nextcloud and ownCloud: two factories, one type
        HashSet<Class<?>> factoryClasses = new HashSet<>();
        for (Object f : AccountFactory.getAllFactories()) {
            factoryClasses.add(f.getClass());
        }
        // There are twelve types but thirteen factory classes, because two distinct factory
        // classes share one type.
        assertEquals(TYPES.size() + 1, factoryClasses.size());
    }

    @Test
    public void savedAccountsComeBackWithTheirTypes() throws Exception {
        // accounts saved by earlier tests (the preferences object outlives them)
        com.cylenex.autosync.util.AppContext.getPreferences().edit().clear().commit();
        // null drops the cached account list, so the saves below start from the emptied
        // preferences.
        AccountFactory.setRegisteredAccounts(null);
        List<Class<?>> saved = new ArrayList<>();
        int i = 0;
        // A LinkedHashSet keeps one entry per factory object in map order, so a factory mapped
        // under several types creates only one account; i numbers the ids user0, user1 and so on,
        // so none collide.
        for (Object f : new java.util.LinkedHashSet<Object>(AccountFactory.getFactoriesByType().values())) {
            RemoteAccount account = ((AccountFactory) f).createAccount();
            setAccountId(account, account.getAccountType() + ":user" + i++);
            account.save();
            saved.add(account.getClass());
        }
        AccountFactory.setRegisteredAccounts(null);   // drop the cache: read PREF_REMOTE_ACCOUNTS again
        List<RemoteAccount> loaded = RemoteAccount.getAccounts();
        assertEquals(saved.size(), loaded.size());
        // The loop requires getAccounts to return the accounts in the order they were saved, each
        // with the same class.
        for (int j = 0; j < loaded.size(); j++) {
            assertEquals(saved.get(j), loaded.get(j).getClass());
            assertTrue(TYPES.contains(loaded.get(j).getAccountType()));
        }
    }

    @Test
    public void aRestartKeepsSmartChangeDetectionOnNextcloud() throws Exception {
        // Starts from cleared preferences, an empty account cache and a restarted main-thread
        // event poster.
        freshAppState();
        RemoteAccount account = ((AccountFactory) AccountFactory.getFactoriesByType().get("Nextcloud")).createAccount();
        setAccountId(account, "Nextcloud:https://127.0.0.1/user");
        account.setSmartChangeDetection(true);
        account.save();
        App app = (App) RuntimeEnvironment.getApplication();
        // Removes app from the default EventBus before onCreate runs again, since EventBus rejects
        // a second registration of the same subscriber.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(app);
        app.onCreate();   // the next start of this version
        AccountFactory.setRegisteredAccounts(null);
        // get(0) is the only saved account, read back from the preferences after the cache is
        // dropped.
        assertTrue(RemoteAccount.getAccounts().get(0).isSmartChangeDetectionEnabled());
    }

    /**
     * A test's starting state: AppContext's preferences, the account cache, SyncSettings and the default EventBus
     * outlive a test, so each screen or sync test clears them first.
     */
    public static void freshAppState() throws Exception {
        freshMainThreadEvents();
        com.cylenex.autosync.util.AppContext.getPreferences().edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
        // Marks first-time setup as done on the shared SyncSettings instance.
        com.cylenex.autosync.sync.SyncSettings.getInstance().setFirstTime(false);
    }

    /**
     * The default EventBus outlives a test. A main-thread delivery the test host dropped when an earlier test ended
     * leaves its poster waiting for that message forever, so no main-thread event would arrive: start it afresh.
     */
    public static void freshMainThreadEvents() throws Exception {
        // Reads EventBus's private mainThreadPoster by name; if the library renames that field,
        // getDeclaredField throws NoSuchFieldException.
        Field posterField = org.greenrobot.eventbus.EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(org.greenrobot.eventbus.EventBus.getDefault());
        Field queueField = poster.getClass().getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(poster);
        // Each poll removes one pending entry, and the loop stops at the first null, when the
        // queue is empty.
        java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        while (poll.invoke(queue) != null) {
            // stale events of earlier tests are dropped
        }
        // With handlerActive false, the next post sends a new message to the handler instead of
        // waiting for the dropped one.
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.setBoolean(poster, false);
    }

    /**
     * Walks from the account's class up through its superclasses and sets the first accountId
     * field declared on the way, so it works at any level of the hierarchy; if no class declares
     * the field, it throws NoSuchFieldException once the superclass becomes null.
     */
    public static void setAccountId(RemoteAccount account, String id) throws Exception {
        for (Class<?> c = account.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("accountId");
                field.setAccessible(true);
                field.set(account, id);
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException("accountId");
    }
}
