package com.fensaza.views.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.viewbinding.ViewBinding

import com.fensaza.views.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Binding of layout dialog_mem_rte_input.
 */
class DialogMemRteInputBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * Every view is looked up once, when the binding is built, so the layout must contain each of
     * these ids. A missing one fails construction, because the fields are non-null.
     */
    val firstInputLayout: TextInputLayout = rootView.findViewById(R.id.firstInputLayout)
    val firstInputEditText: TextInputEditText = rootView.findViewById(R.id.firstInputEditText)
    val secondInputLayout: TextInputLayout = rootView.findViewById(R.id.secondInputLayout)
    val secondInputEditText: TextInputEditText = rootView.findViewById(R.id.secondInputEditText)
    val confirmButton: MaterialButton = rootView.findViewById(R.id.confirmButton)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * The layout is inflated with no parent and not attached, and its root must be a
         * LinearLayout or the cast throws.
         */
        fun inflate(inflater: LayoutInflater) =
            DialogMemRteInputBinding(inflater.inflate(R.layout.dialog_mem_rte_input, null, false) as LinearLayout)
    }
}
