package com.calvodex.sdp.ondemand.utils.suggestionview

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * A text field that offers the suggestions it is given as the user types.
 */
class SuggestionTextView(context: Context, attrs: AttributeSet? = null) : AppCompatAutoCompleteTextView(context, attrs) {
    companion object {
        fun updateSuggestions(view: SuggestionTextView, suggestions: Iterable<*>) {
            view.setAdapter(ArrayAdapter(view.context, android.R.layout.simple_dropdown_item_1line, suggestions.map { it.toString() }))
        }
    }
}
