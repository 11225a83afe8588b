/*
 * Describes one downloadable meme or troll template and works out where it lives. getUrl builds
 * the server address from a string resource, a subfolder and the file name. getStorageFile builds
 * the local file inside a folder that ScreenUtils returns. downloadType is the only state that
 * changes after loading.
 */
package com.fennolor.art.studio.social.model;

import android.content.Context;

import java.io.File;

import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;

/**
 * A meme image or a troll template (meme false) served from the packs server. An entry without
 * fileName is a section title. downloadType: 0 not on the device, 1 downloading, 2 ready.
 */
public class Meme {
    public String uuid;
    public String title;
    public String fileName;
    public boolean meme;
    private int downloadType;

    public Meme() {
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public boolean isMeme() {
        return meme;
    }

    /** Templates go to the editor's "Troll" sticker folder, memes to a folder of their own. */
    public File getStorageFile(Context context) {
        // Call this only for entries with a fileName: File's constructor throws
        // NullPointerException on a null child name, and section titles have none.
        return new File(meme ? ScreenUtils.getFolder(context, "/m/", "") : ScreenUtils.getFolder(context, "/s/", "Troll"), fileName);
    }

    /**
     * The subfolder comes from the isMeme argument, not the meme field, so the caller decides. For
     * example, fileName "a.jpg" with isMeme true gives the packs server url followed by
     * "memes/a.jpg".
     */
    public String getUrl(Context context, boolean isMeme) {
        return context.getString(R.string.packs_server_url) + (isMeme ? "memes/" : "trolls/") + fileName;
    }
}
