package com.calvodex.sdp.ondemand.attachments.model

/**
 * The kind of record whose attachments are shown.
 */
enum class AttachmentFrom {
    REQUEST,
    SOLUTION,
    CHANGE,
    RELEASE,
    TASK,
    ASSET,
}
