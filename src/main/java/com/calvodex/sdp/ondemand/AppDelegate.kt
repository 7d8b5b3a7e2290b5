/*
 * Holds app-wide state as the Application subclass. onCreate publishes the instance through the
 * companion field, loads the saved account settings, sets up Apptics, builds the header string,
 * applies the theme, and then initializes the sign-in kit with scopes and a client id chosen from
 * those settings. Most other members are thin accessors over SdpPreferenceManager, so their values
 * live in preferences rather than in fields. Encryption keys and request field values go through
 * DatabaseManager instead. Because initIamKit reads accountServer, serviceName and
 * mspClientPortal, refreshAppState must run before it.
 */
package com.calvodex.sdp.ondemand

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MutableLiveData

import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.network.okhttp.OkHttpNetworkFetcherFactory

import com.calvodex.sdp.ondemand.apiservice.EncryptionKeys
import com.calvodex.sdp.ondemand.database.DatabaseManager
import com.calvodex.sdp.ondemand.iam.IAMKitFactory
import com.calvodex.sdp.ondemand.msp.CustomersListResponse
import com.calvodex.sdp.ondemand.portals.model.Permissions
import com.calvodex.sdp.ondemand.portals.model.UserDetailsResponse
import com.calvodex.sdp.ondemand.preferences.SdpPreferenceManager
import com.calvodex.sdp.ondemand.requests.listing.RequestDynamicFieldValues
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.feedback.AppticsFeedback

import io.reactivex.plugins.RxJavaPlugins

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

/**
 * Also acts as Coil's singleton image loader factory through newImageLoader.
 */
class AppDelegate : Application(), SingletonImageLoader.Factory {

    companion object {
        /**
         * Set at the start of onCreate; like any lateinit, reading it before that throws.
         */
        lateinit var appDelegate: AppDelegate
    }

    /**
     * Assigned only in refreshAppState, from the saved role code.
     */
    lateinit var userRoleCode: String

    var mspClientPortal: Boolean = false

    /**
     * Nullable; passed to the sign-in kit as its last argument.
     */
    var mspIamClientPortalId: String? = null

    var permissions: Permissions? = null

    var user: UserDetailsResponse.User? = null

    /**
     * Lazy, so the manager is built on first use, after the Application context exists;
     * refreshAppState makes the first call during onCreate.
     */
    val preferenceManager: SdpPreferenceManager by lazy { SdpPreferenceManager.getSdpPreferenceManager(this) }

    /**
     * Private. It picks the client id branch in initIamKit and is passed on as the accounts
     * server.
     */
    private lateinit var accountServer: String

    lateinit var serviceName: String

    /**
     * Built once in onCreate. For example, app name Desk, version 3.1, release 14, manufacturer
     * Maker, model M1 and SDK 34 give "Desk/3.1 (Android 14; Maker/M1/34/3.1)", with the version
     * name appearing twice.
     */
    lateinit var headerInfo: String

    /**
     * LiveData lets observers follow the selected customer; setSelectedCustomer uses setValue,
     * which LiveData requires on the main thread.
     */
    val selectedCustomerData = MutableLiveData<CustomersListResponse.Customer?>()

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that code run by the calls below can reach the instance through the
        // companion.
        appDelegate = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Must come before initIamKit, which reads the fields loaded here.
        refreshAppState()
        initApptics()
        val deviceInfo =
            "${Build.MANUFACTURER}/${Build.MODEL}/${Build.VERSION.SDK_INT}" + "/$appVersionName"
        headerInfo =
            "${getString(R.string.app_name)}/$appVersionName (Android ${Build.VERSION.RELEASE}; $deviceInfo)"
        AppCompatDelegate.setDefaultNightMode(themeMode)
        // A global handler stops RxJava from passing undeliverable errors to the thread's uncaught
        // exception handler; here they are only printed.
        val errorHandler: (Throwable) -> Unit = { error ->
            error.printStackTrace()
        }
        RxJavaPlugins.setErrorHandler(errorHandler)
        // Runs last, once serviceName, accountServer and mspClientPortal are loaded.
        initIamKit()
    }

    /**
     * Client portals sign in on their own domain, which the OAuth2 kit does not resolve.
     */
    val isCustomDomain: Boolean
        get() = mspClientPortal

    /**
     * Reads the saved account settings, at the start and again after a sign-in.
     */
    fun refreshAppState() {
        accountServer = preferenceManager.getPrefAccountServer()
        serviceName = preferenceManager.getPrefServiceName()
        mspClientPortal = preferenceManager.isMspClientPortal()
        mspIamClientPortalId = preferenceManager.getMspIAMClientPortalId()
        preferenceManager.getMspClientPortalUrl()
        userRoleCode = preferenceManager.getPrefRoleCode()
    }

    fun initApptics() {
        AppticsModule.q = R.style.Theme_SdpOnDemand_Apptics
        AppticsModule.r = R.style.Theme_SdpOnDemand_Apptics_Dark
        AppticsFeedback.l = false
        AppticsFeedback.i = false
        Apptics.b(this)
    }

    fun initIamKit() {
        // Builds one comma-separated string in which only the last entry has no trailing comma.
        // Service scopes are prefixed with serviceName, so a serviceName of "Desk" yields
        // "Desk.requests.ALL,".
        val scopes = StringBuilder()
            .append("${serviceName}.requests.ALL,")
            .append("${serviceName}.assets.ALL,")
            .append("${serviceName}.setup.ALL,")
            .append("${serviceName}.changes.ALL,")
            .append("${serviceName}.releases.ALL,")
            .append("${serviceName}.purchases.ALL,")
            .append("${serviceName}.users.ALL,")
            .append("${serviceName}.solutions.ALL,")
            .append("${serviceName}.general.ALL,")
            .append("ZohoContacts.userprofilephoto.ALL,")
            .append("AaaServer.profile.ALL,")
            .append("ZohoSearch.securesearch.ALL,")
            .append("ZohoContacts.userphoto.ALL,")
            .append("ZohoProfile.userphoto.ALL,")
            .append("profile.orguserphoto.READ,")
            .append("${serviceName}.zwafencryption.CREATE,")
            .append("ZIAPlatform.transcript.READ,")
            .append("ZIAPlatform.transcript.CREATE,")
            .append("ZIAPlatform.transcript.DELETE,")
            .append("ZIAPlatform.users.READ,")
            .append("ZIAPlatform.platform.skills.READ,")
            .append("ZIAPlatform.integrations.ALL,")
            .append("DRE.dreapi.all").toString()
        // The environment comes from a substring match on accountServer, checked as "local" first
        // and then "csez"; mspClientPortal then picks the portal variant. A server name containing
        // both substrings takes the "local" branch.
        val clientId = when {
            accountServer.contains("local") -> {
                if (mspClientPortal) "<LOCAL_MSP_CLIENT_ID>" else "<LOCAL_CLIENT_ID>"
            }
            accountServer.contains("csez") -> {
                if (mspClientPortal) "<CSEZ_MSP_CLIENT_ID>" else "<CSEZ_CLIENT_ID>"
            }
            else -> {
                if (mspClientPortal) "<MSP_CLIENT_ID>" else "<CLIENT_ID>"
            }
        }

        // The redirect URL comes from resources, and mspIamClientPortalId may be null here.
        IAMKitFactory.create().initialize(this, clientId, accountServer,
            getString(R.string.iam_redirect_url), scopes, mspIamClientPortalId)
    }

    val currentPortalDisplayName: String
        get() = preferenceManager.getPrefCurrentPortalDisplayName()

    fun setChangeFilter(id: String, name: String) {
        // A blank id is stored as "0", which matches changeFilterId: both "" and "  " read back as
        // "0".
        preferenceManager.setPrefChangeFilterId(id.ifBlank { "0" })
        preferenceManager.setPrefChangeFilterName(name)
    }

    fun setAssetCustomFilter(id: String, name: String) {
        // Unlike setChangeFilter, this stores the id as given, blank included.
        preferenceManager.setPrefAssetCustomFilterId(id)
        preferenceManager.setPrefAssetCustomFilterName(name)
    }

    fun setAssetFilter(id: String, name: String) {
        preferenceManager.setPrefAssetFilterId(id)
        preferenceManager.setPrefAssetFilterName(name)
    }

    val changeFilterId: String
        get() {
            val id = preferenceManager.getPrefChangeFilterId()
            return if (id.isBlank()) "0" else id
        }

    val assetCustomFilterId: String
        get() = preferenceManager.getPrefAssetCustomFilterId()

    val domainUrl: String
        get() = preferenceManager.getPrefDomainUrl()

    val currentPortalId: String
        get() = preferenceManager.getPrefCurrentPortalId()

    fun setCurrentPortal(
        portalId: String,
        portalDisplayName: String,
        portalName: String,
        portalImageURL: String
    ) {
        // These are four separate writes. The encryption helpers below key their rows on
        // currentPortalName, so the portal should be set before they are called.
        preferenceManager.setPrefCurrentPortalId(portalId)
        preferenceManager.setPrefCurrentPortalDisplayName(portalDisplayName)
        preferenceManager.setPrefCurrentPortalName(portalName)
        preferenceManager.setPrefCurrentPortalImageUrl(portalImageURL)
    }

    val currentPortalName: String
        get() = preferenceManager.getPrefCurrentPortalName()

    /**
     * Blocks the calling thread until both rows are saved. The keys are saved twice: under
     * currentPortalName and under a client-prefixed name, e.g. "itdesk" and
     * "com.calvodex.sdp.ondemand.client.itdesk". If getInstance returns null, nothing is
     * saved.
     */
    fun setCurrentPortalEncryptionData(
        wafEncryptionKey: String,
        wafEncryptionId: String,
        isEncrypted: Boolean
    ) {
        runBlocking {
            withContext(Dispatchers.Default) {
                // Built from currentPortalName at call time, so the row follows whichever portal
                // is current when the call is made.
                val clientPortalName = "com.calvodex.sdp.ondemand.client.$currentPortalName"
                DatabaseManager.getInstance(this@AppDelegate)?.apply {
                    encryptionKeyDao().save(
                        EncryptionKeys(
                            currentPortalName, wafEncryptionKey, wafEncryptionId, isEncrypted
                        )
                    )
                    encryptionKeyDao().save(
                        EncryptionKeys(
                            clientPortalName, wafEncryptionKey, wafEncryptionId, isEncrypted
                        )
                    )
                }
            }
        }
    }

    /**
     * Reads only the client-prefixed row; a missing row or a null flag gives false.
     */
    fun isClientEncrypted(): Boolean {
        val clientPortalName = "com.calvodex.sdp.ondemand.client.$currentPortalName"
        return DatabaseManager.getInstance(this@AppDelegate)!!.encryptionKeyDao().getKeys(clientPortalName)?.isEncrypted
            ?: false
    }

    val encryptionKey: String
        get() {
            val clientPortalName = "com.calvodex.sdp.ondemand.client.$currentPortalName"
            // Returns an empty string when no row exists under the client-prefixed name.
            return DatabaseManager.getInstance(this@AppDelegate)!!.encryptionKeyDao()
                .getKeys(clientPortalName)?.encryptionKey ?: ""
        }

    fun setCurrentRequestType(id: String) {
        preferenceManager.setPrefCurrentRequestType(id)
    }

    fun setRequestFilter(id: String, name: String, requestFilterInternalName: String) {
        preferenceManager.setPrefRequestFilterId(id)
        preferenceManager.setPrefRequestFilterName(name)
        preferenceManager.setPrefRequestFilterInternalName(requestFilterInternalName)
    }

    fun setRequestSort(sortBy: String, sortAscending: Boolean) {
        preferenceManager.setPrefRequestSortBy(sortBy)
        preferenceManager.setPrefRequestSortAscending(sortAscending)
    }

    fun setDefaultPortal(portalId: String, portalDisplayName: String, portalName: String, defaultPortalImageUrl: String) {
        preferenceManager.setPrefDefaultPortalId(portalId)
        preferenceManager.setPrefDefaultPortalDisplayName(portalDisplayName)
        preferenceManager.setPrefDefaultPortalName(portalName)
        preferenceManager.setPrefDefaultPortalImageUrl(defaultPortalImageUrl)
    }

    fun isSyncCalendarEnabled(): Boolean {
        return preferenceManager.isSyncCalendarEnabled()
    }

    fun getCalendarSyncFrequency(): Int {
        return preferenceManager.getCalendarSyncFrequency()
    }

    fun getEventReminderTime(): Int {
        return preferenceManager.getEventReminderTime()
    }

    fun setSelectedCustomer(customer: CustomersListResponse.Customer) {
        selectedCustomerData.value = customer
    }

    fun getSelectedCustomer(): CustomersListResponse.Customer? = selectedCustomerData.value

    fun getSelectedCustomerId(): String? = selectedCustomerData.value?.id

    fun setPushNotificationsRegistered(isRegistered: Boolean) {
        preferenceManager.setPrefIsPushNotificationsRegistered(isRegistered)
    }

    fun getNotificationInstanceId(): String? {
        val instanceId = preferenceManager.getPrefNotificationInstanceId()
        // An empty stored id comes back as null, so callers only need a null check.
        return if (instanceId == "") null else instanceId
    }

    fun saveRequestDynamicFieldValues(requestDynamicFieldValues: RequestDynamicFieldValues) {
        val databaseManager = DatabaseManager.getInstance(this)!!
        val requestDynamicFieldDao = databaseManager.requestDynamicFieldDao()
        requestDynamicFieldDao.save(requestDynamicFieldValues)
    }

    fun getRequestDynamicFieldValues(): RequestDynamicFieldValues {
        // Looks up by currentPortalId. If the database instance or the row is null, it falls back
        // to RequestDynamicFieldValues.create for that portal, and this method does not save that
        // result.
        val databaseManager = DatabaseManager.getInstance(this)
        val requestDynamicFieldDao = databaseManager?.requestDynamicFieldDao()
        val requestDynamicFieldValues = requestDynamicFieldDao?.get(currentPortalId)
        if (requestDynamicFieldValues != null) {
            return requestDynamicFieldValues
        }
        return RequestDynamicFieldValues.create(appDelegate, currentPortalId)
    }

    val requestFilterId: String
        get() = preferenceManager.getPrefRequestFilterId()

    val requestFilterName: String
        get() = preferenceManager.getPrefRequestFilterName()

    val requestFilterInternalName: String
        get() = preferenceManager.getPrefRequestFilterInternalName()

    fun setTaskFilter(id: String, name: String) {
        preferenceManager.setPrefTaskFilterId(id)
        preferenceManager.setPrefTaskFilterName(name)
    }

    fun getTaskFilterId(): String {
        return preferenceManager.getPrefTaskFilterId()
    }

    fun getTaskSearchBy(): Int {
        return preferenceManager.getPrefTaskSearchBy()
    }

    val themeMode: Int
        get() {
            var defaultNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            // A saved explicit mode always wins; for example, a saved MODE_NIGHT_YES is returned
            // unchanged. With follow-system saved, API 28 and lower get MODE_NIGHT_AUTO_BATTERY,
            // while API 29 and up keep follow-system.
            if (preferenceManager.getPrefThemeMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                return preferenceManager.getPrefThemeMode()
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                defaultNightMode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
            }
            return defaultNightMode
        }

    override fun newImageLoader(context: PlatformContext): ImageLoader {
        // Registers an OkHttp network fetcher for coil3 Uri values, taking its client from the
        // lambda, which creates a new OkHttpClient.
        return ImageLoader.Builder(context)
            .components {
                add(
                    OkHttpNetworkFetcherFactory(
                        callFactory = {
                            OkHttpClient()
                        }
                    ),
                    Uri::class
                )
            }
            .build()
    }

    /**
     * Recomputed on each read, and onCreate reads it twice. It falls back to "1.0" when the
     * package is not found and to "unknown" when versionName is null.
     */
    private val appVersionName: String
        get() {
            val version: String?
            version = try {
                // API 33 and up use the PackageInfoFlags overload; older versions use the int-flag
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    ).versionName
                } else {
                    packageManager.getPackageInfo(packageName, 0).versionName
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                "1.0"
            }
            return version ?: "unknown"
        }

}
