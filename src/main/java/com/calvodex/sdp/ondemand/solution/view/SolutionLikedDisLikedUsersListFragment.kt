/*
 * Inflates the liked and disliked users screen, holding its binding only while the view exists.
 * The starting tab comes from the fragment's arguments.
 */
package com.calvodex.sdp.ondemand.solution.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calvodex.sdp.ondemand.databinding.FragmentSolutionLikedDislikedUsersBinding
import com.calvodex.sdp.ondemand.utils.BaseFragment

/**
 * The users who liked a solution, and those who disliked it, on two tabs.
 */
class SolutionLikedDisLikedUsersListFragment : BaseFragment() {
    var binding: FragmentSolutionLikedDislikedUsersBinding? = null
    /**
     * This is read from the arguments on each access; with no arguments or no such key it is 0,
     * the first tab.
     */
    val selectedTabPosition: Int
        get() = arguments?.getInt("selected_tab_position") ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSolutionLikedDislikedUsersBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is gone, so the fragment holds no stale views.
        binding = null
    }
}
