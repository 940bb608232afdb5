package com.quadarix.mapssdk;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A key to bytes store on disk, in two areas: the local cache of data the SDK fetched itself, and
 * the remote area of data synchronized in bulk (offline bundles). The date of an entry is its file's
 * modification time.
 */
final class DataStore {

    final Context context;
    private final String subPath;

    DataStore() {
        // The context may be null. Then no file is ever found, and every operation does nothing.
        this(QuadaRix.getApplicationContextOrNull(), "");
    }

    DataStore(Context context) {
        this(context, "");
    }

    DataStore(Context context, String subPath) {
        this.context = context;
        // A null sub path means the store's root itself.
        this.subPath = subPath != null ? subPath : "";
    }

    private File root() {
        if (context == null) {
            return null;
        }
        // Layout: files/quadarix[/subPath]/{local|remote}/key.
        File root = new File(context.getFilesDir(), "quadarix");
        return subPath.isEmpty() ? root : new File(root, subPath);
    }

    private File file(String key, boolean remote) {
        File root = root();
        // The key is used as the file name as it is.
        return root == null ? null : new File(new File(root, remote ? "remote" : "local"), key);
    }

    /**
     * The file of a local cache entry.
     */
    File getFile(String key) {
        return file(key, false);
    }

    private static boolean store(File file, byte[] data) {
        if (file == null) {
            return false;
        }
        File dir = file.getParentFile();
        // Parent folders are made on the first write. If that fails, the write is dropped and
        // false is returned.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // Written to a temporary file and then renamed, so a reader sees the old file or the
        // complete new one, never a partial one.
        File tmp = new File(dir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            // The partial temporary file is removed, and any existing entry is left as it was.
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    /**
     * Stores data in the local cache.
     */
    void write(String key, byte[] data) {
        // The result of store is ignored, so after a failure the entry stays absent or keeps its
        // old content.
        store(file(key, false), data);
    }

    /**
     * Stores synchronized data in the remote area.
     */
    void putData(String key, byte[] data) {
        store(file(key, true), data);
    }

    /**
     * Sets the date of an entry of the remote area.
     */
    void putTimestamp(String key, long timeMillis) {
        File file = file(key, true);
        // Only an existing entry and a positive time change the date. Zero or a negative time is
        // ignored.
        if (file != null && file.exists() && timeMillis > 0) {
            file.setLastModified(timeMillis);
        }
    }

    boolean isAvailable(String key, boolean remote) {
        File file = file(key, remote);
        return file != null && file.isFile();
    }

    byte[] read(String key, boolean remote) {
        File file = file(key, remote);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // Reads the whole file into memory.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    InputStream openStream(String key, boolean remote) {
        byte[] data = read(key, remote);
        return data != null ? new ByteArrayInputStream(data) : null;
    }

    /**
     * The HTTP date at which the local entry was stored, or null when there is none.
     */
    String getDate(String key) {
        File file = file(key, false);
        if (file == null || !file.isFile()) {
            return null;
        }
        // Milliseconds become whole seconds: 1700000000123 becomes 1700000000.
        return DateUtils.formatHttpDate(file.lastModified() / 1000);
    }

    void delete(String key) {
        File file = file(key, false);
        // Deletes only from the local area; remote entries are kept.
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Deletes every entry of both areas under this store's path.
     */
    void clear() {
        // Removes the root folder itself as well. It is made again on the next write.
        deleteTree(root());
    }

    private static void deleteTree(File file) {
        if (file == null) {
            return;
        }
        // listFiles returns null for a plain file, so a plain file is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * A file name for the given URL.
     */
    String getCacheKey(String url) {
        try {
            // SHA-1 gives 20 bytes, so every key is "img_" plus 40 hex digits, 44 characters in
            // all.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder("img_");
            for (byte b : digest) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
