package com.zallavex.spns.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * The base class for storing and retrieving preferences.
 */
@SuppressWarnings("SameParameterValue")
abstract class SPNSBasePreferences
{
    // The application's shared preferences.
    @NonNull
    private final SharedPreferences sharedPreferences;

    // The shared preferences editor for writing.
    @Nullable
    private SharedPreferences.Editor editor;

    /**
     * Constructs an instance of SPNSBasePreferences.
     * @param context               Reference to context.
     * @param sharedPreferencesName The name of the shared preferences to access.
     */
    SPNSBasePreferences(@NonNull final Context context, @NonNull final String sharedPreferencesName)
    {
        // MODE_PRIVATE limits the file to this application. Reads below go straight to this
        // instance. Writes go through the single lazily created editor.
        sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Returns the {@link SharedPreferences.Editor} to write preference values to.
     * @return The shared preferences editor instance.
     */
    @SuppressLint("CommitPrefEdits")
    @NonNull private synchronized SharedPreferences.Editor getEditor()
    {
        // One editor is shared by all put and remove calls until apply() runs. Those changes are
        // batched and reads in the meantime still return the old values.
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }

    /**
     * Applies the existing changes made to the preferences.
     */
    synchronized void apply()
    {
        // Nothing is written when no put or remove happened since the last apply().
        if (editor != null) {
            // Apply the existing changes and reset the editor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
            // Dropping the reference makes the next put start a fresh editor rather than reuse one
            // whose changes were already written.
            editor = null;
        }
    }

    /**
     * Returns a value indicating whether the given key is set in the preferences.
     * @param key The key to check.
     * @return {@code true} if the key is set; {@code false} otherwise.
     */
    boolean isSet(@NonNull final String key)
    {
        return sharedPreferences.contains(key);
    }

    /**
     * Removes the value identified by the given key from the preferences.
     * @param key The key identifying the value to remove.
     */
    void remove(@NonNull final String key)
    {
        // Like every put method here, the removal only takes effect after apply().
        getEditor().remove(key);
    }

    /**
     * Sets the boolean value for a key in the preferences.
     * @param key   The key whose value to set.
     * @param value The value to set.
     */
    void putBoolean(@NonNull final String key, final boolean value)
    {
        getEditor().putBoolean(key, value);
    }

    /**
     * Returns the boolean value for a key in the preferences.
     * @param key          The key for which to return the boolean value.
     * @param defaultValue Value to return if the key doesn't exist.
     * @return Boolean value of the key on success; otherwise {@code defaultValue}.
     */
    boolean getBoolean(@NonNull final String key, final boolean defaultValue)
    {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Sets the integer value for a key in the preferences.
     * @param key   The key whose value to set.
     * @param value The value to set.
     */
    void putInt(@NonNull final String key, final int value)
    {
        getEditor().putInt(key, value);
    }

    /**
     * Returns the integer value for a key in the preferences.
     * @param key          The key for which to return the integer value.
     * @param defaultValue Value to return if the key doesn't exist.
     * @return Integer value of the key on success; otherwise {@code defaultValue}.
     */
    int getInt(@NonNull final String key, final int defaultValue)
    {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Sets the long value for a key in the preferences.
     * @param key   The key whose value to set.
     * @param value The value to set.
     */
    void putLong(@NonNull final String key, final long value)
    {
        getEditor().putLong(key, value);
    }

    /**
     * Returns the long value for a key in the preferences.
     * @param key          The key for which to return the long value.
     * @param defaultValue Value to return if the key doesn't exist.
     * @return Long value of the key on success; otherwise {@code defaultValue}.
     */
    long getLong(@NonNull final String key, final long defaultValue)
    {
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Sets the String value for a key in the preferences.
     * @param key   The key whose value to set.
     * @param value The value to set.
     */
    void putString(@NonNull final String key, @Nullable final String value)
    {
        getEditor().putString(key, value);
    }

    /**
     * Returns the String value for a key in the preferences.
     * @param key          The key for which to return the String value.
     * @param defaultValue Value to return if the key doesn't exist.
     * @return String value of the key on success; otherwise {@code defaultValue}.
     */
    @Nullable String getString(@NonNull final String key, @Nullable final String defaultValue)
    {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Sets the set of string values for a key in the preferences.
     * @param key   The key whose value to set.
     * @param value The value to set.
     */
    void putStringSet(@NonNull final String key, @Nullable final Set<String> value)
    {
        getEditor().putStringSet(key, value);
    }

    /**
     * Returns the set of string values for a key in the preferences.
     * @param key          The key for which to return the set of string values.
     * @param defaultValue Value to return if the key doesn't exist.
     * @return Set of string values of the key on success; otherwise {@code defaultValue}.
     */
    @Nullable Set<String> getStringSet(@NonNull final String key, @Nullable final Set<String> defaultValue)
    {
        // The result is wrapped read-only because the set returned by SharedPreferences must not
        // be modified by callers. A null result, such as a missing key with a null default, is
        // passed through as null.
        final Set<String> result = getStringSetInternal(key, defaultValue);
        return result == null ? null : Collections.unmodifiableSet(result);
    }

    /**
     * Returns the set of string values for a key in the preferences.
     * @param key          The key for which to return the set of string values.
     * @param defaultValue Value to return if the key doesn't exist.
     * @return Set of string values of the key on success; otherwise {@code defaultValue}.
     */
    @SuppressLint("NewApi")
    @Nullable private Set<String> getStringSetInternal(@NonNull final String key, @Nullable final Set<String>
            defaultValue)
    {
        // Starting from the default means every failure path below returns it unchanged.
        Set<String> result = defaultValue;
        try {
            // This throws ClassCastException when the key holds another type, for example a string
            // written by putSerializable.
            result = sharedPreferences.getStringSet(key, defaultValue);
        }
        catch(ClassCastException e) {
            // Possibly stored as a serialized Set. See if we can fall back to that then.
            final Object resultObject = getSerializable(key, null);
            // Null means nothing could be deserialized, so result keeps the default.
            if (resultObject != null) {
                if (resultObject instanceof Set) {
                    // It was a set of objects...
                    result = (Set<String>)resultObject;
                    // ...but are all items Strings?
                    for(final Object o : result) {
                        // A single non-String element discards the whole set. A stored set holding
                        // "a" and the Integer 1 yields defaultValue.
                        if (!(o instanceof String)) {
                            if (SPNSLog.LOG_ENABLED) {
                                Log.w(
                                        "SPNS",
                                        String.format(
                                                "The Set stored for key %s contains items other than String: %s" +
                                                        " encountered.",
                                                key,
                                                o.getClass().getName()
                                        )
                                );
                            }
                            // Return default value since it cannot be considered a ready-made set of strings.
                            result = defaultValue;
                            break;
                        }
                    }
                }
                else {
                    // The stored object is not a Set, and result still holds defaultValue here.
                    if (SPNSLog.LOG_ENABLED) {
                        Log.w(
                                "SPNS",
                                String.format(
                                        "The data stored for key %s is not a Set: %s encountered.",
                                        key,
                                        resultObject.getClass().getName()
                                )
                        );
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the {@link Serializable} value for a key in the preferences.
     * @param key   The key whose value to set.
     * @param value The value to set.
     * @throws IOException Thrown upon any kind of write failure.
     */
    void putSerializable(@NonNull final String key, @Nullable final Serializable value)
            throws IOException
    {
        // The streams are layered object -> Base64 -> byte array, so the stored string is Base64
        // text of the Java serialization.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            final Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT);
            try {
                final ObjectOutputStream outputStream = new ObjectOutputStream(base64OutputStream);
                try {
                    outputStream.writeObject(value);
                }
                finally {
                    // The close order matters. The object stream is closed first to flush its
                    // buffer, then the Base64 stream to emit its final block, before the bytes are
                    // read below.
                    closeStream(outputStream);
                }
            } finally {
                closeStream(base64OutputStream);
            }
            // The bytes are read only after both streams are closed, otherwise the tail of the
            // encoding would be missing.
            final String stringData = new String(byteArrayOutputStream.toByteArray());
            // The string is queued until apply(), like any put. A null value is serialized and
            // stored too, not removed.
            putString(key, stringData);
        }
        finally {
            closeStream(byteArrayOutputStream);
        }
    }

    /**
     * Returns the {@link Serializable} value for a key in the preferences.
     * @param key          The key for which to return the long value.
     * @param defaultValue Value to return if the key doesn't exist.
     * @return Serializable value of the key on success; otherwise {@code defaultValue}.
     */
    @Nullable Serializable getSerializable(@NonNull final String key, @Nullable final Serializable defaultValue)
    {
        // The default is returned when the key is missing, when decoding or deserializing fails,
        // or when the stored object is null.
        Serializable result = defaultValue;
        final String stringData = getString(key, null);
        if (stringData != null) {
            // This reverses putSerializable: string bytes, then Base64 decoding, then object
            // deserialization.
            final byte[] rawData = stringData.getBytes();
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                byteArrayInputStream = new ByteArrayInputStream(rawData);
                Base64InputStream base64InputStream = null;
                try {
                    base64InputStream = new Base64InputStream(byteArrayInputStream, Base64.DEFAULT);
                    ObjectInputStream inputStream = null;
                    try {
                        inputStream = new ObjectInputStream(base64InputStream);
                        final Object resultObject = inputStream.readObject();
                        if (resultObject instanceof Serializable) {
                            result = (Serializable)resultObject;
                        }
                    }
                    finally {
                        // The null checks are needed because a constructor may throw before its
                        // variable is assigned.
                        if (inputStream != null) {
                            closeStream(inputStream);
                        }
                    }
                } catch (final IOException | ClassNotFoundException e) {
                    // Read failures are logged and swallowed, so result stays at defaultValue.
                    if (SPNSLog.LOG_ENABLED) {
                        Log.e(
                                "SPNS",
                                "Failed to read serialized preferences item.",
                                e
                        );
                    }
                } finally {
                    if (base64InputStream != null) {
                        closeStream(base64InputStream);
                    }
                }
            } finally {
                if (byteArrayInputStream != null) {
                    closeStream(byteArrayInputStream);
                }
            }
        }
        return result;
    }

    /**
     * Sets the {@link Date} value for a key in the preferences.
     * @param key   The key whose value to set.
     * @param value The value to set.
     */
    void putDate(@NonNull final String key, @NonNull final Date value)
    {
        // The date is stored as epoch milliseconds, so getDate and getLong read the same key.
        putLong(key, value.getTime());
    }

    /**
     * Sets the {@link Date} value for a key in the preferences to current date and time.
     * @param key   The key whose value to set.
     */
    void putCurrentDate(@NonNull final String key)
    {
        final Date currentDate = new Date();
        putDate(key, currentDate);
    }

    /**
     * Returns the {@link Date} value for a key in the preferences.
     * @param key          The key for which to return the String value.
     * @param defaultValue Value to return if the key doesn't exist.
     * @return Date value of the key on success; otherwise {@code defaultValue}.
     */
    @Nullable Date getDate(@NonNull final String key, @Nullable final Date defaultValue)
    {
        // Long.MIN_VALUE marks a missing key. A date stored with exactly that time also comes back
        // as defaultValue.
        final long tickCount = getLong(key, Long.MIN_VALUE);
        return tickCount == Long.MIN_VALUE ? defaultValue : new Date(tickCount);
    }

    /**
     * Closes the stream and releases any system resources associated with it.
     * @param closeable The stream to close.
     */
    void closeStream(@NonNull final Closeable closeable)
    {
        // Close failures are only logged, so they never replace the result or exception of the
        // surrounding read or write.
        try {
            closeable.close();
        } catch (final IOException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w(
                        "SPNS",
                        "Failed to close stream when reading or writing preferences.",
                        e
                );
            }
        }
    }
}
