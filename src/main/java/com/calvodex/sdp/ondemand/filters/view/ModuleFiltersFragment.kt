/*
 * Fragment showing a module's filters as rows of plain TextViews. The binding exists only between
 * onCreateView and onDestroyView, while the adapter is a field that outlives it. The view model
 * reads the module's saved filter id from the application, and module is read from the arguments
 * on every access.
 */
package com.calvodex.sdp.ondemand.filters.view

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.AndroidViewModel
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.databinding.FragmentModuleFiltersBinding
import com.calvodex.sdp.ondemand.filters.model.FilterUiModel
import com.calvodex.sdp.ondemand.utils.BaseFragment

/**
 * A module's filters ("requests", "changes", "assets" or "tasks", from the "module" argument).
 */
class ModuleFiltersFragment : BaseFragment() {
    val viewModel: ModuleFiltersViewModel by viewModels()
    /**
     * Non-null only while the view exists. It is cleared in onDestroyView so the fragment stops
     * holding the destroyed view tree.
     */
    var binding: FragmentModuleFiltersBinding? = null
    var scrollToSelectedFilter = true
    /**
     * Created with the fragment, so the same adapter and its current list are reattached when the
     * view is recreated.
     */
    val filterListAdapter = FilterListAdapter()
    /**
     * requireArguments throws IllegalStateException if no arguments were set; a missing "module"
     * key gives "".
     */
    val module: String
        get() = requireArguments().getString("module", "")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentModuleFiltersBinding.inflate(inflater, container)
        binding.rvFilters.adapter = filterListAdapter
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    class ModuleFiltersViewModel(application: Application) : AndroidViewModel(application) {
        /** The module's filter saved in the settings. */
        fun getSelectedFilterId(module: String): String? {
            // The cast throws unless the application class is AppDelegate.
            val appDelegate = getApplication<AppDelegate>()
            // Any other module, including the "" default, gives null.
            return when (module) {
                "requests" -> appDelegate.requestFilterId
                "changes" -> appDelegate.changeFilterId
                "assets" -> appDelegate.assetCustomFilterId
                "tasks" -> appDelegate.getTaskFilterId()
                else -> null
            }
        }
    }

    class FilterListAdapter : ListAdapter<FilterUiModel, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<FilterUiModel>() {
            /**
             * Identity is full equality, so an edited filter counts as a different item: DiffUtil
             * removes and inserts it instead of rebinding the row.
             */
            override fun areItemsTheSame(old: FilterUiModel, new: FilterUiModel) = old == new
            override fun areContentsTheSame(old: FilterUiModel, new: FilterUiModel) = old == new
        },
    ) {
        // Each row is a bare TextView created in code, with no layout resource.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        // Heading rows show the enum constant's name, such as FAVORITES; filter rows show the
        // filter's name.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = when (val item = getItem(position)) {
                is FilterUiModel.SDPFilterCategoryItem -> item.category.name
                is FilterUiModel.SDPFilterItem -> item.name
            }
        }
    }
}
