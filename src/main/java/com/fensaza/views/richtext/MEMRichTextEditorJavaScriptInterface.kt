package com.fensaza.views.richtext

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * The bridge the rich-text editor's page calls; the arguments of each call reach onArguments on
 * the main thread.
 */
class MEMRichTextEditorJavaScriptInterface(private val onArguments: (Array<String>) -> Unit) {
    @JavascriptInterface
    fun postArguments(arguments: Array<String>) {
        Handler(Looper.getMainLooper()).post(DialogTaskRunnable(this, arguments, 2))
    }

    companion object {
        fun handleArguments(jsInterface: MEMRichTextEditorJavaScriptInterface, arguments: Array<String>) {
            jsInterface.onArguments(arguments)
        }
    }
}
