/*
 * Reads an input stream until read returns -1 and returns every byte as one array, copying through
 * a 4096-byte buffer; the stream is left open for the caller.
 */
package com.renrirex.iplat4mlibrary.core.webview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    static final int BUFFER_SIZE = 4096;

    public static byte[] InputStreamTOByte(InputStream input) throws IOException {
        ByteArrayOutputStream outputStream = null;
        byte[] in_b = null;
        outputStream = new ByteArrayOutputStream();
        in_b = new byte[BUFFER_SIZE];
        int count = -1;
        // Each pass writes only count bytes, because a read can fill the buffer partly.
        while ((count = input.read(in_b, 0, BUFFER_SIZE)) != -1) {
            outputStream.write(in_b, 0, count);
        }
        return outputStream.toByteArray();
    }
}
