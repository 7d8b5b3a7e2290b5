package app.provider

import com.calvodex.sdp.ondemand.portals.model.PortalsListResponse
import com.calvodex.sdp.ondemand.portals.viewmodel.PortalsViewModel

import io.reactivex.Completable

/**
 * Kind 0 makes the portal the user's default at the server with the given OAuth token.
 */
class PortalChangeFunction(
    private val kind: Int,
    private val viewModel: PortalsViewModel,
    private val portal: PortalsListResponse.Portal,
) : (String) -> Completable {
    override fun invoke(oAuthToken: String): Completable =
        viewModel.apiServiceLazy.value.changeDefaultPortal(portal.id, oAuthToken)
}
