/*
 * Queries the media store for photo ids, shows them in a three-column grid, and records taps as
 * positions in pick order. pick turns those positions back into ids, reads each photo's EXIF
 * rotation through BitmapLoader, and hands both to the listener. The photo list is filled once in
 * onCreateView before the adapter is attached, and toggle reuses that adapter and the count label,
 * so taps rely on the view having been created.
 */
package gallery;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cas.happy.birthday.photo.frames.R;
import imaging.BitmapLoader;

/**
 * The device's photos (media store) in a grid. Taps pick photos in order; the collage button hands
 * the picked ids and their EXIF orientations to the listener. With single select one tap picks.
 */
public class GalleryFragment extends Fragment {
    public static final int PAGE_SOURCE_DEFAULT = 0;
    private static final int COLLAGE_LIMIT = 9;
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private GalleryListener galleryListener;
    private boolean singleSelect;
    private boolean collageLimited;
    /**
     * Media store ids, newest added first; the positions in picked index into this list.
     */
    private final List<Long> photos = new ArrayList<>();
    /**
     * Adapter positions in the order they were tapped, which becomes the order of the ids handed
     * on.
     */
    private final List<Integer> picked = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private TextView countText;

    public interface GalleryListener {
        void onClose();

        /**
         * photoIds and orientations are parallel arrays of equal length.
         */
        void onImagesPicked(long[] photoIds, int[] orientations, boolean isScrapBook, boolean isShape);
    }

    public void setGalleryListener(GalleryListener galleryListener) {
        this.galleryListener = galleryListener;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /** This grid has no camera tile, so there is nothing to switch. */
    public void setShowCamera(boolean showCamera) {
    }

    /** True limits a collage to COLLAGE_LIMIT photos. */
    public void setCollageEnabled(boolean collageLimited) {
        this.collageLimited = collageLimited;
    }

    /** The gallery opens from one page only (PAGE_SOURCE_DEFAULT), so the source changes nothing. */
    public void setPageSource(int pageSource) {
    }

    public void closeGallery() {
        if (galleryListener != null) {
            galleryListener.onClose();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        view.findViewById(R.id.imb_gallery_back).setOnClickListener(v -> closeGallery());
        view.findViewById(R.id.btn_gallery_collage).setOnClickListener(v -> pick());
        countText = view.findViewById(R.id.txt_gallery_count);
        RecyclerView grid = view.findViewById(R.id.rcv_gallery);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        loadPhotos();
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        return view;
    }

    private void loadPhotos() {
        photos.clear();
        // Only the id column is read, and ties on date added fall back to id. A null cursor is
        // skipped by both try-with-resources and the loop, leaving the list empty.
        try (Cursor cursor = getActivity().getContentResolver().query(IMAGES,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                photos.add(cursor.getLong(0));
            }
        }
    }

    private void toggle(int position) {
        // remove(Integer) removes by value: with picked [5, 2], tapping 2 removes the entry 2,
        // where remove(int) would take index 2.
        if (picked.contains(position)) {
            picked.remove(Integer.valueOf(position));
        } else if (!collageLimited || picked.size() < COLLAGE_LIMIT) {
            picked.add(position);
        }
        countText.setText(String.valueOf(picked.size()));
        adapter.notifyItemChanged(position);
        // With single select each tap picks at once; a tap that unpicks leaves the list empty, so
        // pick does nothing.
        if (singleSelect) {
            pick();
        }
    }

    private void pick() {
        if (picked.isEmpty() || galleryListener == null) {
            return;
        }
        long[] ids = new long[picked.size()];
        int[] orientations = new int[picked.size()];
        for (int i = 0; i < ids.length; i++) {
            // Each picked photo is opened once to read its rotation, which is 0 when it cannot be
            // read.
            ids[i] = photos.get(picked.get(i));
            orientations[i] = BitmapLoader.getOrientation(getActivity(), ContentUris.withAppendedId(IMAGES, ids[i]));
        }
        galleryListener.onImagesPicked(ids, orientations, false, false);
    }

    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {
        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            Picasso.get().load(ContentUris.withAppendedId(IMAGES, photos.get(position))).fit().centerCrop().into(holder.image);
            // The overlay marks positions in picked; toggle calls notifyItemChanged so this runs
            // again after each tap.
            holder.selected.setVisibility(picked.contains(position) ? View.VISIBLE : View.GONE);
            // The position is read from the holder at click time, not taken from the one bound
            // here.
            holder.itemView.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final View selected;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imv_gallery_photo);
                selected = itemView.findViewById(R.id.vie_gallery_selected);
            }
        }
    }
}
