package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

class SPNSPreferences extends SPNSBasePreferences {

    private static final String CONFIG_FILE_NAME = "spns.properties";
    private static final String CONFIG_KEY_GCM_SENDER_ID = "gcmSender";
    private static final String CONFIG_KEY_SPNS_APP_SECRET = "spnsSecret";
    private static final String CONFIG_KEY_DEBUG = "debug";
    private final Properties spnsProperties = new Properties();
    @NonNull
    private final Context context;

    // shared preferences name
    private final static String SHARED_PREFERENCES_NAME = "SPNS client SDK for Android";

    // keys to store in shared preferences
    private final static String KEY_ENABLED = "enabled";
    private final static String KEY_TAGS = "tags";
    private final static String KEY_DEVICE_SECRET = "deviceSecret";
    private final static String KEY_REGISTRATION_ID = "registrationId";
    private final static String KEY_APP_VERSION = "appVersion";
    private final static String KEY_SENDER_IDS = "senderIds";
    private final static String KEY_NOTIFICATION_BUILDER = "notificationBuilder";
    private final static String KEY_LOCATION_ENABLED = "locationEnabled";
    private final static String KEY_CONNECTION_CACHE_LIST = "connectionCacheList";
    private final static String KEY_LOCATION_SENDING_ENABLED = "locationSendingEnabled";
    private final static String KEY_DELIVERY_STATISTICS_SENDING_ENABLED = "deliveryStatisticsSendingEnabled";
    private final static String KEY_ADVERTISING_ID = "advertisingId";
    private final static String KEY_QUIET_ENABLED = "quietTimeEnabled";
    private final static String KEY_QUIET_ZONE = "quietTimeZone"; // deprecated, not used for saving, only for migration
    private final static String KEY_QUIET_START = "quietStartTime";
    private final static String KEY_QUIET_END = "quietEndTime";
    private final static String KEY_GEOTAG_PROVIDER = "geotagProvider";
    private final static String KEY_DIRTY_DATA = "dirty_data";
    private final static String KEY_LAST_FULL_SYNC_DATE = "lastFullSyncDate";
    private final static String KEY_LAST_RECEIVE_DATE = "lastReceiveDate";

    // old style preferences file
    private final static String OLD_FILE_NAME = "push.prefs";

    // keys that are now obsolete but they might be present in old-style preferences
    private final static String KEY_VIBRATE = "vibrate";
    private final static String KEY_SOUND = "sound";
    private final static String KEY_LIGHTS = "lights";

    /**
     * Creates SPNS preferences.
     *
     * @param context a {@link Context}
     *
     * @throws SPNSConfigurationException if the <code>assets/spns.properties</code> file is missing or invalid
     */
    SPNSPreferences(@NonNull final Context context) throws SPNSConfigurationException {

        super(context, SHARED_PREFERENCES_NAME);

        this.context = context;

        // Read the configuration file
        try {
            InputStream is = context.getAssets().open(CONFIG_FILE_NAME);
            try {
                spnsProperties.load(is);
            } finally {
                is.close();
            }
        } catch (final Exception e) {
            final String message = String.format("The configuration file %s is missing or invalid", CONFIG_FILE_NAME);
            Log.w("SPNS", message, e);
            throw new SPNSConfigurationException(message, e);
        }

        // Migrate the old-style preferences
        try {
            migratePreferencesFromParcel();
            migratePreferencesRemoveBuilderParameters();
            migratePreferencesQuietTime();
            migratePreferencesRemoveRegisteredSenderIds();
            migratePreferencesRemoveTooLongTags();
            migratePreferencesRemoveInvalidRegistrationId();
        } catch (final RuntimeException e) {
            Log.w("SPNS", "Failed to migrate the old-style preferences.", e);
        }
    }

    /**
     * Indicates whether debug mode is enabled.
     *
     * @return <code>true</code> if debug mode is enabled.
     * Otherwise <code>false</code>.
     */
    boolean isDebugEnabled() {

        final String property = spnsProperties.getProperty(CONFIG_KEY_DEBUG);

        // A missing property gives null, which is read as false. Only "true", in any letter case,
        // enables debug mode.
        return Boolean.valueOf(property);
    }

    /**
     * Gets a configuration property value that must exist and be a non-empty string.
     *
     * @param key the key of the property to get
     * @param description short description of the property used in an exception message when the property isn't valid
     *
     * @return the value associated with the given key.
     *
     * @throws SPNSConfigurationException if the property value is null or empty.
     */
    @NonNull
    private String getNonNullStringProperty(@NonNull final String key, @NonNull final String description)
                                            throws SPNSConfigurationException {

        final String value = spnsProperties.getProperty(key);

        // Rejects only null and zero-length values. A value made only of spaces is returned as it
        // is.
        if (value == null || value.length() == 0) {

            final String message = String.format( "The %s is not configured properly in the %s field of the %s " +
                                                  "file", description, key, CONFIG_FILE_NAME);

            throw new SPNSConfigurationException(message);
        }

        return value;
    }

    /**
     * Gets the GCM sender ID.
     *
     * @return the GCM sender ID
     *
     * @throws SPNSConfigurationException if the GCM sender ID is missing or invalid.
     */
    @NonNull
    String getGCMSender() throws SPNSConfigurationException {
        return getNonNullStringProperty(CONFIG_KEY_GCM_SENDER_ID, "GCM sender ID");
    }

    /**
     * Gets the SPNS application secret.
     *
     * @return the SPNS application secret
     *
     * @throws SPNSConfigurationException if the SPNS application secret is missing or invalid.
     */
    @NonNull
    String getSPNSSecret() throws SPNSConfigurationException {
        return getNonNullStringProperty(CONFIG_KEY_SPNS_APP_SECRET, "SPNS application secret");
    }

    /**
     * Gets current <code>enabled</code> status.
     *
     * @return <code>true</code> if push messages from the server are enabled.
     * Otherwise <code>false</code>.
     */
    boolean isPushEnabled() {
        return getBoolean(KEY_ENABLED, false);
    }

    /**
     * Sets the <code>enabled</code> flag.
     *
     * @param enabled <code>true</code> if push messages from the server are enabled.
     * Otherwise <code>false</code>.
     */
    void setPushEnabled(final boolean enabled) {
        putBoolean(KEY_ENABLED, enabled);
        apply();
    }

    /**
     * Sets the date and time of the last full synchronization with the server to the current date and time.
     */
    void setLastFullSyncDate() {
        putCurrentDate(KEY_LAST_FULL_SYNC_DATE);
        apply();
    }

    /**
     * Gets the date and time of the last full synchronization with the server.
     *
     * @return the date and time of the last full synchronization or <code>null</code> if a full synchronization
     * hasn't been performed yet.
     */
    @Nullable
    Date getLastFullSyncDate() {
        // Null until setLastFullSyncDate has been called at least once.
        return getDate(KEY_LAST_FULL_SYNC_DATE, null);
    }

    /**
     * Sets the date and time of the last push notification receive to the current date and time.
     */
    void setLastReceiveDate() {
        putCurrentDate(KEY_LAST_RECEIVE_DATE);
        apply();
    }

    /**
     * Gets the date and time of the last push notification receive.
     *
     * @return the date and time of the last push notification receive or <code>null</code> if the device
     * hasn't received any push notifications yet.
     */
    @Nullable
    Date getLastReceiveDate() {
        return getDate(KEY_LAST_RECEIVE_DATE, null);
    }

    /**
     * Gets a copy of the tags set on the device.
     *
     * @return the set of tags.
     *
     * @see #setTags(Set)
     */
    @NonNull
    Set<String> getTags() {
        final Set<String> tags = getStringSet(KEY_TAGS, null);
        // Returns a copy because the set from shared preferences must not be modified. Callers
        // such as migratePreferencesRemoveTooLongTags change the returned set.
        return tags != null ? new HashSet<>(tags) : new HashSet<String>(0);
    }

    /**
     * Sets tags on the device.
     *
     * @param tags - set of tags. May be null
     */
    void setTags(@Nullable final Set<String> tags) {
        putStringSet(KEY_TAGS, tags);
        apply();
    }

    /**
     * Gets GCM ID of the device if is already registered in GCM.
     *
     * @return GCM registration ID
     */
    @Nullable String getRegistrationId() {
        return getString(KEY_REGISTRATION_ID, null);
    }

    /**
     * Sets GCM registration ID.
     *
     * @param registrationId GCM registration ID
     */
    void setRegistrationId(@NonNull final String registrationId) {
        putString(KEY_REGISTRATION_ID, registrationId);
        apply();
    }

    /**
     * Gets current device secret or null if device is not registered.
     *
     * @return the device secret
     */
    @Nullable
    String getDeviceSecret() {
        return getString(KEY_DEVICE_SECRET, null);
    }

    /**
     * Sets current device secret.
     */
    void setDeviceSecret(@Nullable final String newDeviceSecret) {
        putString(KEY_DEVICE_SECRET, newDeviceSecret);
        apply();
    }

    /**
     * Gets device Advertising Id or null if it is not stored.
     *
     * @return the Advertising Id
     */
    @Nullable
    String getAdvertisingId() {
        return getString(KEY_ADVERTISING_ID, null);
    }

    /**
     * Sets device Advertising Id.
     * @param advertisingId Advertising Id.
     */
    void setAdvertisingId(@Nullable final String advertisingId) {
        putString(KEY_ADVERTISING_ID, advertisingId);
        apply();
    }

    /**
     * Falls back to BasicPushNotificationBuilder when nothing is stored, when the class can't be
     * found, or when it isn't a concrete PushNotificationBuilder.
     */
    @NonNull
    Class<? extends PushNotificationBuilder> getPushNotificationBuilder() {

        final String value = getString(KEY_NOTIFICATION_BUILDER, null);
        Class<? extends PushNotificationBuilder> result;

        if (value == null) {
            result = BasicPushNotificationBuilder.class;
        } else {
            try {
                final Class<?> test = Class.forName(value);
                result = validatePushNotificationBuilder(test);
                if (result == null) {
                    if (SPNSLog.LOG_ENABLED) {
                        Log.e("SPNS", String.format("Push notification builder class is invalid: %s", value));
                    }
                    result = BasicPushNotificationBuilder.class;
                }
            } catch (final ClassNotFoundException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", String.format("Push notification builder class not found: %s", value), e);
                }
                result = BasicPushNotificationBuilder.class;
            }
        }

        return result;
    }

    /**
     * Returns null for classes that don't implement PushNotificationBuilder and for abstract
     * classes, which includes interfaces. The unchecked cast holds because of the isAssignableFrom
     * check.
     */
    @Nullable
    private static Class<? extends PushNotificationBuilder> validatePushNotificationBuilder(@NonNull Class<?> clazz) {

        if (!PushNotificationBuilder.class.isAssignableFrom(clazz)) {
            return null;
        }

        if (Modifier.isAbstract(clazz.getModifiers())) {
            return null;
        }

        return (Class<? extends PushNotificationBuilder>)clazz;
    }

    /**
     * Null is stored as NoPushNotificationBuilder, not removed. Setting null therefore differs
     * from never setting a builder, which gives BasicPushNotificationBuilder.
     */
    void setPushNotificationBuilder(@Nullable Class<? extends PushNotificationBuilder> newPushNotificationBuilder) {

        if (newPushNotificationBuilder == null) {
            newPushNotificationBuilder = NoPushNotificationBuilder.class;
        }

        final String newClassName = newPushNotificationBuilder.getName();

        putString(KEY_NOTIFICATION_BUILDER, newClassName);
        apply();
    }

    /**
     * Sets new geotag provider class.
     *
     * @param platformProvider SPNSGeotagProvider implementation,
     *                         or null for resetting to the default provider.
     */
    public void setGeotagProvider(Class<? extends SPNSGeotagProvider> platformProvider) {

        // Null removes the key, so getGeotagProvider returns the default provider again.
        if (null != platformProvider) {
            putString(KEY_GEOTAG_PROVIDER, platformProvider.getName());
        } else {
            remove(KEY_GEOTAG_PROVIDER);
        }
        apply();
    }

    /**
     * Gets geotag provider class.
     *
     * @return geotag provider class.
     */
    public Class<? extends SPNSGeotagProvider> getGeotagProvider() {

        String providerString = getString(KEY_GEOTAG_PROVIDER, null);
        Class<? extends SPNSGeotagProvider> result;

        if (providerString == null) {
            result = SPNSAndroidGeocoderGeotagProvider.class;
        } else {
            try {
                final Class<?> provider = Class.forName(providerString);
                result = validateGeotagProvider(provider);
                if (result == null) {
                    if (SPNSLog.LOG_ENABLED) {
                        Log.e("SPNS", String.format("Geo tagging provider class is invalid: %s", providerString));
                    }
                    result = SPNSAndroidGeocoderGeotagProvider.class;
                }
            } catch (ClassNotFoundException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", String.format("Geo tagging provider class not found: %s", providerString), e);
                }
                result = SPNSAndroidGeocoderGeotagProvider.class;
            }
        }

        return result;
    }

    /**
     * Same rules as validatePushNotificationBuilder: only concrete SPNSGeotagProvider
     * implementations pass.
     */
    @Nullable
    private static Class<? extends SPNSGeotagProvider> validateGeotagProvider(@NonNull Class<?> clazz) {

        if (!SPNSGeotagProvider.class.isAssignableFrom(clazz)) {
            return null;
        }

        if (Modifier.isAbstract(clazz.getModifiers())) {
            return null;
        }

        return (Class<? extends SPNSGeotagProvider>)clazz;
    }

    /**
     * Set's if location will be used for registration.
     * @param isEnabled If location is enabled.
     */
    void setLocationEnabled(boolean isEnabled) {
        putBoolean(KEY_LOCATION_ENABLED, isEnabled);
        apply();
    }

    /**
     * Get's if location is enabled for registration.
     * @return If location is enabled.
     */
    boolean isLocationEnabled() {
        return getBoolean(KEY_LOCATION_ENABLED, false);
    }

    /**
     * Get's SPNSHTTPHeaderCacheList from preferences.
     * @return arraylist of connection caches.
     */
    @NonNull
    private SPNSHTTPHeaderCacheList getSPNSHTTPHeaderCacheList() {
        // A stored value of any other type is ignored and an empty list is returned.
        Serializable list = getSerializable(KEY_CONNECTION_CACHE_LIST, new SPNSHTTPHeaderCacheList());

        if (list != null && list instanceof SPNSHTTPHeaderCacheList) {
            return (SPNSHTTPHeaderCacheList) list;
        }

        return new SPNSHTTPHeaderCacheList();
    }

    /**
     * Set's connection cache list to preferences.
     * @param connectionCacheList arraylist of connection caches.
     */
    private void setConnectionCacheList(ArrayList<SPNSHTTPHeaderCache> connectionCacheList) {
        try {
            putSerializable(KEY_CONNECTION_CACHE_LIST, connectionCacheList);
        } catch (IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to serialize connection cache list", e);
            }
        }
    }

    /**
     * Adds a new connection cache to preferences.
     * @param spnsHttpHeaderCache connection cache.
     */
    void setSPNSHTTPHeaderCache(SPNSHTTPHeaderCache spnsHttpHeaderCache) {
        SPNSHTTPHeaderCacheList spnsHttpHeaderCacheList = getSPNSHTTPHeaderCacheList();

        // An entry equal to the new one is removed first and the new one appended, so each entry
        // appears at most once and the most recently set is last.
        int index = spnsHttpHeaderCacheList.indexOf(spnsHttpHeaderCache);
        if (index != -1) {
            spnsHttpHeaderCacheList.remove(index);
        }
        spnsHttpHeaderCacheList.add(spnsHttpHeaderCache);

        setConnectionCacheList(spnsHttpHeaderCacheList);
    }

    /**
     * Gets the matching connection cache by url from the list.
     * @param url url of last connection/request.
     * @return the matching SPNSHTTPHeaderCache, or null if there is none.
     */
    SPNSHTTPHeaderCache getSPNSHTTPHeaderCache(String url) {

        SPNSHTTPHeaderCache cache = null;
        List<SPNSHTTPHeaderCache> spnsHttpHeaderCacheList = getSPNSHTTPHeaderCacheList();

        if (!spnsHttpHeaderCacheList.isEmpty()) {
            // The lookup builds a probe that has only its url set. It finds an entry only if
            // SPNSHTTPHeaderCache.equals matches on the url alone.
            SPNSHTTPHeaderCache spnsHttpHeaderCache = new SPNSHTTPHeaderCache();

            spnsHttpHeaderCache.setUrl(url);

            int index = spnsHttpHeaderCacheList.indexOf(spnsHttpHeaderCache);
            if (index != -1) {
                return spnsHttpHeaderCacheList.get(index);
            }
        }

        return cache;
    }

    /**
     * Set's if location sending is enabled for registration.
     * @param isEnabled If location sending is enabled.
     */
    void setLocationSendingEnabled(boolean isEnabled) {
        putBoolean(KEY_LOCATION_SENDING_ENABLED, isEnabled);
        apply();
    }

    /**
     * Get's if location sending is enabled for registration.
     * @return If location sending is enabled.
     */
    boolean isLocationSendingEnabled() {
        // Location sending defaults to enabled, unlike isLocationEnabled, which defaults to
        // disabled.
        return getBoolean(KEY_LOCATION_SENDING_ENABLED, true);
    }

    /**
     * Set's if sending delivery statistics to the server is enabled.
     * @param isEnabled Whether sending is enabled or not.
     */
    void setDeliveryStatisticsSendingEnabled(boolean isEnabled) {
        putBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, isEnabled);
        apply();
    }

    /**
     * Get's whether or not sending delivery statistics to
     * the server is enabled.
     * @return Whether sending is enabled or not.
     */
    boolean isDeliveryStatisticsSendingEnabled() {
        // Defaults to enabled when the preference has never been set.
        return getBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, true);
    }

    /**
     * Only the presence of the key counts. setDirtyData(false) removes it instead of storing
     * false.
     */
    boolean hasDirtyData() {
        return isSet(KEY_DIRTY_DATA);
    }

    void setDirtyData(boolean status) {
        if (status) {
            putBoolean(KEY_DIRTY_DATA, true);
        } else {
            remove(KEY_DIRTY_DATA);
        }
        apply();
    }

    /**
     * Gets the quiet time used for receiving notifications.
     * @return QuietTime object, or null if quiet time is disabled.
     */
    @Nullable
    SPNSQuietTime getQuietTime() {
        // Start and end are minute-of-day counts, as written by setQuietTime. A disabled quiet
        // time gives null even if times are still stored.
        SPNSQuietTime qt = null;

        boolean value = getBoolean(KEY_QUIET_ENABLED, false);

        if (value) {
            int startTime = getInt(KEY_QUIET_START, 0);
            int endTime = getInt(KEY_QUIET_END, 0);

            SPNSClockTime startQuietTime = new SPNSClockTime(startTime);
            SPNSClockTime endQuietTime = new SPNSClockTime(endTime);

            qt = new SPNSQuietTime(startQuietTime, endQuietTime);
        }

        return qt;
    }

    /**
     * Sets and enables the quiet time for receiving notifications.
     * @param qt Quiet time object.
     */
    void setQuietTime(@NonNull SPNSQuietTime qt) {
        // Stored as minutes of the day, for example 22:30 is stored as 1350.
        int start = qt.getStart().getTotalMinutes();
        int end = qt.getEnd().getTotalMinutes();

        putInt(KEY_QUIET_START, start);
        putInt(KEY_QUIET_END, end);

        putBoolean(KEY_QUIET_ENABLED, true);

        apply();
    }

    /**
     * The times are removed along with disabling, so a later setQuietTime must supply both again.
     */
    void disableQuietTime() {
        putBoolean(KEY_QUIET_ENABLED, false);
        remove(KEY_QUIET_START);
        remove(KEY_QUIET_END);

        apply();
    }

    private synchronized void migratePreferencesFromParcel() {

        final boolean isDebugEnabled = isDebugEnabled();
        final FileInputStream is;

        try {
            is = context.openFileInput(OLD_FILE_NAME);
        } catch (final FileNotFoundException e) {
            if (isDebugEnabled) {
                Log.d("SPNS", "The old-style preferences file does not exist, migration is unnecessary.", e);
            }
            return;
        }

        ByteArrayOutputStream baos = null;

        byte[] buffer = null;

        try {

            try {
                // available() only sizes the initial buffer. The loop reads until end of stream.
                baos = new ByteArrayOutputStream(is.available());

                final byte[] bytes = new byte[4096];
                int readBytes;
                while ((readBytes = is.read(bytes)) != -1) {
                    baos.write(bytes, 0, readBytes);
                }
                buffer = baos.toByteArray();
            } catch (final IOException e) {
                Log.w("SPNS", "Failed to read the old-style preferences.", e);
                // Returning here keeps the old file in place, so the next construction retries the
                // read. After this block, buffer is never null.
                return;
            } catch (final RuntimeException e) {
                Log.w("SPNS", "Failed to read the old-style preferences.", e);
                return;
            }

        } finally {
            if (baos != null) {
                closeStream(baos);
            }
            if (is != null) {
                closeStream(is);
            }
        }

        // Raw bytes from the old file are turned back into a Bundle. The custom class loader means
        // the old builder class doesn't have to exist.
        final Parcel parcel = Parcel.obtain();

        try {
            final ClassLoader classLoader = new SPNSMigrationClassLoader();
            final Bundle bundle = new Bundle(classLoader);

            parcel.unmarshall(buffer, 0, buffer.length);
            // unmarshall leaves the read position at the end of the data, so it has to be reset
            // before the bundle can read anything.
            parcel.setDataPosition(0);

            bundle.readFromParcel(parcel);

            for (String key : bundle.keySet()) {

                if (key != null) {
                    switch (key) {
                    case KEY_DIRTY_DATA:
                    case KEY_QUIET_ENABLED: {
                        boolean value = bundle.getBoolean(key);
                        putBoolean(key, value);
                        break;
                    }
                    // Old quiet times are written back as longs, in whatever unit the old file
                    // used. migratePreferencesQuietTime runs later in the constructor and converts
                    // them to minutes of the day.
                    case KEY_QUIET_START:
                    case KEY_QUIET_END: {
                        long value = bundle.getLong(key);
                        putLong(key, value);
                        break;
                    }
                    case KEY_TAGS: {
                        String[] value = bundle.getStringArray(key);
                        if (value != null) {
                            // Duplicate tags in the old array collapse into the set.
                            Set<String> tmpTags = new HashSet<>(Arrays.asList(value));
                            putStringSet(key, tmpTags);
                        }
                        break;
                    }
                    // The builder comes from the fields the migration class loader sets while the
                    // bundle is unparcelled, not from the bundle value. Those fields are filled by
                    // the time the keys are iterated.
                    case KEY_NOTIFICATION_BUILDER: {

                        final Class<? extends PushNotificationBuilder> newPushNotificationBuilderClass =
                            SPNSMigrationParcelable.migratedPushNotificationBuilderClass;

                        final String oldClassName = (SPNSMigrationParcelable.originalPushNotificationBuilderClassName != null) ?
                            SPNSMigrationParcelable.originalPushNotificationBuilderClassName : "unknown class";

                        // When no usable builder class was resolved, the stored builder preference
                        // is left unchanged.
                        if (newPushNotificationBuilderClass != null) {

                            if (isDebugEnabled) {
                                final String newClassName = newPushNotificationBuilderClass.getName();
                                if (!newClassName.equals(oldClassName)) {
                                    Log.i("SPNS", String.format("The push notification builder class has been " +
                                            "changed from %s to %s.", oldClassName, newClassName));
                                }
                            }

                            setPushNotificationBuilder(newPushNotificationBuilderClass);
                        } else {
                            if (isDebugEnabled) {
                                Log.w("SPNS", String.format("Failed to migrate the push " +
                                        "notification builder class from the old-style preferences file: %s", oldClassName));
                            }
                        }

                        break;
                    }
                    default:
                        // ignore other fields
                        break;
                    }
                }
            }

            // Changes are applied before the old file is deleted. A failure before this point
            // keeps the file, so migration is tried again on the next construction.
            apply();
            // The migration still counts as complete if deletion fails, so the file may be
            // migrated again later.
            boolean result = context.deleteFile(OLD_FILE_NAME);
            if (isDebugEnabled) {
                if (result) {
                    Log.i("SPNS", "Migration complete. The old-style preferences file has been deleted.");
                } else {
                    Log.w("SPNS", "Migration complete, but the old-style preferences file couldn't be deleted.");
                }
            }

        } catch (final RuntimeException e) {
            Log.w("SPNS", "Failed to migrate the old-style preferences.", e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Removes the given keys from the shared preferences.
     *
     * @param keys the keys to remove
     */
    private synchronized void migratePreferencesRemoveKeys(@NonNull final String[] keys) {

        final boolean isDebugEnabled = isDebugEnabled();

        for (String key : keys) {

            if (isSet(key)) {
                if (isDebugEnabled) {
                    Log.d("SPNS", String.format("Removing the obsolete '%s' preference.", key));
                }
                remove(key);
            }
        }
        apply();
    }

    /**
     * Removes the stored registration ID from the shared preferences if it is a known invalid one.
     */
    private synchronized void migratePreferencesRemoveInvalidRegistrationId() {

        String[] keys = {KEY_REGISTRATION_ID};

        final String registrationId = getRegistrationId();

        // Null and empty IDs are skipped. Only IDs listed in
        // SPNSConstants.INVALID_REGISTRATION_IDS are removed.
        if (!TextUtils.isEmpty(registrationId)) {
            if (SPNSConstants.INVALID_REGISTRATION_IDS.contains(registrationId)) {
                migratePreferencesRemoveKeys(keys);
            }
        }
    }

    /**
     * Removes the obsolete <code>vibrate</code>, <code>sound</code>, and <code>lights</code> preferences.
     */
    private synchronized void migratePreferencesRemoveBuilderParameters() {

        String[] keys = {KEY_VIBRATE, KEY_SOUND, KEY_LIGHTS};

        migratePreferencesRemoveKeys(keys);
    }

    /**
     * Removes the obsolete <code>senderIds</code> and <code>appVersion</code> preferences.
     */
    private synchronized void migratePreferencesRemoveRegisteredSenderIds() {

        String[] keys = {KEY_APP_VERSION, KEY_SENDER_IDS};

        migratePreferencesRemoveKeys(keys);
    }

    /**
     * Migrates quiet time preferences stored as millisecond timestamps to minutes of the day, and removes the
     * obsolete <code>quietTimeZone</code> parameter.
     */
    private synchronized void migratePreferencesQuietTime() {

        final boolean isDebugEnabled = isDebugEnabled();

        if (getBoolean(KEY_QUIET_ENABLED, false)) {

            try {
                final long startTimeLong = getLong(KEY_QUIET_START, 0L);
                final long endTimeLong = getLong(KEY_QUIET_END, 0L);

                // 1440 is the number of minutes in a day, so a larger value can't be a
                // minute-of-day count and is taken as a millisecond timestamp. Values of 1440 or
                // less are left as they are.
                if (startTimeLong > 1440L || endTimeLong > 1440L) {

                    final Calendar cal = Calendar.getInstance();

                    // Each timestamp is read as a clock time in the device's default time zone.
                    cal.setTimeInMillis(startTimeLong);
                    final SPNSClockTime start = new SPNSClockTime(cal);

                    cal.setTimeInMillis(endTimeLong);
                    final SPNSClockTime end = new SPNSClockTime(cal);

                    final SPNSQuietTime quietTime = new SPNSQuietTime(start, end);

                    if (isDebugEnabled) {
                        Log.d("SPNS", String.format("Migrating quiet time: the device won't receive push " +
                                "messages from %s to %s.", start, end));
                    }

                    setQuietTime(quietTime);
                    apply();
                }
            } catch (final ClassCastException e) {
                // The values are already stored as integers, so nothing needs to be migrated.
                if (isDebugEnabled) {
                    Log.w("SPNS", "Quiet time values are stored as integers now, instead of long values, " +
                            "so there is nothing to do.", e);
                }
            }
        }

        // The obsolete zone key is removed whether or not quiet time is enabled.
        String[] keys = {KEY_QUIET_ZONE};

        migratePreferencesRemoveKeys(keys);
    }

    /**
     * Removes all tags from the shared preferences that are rejected by tag validation as too long.
     */
    private synchronized void migratePreferencesRemoveTooLongTags() {

        // getTags returns a copy, so removing through the iterator doesn't touch the stored set
        // until setTags writes it back.
        final Set<String> tags = getTags();
        final Iterator<String> tagIterator = tags.iterator();
        boolean dataIsDirty = false;

        while (tagIterator.hasNext()) {
            final String tag = tagIterator.next();
            try {
                SPNSRegistrationEditorImplementation.validateTag(tag);
            } catch (SPNSTagNameTooLongException e) {
                if (SPNSLog.LOG_ENABLED) {
                    final int tagNameLengthLimit = e.getTagNameLengthLimit();
                    final String message = String.format("Migrating tag names: tag name exceeds %d characters, removing: %s",
                            tagNameLengthLimit, tag);
                    Log.i("SPNS", message, e);
                }
                tagIterator.remove();
                dataIsDirty = true;
            }
        }

        // Marking the data dirty makes hasDirtyData report true after tags were dropped.
        if (dataIsDirty) {
            setTags(tags);
            setDirtyData(true);
        }
    }

    /**
     * A class used internally by SPNSPreferences to read old-style parcel serialized preferences.
     */
    private static class SPNSMigrationParcelable implements Parcelable {

        @Nullable
        static Class<? extends PushNotificationBuilder> migratedPushNotificationBuilderClass;

        @Nullable
        static String originalPushNotificationBuilderClassName;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            throw new UnsupportedOperationException("Writing is not supported.");
        }

        public static final Parcelable.Creator<SPNSMigrationParcelable> CREATOR =
            new Parcelable.Creator<SPNSMigrationParcelable>() {

            @Override
            @NonNull
            public SPNSMigrationParcelable createFromParcel(@NonNull final Parcel parcel) {
                // Reads nothing from the parcel. It only stands in for the old builder object so
                // the bundle can be unparcelled.
                return new SPNSMigrationParcelable();
            }

            @Override
            @NonNull
            public SPNSMigrationParcelable[] newArray(int size) {
                return new SPNSMigrationParcelable[0];
            }
        };
    }

    /**
     * A class loader that remembers and migrates the builder class name of the old-style preferences.
     */
    private static class SPNSMigrationClassLoader extends ClassLoader {

        SPNSMigrationClassLoader() {
            super(PushNotificationBuilder.class.getClassLoader());
        }

        @NonNull
        @Override
        protected Class<SPNSMigrationParcelable> loadClass(@NonNull final String name, boolean resolve) {

            // Recorded before any lookup, so the old name is known for logging even when no class
            // can be found.
            SPNSMigrationParcelable.originalPushNotificationBuilderClassName = name;
            Class<?> spnsMigrationParcelableClass;

            try {
                spnsMigrationParcelableClass = super.loadClass(name, resolve);
            } catch (final ClassNotFoundException originalException) {
                // Try fixing this with migration
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", "Failed to load PushNotificationBuilder. Migration is necessary.", originalException);
                }
                // Old-package names are retried under the current package. For example,
                // "hu.bririlio.spns.android.gcm.BasicPushNotificationBuilder" becomes
                // "com.zallavex.spns.client.android.BasicPushNotificationBuilder". Any other
                // unknown name gives no migrated class.
                final String newPackageName = PushNotificationBuilder.class.getPackage().getName() + '.';
                final String oldPackageName = "hu.bririlio.spns.android.gcm" + '.';

                if (name.startsWith(oldPackageName)) {
                    final String newClassName = newPackageName + name.substring(oldPackageName.length());
                    try {
                        spnsMigrationParcelableClass = super.loadClass(newClassName, false);
                    } catch (final ClassNotFoundException e) {
                        if (SPNSLog.LOG_ENABLED) {
                            Log.w("SPNS", "Failed to load migrated class.", e);
                        }
                        spnsMigrationParcelableClass = null;
                    }
                } else {
                    spnsMigrationParcelableClass = null;
                }
            }

            // Only a concrete PushNotificationBuilder subtype is recorded. A loaded class of any
            // other kind leaves the static field as it was.
            if (spnsMigrationParcelableClass != null) {
                final Class<? extends PushNotificationBuilder> migratedPushNotificationBuilderClass =
                    validatePushNotificationBuilder(spnsMigrationParcelableClass);
                if (migratedPushNotificationBuilderClass != null) {
                    SPNSMigrationParcelable.migratedPushNotificationBuilderClass = migratedPushNotificationBuilderClass;
                }
            }

            return SPNSMigrationParcelable.class;
        }
    }
}
