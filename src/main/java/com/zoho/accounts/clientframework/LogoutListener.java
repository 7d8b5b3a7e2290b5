/*
 * Declares one no-argument onFailure method for implementers to handle a failure.
 */
package com.zoho.accounts.clientframework;

public interface LogoutListener {
    void onFailure();
}
