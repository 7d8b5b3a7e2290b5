package com.calvodex.sdp.ondemand.portals.model

/**
 * The signed-in user's permissions in the current portal.
 */
class Permissions
