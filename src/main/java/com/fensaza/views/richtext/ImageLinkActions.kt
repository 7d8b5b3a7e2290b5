package com.fensaza.views.richtext

import com.fensaza.views.R

/**
 * While the image link is checked: no error, and the confirm button waits.
 */
fun validateUrlSourceForImageAction(fragment: MEMRichTextEditorInputDialogFragment): () -> Unit = {
    fragment.binding?.apply {
        firstInputLayout.error = null
        confirmButton.isEnabled = false
    }
}

/**
 * An image hands the link on and closes the dialog; anything else shows an error on the field.
 */
fun updateImageStatusInUiAction(fragment: MEMRichTextEditorInputDialogFragment, isImage: Boolean, url: String): () -> Unit = {
    fragment.binding?.apply {
        confirmButton.isEnabled = true
        if (isImage) {
            val secondInput = secondInputEditText.text.toString().trim()
            fragment.onTextEntered?.invoke(fragment.inputType, url, secondInput.ifBlank { url })
            fragment.dismiss()
        } else {
            firstInputLayout.isErrorEnabled = true
            firstInputLayout.error = firstInputLayout.context.getString(R.string.mem_rte_invalid_image_link)
        }
    }
}
