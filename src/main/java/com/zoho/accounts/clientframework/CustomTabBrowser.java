/*
 * Holds a browser key and an enabled flag; two instances are equal when their keys match.
 */
package com.zoho.accounts.clientframework;

public class CustomTabBrowser {
    public String key;
    public boolean enabled;

    @Override
    public final boolean equals(Object browser) {
        return this.key.equals(browser != null ? ((CustomTabBrowser) browser).key : null);
    }
}
