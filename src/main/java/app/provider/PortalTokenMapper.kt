/*
 * Maps an OAuth token to a portals API call made through the view model's lazily created API
 * service. Kind 0 requests details for the view model's portal name, and other kinds request the
 * portal list with input from getPortalsInputData.
 */
package app.provider

import com.calvodex.sdp.ondemand.portals.getPortalsInputData
import com.calvodex.sdp.ondemand.portals.viewmodel.PortalsViewModel

class PortalTokenMapper(private val viewModel: PortalsViewModel, private val kind: Int) : (String) -> Any? {
    override fun invoke(oAuthToken: String): Any? = when (kind) {
        0 -> viewModel.apiServiceLazy.value.getPortalDetails(
            viewModel.portalName,
            oAuthToken
        )
        else -> {
            val inputData = getPortalsInputData()
            viewModel.apiServiceLazy.value.getPortals(
                inputData,
                oAuthToken
            )
        }
    }
}
