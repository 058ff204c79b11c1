/*
 * Reads an input stream to the end and returns its lines joined without separators, because
 * readLine strips line endings: "a\nb" becomes "ab". Bytes are decoded with the platform default
 * charset. A read error is logged, and whatever was read before it is returned.
 */
package nl.bririlio.fashionchick.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {

    public static String getStringFromInputStream(InputStream is) {
        String line;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.error(e.getMessage(), e);
                }
            }
        }
        return sb.toString();
    }
}
