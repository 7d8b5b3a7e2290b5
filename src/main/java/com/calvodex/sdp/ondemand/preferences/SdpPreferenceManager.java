/*
 * Keeps the app's settings in one private SharedPreferences file named sdp_preferences, behind a
 * process-wide single instance. Getters read with a default for a missing key: an empty string for
 * most strings, 0 for most ints, false for most flags, and a chosen default for a few. Setters
 * each open their own editor and use apply, so the in-memory value changes at once while the write
 * to disk happens in the background.
 */
package com.calvodex.sdp.ondemand.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The app's settings, kept in shared preferences so that they outlive a restart.
 */
public class SdpPreferenceManager {
    /** Set when the manager is first made. */
    public static SdpPreferenceManager INSTANCE;

    /**
     * One handle for the whole process; every getter and setter goes through it.
     */
    private final SharedPreferences prefs;

    private SdpPreferenceManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("sdp_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SdpPreferenceManager getSdpPreferenceManager(Context context) {
        // The method is synchronized, so two threads calling at once cannot build two instances;
        // later calls return the first one whatever context they pass.
        if (INSTANCE == null) {
            // The application context is kept rather than the caller's, so an Activity passed here
            // is not held for the life of the process.
            INSTANCE = new SdpPreferenceManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private String getString(String key) {
        // A key that was never written reads as an empty string, not null, so callers test for
        // emptiness rather than null.
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        // apply does not report failure and returns before the disk write ends; a read straight
        // after still sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getPrefAccountServer() { return getString("account_server"); }
    /**
     * Unlike the other string settings, a missing service name falls back to SDPOnDemand.
     */
    public String getPrefServiceName() { return prefs.getString("service_name", "SDPOnDemand"); }
    public boolean isMspClientPortal() { return prefs.getBoolean("msp_client_portal", false); }
    /**
     * This getter alone among the string settings defaults to null, so a missing client portal id
     * reads as null rather than empty.
     */
    public String getMspIAMClientPortalId() { return prefs.getString("msp_iam_client_portal_id", null); }
    public String getMspClientPortalUrl() { return getString("msp_client_portal_url"); }
    public String getPrefRoleCode() { return getString("role_code"); }
    public String getPrefDomainUrl() { return getString("domain_url"); }
    public void setPrefDomainUrl(String value) { put("domain_url", value); }
    /**
     * The safe client is on until something stores false.
     */
    public boolean getPrefUseSafeClient() { return prefs.getBoolean("use_safe_client", true); }
    public void setPrefUseSafeClient(boolean value) { put("use_safe_client", value); }

    /**
     * The current portal's id, display name and name are stored under separate keys, one write
     * each, so a reader between writes can see a mix of old and new values.
     */
    public String getPrefCurrentPortalId() { return getString("current_portal_id"); }
    public void setPrefCurrentPortalId(String value) { put("current_portal_id", value); }
    public String getPrefCurrentPortalDisplayName() { return getString("current_portal_display_name"); }
    public void setPrefCurrentPortalDisplayName(String value) { put("current_portal_display_name", value); }
    public String getPrefCurrentPortalName() { return getString("current_portal_name"); }
    public void setPrefCurrentPortalName(String value) { put("current_portal_name", value); }
    public void setPrefCurrentPortalImageUrl(String value) { put("current_portal_image_url", value); }
    /**
     * The default portal is kept under its own keys, apart from the current portal, so changing
     * one does not touch the other.
     */
    public void setPrefDefaultPortalId(String value) { put("default_portal_id", value); }
    public void setPrefDefaultPortalDisplayName(String value) { put("default_portal_display_name", value); }
    public void setPrefDefaultPortalName(String value) { put("default_portal_name", value); }
    public void setPrefDefaultPortalImageUrl(String value) { put("default_portal_image_url", value); }

    /**
     * Each module keeps its own saved filter id and name; the request filter also stores an
     * internal name.
     */
    public String getPrefChangeFilterId() { return getString("change_filter_id"); }
    public void setPrefChangeFilterId(String value) { put("change_filter_id", value); }
    public void setPrefChangeFilterName(String value) { put("change_filter_name", value); }
    public String getPrefAssetCustomFilterId() { return getString("asset_custom_filter_id"); }
    public void setPrefAssetCustomFilterId(String value) { put("asset_custom_filter_id", value); }
    public void setPrefAssetCustomFilterName(String value) { put("asset_custom_filter_name", value); }
    public void setPrefAssetFilterId(String value) { put("asset_filter_id", value); }
    public void setPrefAssetFilterName(String value) { put("asset_filter_name", value); }
    public String getPrefRequestFilterId() { return getString("request_filter_id"); }
    public void setPrefRequestFilterId(String value) { put("request_filter_id", value); }
    public String getPrefRequestFilterName() { return getString("request_filter_name"); }
    public void setPrefRequestFilterName(String value) { put("request_filter_name", value); }
    public String getPrefRequestFilterInternalName() { return getString("request_filter_internal_name"); }
    public void setPrefRequestFilterInternalName(String value) { put("request_filter_internal_name", value); }
    public String getPrefTaskFilterId() { return getString("task_filter_id"); }
    public void setPrefTaskFilterId(String value) { put("task_filter_id", value); }
    public void setPrefTaskFilterName(String value) { put("task_filter_name", value); }

    public void setPrefCurrentRequestType(String value) { put("current_request_type", value); }
    public void setPrefRequestSortBy(String value) { put("request_sort_by", value); }
    /**
     * The sort order is kept apart from the sort field as a flag.
     */
    public void setPrefRequestSortAscending(boolean value) { put("request_sort_ascending", value); }

    public void setPrefIsPushNotificationsRegistered(boolean value) { put("push_notifications_registered", value); }
    public String getPrefNotificationInstanceId() { return getString("notification_instance_id"); }

    public boolean isSyncCalendarEnabled() { return prefs.getBoolean("sync_calendar", false); }
    /**
     * A missing calendar frequency, reminder time or task search choice reads as 0.
     */
    public int getCalendarSyncFrequency() { return prefs.getInt("calendar_sync_frequency", 0); }
    public int getEventReminderTime() { return prefs.getInt("event_reminder_time", 0); }
    public int getPrefTaskSearchBy() { return prefs.getInt("task_search_by", 0); }
    /**
     * With nothing stored, the theme setting is the AppCompat constant for following the system's
     * night mode.
     */
    public int getPrefThemeMode() { return prefs.getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); }
}
