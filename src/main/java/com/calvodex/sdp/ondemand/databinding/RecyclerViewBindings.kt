/*
 * Two view bindings for layouts whose root is a single RecyclerView, for module filters and for
 * requests. Each inflate creates the view without attaching it to the parent, so a fragment can
 * return root from onCreateView.
 */
package com.calvodex.sdp.ondemand.databinding

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.calvodex.sdp.ondemand.R

/**
 * Binding of layout fragment_module_filters.
 */
class FragmentModuleFiltersBinding private constructor(val rvFilters: RecyclerView) : ViewBinding {
    override fun getRoot(): RecyclerView = rvFilters

    companion object {
        /**
         * ModuleFiltersFragment sets its adapter on rvFilters right after this call.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = FragmentModuleFiltersBinding(
            inflater.inflate(R.layout.fragment_module_filters, parent, false) as RecyclerView,
        )
    }
}

/**
 * Binding of layout fragment_request.
 */
class FragmentRequestBinding private constructor(val rvRequests: RecyclerView) : ViewBinding {
    override fun getRoot(): RecyclerView = rvRequests

    companion object {
        /**
         * The cast throws if fragment_request's root is not a RecyclerView.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = FragmentRequestBinding(
            inflater.inflate(R.layout.fragment_request, parent, false) as RecyclerView,
        )
    }
}
