package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.account.api.models.response.AccountResponse;
import com.Renrivo.android.account.api.network.AccountAPIClient;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * <h1>Manager class to handle user account data.</h1>
 */
public class AccountManager {

    /**
     * The account type to handle
     */
    public enum ACCOUNT_TYPE {
        PRIVATE,
        LOCATION
    }

    /**
     * Built once per instance with the web token current at that moment. Each load call refreshes
     * the token before requesting, so a stale token here is replaced on first use.
     */
    private AccountAPIClient m_accountConnector = new AccountAPIClient(SlitteApp.getAppContext(), Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false), false, LoginManager.getInstance().getWebToken(), SlitteApp.getAppContext().getString(R.string.STR_LANGUAGE_NAME));

    /**
     * Keyed by ACCOUNT_TYPE ordinal, so reordering the enum constants changes which slot each type
     * maps to.
     */
    private SparseArray<Account> m_accounts = new SparseArray<>();

    /**
     * Remembers the type of the last private load so the public no-argument load repeats it. It
     * stays false unless loadAccountData(true) is called.
     */
    private boolean m_locationAccount;

    /** The instance of the class **/
    private static AccountManager INSTANCE;

    /**
     * private constructor.
     * Used for Singleton Pattern
     */
    private AccountManager() {
    }

    /**
     * Get instance of AccountManager.
     * @return instance of AccountManager
     */
    public static AccountManager getInstance() {
        // Lazy creation without synchronization: two threads calling at once could each create an
        // instance.
        if (INSTANCE == null) {
            INSTANCE = new AccountManager();
        }
        return INSTANCE;
    }

    /**
     * Clears all loaded accounts.
     */
    public void clearAccounts() {
        m_accounts.clear();
        // Clears the stored private person ID along with the cache, so both stay in step.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null);
    }

    /**
     * Clears the given @{@link ACCOUNT_TYPE} account.
     * @param _accountType the account type to reset.
     */
    public void clearAccount(ACCOUNT_TYPE _accountType) {
        if (_accountType != null) {
            // A null type is ignored rather than throwing.
            m_accounts.remove(_accountType.ordinal());
            if (_accountType == ACCOUNT_TYPE.PRIVATE) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null);
            }
        }
    }

    /**
     * Returns the given @{@link ACCOUNT_TYPE} account.
     * @param _accountType type of the account to return
     * @return @{@link Account}
     */
    public Account getAccount(ACCOUNT_TYPE _accountType) {
        return _accountType != null ? m_accounts.get(_accountType.ordinal()) : null;
    }

    /**
     * Loads the account data (private account) from the {@link AccountAPIClient} and saves it locally.
     */
    public void loadAccountData() {
        loadAccountData(m_locationAccount);
    }

    /**
     * Loads the account data from the {@link AccountAPIClient} and saves it locally.
     * Also sends @{@link OnAccountDataLoaded} event.
     * @param _locationAccount true to load location account. Else false.
     */
    private void loadAccountData(boolean _locationAccount) {
        // Stored before the login check, so a call made while logged out still changes the
        // remembered type.
        m_locationAccount = _locationAccount;
        if (LoginManager.getInstance().isLoggedIn()) {

            String sPersonID = null;
            // A null person ID asks the service for the account of the logged-in user.
            if (_locationAccount) {
                sPersonID = SettingsManager.getINSTANCE().getLocationPersonID();
            }

            m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
            AccountResponse resp = m_accountConnector.get(null, sPersonID);
            // On failure or an empty response, the cached account and the stored person ID are
            // left as they were and no event is posted.
            if (resp != null && resp.isSuccess() && resp.getData() != null) {
                if (!m_locationAccount) {
                    // Only the private account's person ID is persisted.
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", resp.getData().getPersonId());
                }
                // Replaces any account cached earlier for the same type.
                m_accounts.put(m_locationAccount ? ACCOUNT_TYPE.LOCATION.ordinal() : ACCOUNT_TYPE.PRIVATE.ordinal(), resp.getData());
                EventBus.getInstance().post(new OnAccountDataLoaded());
            }
        }
    }


    /**
     * Loads the account for the given personID.
     * @param _personID person ID to load the account to.
     * @return the loaded account, null if no account was loaded.
     */
    public Account loadAccountForPersonId(String _personID) {
        Account account = null;
        // Returns null without a network call when logged out or when no ID is given. The result
        // is not cached.
        if (LoginManager.getInstance().isLoggedIn() && _personID != null) {
            m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
            AccountResponse resp = m_accountConnector.get(null, _personID);
            if (resp != null && resp.isSuccess() && resp.getData() != null) {
                account = resp.getData();
            }
        }
        return account;
    }

    /**
     * Loads the account for the given RFID.
     * @param _rfid rfid code to load the account for.
     * @return the loaded account, null if no account was loaded.
     */
    public Account loadAccountForRFID(String _rfid) {
        Account account = null;
        if (LoginManager.getInstance().isLoggedIn() && _rfid != null) {
            m_accountConnector.updateAccessToken(LoginManager.getInstance().getWebToken());
            // The RFID goes in the first argument and the person ID is left null, the reverse of
            // the person-ID lookup.
            AccountResponse resp = m_accountConnector.get(_rfid, null);
            if (resp != null && resp.isSuccess() && resp.getData() != null) {
                account = resp.getData();
            }
        }
        return account;
    }

}
