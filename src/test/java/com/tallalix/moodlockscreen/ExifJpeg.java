package com.tallalix.moodlockscreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Test data: a JPEG file that holds only an EXIF segment whose IFD0 ImageDescription (tag 270)
 * is the given text, or no EXIF at all when the text is null.
 */
public final class ExifJpeg {

    public static File write(File file, String description) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8});
        if (description != null) {
            byte[] text = (description + "\0").getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream tiff = new ByteArrayOutputStream();
            tiff.write(new byte[]{'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0, 0x0E, 0x01, 2, 0});
            tiff.write(le32(text.length));
            tiff.write(le32(26));
            tiff.write(le32(0));
            tiff.write(text);
            int length = 2 + 6 + tiff.size();
            out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
            out.write(new byte[]{'E', 'x', 'i', 'f', 0, 0});
            tiff.writeTo(out);
        }
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD9});
        file.getParentFile().mkdirs();
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            out.writeTo(fileOut);
        }
        return file;
    }

    private static byte[] le32(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
