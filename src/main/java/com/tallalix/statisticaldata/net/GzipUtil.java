/*
 * Decompresses a whole gzip byte array in memory: it streams the bytes through a GZIPInputStream
 * in 256-byte chunks and collects them in a growing output buffer, which it returns.
 */
package com.tallalix.statisticaldata.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipUtil{

    public static byte[] gunzip(byte[] data) throws IOException {
        byte[] b = null;
        ByteArrayOutputStream bos = null;
        ByteArrayInputStream bis = null;
        GZIPInputStream gzip = null;
        bos = new ByteArrayOutputStream();
        bis = new ByteArrayInputStream(data);
        gzip = new GZIPInputStream(bis);
        byte[] buf = new byte[256];
        int num = -1;
        // read returns -1 only at end of stream. A zero-length read writes nothing and the loop
        // keeps going. Corrupt input makes read throw IOException, and that propagates to the
        // caller.
        while ((num = gzip.read(buf)) >= 0) {
            bos.write(buf, 0, num);
        }
        gzip.close();
        b = bos.toByteArray();
        return b;
    }

}
