package info.solmevel.android.missedcallcore.database.dao;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;

/**
 * Access to the device's Google accounts, the accounts the Gmail app reads mail for.
 */
public class AccountDAO {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private final Context context;

	public AccountDAO(Context context) {
		this.context = context;
	}

	/**
	 * Looks the accounts up asynchronously; the callback runs on the main thread with them.
	 */
	public void getGoogleAccounts(AccountManagerCallback<Account[]> callback) {
		AccountManager.get(context).getAccountsByTypeAndFeatures(GOOGLE_ACCOUNT_TYPE, null, callback, null);
	}
}
