/*
 * Base activity giving subclasses one-line helpers to show a long snackbar on a view, or a toast
 * with a chosen duration.
 */
package com.calvodex.sdp.ondemand.utils

import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

open class BaseActivity : AppCompatActivity() {
    fun showSnackBar(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    fun showToast(message: String, duration: Int) {
        Toast.makeText(this, message, duration).show()
    }
}
