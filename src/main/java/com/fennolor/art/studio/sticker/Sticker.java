/*
 * Describes a sticker source built by one of three constructors (drawable, local file, catalogue
 * JSON) and carries it between components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. getType folds status into the type the UI acts on,
 * and setStatus is the only change made after construction.
 */
package com.fennolor.art.studio.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One sticker, overlay or frame/sticker pack. Type 0 is a drawable (drawableId holds its id), type 2
 * a file (filePath). A catalogue pack has status 1 (to download) or 2 (downloaded); while it is
 * not downloaded its type reads as 1, which opens the preview viewer.
 */
public class Sticker implements Parcelable {
    public int drawableId;
    public String filePath;
    public String thumbUrl;
    private String name = "";
    private int type;
    private int status;
    private boolean locked;
    private String onlineType = "";
    private String backgroundColor;
    private String url;
    private String folderName;

    /**
     * Leaves type 0 and status 0, so getType reports a drawable. name and onlineType stay empty
     * strings, and url stays null.
     */
    public Sticker(int drawableId) {
        this.drawableId = drawableId;
    }

    /**
     * Type 2 with status 0 is a file that getType reports as 2. StickerManager restores saved file
     * stickers this way, with an empty url, name and folder.
     */
    public Sticker(String filePath, String url, String name, String folderName) {
        this.type = 2;
        this.filePath = filePath;
        this.url = url;
        this.name = name;
        this.folderName = folderName;
    }

    /** A catalogue pack; its url and thumb are relative to the packs server's address. */
    public Sticker(JSONObject pack, String serverUrl) {
        // Every catalogue pack starts as type 2 with status 1, so getType reports 1 until
        // setStatus(2) marks it downloaded.
        type = 2;
        status = 1;
        // optString returns an empty string for a missing key, so name and folderName may both be
        // empty.
        name = pack.optString("name");
        folderName = name;
        onlineType = pack.optString("online_type");
        locked = pack.optBoolean("locked");
        // A default of null keeps "no colour" distinct from an empty string.
        backgroundColor = pack.optString("bg_color", null);
        // Plain concatenation. For example, serverUrl "S/" and url "p.zip" give "S/p.zip", and a
        // missing key leaves just serverUrl, so one side must supply the slash.
        url = serverUrl + pack.optString("url");
        thumbUrl = serverUrl + pack.optString("thumb");
    }

    /**
     * Must read the same types in the same order as writeToParcel, so a new field goes in the same
     * place in both. locked travels as the int 1 or 0.
     */
    protected Sticker(Parcel in) {
        drawableId = in.readInt();
        filePath = in.readString();
        thumbUrl = in.readString();
        name = in.readString();
        type = in.readInt();
        status = in.readInt();
        locked = in.readInt() != 0;
        onlineType = in.readString();
        backgroundColor = in.readString();
        url = in.readString();
        folderName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(drawableId);
        dest.writeString(filePath);
        dest.writeString(thumbUrl);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(locked ? 1 : 0);
        dest.writeString(onlineType);
        dest.writeString(backgroundColor);
        dest.writeString(url);
        dest.writeString(folderName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getType() {
        // Status 1 overrides the stored type. For example, a pack with type 2 and status 1 reads
        // 1, and after setStatus(2) it reads 2.
        return status == 1 ? 1 : type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLocked() {
        return locked;
    }

    /** A locked pack is unlocked by watching a rewarded video. */
    public boolean requiresVideo() {
        return locked;
    }

    public String getOnlineType() {
        return onlineType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getUrl() {
        return url;
    }

    public String getFolderName() {
        return folderName;
    }
}
