package com.zoho.accounts.clientframework;

import android.os.AsyncTask;

class IAMClientSDKImpl$3 extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void[] voids) {
        try {
            throw null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        throw null;
    }
}
