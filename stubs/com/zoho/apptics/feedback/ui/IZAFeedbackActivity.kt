/*
 * Stand-in for the analytics SDK's feedback screen (see common/Apptics.kt): a plain screen with the
 * sender spinner and the members the app calls on its view model.
 */
package com.zoho.apptics.feedback.ui

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatSpinner

import com.zoho.apptics.common.AppticsUser

class IZAFeedbackActivity : Activity() {
    class FeedbackViewModel {
        /** The senders the feedback can go out as. */
        val b = mutableListOf<String>()
        private var selected = 0

        /** Selects a sender. */
        fun f(index: Int) {
            selected = index
        }

        /** The selected sender. */
        fun b(): Int = selected
    }

    val viewModel = FeedbackViewModel()
    lateinit var mailLayout: AppCompatSpinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.b += listOfNotNull(AppticsUser.userId, "Anonymous")
        mailLayout = AppCompatSpinner(this)
        mailLayout.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, viewModel.b)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(mailLayout)
            addView(EditText(this@IZAFeedbackActivity))
        })
    }
}
