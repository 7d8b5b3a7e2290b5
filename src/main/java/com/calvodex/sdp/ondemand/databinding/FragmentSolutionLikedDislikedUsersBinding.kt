/*
 * View binding for a layout made of a single TabLayout, which serves as both tabLayout and the
 * root.
 */
package com.calvodex.sdp.ondemand.databinding

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.calvodex.sdp.ondemand.R
import com.google.android.material.tabs.TabLayout

/**
 * Binding of layout fragment_solution_liked_disliked_users.
 */
class FragmentSolutionLikedDislikedUsersBinding private constructor(val tabLayout: TabLayout) : ViewBinding {
    override fun getRoot(): TabLayout = tabLayout

    companion object {
        /**
         * Inflates with the parent's layout params but does not attach. The cast throws if the
         * layout's root is not a TabLayout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = FragmentSolutionLikedDislikedUsersBinding(
            inflater.inflate(R.layout.fragment_solution_liked_disliked_users, parent, false) as TabLayout,
        )
    }
}
