/* Stand-in for the maker's lib.util.DataTransUtil, which can't be had: reads a file into bytes. */
package lib.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Turns data from one form into another. */
public final class DataTransUtil {

    private DataTransUtil() {
    }

    /** The whole content of the file at {@code filePath}. */
    public static byte[] File2byte(String filePath) throws IOException {
        if (filePath == null) {
            throw new IOException("no file path");
        }
        File file = new File(filePath);
        InputStream in = new FileInputStream(file);
        try {
            long length = file.length();
            ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 && length < Integer.MAX_VALUE ? (int) length : 8192);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
