package com.calvodex.sdp.ondemand.login.activity

import com.calvodex.sdp.ondemand.iam.IAMKit

/**
 * The login screen's token callback, under the name the sign-in kits take it by.
 */
typealias FetchOauthTokenCallback = IAMKit.IAMTokenCallback
