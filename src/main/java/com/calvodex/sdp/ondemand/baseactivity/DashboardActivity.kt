package com.calvodex.sdp.ondemand.baseactivity

import android.os.Bundle

import androidx.fragment.app.FragmentContainerView

import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.utils.BaseActivity

/**
 * The current portal's home; its modules' fragments are swapped into the container.
 */
class DashboardActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FragmentContainerView(this).apply { id = R.id.dashboard_container })
    }
}
