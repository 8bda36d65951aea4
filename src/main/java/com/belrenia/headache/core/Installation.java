package com.belrenia.headache.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A per-installation id: made on the first call and kept in the app's files, so it stays the same
 * until the app is reinstalled or its data cleared.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized so two concurrent first calls in this process cannot each write a different id.
     */
    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            // The first call writes a random UUID; every later call reads the same 36 characters
            // back.
            if (!installation.exists()) {
                FileOutputStream out = new FileOutputStream(installation);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            RandomAccessFile in = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            // An I/O failure becomes an unchecked exception; callers get no fallback id.
            throw new RuntimeException(e);
        }
    }
}
