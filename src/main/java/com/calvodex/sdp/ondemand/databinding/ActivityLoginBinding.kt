/*
 * Hand-written view binding for the login screen. inflate builds the layout with no parent and
 * looks up each view by id, and the root CoordinatorLayout is also exposed as parentLay.
 */
package com.calvodex.sdp.ondemand.databinding

import android.view.LayoutInflater
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding

import com.calvodex.sdp.ondemand.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Binding of layout activity_login.
 */
class ActivityLoginBinding private constructor(
    private val rootView: CoordinatorLayout,
    val btnLogin: MaterialButton,
    val etDomainUrl: TextInputEditText,
    val layoutLoading: LayoutLoadingBinding,
    val lottieAnimation: View,
    val parentLay: CoordinatorLayout,
    val tilDomainUrl: TextInputLayout,
) : ViewBinding {
    /**
     * This is the same object as parentLay.
     */
    override fun getRoot(): CoordinatorLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLoginBinding {
            // A null parent means the caller must attach the root, for example through
            // setContentView. The cast throws if the layout's root is not a CoordinatorLayout.
            val root = inflater.inflate(R.layout.activity_login, null, false) as CoordinatorLayout
            // The included layoutLoading view must be a FrameLayout, or the inferred cast for
            // LayoutLoadingBinding throws ClassCastException.
            return ActivityLoginBinding(
                root,
                root.findViewById(R.id.btnLogin),
                root.findViewById(R.id.etDomainUrl),
                LayoutLoadingBinding(root.findViewById(R.id.layoutLoading)),
                root.findViewById(R.id.lottieAnimation),
                root,
                root.findViewById(R.id.tilDomainUrl),
            )
        }
    }
}
