/*
 * handleResult copies the content behind the returned Uri into one fixed cache file, then records
 * its path and notifies the listener, so a caller reads selectedPath inside onPicked.
 */
package picker;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Turns a gallery pick into a file the editor can open: the picked image is copied into the
 * cache, and selectedPath names the copy.
 */
public class MemePicker {
    private final Context context;
    private PickListener listener;
    public String selectedPath;

    public MemePicker(Context context) {
        this.context = context;
    }

    public void setOnPickListener(PickListener listener) {
        this.listener = listener;
    }

    /**
     * Every pick overwrites the same file. On a missing Uri or a failed copy it returns without
     * calling the listener, and selectedPath keeps its earlier value.
     */
    public void handleResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        File file = new File(context.getCacheDir(), "meme_pick.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            // REPLACE_EXISTING is needed because the previous pick's file is still there; without
            // it the copy throws and every pick after the first fails silently.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            return;
        }
        selectedPath = file.getAbsolutePath();
        if (listener != null) {
            listener.onPicked();
        }
    }

    public interface PickListener {
        void onPicked();
    }
}
