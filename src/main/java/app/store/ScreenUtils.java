/*
 * Static helpers with one piece of shared state: screenSize, the screen's longer side, which init
 * records and getMaxSize fills in if init has not run. The file helpers build every path from the
 * app's files and cache folders, and deleteFile removes folders depth first. openPostEditor ties
 * sign-in to the post composer by calling itself again after a successful registration.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsLogger;
import config.AppConfig;
import app.social.CreatePostFragment;
import app.social.SocialRegisterFragment;
import app.social.ui.FragmentRouter;
import cas.happy.birthday.photo.frames.R;
import com.fennolor.art.studio.sticker.Sticker;

/**
 * Screen, file, network and font helpers shared by the screens. Downloaded packs live under the
 * app's files folder ("/s/" stickers, "/f/" frames), temporary images under its cache.
 */
public class ScreenUtils {
    /**
     * Stays 0 until init or getMaxSize sets it.
     */
    private static int screenSize;

    /** Records the longer side of the screen, which bounds the size of loaded images. */
    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Taking the longer side keeps the bound the same in portrait and landscape.
        screenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** The longer side an image is loaded at: factor times the screen's longer side, at most limit. */
    public static int getMaxSize(Context context, int factor, float limit) {
        if (screenSize == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        // Example: a 1080x1920 screen with factor 2 and limit 3000 gives min(3000, 3840) = 3000.
        return (int) Math.min(limit, (float) screenSize * factor);
    }

    /** The longer side of a saved image: maxSize, or less when memory would not hold a few such bitmaps. */
    public static int getSaveImageSize(Context context, int maxSize) {
        // sqrt(maxMemory / 16) is the side of a square bitmap that, at 4 bytes per pixel, needs a
        // quarter of the heap. With 256 MiB that is sqrt(16777216) = 4096, so a maxSize of 5000
        // gives 4096, while 2048 stays 2048.
        return (int) Math.min(maxSize, Math.sqrt(Runtime.getRuntime().maxMemory() / 16.0));
    }

    public static void applyTitleFont(Activity activity, TextView textView) {
        // The typeface is created from the assets on every call.
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/impact.ttf"));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A file in the cache's temp folder; an existing file is kept, so the same name finds it again. */
    public static File createTempImageFile(String name, Context context, String subFolder, String prefix) {
        // The temp folder is created if missing. subFolder should start with "/"; for example,
        // "/share" gives cache/temp/share.
        File folder = new File(context.getCacheDir(), "temp" + subFolder);
        folder.mkdirs();
        // Joins prefix and name; the file itself is not created.
        return new File(folder, prefix + name);
    }

    /** The uri another app may open: the app's FileProvider uri, or a plain file uri when asked. */
    public static Uri getFileUri(Context context, File file, boolean plainFile) {
        if (plainFile) {
            return Uri.fromFile(file);
        }
        // The authority is the package name followed by the file_provider_name string, which must
        // match the provider the app declares. FileProvider throws IllegalArgumentException for a
        // file outside the paths that provider shares.
        return FileProvider.getUriForFile(context,
                context.getPackageName() + context.getString(R.string.file_provider_name), file);
    }

    /** Empties the share folder of the temp files (copies handed to other apps). */
    public static void clearTempFiles(Context context) {
        // With an empty name and prefix, the returned File is the share folder itself. The folder
        // is therefore created if needed and then deleted with its contents, and the next
        // createTempImageFile call makes it again.
        deleteFile(createTempImageFile("", context, "/share", "").getPath());
    }

    /** The rotation in degrees that the file's EXIF orientation asks for. */
    public static int getExifOrientation(String path) throws IOException {
        // Gives 0 when the file has no orientation tag, and throws IOException when the file
        // cannot be read.
        return new ExifInterface(path).getRotationDegrees();
    }

    /**
     * Returns a new list, so changes to it do not affect the passed list.
     */
    public static List<Sticker> toStickerList(List<Sticker> stickers) {
        return new ArrayList<>(stickers);
    }

    public static void onFrameApplied(Context context) {
        AnalyticsLogger.logEvent(context, "Frame-Applied");
    }

    /** Scales a narrow image up to 500 px wide, keeping its aspect. */
    public static Bitmap upscaleBitmap(Bitmap bitmap) {
        // Example: 250x400 becomes 500x800, since 400 * 500 / 250 = 800. A wider image is scaled
        // down to 500 the same way.
        int height = Math.round(bitmap.getHeight() * 500f / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, 500, height, true);
    }

    public static void styleSeekBar(Activity activity, SeekBar seekBar) {
        // SRC_IN keeps each drawable's shape and replaces its colour with red_main.
        int color = ContextCompat.getColor(activity, R.color.red_main);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** The height of the system navigation bar, 0 when there is none. */
    public static int getBottomInset(Activity activity) {
        // The platform dimen is looked up by name, and getIdentifier returns 0 when it does not
        // exist.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(Activity activity) {
        // hideSoftInputFromWindow needs a window token, so the decor view stands in when nothing
        // has focus.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A post needs a non-empty media file; otherwise the user is told and false returned. */
    public static boolean validateMedia(File file, FragmentActivity activity, boolean isVideo) {
        // A null file, a missing path, a folder or an empty file is refused.
        if (file != null && file.isFile() && file.length() > 0) {
            return true;
        }
        Toast.makeText(activity, R.string.exception_unexpected, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the post composer for a media file (a file or media store uri) in containerId. A user who
     * is not signed in signs in first, on the register screen in registerContainerId; the composer
     * opens once that succeeds.
     */
    public static void openPostEditor(final FragmentActivity activity, final String mediaPath, final int containerId,
                                      int registerContainerId, final String content, final String logEvent,
                                      final CreatePostFragment.OnPostCreatedListener listener) {
        // When nobody is signed in, the register screen is shown and the method stops here; the
        // composer opens from that screen's onSuccess.
        if (AppConfig.currentUser == null) {
            FragmentRouter.showRegister(activity, new SocialRegisterFragment.SocialLoginListener() {
                @Override
                public void onSuccess() {
                    // The retry goes through the same check, so it opens the composer only if
                    // sign-in has set AppConfig.currentUser; containerId is passed for both
                    // containers.
                    openPostEditor(activity, mediaPath, containerId, containerId, content, logEvent, listener);
                }

                @Override
                public void onFailure() {
                }
            }, registerContainerId);
            return;
        }
        // The media string is parsed as a uri and turned into a file path, which is null when
        // MediaPathResolver cannot find one.
        FragmentRouter.showPost(activity, containerId, MediaPathResolver.getPath(activity, Uri.parse(mediaPath)), content,
                logEvent, listener);
    }

    /** The folder of a downloaded pack: files/<relPath>/<name>. */
    public static String buildPath(Context context, String relPath, String name, boolean create) {
        // The files folder and relPath are joined as strings, so relPath must start with "/"; for
        // example, "/s/" with name "pack1" gives files/s/pack1.
        File folder = new File(context.getFilesDir() + relPath, name);
        // Folders are created only when asked, and the path is returned either way.
        if (create) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static File getFolder(Context context, String subFolder, String name) {
        // Always creates the folder before returning it.
        return new File(buildPath(context, subFolder, name, true));
    }

    /** A pack is complete when its downloader wrote the sibling "<folder>.dat" marker. */
    public static boolean isValidPack(File folder) {
        // Example: the folder files/f/pack1 is valid when files/f/pack1.dat exists.
        return new File(folder.getPath() + ".dat").exists();
    }

    public static void deleteFolder(String path) {
        deleteFile(path);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so the recursion stops there.
        // Children are deleted first because a folder must be empty before File.delete removes it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }

    public static boolean isImageFile(String fileName) {
        // Lower-cased first, so "A.JPG" matches; other extensions, such as gif, give false.
        String name = fileName.toLowerCase();
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp");
    }
}
