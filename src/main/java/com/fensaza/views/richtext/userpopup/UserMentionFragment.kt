/*
 * Shows a RecyclerView in a fragment. It builds the view binding by hand from the inflated layout
 * and keeps it only while the view exists.
 */
package com.fensaza.views.richtext.userpopup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.fensaza.views.R
import com.fensaza.views.databinding.FragmentMemRteUserMentionBinding

class UserMentionFragment : Fragment() {
    private var binding: FragmentMemRteUserMentionBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        val view = layoutInflater.inflate(R.layout.fragment_mem_rte_user_mention, container, false)
        // The list view is required; a layout without it is a programming error
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.recyclerView),
            )
        val binding =
            FragmentMemRteUserMentionBinding(view as ConstraintLayout, recyclerView)
        this.binding = binding

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so dropping the binding here lets go of the destroyed
        // views.
        this.binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // The list starts with no adapter attached.
        binding!!.recyclerView.adapter = null
    }
}
