package com.zoho.accounts.clientframework;

import android.os.AsyncTask;

class IAMClientSDKImpl$5 extends AsyncTask<Void, Void, IAMNetworkResponse> {

    @Override
    protected IAMNetworkResponse doInBackground(Void[] voids) {
        throw null;
    }

    @Override
    protected void onPostExecute(IAMNetworkResponse response) {
        super.onPostExecute(response);
        throw null;
    }
}
