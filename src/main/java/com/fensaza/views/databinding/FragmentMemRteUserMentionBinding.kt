/*
 * View binding for the user mention layout: it holds the constraint layout root and the recycler
 * view given to it.
 */
package com.fensaza.views.databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * Binding of layout fragment_mem_rte_user_mention.
 */
class FragmentMemRteUserMentionBinding(
    private val rootView: ConstraintLayout,
    val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
