/*
 * Bound to one asset attachment, it turns an OAuth token into the delete call's Single, sending
 * the current portal name and the product type where AttachmentDeleteFunction sends a module name.
 */
package functions

import com.calvodex.sdp.ondemand.attachments.viewmodel.AttachmentsViewModel

import io.reactivex.Single

import okhttp3.ResponseBody

/**
 * Kind 1 deletes an attachment of an asset, under its product type's path.
 */
class AssetAttachmentDeleteFunction(
    private val viewModel: AttachmentsViewModel,
    private val productType: String,
    private val assetId: String,
    private val attachmentId: String,
    private val kind: Int,
) : (String) -> Single<ResponseBody> {
    override fun invoke(oAuthToken: String): Single<ResponseBody> =
        viewModel.apiService.deleteAttachment(viewModel.appDelegate.currentPortalName, productType, assetId, attachmentId, oAuthToken)
}
