/*
 * Holds the JSONObject that NetworkingUtil.post parsed from a reply.
 */
package com.zoho.accounts.clientframework;

import org.json.JSONObject;

public class IAMNetworkResponse {
    public JSONObject json;
}
