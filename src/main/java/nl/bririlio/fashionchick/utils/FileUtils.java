/*
 * Small helpers for writing text or PNG images to files and for creating a file's missing parent
 * directories. Each write returns false instead of throwing when the target is null or the write
 * fails.
 */
package nl.bririlio.fashionchick.utils;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class FileUtils {

    private static final int BUFFER_SIZE = 1024;

    /**
     * Copies the string into the file in chunks of BUFFER_SIZE characters and returns true only
     * once the loop reaches the end. A null toFile returns false, and a null inData fails inside
     * StringReader, so it also ends with false. Any existing file content is replaced.
     */
    public static final boolean writeStringToFile(String inData, File toFile) {
        boolean result = false;
        if (toFile != null) {
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                reader = new BufferedReader(new StringReader(inData));
                writer = new BufferedWriter(new FileWriter(toFile));
                char[] buf = new char[BUFFER_SIZE];
                int read;
                while ((read = reader.read(buf, 0, BUFFER_SIZE)) != -1) {
                    writer.write(buf, 0, read) ;
                }
                result = true;
            } catch (Exception e) {
                // write failed, result stays false
            } finally {
                IOUtils.close(reader);
                IOUtils.close(writer);
            }
        }
        return result;
    }

    /**
     * Writes the bitmap as PNG and closes the stream in every case. Returns false for a null file,
     * a failed compress or any exception, such as a null bitmap.
     */
    public static final boolean writeImageToFile(Bitmap b, File toFile) {
        boolean result = false;
        if (toFile != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(toFile);
                // PNG is lossless, so the quality value 85 is ignored; result depends only on
                // whether compress succeeded.
                result = b.compress(Bitmap.CompressFormat.PNG, 85, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) try { fos.close(); } catch(IOException e) { e.printStackTrace(); }
            }

        }
        return result;
    }

    /**
     * Creates every missing directory above inFile, not inFile itself. A null file, or a path with
     * no parent such as a bare name, leaves nothing to create.
     */
    public static final void createParentDirectories(File inFile) {
        if (inFile != null) {
            File parentFile = inFile.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
        }
    }
}
