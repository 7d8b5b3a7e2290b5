/*
 * Retrofit declaration of the portal, history and attachment endpoints. The calls return RxJava
 * Single or Completable values, and Gson decodes the JSON bodies. getInstance builds one client
 * per domain string and caches it, so every caller with the same domain shares it.
 */
package com.calvodex.sdp.ondemand.apiservice

import com.calvodex.sdp.ondemand.history.model.HistoryResponse
import com.calvodex.sdp.ondemand.portals.model.PortalDetailsResponse
import com.calvodex.sdp.ondemand.portals.model.PortalsListResponse

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The service desk's REST API on the user's domain; every call sends the OAuth token header.
 */
interface ApiService {
    /**
     * inputData is a JSON string sent as the input_data query parameter, for example
     * getPortalsInputData().
     */
    @GET("api/v3/portals")
    fun getPortals(@Query("input_data") inputData: String, @Header("Authorization") oAuthToken: String): Single<PortalsListResponse>

    @GET("app/{portalName}/api/v3/portal_details")
    fun getPortalDetails(@Path("portalName") portalName: String, @Header("Authorization") oAuthToken: String): Single<PortalDetailsResponse>

    /**
     * Completable because only success or failure matters; any response body is discarded.
     */
    @PUT("api/v3/portals/{portalId}/make_default")
    fun changeDefaultPortal(@Path("portalId") portalId: String, @Header("Authorization") oAuthToken: String): Completable

    /**
     * Without encoded = true, a "/" inside displayId would be escaped as %2F and stay one path
     * segment.
     */
    @GET("app/{portalName}/api/v3/entities/{displayId}/history")
    fun getEntityHistory(
        @Path("portalName") portalName: String,
        @Path("displayId") displayId: String,
        @Header("Authorization") oAuthToken: String,
    ): Single<HistoryResponse>

    /**
     * Unlike deleteAttachment, module here is path-encoded, so it must be a single segment such as
     * "requests".
     */
    @GET("app/{portalName}/api/v3/{module}/{displayId}/history")
    fun getHistoryItems(
        @Path("portalName") portalName: String,
        @Path("module") module: String,
        @Path("displayId") displayId: String,
        @Query("input_data") fields: String,
        @Header("Authorization") oAuthToken: String,
    ): Single<HistoryResponse>

    /** module is a record kind's path, e.g. "requests" or "requests/4/tasks"; entityId the record's id. */
    @DELETE("app/{portalName}/api/v3/{module}/{entityId}/attachments/{attachmentId}")
    fun deleteAttachment(
        @Path("portalName") portalName: String,
        @Path(value = "module", encoded = true) module: String,
        @Path("entityId") entityId: String,
        @Path("attachmentId") attachmentId: String,
        @Header("Authorization") oAuthToken: String,
    ): Single<ResponseBody>

    companion object {
        private val instances = HashMap<String, ApiService>()

        // The lock on the companion object gives the HashMap one thread at a time.
        @Synchronized
        fun getInstance(domainUrl: String): ApiService = instances.getOrPut(domainUrl) {
            Retrofit.Builder()
                .baseUrl(domainUrl.trimEnd('/') + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
