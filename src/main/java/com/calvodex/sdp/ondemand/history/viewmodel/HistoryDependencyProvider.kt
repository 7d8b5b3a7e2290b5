package com.calvodex.sdp.ondemand.history.viewmodel

import android.app.Application

import com.calvodex.sdp.ondemand.apiservice.ApiService
import com.calvodex.sdp.ondemand.database.DatabaseManager
import com.calvodex.sdp.ondemand.utils.MetaInfoRepository

/**
 * Creates the view model's dependencies: [kind] 0 the meta info repository,
 * 1 the API service and any other value the database manager.
 */
class HistoryDependencyProvider(
    private val viewModel: HistoryViewModel,
    private val kind: Int,
) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            // The repository gets a method reference instead of a token, so it can fetch a fresh
            // OAuth token whenever it needs one.
            0 -> MetaInfoRepository(
                viewModel.apiService,
                viewModel.databaseManager,
                viewModel::getOauthTokenFromIAM,
                viewModel.portalName
            )
            1 -> ApiService.getInstance(viewModel.appDelegate.domainUrl)
            else -> {
                // Throws NullPointerException if no database manager is returned for the
                // application.
                DatabaseManager.getInstance(viewModel.getApplication<Application>())!!
            }
        }
    }
}
