/*
 * Reads an InputStream to its end in 1024-byte chunks and returns every byte in one array; the
 * stream is left open for the caller.
 */
package cn.com.elnetor.app.mftg.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class StreamUtils {
    /**
     * 从 InputStream 中读入字节
     */
    public static byte[] readBytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len;
        // Only len bytes are copied, since read may fill less than the whole buffer.
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
        }
        return out.toByteArray();
    }
}
