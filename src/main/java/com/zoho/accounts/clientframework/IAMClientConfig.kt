/*
 * Creates an IAMClientConfig on the first getInstance call and returns that stored instance on
 * later calls.
 */
package com.zoho.accounts.clientframework

class IAMClientConfig {

    companion object {
        private var instance: IAMClientConfig? = null

        fun getInstance(): IAMClientConfig {
            if (instance == null) {
                instance = IAMClientConfig()
            }
            return instance!!
        }
    }
}
