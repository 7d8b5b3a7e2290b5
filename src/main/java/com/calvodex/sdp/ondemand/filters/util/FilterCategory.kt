/*
 * Category headings shown in a module's filter list.
 */
package com.calvodex.sdp.ondemand.filters.util

enum class FilterCategory {
    FAVORITES,
    ALL,
}
