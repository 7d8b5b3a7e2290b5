package com.fensaza.views.richtext

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.fensaza.views.R
import com.fensaza.views.databinding.DialogMemRteInputBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The rich-text editor's input dialog: two numbers (isNumeric, e.g. a table's columns and rows) or
 * a text and an optional second text, checked against regex. An inputType of "image_link" checks
 * that the link is an image first.
 */
class MEMRichTextEditorInputDialogFragment(
    val isNumeric: Boolean = false,
    val regex: String? = null,
    val inputType: String? = null,
    val errorMessage: CharSequence? = null,
) : DialogFragment() {
    var binding: DialogMemRteInputBinding? = null
    var onTextEntered: ((String?, String, String) -> Unit)? = null
    var onNumbersEntered: ((Int, Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogMemRteInputBinding.inflate(layoutInflater)
        this.binding = binding
        if (isNumeric) {
            binding.firstInputEditText.inputType = android.text.InputType.TYPE_CLASS_NUMBER
            binding.secondInputEditText.inputType = android.text.InputType.TYPE_CLASS_NUMBER
            binding.firstInputLayout.hint = getString(R.string.mem_rte_columns)
            binding.secondInputLayout.hint = getString(R.string.mem_rte_rows)
        }
        binding.confirmButton.setOnClickListener(InputDialogClickListener(this))
        return MaterialAlertDialogBuilder(requireContext()).setView(binding.root).create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
