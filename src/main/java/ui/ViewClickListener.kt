package ui

import android.view.View

import com.calvodex.sdp.ondemand.login.activity.LoginActivity

/**
 * Kind 21 is the login button: it validates the domain in the field.
 */
class ViewClickListener(private val activity: LoginActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.viewModel.validateDomain(activity.binding.tilDomainUrl.editText!!.text.toString().trim())
    }
}
