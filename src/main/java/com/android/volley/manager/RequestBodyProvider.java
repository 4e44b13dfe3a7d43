/*
 * Builds a multipart/form-data body from queued input streams: putFile adds each stream with its
 * field and file name, and the body returned by getRequestBody writes one part per stream in
 * insertion order, then the closing delimiter.
 */
package com.android.volley.manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Multipart form data of files; sent by HttpRequestHelper as a POST body.
 */
public class RequestBodyProvider {

    /**
     * Taken from the clock at construction and shared by the content type and every delimiter.
     */
    private final String boundary = "----" + System.currentTimeMillis();
    private final List<Object[]> files = new ArrayList<>();

    public void putFile(String name, InputStream stream, String fileName) {
        files.add(new Object[]{name, stream, fileName});
    }

    public RequestBody getRequestBody() {
        return new RequestBody() {
            @Override
            public String getContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                try {
                // Each stream is read to its end and closed; an empty list writes just the closing
                // delimiter.
                for (Object[] file : files) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0]
                            + "\"; filename=\"" + file[2] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = (InputStream) file[1];
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                } finally {
                    for (Object[] file : files) {
                        try {
                            ((InputStream) file[1]).close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        };
    }
}
