/*
 * Shows a paged list's footer as a single progress bar that is visible only while the state is
 * LOADING. The adapter's items are paging states rather than list rows. The activity below shows a
 * recycler view whose only adapter is this footer.
 */
package com.calvodex.sdp.ondemand.utils

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.calvodex.sdp.ondemand.apiservice.PaginationNetworkState

/**
 * A list's footer: a spinner while the next page loads.
 */
class PaginationFooterAdapter : ListAdapter<PaginationNetworkState, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<PaginationNetworkState>() {
        /**
         * Any two states count as the same item, so replacing one state with another updates the
         * row in place rather than removing it and inserting a new one.
         */
        override fun areItemsTheSame(old: PaginationNetworkState, new: PaginationNetworkState) = true
        override fun areContentsTheSame(old: PaginationNetworkState, new: PaginationNetworkState) = old == new
    },
) {
    // The row is just a bare ProgressBar; the state decides only whether it shows.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any state other than LOADING keeps the row but hides it with GONE, so it takes no space.
        holder.itemView.visibility = if (getItem(position) == PaginationNetworkState.LOADING) View.VISIBLE else View.GONE
    }
}

/**
 * A screen with a paged list and its footer.
 */
open class PaginatedListActivity : BaseActivity() {
    val footerAdapter = PaginationFooterAdapter()

    public override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RecyclerView(this).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            // Until a subclass changes the adapter, the list shows only the footer.
            adapter = footerAdapter
        })
    }
}
