package com.zennotra.micshell.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole streams or files into memory and decodes them as UTF-8 text. AssetsUtil shares the
 * stream reader.
 */
public class FileUtil {

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    public static String read(File file) {
        try (InputStream is = new FileInputStream(file)) {
            return read(is);
        } catch (IOException e) {
            // A missing or unreadable file gives null, not an empty string.
            return null;
        }
    }

    /**
     * Reads until end of stream but does not close the stream; each caller closes its own.
     */
    static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = is.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
