/*
 * Keeps static registries of account factories and of remote accounts, with the accounts stored as
 * JSON in shared preferences under PREF_REMOTE_ACCOUNTS. registerFactory binds each factory's
 * account class to its type label in the type adapter factory, so loading can rebuild the right
 * RemoteAccount subclass. getAccounts loads the list on first use. updateAccount and removeAccount
 * edit that list and write it back through storeAccounts.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.cylenex.autosync.sync.remote.RuntimeTypeAdapterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AccountFactory {
    /**
     * Null until the first load or store; getAccounts treats null as the signal to read from
     * preferences.
     */
    public static ArrayList<RemoteAccount> registeredAccounts;

    public static final Companion Companion = new Companion();
    public static final RuntimeTypeAdapterFactory typeAdapterFactory  = RuntimeTypeAdapterFactory.of(RemoteAccount.class, "accountType");
    /**
     * A second factory with the same type replaces the first here while factories keeps both, so
     * hasMultipleFactories counts distinct types.
     */
    public static final Map<String, AccountFactory> factoriesByType = new HashMap<String, AccountFactory>();
    public static final ArrayList<AccountFactory> factories = new ArrayList<>();

    public static final class Companion {
        public Companion() {
        }

        private final synchronized void saveAccounts() {
            ArrayList accounts = getRegisteredAccounts();
            storeAccounts(accounts);
        }

        /**
         * Missing, null-decoding or malformed JSON all fall back to an empty list that is also
         * written back, so a bad stored value is overwritten rather than re-read on every load.
         */
        private final synchronized void loadAccounts() {
            ArrayList accounts;
            String jsonRemoteAccounts = AppContext.getPreferences().getString("PREF_REMOTE_ACCOUNTS", (String) null);
            if (jsonRemoteAccounts == null) {
                accounts = new ArrayList(0);
                storeAccounts((List) accounts);
            } else {
                try {
                    RemoteAccount[] loaded = (RemoteAccount[]) new GsonBuilder().registerTypeAdapterFactory(AccountFactory.getTypeAdapterFactory()).excludeFieldsWithoutExposeAnnotation().create().fromJson(
                            jsonRemoteAccounts, RemoteAccount[].class);
                    // Gson yields null for input such as the JSON literal null, so that case also
                    // resets to empty.
                    if (loaded == null) {
                        accounts = new ArrayList(0);
                        storeAccounts((List) accounts);
                    } else {
                        accounts = new ArrayList(loaded.length);
                        kotlin.collections.CollectionsKt.addAll(accounts, loaded);
                    }
                } catch (JsonParseException e) {
                    FileLogger.error("Cannot load registered accounts", (Throwable) e);
                    accounts = new ArrayList(0);
                    storeAccounts((List) accounts);
                }
            }
            AccountFactory.setRegisteredAccounts(accounts);
        }

        /**
         * Replaces the first entry that is the same object or has an equal account ID, otherwise
         * appends, and saves either way; TextUtils.equals treats two null IDs as equal, so an
         * account without an ID replaces another without one.
         */
        public final synchronized void updateAccount(RemoteAccount account) {
            List accounts = getAccounts();
            int size = accounts.size();
            for (int i = 0; i < size; i++) {
                RemoteAccount account2 = (RemoteAccount) accounts.get(i);
                if (account2 == account || TextUtils.equals(account2.getAccountId(), account.getAccountId())) {
                    accounts.set(i, account);
                    saveAccounts();
                    return;
                }
            }
            accounts.add(account);
            saveAccounts();
        }

        /**
         * Only the first match is removed; if nothing matches, nothing is saved.
         */
        public final synchronized void removeAccount(RemoteAccount account) {
            List accounts = getAccounts();
            int size = accounts.size();
            for (int i = 0; i < size; i++) {
                RemoteAccount account2 = (RemoteAccount) accounts.get(i);
                if (account2 == account || TextUtils.equals(account2.getAccountId(), account.getAccountId())) {
                    accounts.remove(i);
                    saveAccounts();
                    return;
                }
            }
        }

        /**
         * getAccounts, updateAccount and removeAccount synchronize on the single Companion
         * instance; the list returned is the live registry until the next store swaps in a copy.
         */
        public final synchronized List getAccounts() {
            if (AccountFactory.getRegisteredAccounts() == null) {
                loadAccounts();
            }
            ArrayList accounts = AccountFactory.getRegisteredAccounts();
            return accounts;
        }

        public final void storeAccounts(List accounts) {
            AccountFactory.setRegisteredAccounts(new ArrayList(accounts));
            String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(AccountFactory.getRegisteredAccounts());
            AppContext.getPreferences().edit().putString("PREF_REMOTE_ACCOUNTS", json).apply();
        }

        public final void registerFactory(AccountFactory factory) {
            // This account is created only to learn the concrete class to bind to this factory's
            // type label.
            RemoteAccount account = factory.createAccount();
            Class cls = account.getClass();
            AccountFactory.getTypeAdapterFactory().registerSubtype(cls, factory.getAccountType());
            AccountFactory.getFactoriesByType().put(factory.getAccountType(), factory);
            AccountFactory.getFactories().add(factory);
        }

        public final boolean hasMultipleFactories() {
            return AccountFactory.getFactoriesByType().size() > 1;
        }

        public final List getAllFactories() {
            return AccountFactory.getFactories();
        }
    }

    public static void registerFactory(AccountFactory factory) {
        Companion.registerFactory(factory);
    }

    public static boolean hasMultipleFactories() {
        return Companion.hasMultipleFactories();
    }

    public static List<AccountFactory> getAllFactories() {
        return Companion.getAllFactories();
    }

    public abstract RemoteAccount createAccount();

    public abstract String getAccountType();

    public abstract String getAccountName();

    public abstract int getLabelResId();

    public static final ArrayList getFactories() {
        return factories;
    }

    public static final Map getFactoriesByType() {
        return factoriesByType;
    }

    public static final ArrayList getRegisteredAccounts() {
        return registeredAccounts;
    }

    public static final RuntimeTypeAdapterFactory getTypeAdapterFactory() {
        return typeAdapterFactory;
    }

    public static final void setRegisteredAccounts(ArrayList accounts) {
        registeredAccounts = accounts;
    }
}
