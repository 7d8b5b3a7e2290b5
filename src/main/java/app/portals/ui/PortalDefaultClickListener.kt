/*
 * Handles a tap on a portal in the portals screen, where kind chooses between changing the default
 * portal and just selecting it. To change the default, it posts a loading state and fetches an
 * OAuth token. It maps the token to a completable portal-change call on the io scheduler and
 * delivers the outcome on the main thread to a callback kept in the view model's disposables.
 */
package app.portals.ui

import app.rx.SingleToCompletableMapper

import app.provider.PortalChangeFunction

import android.view.View

import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.portals.activity.PortalsActivity
import com.calvodex.sdp.ondemand.portals.model.PortalsListResponse
import com.calvodex.sdp.ondemand.portals.viewmodel.PortalsViewModelChangeDefaultPortalCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PortalDefaultClickListener(
    private val activity: PortalsActivity,
    private val portal: PortalsListResponse.Portal,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val viewModel = activity.getPortalsViewModel()
                // When this check returns true, nothing happens: no loading state is posted and no
                // token is requested.
                if (!viewModel.isNetworkUnAvailableErrorThrown(viewModel.networkState)) {
                    viewModel.networkState.postValue(NetworkState.LOADING)
                    // Fetch a fresh token, then switch the default portal off the main thread
                    viewModel.getOauthTokenFromIAM()
                        .flatMapCompletable(SingleToCompletableMapper(PortalChangeFunction(0, viewModel, portal), 2))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(PortalsViewModelChangeDefaultPortalCallback(viewModel, portal)).also {
                            // The subscription is added to the view model's composite so that
                            // clearing or disposing that composite cancels an in-flight change.
                            viewModel.compositeDisposable.add(it)
                        }
                }
            }
            else -> activity.onPortalSelected(portal)
        }
    }
}
