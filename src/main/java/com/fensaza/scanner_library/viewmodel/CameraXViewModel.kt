/*
 * Requests the CameraX process camera provider once and publishes it through LiveData when its
 * future completes. The first read of processCameraProvider starts the request, and later reads
 * return the same LiveData.
 */
package com.fensaza.scanner_library.viewmodel

import android.app.Application

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.auth.DispatchRunnable

/**
 * Gives the camera provider once it is ready.
 */
class CameraXViewModel(application: Application) : AndroidViewModel(application) {
    var cameraProviderLiveData: MutableLiveData<ProcessCameraProvider>? = null

    val processCameraProvider: LiveData<ProcessCameraProvider>
        get() {
            // The null check makes the provider request happen once per view model, however many
            // observers read the property.
            if (cameraProviderLiveData == null) {
                cameraProviderLiveData = MutableLiveData()
                val cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication())
                // The listener runs on the main executor when the future completes, and
                // DispatchRunnable is given this view model and the future.
                cameraProviderFuture.addListener(DispatchRunnable(14, this, cameraProviderFuture), ContextCompat.getMainExecutor(getApplication()))
            }
            return cameraProviderLiveData!!
        }
}
