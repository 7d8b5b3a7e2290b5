package com.calvodex.sdp.ondemand.requests.templates.view

import android.os.Bundle

import androidx.fragment.app.FragmentContainerView

import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.utils.BaseActivity
import com.calvodex.sdp.ondemand.utils.BaseFragment

/**
 * Raising a request: its steps' fragments are swapped into the container.
 */
class RaiseRequestActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FragmentContainerView(this).apply { id = R.id.container_raise_request })
    }
}

/**
 * The request templates to raise a request from.
 */
class RequestTemplatesFragment : BaseFragment()
