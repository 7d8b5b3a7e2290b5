package com.zoho.accounts.clientframework;

class IAMClientSDKImpl$9 implements IAMTokenCallback {
    @Override
    public void onError(IAMErrorCodes error) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(IAMToken token) {

    }
}
