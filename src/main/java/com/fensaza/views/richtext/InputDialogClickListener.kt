/*
 * Checks what the user typed into the input dialog when confirm is tapped, then either marks the
 * bad fields or reports the values and closes the dialog. Numeric dialogs pass two integers to
 * onNumbersEntered. Text dialogs pass the input type and both strings to onTextEntered. The
 * exception is image_link, whose URL is first checked on a background thread by
 * DialogTaskRunnable; its result comes back through tasks posted to the main thread.
 */
package com.fensaza.views.richtext

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.fensaza.views.R
import java.util.concurrent.Executors
import java.util.regex.Pattern

/**
 * Confirm-click handler. Numeric mode requires both fields to be whole numbers and not "0". Text
 * mode checks the first field against an optional regex.
 */
internal class InputDialogClickListener(
    private val fragment: MEMRichTextEditorInputDialogFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val editTextInput = fragment.binding!!.firstInputEditText.text.toString()
            .trim()
        var editTextSecondInput = fragment.binding!!.secondInputEditText.text.toString()
            .trim()
        // A blank second field falls back to the first, so "a" and "" give the pair ("a", "a").
        editTextSecondInput =
            if (editTextSecondInput.isNotBlank()) editTextSecondInput else editTextInput
        if (fragment.isNumeric) {
            // The empty/"0" check applies only when the dialog is an AlertDialog. For any other
            // dialog any whole numbers are accepted.
            var inputsOk =
                if (fragment.getDialog() is AlertDialog) {
                    val firstInput = fragment.binding!!.firstInputEditText.text
                        .toString()
                        .trim()
                    val secondInput = fragment.binding!!.secondInputEditText.text
                        .toString()
                        .trim()
                    firstInput != "" && firstInput != "0" && secondInput != "" && secondInput != "0"
                } else {
                    true
                }
            val firstInput = fragment.binding!!.firstInputEditText.text
                .toString()
                .trim()
            val secondInput = fragment.binding!!.secondInputEditText.text
                .toString()
                .trim()
            // Both fields must also parse as Int, so "12" and "x" fail here even when inputsOk is
            // true.
            if (inputsOk && firstInput.toIntOrNull() != null && secondInput.toIntOrNull() != null) {
                fragment.binding!!.firstInputLayout.isErrorEnabled = false
                fragment.binding!!.secondInputLayout.isErrorEnabled = false
                // The errors are cleared and the dialog is dismissed before onNumbersEntered gets
                // the parsed pair, for example (3, 4).
                fragment.dismiss()
                fragment.onNumbersEntered?.invoke(
                    firstInput.toInt(),
                    secondInput.toInt(),
                )
            } else {
                // On failure each field is judged on its own, so "3" and "0" mark only the second
                // field. A field passes when it is non-blank, not "0" and parses as Int.
                inputsOk = firstInput.isNotBlank() && firstInput != "0" && firstInput.toIntOrNull() != null
                fragment.binding!!.firstInputLayout.isErrorEnabled = !inputsOk
                fragment.binding!!.firstInputLayout.error = if (inputsOk.not()) {
                    fragment.binding!!.firstInputLayout.context.getString(R.string.mem_rte_invalid_columns)
                } else {
                    null
                }
                inputsOk = secondInput.isNotBlank() && secondInput != "0" && secondInput.toIntOrNull() != null
                fragment.binding!!.secondInputLayout.isErrorEnabled = !inputsOk
                fragment.binding!!.secondInputLayout.error = if (inputsOk.not()) {
                    fragment.binding!!.secondInputLayout.context.getString(R.string.mem_rte_invalid_Rows)
                } else {
                    null
                }
            }
        } else {
            var inputOk = if (fragment.regex != null) {
                // Pattern.matches needs the whole trimmed input to match, not just a part of it.
                Pattern.matches(fragment.regex, editTextInput)
            } else {
                true
            }
            fragment.binding!!.firstInputLayout.isErrorEnabled = !inputOk
            if (inputOk) {
                if (fragment.inputType == "image_link") {
                    // A new single-thread executor runs the kind-0 check off the main thread, and
                    // shutdown lets the queued task finish before the thread ends. The dialog
                    // stays open here because the result arrives later through posted tasks.
                    Executors.newSingleThreadExecutor().apply {
                        execute(
                            DialogTaskRunnable(fragment, editTextInput, 0),
                        )
                        shutdown()
                    }
                } else {
                    fragment.binding!!.firstInputLayout.error = null
                    // The callback gets the type and both strings before the dialog is dismissed.
                    fragment.onTextEntered?.invoke(
                        fragment.inputType,
                        editTextInput,
                        editTextSecondInput,
                    )
                    fragment.dismiss()
                }
            } else {
                fragment.binding!!.firstInputLayout.error = fragment.errorMessage
            }
        }
    }
}
