/*
 * Calls onStart at once on the calling thread, then streams the zip from the URL on a new
 * background thread and writes each file entry into the folder from ScreenUtils.getFolder. Results
 * come back through a main-looper Handler, so onComplete and onError always run on the main
 * thread. onComplete receives the absolute paths of the written files; on any failure those files
 * are deleted, a failure toast is shown, and onError follows.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.store.ScreenUtils;

import cas.happy.birthday.photo.frames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a sticker or frame pack (a zip of images) and unpacks it into the pack's folder under
 * "/s/" or "/f/". A complete pack gets the sibling marker "<folder>.dat"; a failed one is removed
 * again and its error is reported.
 */
public class StickerDownloader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public StickerDownloader(Context context) {
        // The application context outlives the calling screen, so the background thread can still
        // show its toast.
        this.context = context.getApplicationContext();
    }

    public interface DownloadCallback {
        void onStart();

        void onError();

        void onComplete(List<String> fileLocations);
    }

    public void download(Context ctx, final String url, final String folderName, final String name,
                         final String fileName, final DownloadCallback callback, final boolean isFrame) {
        callback.onStart();
        final File folder = ScreenUtils.getFolder(ctx, isFrame ? "/f/" : "/s/", folderName);
        new Thread(() -> {
            final List<String> files = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
                folder.mkdirs();
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.isDirectory()) continue;
                    // Only the last segment of the entry's name is kept, so files from subfolders
                    // in the zip land directly in the pack folder.
                    File file = new File(folder, new File(entry.getName()).getName());
                    try (OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    files.add(file.getAbsolutePath());
                }
                // A zip with no file entries counts as a failure, so no marker is written for an
                // empty pack.
                if (files.isEmpty()) throw new IOException("empty pack " + fileName);
                // The marker is written last, after every entry, so its presence means the pack
                // unpacked fully; it holds the pack name in UTF-8.
                try (OutputStream out = new FileOutputStream(folder.getPath() + ".dat")) {
                    out.write(name.getBytes("UTF-8"));
                }
                handler.post(() -> callback.onComplete(files));
            } catch (Exception e) {
                Log.e("StickerDownloader", "download failed: " + url, e);
                for (String path : files) new File(path).delete();
                folder.delete();
                handler.post(() -> {
                    Toast.makeText(context, R.string.download_failure, Toast.LENGTH_LONG).show();
                    callback.onError();
                });
            }
        }).start();
    }
}
