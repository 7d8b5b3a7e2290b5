package com.calvodex.sdp.ondemand.filters.model

import com.calvodex.sdp.ondemand.filters.util.FilterCategory

/**
 * A row of a module's filter list: a category heading or a filter.
 */
sealed class FilterUiModel {
    data class SDPFilterCategoryItem(val category: FilterCategory) : FilterUiModel()

    data class SDPFilterItem(val filterId: String?, val name: String) : FilterUiModel()
}
