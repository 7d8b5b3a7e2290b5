/*
 * Bundles three tasks in one Runnable, chosen by kind. Kind 0 checks on a worker thread whether a
 * URL serves an image and posts the result to the main thread. Kind 1 runs a UI lambda only while
 * the fragment still has a binding. Any other kind passes string arguments to
 * MEMRichTextEditorJavaScriptInterface.
 */
package com.fensaza.views.richtext

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL

internal class DialogTaskRunnable(
    private val target: Any,
    private val payload: Any,
    private val kind: Int,
) : Runnable {
    /**
     * Wraps a UI lambda as kind 1, which is how kind 0 posts its work back to the main thread.
     */
    constructor(
        fragment: MEMRichTextEditorInputDialogFragment,
        runnable: () -> Unit,
    ) : this(fragment, runnable, kind = 1)

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as MEMRichTextEditorInputDialogFragment
                val url = payload as String
                Handler(Looper.getMainLooper()).post(
                    DialogTaskRunnable(fragment, runnable = validateUrlSourceForImageAction(fragment)),
                )

                try {
                    val urlObj = URL(url)
                    val urlc = urlObj.openConnection()
                    // Reading a header opens the connection, so this is where network errors
                    // surface. A Content-Type such as "image/png" counts as an image; "text/html"
                    // or a missing header does not.
                    val contentType = urlc.getHeaderField("Content-Type")
                    (urlc as? HttpURLConnection)?.disconnect()

                    // Validate URL content type as image/*
                    val isImage = contentType != null && contentType.startsWith("image/")

                    Handler(Looper.getMainLooper()).post(
                        DialogTaskRunnable(fragment, runnable = updateImageStatusInUiAction(fragment, isImage, url)),
                    )
                } catch (e: Exception) {
                    // Any failure, such as a malformed URL or an I/O error, is reported as not an
                    // image.
                    Handler(Looper.getMainLooper()).post(
                        DialogTaskRunnable(fragment, runnable = updateImageStatusInUiAction(fragment, false, url)),
                    )
                }
            }

            1 -> {
                val fragment = target as MEMRichTextEditorInputDialogFragment
                val runnable = payload as () -> Unit
                // The dialog's view may be gone by the time the posted task runs, and skipping
                // then avoids using a null binding.
                if (fragment.binding != null) {
                    runnable.invoke()
                }
            }

            else -> {
                MEMRichTextEditorJavaScriptInterface.handleArguments(
                    target as MEMRichTextEditorJavaScriptInterface,
                    payload as Array<String>,
                )
            }
        }
    }
}
