/*
 * Shows one page of stickers as a grid, taken either from image files in a folder or from a list
 * of sticker ids in the fragment arguments. onCreateView fills the sticker list, applies a
 * background colour, reports any pre-selected item to the host's StickerListener and builds the
 * adapter. loadFolder and loadStickerIds can later replace the list, but the grid shows the new
 * list only after refreshAdapter.
 */
package app.filter;

import adapter.StickerAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import binding.BaseStickerBinding;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.store.ProductCatalog;
import app.store.ScreenUtils;

public class StickerPageFragment extends Fragment {

    private BaseStickerBinding binding;
    private StickerAdapter stickerAdapter;
    private List<Sticker> stickers;
    private StickerListener callback;

    /**
     * The column count is the screen width divided by the grid item size, truncated; for example,
     * a 1080 px wide screen with 200 px items gives 5 columns.
     */
    private int calculateColumns(Context context) {
        Resources res = context.getResources();
        float screenWidth = res.getDisplayMetrics().widthPixels;
        return (int) (screenWidth /
                getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size));
    }

    private void addStickerIds(int[] ids) {
        if (ids == null) return;
        for (int i = 0; i < ids.length; i++) {
            stickers.add(new Sticker(ids[i]));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sticker selections reach the host only if it implements StickerListener; otherwise
        // callback stays null and selectItem reports nothing.
        try {
            callback = (StickerListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The binding is kept when the view is recreated, so a returning page reuses its root and
        // current list instead of reading the arguments again.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, parent, false);
            stickers = new ArrayList<>();
            if (getArguments() != null) {
                String folderPath = getArguments().getString("path", null);
                if (folderPath != null && !folderPath.equals("")) {
                    String title = getArguments().getString("title");
                    loadFolder(folderPath, title);

                    // Folder pages take their background from the catalogue entry named like the
                    // title, applied only when the value starts with "#".
                    String color = findStickerColor(title);
                    if (color != null && !color.equals("") && color.startsWith("#")) {
                        binding.getRoot().setBackgroundColor(Color.parseColor(color));
                    }
                } else {
                    loadStickerIds(getArguments().getIntArray("sticker_list"));
                    // -1 stands for no colour given.
                    int bgColor = getArguments().getInt("bg_color", -1);
                    if (bgColor != -1) {
                        binding.getRoot().setBackgroundColor(bgColor);
                    }
                }
                // Reports the pre-selected sticker before the adapter exists; -1 or an
                // out-of-range position is ignored.
                selectItem(getArguments().getInt("click_item", -1));
            } else {
                addStickerIds(new int[]{});
            }
            stickerAdapter = new StickerAdapter(stickers, getActivity());
            stickerAdapter.setListener(callback);
            binding.recyclerView.setHasFixedSize(true);
            binding.recyclerView.setLayoutManager(
                    new GridLayoutManager(getActivity(), calculateColumns(getActivity())));
            binding.recyclerView.setAdapter(stickerAdapter);
        }
        return binding.getRoot();
    }

    public String findStickerColor(String folderName){
        if(ProductCatalog.catalogue == null ||
                ProductCatalog.catalogue.getStickerList() == null)
            return null;
        for(Sticker sticker : ProductCatalog.catalogue.getStickerList()){
            if(sticker.getName().equals(folderName)){
                return sticker.getBackgroundColor();
            }
        }
        return null;
    }

    public View getItemView(int item) {
        RecyclerView recyclerView = binding.recyclerView;
        if (recyclerView == null) return null;
        // Null when the item has no bound holder, for example when it is scrolled off screen or
        // not laid out yet.
        if (recyclerView.findViewHolderForAdapterPosition(item) == null) return null;
        return recyclerView.findViewHolderForAdapterPosition(item).itemView;
    }

    /**
     * Replaces the list rather than appending to it; a path that is not a directory, or is empty,
     * leaves the list empty. Files are sorted by path, and only names that ScreenUtils.isImageFile
     * accepts become stickers.
     */
    public void loadFolder(String path, String title) {
        stickers = new ArrayList<>();
        File stickerFolder = new File(path);
        if (!stickerFolder.isDirectory()) return;
        File[] files = stickerFolder.listFiles();
        if (files == null || files.length <= 0) return;
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (ScreenUtils.isImageFile(fileName)) {
                stickers.add(new Sticker(files[i].getAbsolutePath(), "", title, ""));
            }
        }
    }

    /**
     * Also replaces the list; null ids leave it empty.
     */
    public void loadStickerIds(int[] ids) {
        stickers = new ArrayList<>();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                stickers.add(new Sticker(ids[i]));
            }
        }
    }

    public void selectItem(int item) {
        if (stickers == null || item >= stickers.size()) return;
        if (item < 0) return;
        Sticker sticker = stickers.get(item);
        if (callback != null) {
            callback.onStickerSelected(sticker, item);
        }
    }

    /**
     * Needed after loadFolder or loadStickerIds, because those build a new list object that the
     * adapter does not yet hold.
     */
    public void refreshAdapter() {
        stickerAdapter.setStickers(stickers);
        stickerAdapter.notifyDataSetChanged();
    }
}
