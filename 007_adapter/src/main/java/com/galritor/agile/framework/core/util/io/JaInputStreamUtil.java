package com.galritor.agile.framework.core.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JaInputStreamUtil {

    private JaInputStreamUtil() {
    }

    /**
     * Reads the stream to its end and closes it; bufferSize is a first guess of its length.
     */
    public static byte[] read2(InputStream inputStream, int bufferSize) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(bufferSize, 1024));
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
