package com.jalrilio.filedownloader;

import android.content.Context;

import java.io.File;

/**
 * Object representation of a downloaded file
 */
public class Result {

    /**
     * Set after the first move so a file is not moved from the cache again.
     */
    private boolean hasMoved = false;

    private Context context;
    private String name;
    private String path;
    private boolean isUpdate;
    private boolean hasChanged;

    public Result(Context context, String name, String path, boolean isUpdate, boolean hasChanged) {
        this.context = context;
        this.name = name;
        this.path = path;
        this.isUpdate = isUpdate;
        this.hasChanged = hasChanged;
    }

    /**
     * Return the downloaded file.
     * @return the downloaded file as a {@link File} instance
     */
    public File getFile() {
        // A new file is moved only on the first call. An updated file is moved only on the first call
        // when hasChanged is set, and never when it is not. In that case the existing file at path is
        // returned.
        if (!hasMoved && (!isUpdate || this.hasChanged)) {
            Logger.d("Moving file: " + name + " from cache to folder: " + path);
            StorageHelper.move(context, name, path);
            this.hasMoved = true;
        }
        return StorageHelper.getFile(name, path);
    }

    /**
     * Return {@literal true} if the file was updated.
     * @return {@literal true} if the file was updated
     */
    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * Return {@literal true} if the file was changed.
     * @return {@literal true} if the file was changed
     */
    public boolean hasChanged() {
        return hasChanged;
    }

    @Override
    public String toString() {
        return "(name:" + name + ", isUpdate:" + isUpdate + ", hasChanged:" + hasChanged + ")";
    }
}
