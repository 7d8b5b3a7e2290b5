package com.zoho.accounts.clientframework;

class Util {
    /**
     * The server's error string as a code; a null or unknown string gives general_error.
     */
    static IAMErrorCodes getErrorCode(String error) {
        for (IAMErrorCodes code : IAMErrorCodes.values()) {
            if (code.name().equals(error)) {
                return code;
            }
        }
        return IAMErrorCodes.general_error;
    }
}
