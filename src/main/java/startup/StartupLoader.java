/*
 * Fetches catalogue.json from the packs server URL resource on a background thread and parses its
 * two pack arrays and two shop-item arrays into one ShopPack. The result is handed back on the
 * main thread. load sets catalogueState to 0 at once on the caller's thread. The worker reads the
 * whole response into memory before parsing, and any exception, whether network, JSON or a missing
 * key, leaves the pack null. Publishing catalogue and state in one main-thread task, before the
 * broadcast, means a receiver reading ProductCatalog sees the final values.
 */
package startup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.store.ProductCatalog;
import app.store.ScreenUtils;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.sticker.Sticker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import shop.ShopPack;

/**
 * Loads the shop catalogue from the packs server while the splash shows. When it ends it sets
 * ProductCatalog.catalogue (null on failure) and catalogueState (1 loaded: MainActivity's list
 * path; 2 failed; 0 while loading) and sends the PROCESS_RESPONSE broadcast with "is_loaded".
 */
public class StartupLoader {

    public void load() {
        final Context context = MainApplication.instance;
        final String serverUrl = context.getString(R.string.packs_server_url);
        // Created on the caller's thread but bound to the main looper, so the result post runs on
        // the UI thread whichever thread calls load.
        final Handler handler = new Handler(Looper.getMainLooper());
        ProductCatalog.catalogueState = 0;
        new Thread(() -> {
            ShopPack pack = null;
            try (InputStream in = new URL(serverUrl + "catalogue.json").openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies until read reports the end of the stream. The whole body is buffered
                // because JSONObject needs the complete text.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                // A missing array or a malformed entry throws out of this expression, so no
                // partial catalogue is ever published: it is all four lists or null.
                pack = new ShopPack(
                        toStickers(context, json.getJSONArray("stickers"), serverUrl, "/s/"),
                        toStickers(context, json.getJSONArray("frames"), serverUrl, "/f/"),
                        toStrings(json.getJSONArray("sticker_shop_items")),
                        toStrings(json.getJSONArray("frame_shop_items")));
            } catch (Exception e) {
                Log.e("StartupLoader", "catalogue not loaded", e);
            }
            // The lambda below needs an effectively final copy of pack.
            final ShopPack loaded = pack;
            handler.post(() -> {
                ProductCatalog.catalogue = loaded;
                ProductCatalog.catalogueState = loaded != null ? 1 : 2;
                // setPackage limits delivery to this app's own receivers. is_loaded repeats the
                // outcome as a boolean for receivers that read only the intent.
                context.sendBroadcast(new Intent("com.photo.frame.PROCESS_RESPONSE")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setPackage(context.getPackageName())
                        .putExtra("is_loaded", loaded != null));
            });
        }).start();
    }

    /** A pack whose folder already holds files is downloaded (status 2). */
    private static ArrayList<Sticker> toStickers(Context context, JSONArray packs, String serverUrl,
                                                 String folder) throws Exception {
        ArrayList<Sticker> list = new ArrayList<>();
        for (int i = 0; i < packs.length(); i++) {
            Sticker sticker = new Sticker(packs.getJSONObject(i), serverUrl);
            // The path is built from the folder ("/s/" for stickers, "/f/" for frames) and the
            // pack's folder name. list() returns null when the directory does not exist, which
            // keeps the pack's default status.
            String[] files = new File(ScreenUtils.buildPath(context, folder, sticker.getFolderName(), false)).list();
            if (files != null && files.length > 0) sticker.setStatus(2);
            list.add(sticker);
        }
        return list;
    }

    private static List<String> toStrings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }
}
