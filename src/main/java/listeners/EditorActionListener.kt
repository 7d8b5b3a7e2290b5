/*
 * Sends the trimmed text of the field to the login view model's validateDomain when the keyboard's
 * Done or Go action fires.
 */
package listeners

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.calvodex.sdp.ondemand.login.activity.LoginActivity

/**
 * Kind 1 is the domain field: its keyboard action validates the domain.
 */
class EditorActionListener(private val activity: LoginActivity, private val kind: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false, leaving them unconsumed so the system's default handling,
        // such as Next moving focus, still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO) {
            return false
        }
        activity.viewModel.validateDomain(view.text.toString().trim())
        return true
    }
}
