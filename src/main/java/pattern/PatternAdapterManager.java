/*
 * Builds the frame picker's item list and its RecyclerView adapter, and turns a pick into a
 * bitmap. loadPatterns fills two parallel lists, frames and packs, which add keeps in step, and
 * then creates a new adapter over them. select can be reached by a tap or by selectFrame,
 * selectPack or selectItem; it records the position, redraws the list, decodes the art and calls
 * the listener. loadPatterns must run before any select call, because select redraws through
 * adapter.
 */
package pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.art.studio.sticker.Sticker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;
import loader.StickerLoader;
import repository.StickerRepository;

/**
 * The editor's frame list: "no frame", the default frames (pack "_default_frame"), then the frames of
 * each pack downloaded into "/f/". Picking one decodes its art and hands it to the PatternListener
 * (null for "no frame").
 */
public class PatternAdapterManager {

    public interface PatternListener {
        void onPatternSelected(int position, Bitmap bitmap);

        void onIndexSelected(int position);

        void onDismiss();

        void onBitmapSelected(Bitmap bitmap);
    }

    public static final String DEFAULT_PACK = "_default_frame";
    public RecyclerView.Adapter adapter;
    /** The art of the frame picked last. */
    public Bitmap patternBitmap;
    private final Context context;
    private final PatternListener listener;
    /** Per item: a drawable id (Integer), a file path (String) or null for "no frame"; and its pack. */
    private final List<Object> frames = new ArrayList<>();
    /**
     * Same length and order as frames; the no-frame item has a null pack, so selectFrame never
     * matches it.
     */
    private final List<String> packs = new ArrayList<>();
    /**
     * -1 means nothing has been picked; loadPatterns does not reset it, so after a reload the
     * highlight stays on the same position.
     */
    private int selected = -1;

    public PatternAdapterManager(Context context, PatternListener listener, LinearLayout patternContainer,
                                 LinearLayout colorContainer, RecyclerView colorRecycler, int textColor, int cardColor) {
        this.context = context;
        this.listener = listener;
    }

    /** Lists the frames; withPacks adds the downloaded packs. Items are drawn on textColor, the picked one on cardColor. */
    public void loadPatterns(Context context, final int textColor, final int cardColor, boolean withPacks) {
        // Both lists are cleared together so their indices keep matching.
        frames.clear();
        packs.clear();
        add(null, null);
        for (Sticker frame : StickerRepository.defaultFrames) add(frame.drawableId, DEFAULT_PACK);
        // Without packs, or when the folder can't be listed, dirs is null and only the no-frame
        // and built-in items remain.
        File[] dirs = withPacks ? ScreenUtils.getFolder(context, "/f/", "").listFiles() : null;
        if (dirs != null) {
            // Sorting both dirs and names fixes the order, so a frame's index within its pack is
            // the same on every load; selectFrame relies on that.
            Arrays.sort(dirs);
            for (File dir : dirs) {
                String[] names = dir.isDirectory() ? dir.list() : null;
                if (names == null) continue;
                Arrays.sort(names);
                for (String name : names) {
                    if (ScreenUtils.isImageFile(name)) add(new File(dir, name).getAbsolutePath(), dir.getName());
                }
            }
        }
        // This is 64 dp in pixels: at density 2.0 it is 128, and the padding below is 128 / 10 =
        // 12.
        final int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView v = new ImageView(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                v.setPadding(size / 10, size / 10, size / 10, size / 10);
                final RecyclerView.ViewHolder h = new RecyclerView.ViewHolder(v) {
                };
                // getAdapterPosition is read at tap time and can be -1 while the list is changing;
                // select ignores such positions.
                v.setOnClickListener(view -> select(h.getAdapterPosition()));
                return h;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
                ImageView v = (ImageView) h.itemView;
                Object frame = frames.get(position);
                // Unpicked items get textColor as their background and the picked one gets
                // cardColor.
                v.setBackgroundColor(position == selected ? cardColor : textColor);
                if (frame instanceof String) {
                    Picasso.get().load(new File((String) frame)).resize(size, size).centerInside().into(v);
                } else {
                    v.setImageResource(frame == null ? R.drawable.no_pattern_frame : (Integer) frame);
                }
            }

            @Override
            public int getItemCount() {
                return frames.size();
            }
        };
    }

    private void add(Object frame, String pack) {
        frames.add(frame);
        packs.add(pack);
    }

    private void select(int position) {
        // Out-of-range positions, including -1, are ignored and the listener is not called.
        if (position < 0 || position >= frames.size()) return;
        selected = position;
        adapter.notifyDataSetChanged();
        Object frame = frames.get(position);
        // A file path is loaded from disk and a drawable id is decoded from resources; no-frame
        // leaves patternBitmap null, so the listener receives null.
        patternBitmap = frame instanceof String ? StickerLoader.loadFromFile((String) frame, -1)
                : frame == null ? null : BitmapFactory.decodeResource(context.getResources(), (Integer) frame);
        listener.onPatternSelected(position, patternBitmap);
    }

    /** Picks the index-th frame of a pack. */
    public void selectFrame(String pack, int index) {
        for (int i = 0; i < packs.size(); i++) {
            // index counts down over this pack's items only. For pack items at positions 4, 5 and
            // 6 with index 1, position 4 brings index to 0 and position 5 is picked; if the pack
            // has too few items, nothing is picked.
            if (pack != null && pack.equals(packs.get(i)) && index-- == 0) {
                select(i);
                return;
            }
        }
    }

    /** Picks the first frame of a pack. */
    public void selectPack(String pack) {
        selectFrame(pack, 0);
    }

    /** Picks the item at position, or at fallback when position is not in the list. */
    public void selectItem(int position, int fallback) {
        // fallback is not range-checked here; select drops it if it is out of range too.
        select(position >= 0 && position < frames.size() ? position : fallback);
    }
}
