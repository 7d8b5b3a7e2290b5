/*
 * Holds the nested User model, whose emailId may be null.
 */
package com.calvodex.sdp.ondemand.portals.model

class UserDetailsResponse {
    data class User(val emailId: String?)
}
