/*
 * Builds the call that deletes one attachment of a task, given the OAuth token, and picks the
 * task's path from whichever parent id is set.
 */
package callables

import com.calvodex.sdp.ondemand.attachments.viewmodel.AttachmentsViewModel

import io.reactivex.Single

import okhttp3.ResponseBody

/**
 * Kind 8 deletes an attachment of a task: a request's task, else a change's, else a standalone one.
 */
class TaskAttachmentDeleteFunction(
    private val requestId: String?,
    private val taskId: String,
    private val attachmentId: String,
    private val changeId: String?,
    private val kind: Int,
    private val viewModel: AttachmentsViewModel,
) : (String) -> Single<ResponseBody> {
    override fun invoke(oAuthToken: String): Single<ResponseBody> {
        val module = when {
            // requestId wins when both ids are set. For example, requestId "4" and taskId "9" give
            // DELETE .../requests/4/tasks/9/attachments/{attachmentId}.
            requestId != null -> "requests/$requestId/tasks"
            changeId != null -> "changes/$changeId/tasks"
            else -> "tasks"
        }
        return viewModel.apiService.deleteAttachment(viewModel.appDelegate.currentPortalName, module, taskId, attachmentId, oAuthToken)
    }
}
