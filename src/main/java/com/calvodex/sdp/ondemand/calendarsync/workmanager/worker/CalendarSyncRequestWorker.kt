package com.calvodex.sdp.ondemand.calendarsync.workmanager.worker

import android.content.Context

import androidx.work.ListenableWorker

/**
 * Syncs the user's requests into the device calendar.
 */
class CalendarSyncRequestWorker(val context: Context) : ListenableWorker(context)
