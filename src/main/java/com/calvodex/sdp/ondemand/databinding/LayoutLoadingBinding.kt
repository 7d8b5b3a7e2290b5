/*
 * Binding for the loading overlay, wrapped around an already inflated FrameLayout. Both child
 * views are looked up once, at construction.
 */
package com.calvodex.sdp.ondemand.databinding

import android.view.View
import android.widget.FrameLayout

import androidx.viewbinding.ViewBinding

import com.calvodex.sdp.ondemand.R

/**
 * Binding of layout layout_loading, included in the login screen.
 */
class LayoutLoadingBinding(private val rootView: FrameLayout) : ViewBinding {
    /**
     * Found eagerly, so the FrameLayout must already contain these ids.
     */
    val loadingPanel: View = rootView.findViewById(R.id.loadingPanel)
    val rytEmptyScreen: View = rootView.findViewById(R.id.rytEmptyScreen)

    override fun getRoot(): FrameLayout = rootView
}
