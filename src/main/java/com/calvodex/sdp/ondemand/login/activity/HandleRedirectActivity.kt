/*
 * Activity that, on creation, hands itself as both arguments to a newly created IAM kit's redirect
 * handler.
 */
package com.calvodex.sdp.ondemand.login.activity

import android.os.Bundle

import com.calvodex.sdp.ondemand.iam.IAMKitFactory
import com.calvodex.sdp.ondemand.utils.BaseActivity

class HandleRedirectActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IAMKitFactory.create().handleRedirect(this, this)
    }
}
