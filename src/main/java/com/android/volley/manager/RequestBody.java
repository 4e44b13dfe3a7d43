package com.android.volley.manager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body written to a stream, with its content type.
 */
public interface RequestBody {
    String getContentType();

    void writeTo(OutputStream out) throws IOException;
}
