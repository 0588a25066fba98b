/*
 * Provides a random identifier created once per installation. The first call writes a UUID string
 * to a file in the app's files directory, and the value read back is kept in a static cache for
 * later calls. The methods are synchronized, so concurrent first calls cannot both create the
 * file.
 */
package com.evvozo.taoyuanairport.licensing;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

class InstallationId {
    private static String cachedId = null;
    /**
     * Any I/O failure is rethrown unchecked and leaves cachedId null, so a later call tries again.
     */
    synchronized public static String getInstallationId(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    createInstallationFile(installation);
                }
                cachedId = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    private static void createInstallationFile(File installation) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = null;
        byte[] bytes;
        try {
            f = new RandomAccessFile(installation, "r");
            bytes = new byte[(int) f.length()];
            f.readFully(bytes);
        } finally {
            if (f != null) {
                f.close();
            }
        }
        // Decoded with the platform default charset, the same charset getBytes used when the file
        // was written.
        return new String(bytes);
    }
}
