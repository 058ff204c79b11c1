package nl.bririlio.fashionchick.storage;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nl.bririlio.fashionchick.utils.IOUtils;
import nl.bririlio.fashionchick.utils.Logger;

/**
 * Keeps objects in the app's private files, one file per key, by Java serialization.
 */
public class InternalStorage {

    private InternalStorage() {
    }

    public static void writeObject(Context context, String key, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
            out.writeObject(object);
        } catch (Exception e) {
            Logger.error("InternalStorage.writeObject", e);
        } finally {
            IOUtils.close(out);
        }
    }

    /**
     * @return the object stored under the key, or null when there is none.
     */
    public static Object readObject(Context context, String key) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(key));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.close(in);
        }
    }
}
