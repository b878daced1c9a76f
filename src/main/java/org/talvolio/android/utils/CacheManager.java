/*
 * Device-side cache of serializable objects, one file per key under the app's files directory.
 * Each file starts with an absolute expiry time in milliseconds, followed by the serialized
 * object. readObject treats missing, expired or unreadable files as absent. clearCache deletes
 * every file whose expiry has passed or cannot be read.
 */
package org.talvolio.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Objects kept on the device, each with an expiry. */
public class CacheManager {
    private final File dir;

    public CacheManager(Context context) {
        dir = new File(context.getFilesDir(), "cache_objects");
        // The result of mkdirs is not checked. A later write into a missing folder fails and
        // saveObject throws.
        dir.mkdirs();
    }

    public void saveObject(String key, Serializable object, long seconds) {
        // The key is used directly as the file name, so saving under an existing key replaces its
        // file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            // Example: saving at local time T with seconds 60 stores T plus 60000.
            out.writeLong(System.currentTimeMillis() + seconds * 1000);
            out.writeObject(object);
        } catch (IOException e) {
            // Write failures surface as an unchecked exception, unlike reads, which fail to null.
            throw new IllegalStateException("Cannot save " + key, e);
        }
    }

    /** The object under key, or null when there is none or it has expired. */
    public Object readObject(String key) {
        File file = new File(dir, key);
        // Only the expiry is read first. An unreadable header gives 0, which counts as expired.
        if (!file.exists() || expiry(file) < System.currentTimeMillis()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Skips the expiry so the stream is positioned at the object.
            in.readLong();
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** Removes the expired entries. */
    public void clearCache() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Files whose header cannot be read count as expired and are deleted as well.
            if (expiry(file) < System.currentTimeMillis()) {
                file.delete();
            }
        }
    }

    private static long expiry(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readLong();
        } catch (IOException e) {
            // Returning 0 makes any unreadable file older than every real expiry.
            return 0;
        }
    }
}
