/*
 * Shows the portal's requests from an inflated view binding held only while the view exists. Its
 * nested view model keeps the paging state and a flag for returning to the top of the list.
 */
package com.calvodex.sdp.ondemand.requests.listing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.calvodex.sdp.ondemand.apiservice.PaginationNetworkState
import com.calvodex.sdp.ondemand.databinding.FragmentRequestBinding
import com.calvodex.sdp.ondemand.utils.BaseFragment

/**
 * The portal's requests.
 */
class RequestFragment : BaseFragment() {
    /**
     * Scoped to this fragment, so the paging state and scroll flag survive a view rebuild but not
     * the fragment's removal.
     */
    val viewModel: RequestListViewModel by viewModels()
    var binding: FragmentRequestBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRequestBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment holding the old views while it waits on the back
        // stack without a view.
        binding = null
    }

    class RequestListViewModel : ViewModel() {
        /**
         * Observers read this to tell whether the next page is loading or failed.
         */
        val paginationNetworkState = MutableLiveData<PaginationNetworkState>()

        /** Set when the list must show its top once the next page arrives. */
        var scrollToTop = false
    }
}
