package com.zoho.accounts.clientframework;

import android.os.AsyncTask;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

/**
 * Refreshes the token off the main thread.
 */
class AccountsHandler$1 extends AsyncTask<Void, Void, Void> {
    private final PortalUser portalUser;
    private final TokenTable token;
    private final IAMTokenCallback callback;

    AccountsHandler$1(AccountsHandler accountsHandler, PortalUser portalUser, TokenTable token, IAMTokenCallback callback) {
        this.portalUser = portalUser;
        this.token = token;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void[] voids) {
        AccountsHandler.refreshAccessToken(portalUser, token, callback);
        return null;
    }
}
