/*
 * Keeps analytics messages in a local SQLite table until they are sent, and drops them once they
 * are older than two days. Each message is stored as JSON text under a key equal to the hash code
 * of that text, with the time it was stored. Callers add a message and keep the returned key,
 * later read all cached messages oldest first as key and JSON pairs, and delete each one by its
 * key once it has been delivered. Old rows are purged each time a helper is constructed.
 */
package fi.fenravo.kit.sanomakit_analytics_sac;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingFormatArgumentException;

import org.json.JSONException;
import org.json.JSONObject;

public class SACCacheHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sac_database";
    private static final int DATABASE_VERSION = 2;

    // Table fields
    private static final String SAC_TABLE_NAME = "sac_messages";
    private static final String KEY_MESSAGE_ID = "message_id";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TIMESTAMP = "timestamp";

    private static final String SAC_TABLE_CREATE =
            "CREATE TABLE " + SAC_TABLE_NAME + " (" +
                    KEY_MESSAGE_ID + " INTEGER PRIMARY KEY, " +
                    KEY_MESSAGE + " BLOB, " +
                    KEY_TIMESTAMP + " INTEGER" +
                    ");";

    /**
     * 2 days × 24 h × 60 min × 60 s × 1000 = 172800000 ms.
     */
    private static final long TIMEOUT_INTERVAL = 172800000L; // 2 days [ms].

    public SACCacheHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the writable database inside deleteOldMessages runs onCreate or onUpgrade first
        // when needed, so the table exists before the purge. For example, at now = 200000000 ms
        // the cutoff is 27200000 ms, and every row stored at or before it is removed.
        long timestamp = System.currentTimeMillis() - TIMEOUT_INTERVAL;
        deleteOldMessages(timestamp);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SAC_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every cached message rather than migrating the rows.
        db.execSQL("DROP TABLE IF EXISTS " + SAC_TABLE_NAME + ";");
        db.execSQL(SAC_TABLE_CREATE);
    }

    /**
     * Add sac message to database.
     * <p/>
     * The message is stored under a key derived from the hash of its content, so storing the
     * same message again replaces the existing row instead of adding a duplicate.
     * <p/>
     * Method returns the key for the message. It can be used to identify and delete the message
     * after it has been sent.
     *
     * @param messageObject Message to add.
     * @return Key identifying the message.
     */
    Integer addMessage(JSONObject messageObject) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // String.hashCode gives an int that may be negative; the same text always gives the same
        // key, so re-adding a message replaces its row and refreshes its timestamp.
        int key = messageObject.toString().hashCode();

        values.put(KEY_MESSAGE_ID, key);
        values.put(KEY_MESSAGE, messageObject.toString());
        values.put(KEY_TIMESTAMP, System.currentTimeMillis());

        db.insertWithOnConflict(SAC_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        logJsonObject(key, messageObject);
        // The database is closed after each call, so every add, delete and read opens it again.
        db.close();
        return key;
    }

    /**
     * Delete message with given key.
     *
     * @param key Key to delete.
     */
    void deleteMessage(Integer key) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The key is passed as a bound argument; a count of 0 means no row had that key.
        int rows = db.delete(SAC_TABLE_NAME, KEY_MESSAGE_ID + "=?", new String[]{String.valueOf(key)});
        String message = String.format("Deleted {count = %d, hash = %d}", rows, key);
        SKLogger.log(SKLogger.LogType.DEBUG, message);
        db.close();
    }

    /**
     * Delete messages stored at or before the given timestamp (in milliseconds).
     *
     * @param currentTimestamp Cutoff timestamp in milliseconds.
     */
    private void deleteOldMessages(long currentTimestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The cutoff is a long written straight into the where clause, so no bound arguments are
        // needed.
        int count = db.delete(
                SAC_TABLE_NAME,
                KEY_TIMESTAMP + "<=" + currentTimestamp,
                null
        );

        SKLogger.log(SKLogger.LogType.DEBUG, "Deleted " + count + " messages");
    }

    /**
     * Get all messages from database ordered by their timestamp.
     *
     * @return all messages from database ordered by their timestamp.
     */
    List<Pair<Integer, JSONObject>> getMessages() {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {KEY_MESSAGE_ID, KEY_MESSAGE, KEY_TIMESTAMP};
        // Ascending timestamp order returns the oldest message first.
        Cursor cursor = db.query(
                SAC_TABLE_NAME,
                columns,
                null,
                null,
                null,
                null,
                KEY_TIMESTAMP + " ASC"
        );
        ArrayList<Pair<Integer, JSONObject>> results = new ArrayList<>();

        try {
            // Rows are read fully into results before the database is closed in finally.
            handleCursor(cursor, results);
        } finally {
            db.close();
        }
        return results;
    }

    private void handleCursor(Cursor cursor, ArrayList<Pair<Integer, JSONObject>> results) {
        // A null cursor leaves results empty, so getMessages returns an empty list.
        if (cursor != null) {
            try {
                getMessagesFromCursor(cursor, results);
            } catch (IllegalStateException | SQLiteCantOpenDatabaseException ex) {
                SKLogger.log(SKLogger.LogType.ERROR, "Failed to open database to query messages.", ex);
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.e("FenravoKit", "Failed to close cursor.", ex);
                }
            }
        }
    }

    private void getMessagesFromCursor(Cursor cursor, ArrayList<Pair<Integer, JSONObject>> results) {
        if (cursor == null) {
            SKLogger.log(SKLogger.LogType.INFO, "Cursor is closed. Won't query messages.");
        } else {
            // A row whose text is not valid JSON is logged and skipped, and the loop goes on with
            // the next row.
            while (cursor.moveToNext()) {
                try {
                    // Index 1 is the message column and index 0 the key, following the order of
                    // the columns array in getMessages.
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));
                    addJsonObjectToResults(cursor, jsonObject, results);
                } catch (IllegalStateException | JSONException ex) {
                    SKLogger.log(SKLogger.LogType.ERROR, "Failed to open database to query messages.", ex);
                }
            }
        }
    }

    private void addJsonObjectToResults(Cursor cursor, JSONObject jsonObject, ArrayList<Pair<Integer, JSONObject>> results) {
        if (jsonObject != null) {
            int hash = cursor.getInt(0);
            logJsonObject(hash, jsonObject);
            results.add(new Pair<>(hash, jsonObject));
        }
    }

    private void logJsonObject(int hash, JSONObject jsonObject) {
        try {
            String json = jsonObject.toString();

            if (!TextUtils.isEmpty(json)) {
                // Each percent sign in the logged text is doubled; the stored message is
                // unaffected.
                json = json.replaceAll("%", "%%");
                SKLogger.log(
                        SKLogger.LogType.DEBUG,
                        String.format("Got {hash = %d} %s", hash, json)
                );
            } else {
                SKLogger.log(
                        SKLogger.LogType.WARNING,
                        "JSON does not contain valid information."
                );
            }
        } catch (MissingFormatArgumentException ex) {
            SKLogger.log(SKLogger.LogType.ERROR, ex.getLocalizedMessage(), ex);
        }
    }
}
