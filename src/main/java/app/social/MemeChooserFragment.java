/*
 * Shows a grid of memes and opens the chosen one in FrameEditorActivity after an interstitial ad.
 * setMemes and setMemeMode must be called before the view is created, as onCreateView reads both.
 * A tap on an item whose download type is 0 downloads its file, setting the type to 1 while
 * running and 2 on success; a tap on a type 2 item opens it. Meme items open with their stored
 * file, while other items are remembered in selectedMeme and the user picks a gallery image, which
 * returns through onActivityResult and MemePicker before the editor opens with that image.
 */
package app.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.social.model.Meme;
import com.photo.frame.ads.AdManager;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import utils.AdHelper;
import decoration.GridSpacingDecoration;
import network.MemeDownloader;
import app.store.ScreenUtils;
import social.MemeGridAdapter;
import picker.MemePicker;

import java.io.File;
import java.util.List;

public class MemeChooserFragment extends Fragment implements MemeGridAdapter.MemeActionListener {
    private List<Meme> memes;
    private RecyclerView recyclerView;
    private MemeGridAdapter adapter;
    private FragmentActivity hostActivity;
    private MemePicker picker;
    /**
     * Set only when a non-meme item is tapped; openEditor reads its file name for the
     * gallery-image path.
     */
    private Meme selectedMeme;
    /**
     * Chooses three grid columns and the meme spacing when true, four columns and the troll
     * spacing when false.
     */
    private boolean memeMode;

    /**
     * Must run before onActivityResult, which hands results to picker; onCreateView calls it. The
     * picked image path opens the editor in non-meme mode.
     */
    private void initPicker() {
        picker = new MemePicker(hostActivity);
        picker.setOnPickListener(new MemePicker.PickListener() {
            @Override
            public void onPicked() {
                showAdThenEdit(picker.selectedPath, false);
            }
        });
    }

    private void openEditor(String path, boolean isMemeMode) {
        // Passed as MAX_SIZE, computed by ScreenUtils.getMaxSize from the host activity.
        int size = ScreenUtils.getMaxSize(hostActivity, 1, 1500.0F);
        Intent intent = new Intent(hostActivity, FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", path);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", size);
        intent.putExtra("meme", true);
        // Non-meme mode adds the Troll sticker and selectedMeme's file name, so selectedMeme must
        // already be set, as onMemeClick does before launching the gallery.
        if (!isMemeMode) {
            intent.putExtra("selectedSticker", "Troll");
            intent.putExtra("name", selectedMeme.getFileName());
            intent.putExtra("saveMessage", "#troll");
        } else {
            intent.putExtra("saveMessage", "#meme");
        }
        startActivity(intent);
    }

    private void showAdThenEdit(String path, boolean isMemeMode) {
        // The editor opens from the callback handed to AdManager.showInterstitial, which also
        // receives the premium flag.
        AdManager.showInterstitial(hostActivity, () -> openEditor(path, isMemeMode), AdHelper.isPremium(hostActivity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1609 is the gallery chooser request started in launchGalleryPicker()
        if (requestCode == 1609 && resultCode == Activity.RESULT_OK) {
            // picker parses the returned data and its onPicked listener sends the selected path on
            // to the editor.
            picker.handleResult(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container,
                false);
        hostActivity = getActivity();
        view.findViewById(R.id.gallery_header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBack();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.textView_header);
        title.setText("Choose photo");
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);
        float decorationSize;
        int columnCount;
        if (memeMode) {
            columnCount = 3;
            decorationSize = getResources().getDimension(R.dimen.item_make_meme_choose_meme_decoration);
        } else {
            columnCount = 4;
            decorationSize = getResources().getDimension(R.dimen.item_make_meme_choose_troll_decoration);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        // Spacing uses the same column count as the layout manager so the width sum below matches.
        recyclerView.addItemDecoration(new GridSpacingDecoration(columnCount, (int) decorationSize, true));
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        initPicker();
        // Splits the screen width left after columnCount + 1 gaps across the columns. For 1080 px,
        // 12 px spacing and 4 columns: (1080 - 12 × 5) / 4 = 255 px per item.
        float itemWidth = (getResources().getDisplayMetrics().widthPixels - (decorationSize * (float) (columnCount + 1))) / (float) columnCount;
        adapter = new MemeGridAdapter(hostActivity, R.layout.item_make_meme_title, R.layout.item_make_meme_choose);
        adapter.setItemWidth((int) itemWidth);
        adapter.setHasStableIds(true);
        // Reads memes set through setMemes, so that setter must run first.
        adapter.setItems(memes);
        adapter.setOnMemeActionListener(this);
        recyclerView.setAdapter(adapter);
        FrameLayout sponsoredLayout = (FrameLayout) view.findViewById(R.id.ll_collection_sponsored);
        // Premium users get no banner slot; others get a banner loaded into it.
        if (AdHelper.isPremium(hostActivity)) {
            sponsoredLayout.setVisibility(View.GONE);
        } else {
            AdManager.showBanner(getActivity(), sponsoredLayout, 1);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Load state changes from the adapter are not acted on.
     */
    @Override
    public void onLoadStateChanged(boolean isLoading, int downloadType) {

    }

    @Override
    public void onMemeClick(Meme meme, final int position) {
        // Type 1, a download in progress, matches neither branch, so taps on it are ignored.
        if (meme.getDownloadType() == 2) {
            // Meme items open with their stored file; other items need a gallery image to go with
            // them first.
            if (meme.isMeme()) {
                showAdThenEdit(meme.getStorageFile(hostActivity).getAbsolutePath(), true);
            } else {
                selectedMeme = meme;
                launchGalleryPicker();
            }
        } else if (meme.getDownloadType() == 0) {
            // Creates the storage file's parent directory so the download handler can write into
            // it.
            if (!meme.getStorageFile(hostActivity).getParentFile().isDirectory()) {
                meme.getStorageFile(hostActivity).getParentFile().mkdirs();
            }
            // Marked 1 and redrawn before the request starts, so further taps are ignored until it
            // ends.
            meme.setDownloadType(1);
            adapter.notifyItemChanged(position);
            // Both callbacks redraw position, captured when the item was clicked.
            MemeDownloader.download(hostActivity, meme.getUrl(hostActivity, meme.isMeme()), null, new FileAsyncHttpResponseHandler(meme.getStorageFile(hostActivity)) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // Failure resets the type to 0 so the item can be tapped again to retry, and
                    // drops what the handler wrote, so the file is not taken for a download.
                    deleteTargetFile();
                    Toast.makeText(hostActivity, R.string.download_failure, Toast.LENGTH_SHORT).show();
                    meme.setDownloadType(0);
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // Type 2 makes the next tap open the downloaded file.
                    meme.setDownloadType(2);
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Removes itself through the host activity's fragment manager and always returns true.
     */
    public boolean popBack() {
        hostActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    /**
     * A missing chooser target is caught and reported with a toast instead of an exception
     * reaching the caller.
     */
    public void launchGalleryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1609);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(hostActivity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Read in onCreateView for the grid layout, so it must be set before the view is created.
     */
    public void setMemeMode(boolean memeMode) {
        this.memeMode = memeMode;
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes;
    }
}
