package com.zoho.accounts.clientframework;

class IAMClientSDKImpl$6 implements IAMTokenCallback {
    @Override
    public void onError(IAMErrorCodes error) {
        throw null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(IAMToken token) {
        IAMErrorCodes errorCode = token.errorCode;
        throw null;
    }
}
