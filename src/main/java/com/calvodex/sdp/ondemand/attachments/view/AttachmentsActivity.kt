/*
 * Screen for one record's attachments. Each getter reads its intent extra afresh on every access,
 * and onCreate routes the view model's error messages to short toasts.
 */
package com.calvodex.sdp.ondemand.attachments.view

import android.os.Bundle
import android.widget.Toast

import androidx.activity.viewModels

import com.calvodex.sdp.ondemand.attachments.model.AttachmentFrom
import com.calvodex.sdp.ondemand.attachments.viewmodel.AttachmentsViewModel
import com.calvodex.sdp.ondemand.utils.BaseActivity

/**
 * A record's attachments; the record's kind and ids come in the intent's extras.
 */
class AttachmentsActivity : BaseActivity() {
    val viewModel: AttachmentsViewModel by viewModels()
    /**
     * The extra holds an enum constant's name, such as "TASK". A missing extra gives null, but an
     * unknown name makes valueOf throw IllegalArgumentException.
     */
    val attachmentFrom: AttachmentFrom?
        get() = intent.getStringExtra("attachment_from")?.let { AttachmentFrom.valueOf(it) }
    val requestId: String? get() = intent.getStringExtra("request_id")
    val solutionId: String? get() = intent.getStringExtra("solution_id")
    val changeId: String? get() = intent.getStringExtra("change_id")
    val releaseId: String? get() = intent.getStringExtra("release_id")
    val taskId: String? get() = intent.getStringExtra("task_id")
    val assetId: String? get() = intent.getStringExtra("asset_id")
    val productType: String? get() = intent.getStringExtra("product_type")

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With this activity as the owner, LiveData drops the observer once the activity is
        // destroyed, so no toast outlives it.
        viewModel.errorMessage.observe(this) { showToast(it, Toast.LENGTH_SHORT) }
    }
}
