package functions

import com.calvodex.sdp.ondemand.attachments.viewmodel.AttachmentsViewModel

import io.reactivex.Single

import okhttp3.ResponseBody

/**
 * Deletes an attachment of a request (kind 5), solution (3), change (6) or release (any other kind)
 * with the given OAuth token.
 */
class AttachmentDeleteFunction(
    private val viewModel: AttachmentsViewModel,
    private val entityId: String,
    private val attachmentId: String,
    private val kind: Int,
) : (String) -> Single<ResponseBody> {
    override fun invoke(oAuthToken: String): Single<ResponseBody> {
        val module = when (kind) {
            5 -> "requests"
            3 -> "solutions"
            6 -> "changes"
            else -> "releases"
        }
        return viewModel.apiService.deleteAttachment(viewModel.appDelegate.currentPortalName, module, entityId, attachmentId, oAuthToken)
    }
}
