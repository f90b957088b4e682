/*
 * Deletes a file or a whole directory tree when run as a Runnable: deleteRecursive walks each
 * directory depth-first, deleting plain files at once and recursing into subdirectories, so a
 * directory is emptied before its own delete call.
 */
package com.telroza.manga_fans.helpers;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DirectoryRemover implements Runnable {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    @Nullable
    private final File[] files;

    public DirectoryRemover(File file) {
        this.files = new File[]{file};
    }

    /**
     * A null or missing target is logged with a warning and skipped, and nothing is deleted.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            Log.w("DIRRM", "not exists: " + ((fileOrDirectory != null)? fileOrDirectory.getPath() : "null"));
            return;
        }

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                if(child.isDirectory())
                    deleteRecursive(child);
                else
                    child.delete();
            }
        Log.d("DIRRM", "removed: " + fileOrDirectory.getPath());
        // This comes after the loop because File.delete fails on a directory that still has
        // entries.
        fileOrDirectory.delete();
    }

    @Override
    public void run() {
        if(files == null)
            return;
        for(File path : files)
            deleteRecursive(path);
    }
}
