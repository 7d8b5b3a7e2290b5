/*
 * Holds the attachments screen's API client and error LiveData. It builds observers that write a
 * delete's outcome into networkState and errorMessage.
 */
package com.calvodex.sdp.ondemand.attachments.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.calvodex.sdp.ondemand.apiservice.ApiService
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.utils.BaseViewModel

import io.reactivex.observers.DisposableSingleObserver

class AttachmentsViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Built on first use from appDelegate.domainUrl, through ApiService's per-domain cache.
     */
    val apiService: ApiService by lazy { ApiService.getInstance(appDelegate.domainUrl) }
    val errorMessage = MutableLiveData<String>()

    /** A delete's outcome: the deleted attachment's id, or the error. */
    fun getDeleteAttachmentObserver(attachmentId: String) = object : DisposableSingleObserver<Any>() {
        // The response itself is ignored; success carries only the id the observer was built with.
        // Because these setters use setValue, the Single must deliver on the main thread.
        override fun onSuccess(result: Any) {
            networkState.value = NetworkState.Success(attachmentId)
        }

        // Failure sets both LiveData, so AttachmentsActivity also toasts the message.
        override fun onError(e: Throwable) {
            networkState.value = NetworkState.Error(e.message)
            errorMessage.value = e.message
        }
    }
}
