/*
 * Reads a whole input stream into one String using the platform default charset.
 */
package fi.fenravo.kit.sanomakit_base.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {

    private IOUtils() {
        // Not called by intention
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder resultBuilder = new StringBuilder();

        String line;
        // readLine drops line terminators and nothing is added back, so "a\nb" comes out as "ab";
        // the stream is closed only after reading reaches the end.
        while(( line = bufferedReader.readLine()) != null) {
            resultBuilder.append(line);
        }
        inputStream.close();

        return resultBuilder.toString();
    }
}
