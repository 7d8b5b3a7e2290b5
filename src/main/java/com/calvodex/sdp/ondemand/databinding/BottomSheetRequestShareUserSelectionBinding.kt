/*
 * View binding for the share sheet's selected-user strip, whose layout root is the horizontal
 * scroll view itself.
 */
package com.calvodex.sdp.ondemand.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.HorizontalScrollView

import androidx.viewbinding.ViewBinding

import com.calvodex.sdp.ondemand.R

/**
 * Binding of layout bottom_sheet_request_share_user_selection.
 */
class BottomSheetRequestShareUserSelectionBinding private constructor(
    val selectedUsersHorizontalScrollView: HorizontalScrollView,
) : ViewBinding {
    /**
     * The root and selectedUsersHorizontalScrollView are one view.
     */
    override fun getRoot(): HorizontalScrollView = selectedUsersHorizontalScrollView

    companion object {
        /**
         * attachToRoot is false: the parent supplies only layout params and the caller adds the
         * view. A null parent is allowed.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = BottomSheetRequestShareUserSelectionBinding(
            inflater.inflate(R.layout.bottom_sheet_request_share_user_selection, parent, false) as HorizontalScrollView,
        )
    }
}
