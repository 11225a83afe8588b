/*
 * Shows the photos of the first loaded collection in a two-column grid, with a back button and,
 * for non-premium users, a banner. Every onResume reloads collections from CollectionLoader,
 * rebuilds the adapter and, if the list was scrolled, restores the saved layout state on a posted
 * runnable. Tapping a photo opens a fullscreen preview; when the preview reports back, onResume
 * runs again to refresh the grid. Back, from the header button or onBackPressed, closes an open
 * preview first and otherwise notifies the OnBackListener.
 */
package app.filter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.social.ui.CollectionLoader;
import app.social.ui.FragmentRouter;
import app.store.ScreenUtils;
import utils.AdHelper;
import cas.happy.birthday.photo.frames.R;

import com.photo.frame.ads.AdManager;

import decoration.GridSpacingDecoration;
import adapter.CollectionAdapter;
import w3.PhotoCollection;
import analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class CollectionViewFragment extends Fragment {
    CollectionAdapter adapter;
    View backButton;
    private AlertDialog.Builder dialogBuilder;
    /**
     * May be null; back then closes nothing but is still reported as handled.
     */
    OnBackListener onBackListener;
    private GridLayoutManager layoutManager;
    /**
     * Layout manager state saved at the start of each onResume and restored later by
     * ScrollToSavedPosition.
     */
    Parcelable scrollState;
    private RecyclerView recyclerView;
    Activity activity;
    /**
     * Only the first collection's photos are ever displayed or passed to the preview.
     */
    List<PhotoCollection> items;

    View.OnClickListener backClickListener = new BackButtonListener();

    /**
     * Calls the lifecycle method directly, outside the framework's own resume dispatch.
     */
    private void onFullScreenBack() {
        // reload the list and restore the scroll position
        this.onResume();
    }

    private void openFullScreen(int position) {
        // The raw cast requires getPhotos to return an ArrayList instance; any other List type
        // throws ClassCastException.
        ArrayList imageList = (ArrayList) this.items.get(0).getPhotos();
        FullscreenPreviewFragment fullscreenPreviewFragment = FragmentRouter.showFullscreen(
                this.getActivity(),
                R.id.fml_collection_fullscreen,
                imageList, position
        );
        fullscreenPreviewFragment.setListener(() -> this.onFullScreenBack());

        AnalyticsLogger.logEvent(activity, "Collection-FullScreen");
    }

    private void setupAdapter() {
        // An empty collection list gives an adapter with no items, so the grid shows nothing
        // instead of failing on get(0).
        if (this.items.size() <= 0) {
            this.adapter = new CollectionAdapter(getActivity(),
                    new ArrayList<>());
        } else {
            this.adapter = new CollectionAdapter(getActivity(),
                    this.items.get(0).getPhotos());
        }
        this.adapter.setOnItemClickListener(new ItemClickListener());
        this.recyclerView.setAdapter(this.adapter);
    }

    class ItemClickListener implements CollectionAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            CollectionViewFragment.this.openFullScreen(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container, false);

        dialogBuilder = new AlertDialog.Builder(getActivity());
        this.dialogBuilder.setMessage(R.string.delete_image_message);
        this.dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
            }
        });

        this.backButton = view.findViewById(R.id.gallery_header_back_button);
        this.backButton.setOnClickListener(this.backClickListener);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);

        this.layoutManager = new GridLayoutManager(getActivity(), 2);
        // Two columns with 10dp spacing converted to pixels, matching the span count of the
        // GridLayoutManager above.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(2, ScreenUtils.dpToPx(getActivity(), 10), true));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(this.layoutManager);

        // Sponsored Banner
        FrameLayout sponsoredBannerLayout = (FrameLayout) view.findViewById(R.id.ll_collection_sponsored);
        // Premium users see no banner; everyone else gets one loaded into this frame.
        if (AdHelper.isPremium(getActivity())) {
            sponsoredBannerLayout.setVisibility(View.GONE);
        } else {
            AdManager.showBanner(getActivity(), sponsoredBannerLayout, 1);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read before the adapter is replaced. A value of 0, or -1 when nothing is laid out, skips
        // the restore; for example, with item 6 at the top, position is 6 and the saved state is
        // restored.
        int position = this.layoutManager.findFirstVisibleItemPosition();
        if (this.layoutManager != null) {
            try {
                // Any exception is swallowed, leaving the previously saved scrollState in place.
                this.scrollState = this.layoutManager.onSaveInstanceState();
            } catch (Exception e) {
            }
        }
        // Reloaded on every resume, so photos added or removed elsewhere appear when the screen
        // returns.
        this.items = CollectionLoader.loadCollections(activity);
        setupAdapter();
        if (this.items != null) {
            if (position > 0) {
                // Posting defers the restore to a later main-thread message, after the new adapter
                // has been set.
                if (this.recyclerView != null) this.recyclerView.post(new ScrollToSavedPosition());
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    class ScrollToSavedPosition implements Runnable {
        @Override
        public void run() {
            if (CollectionViewFragment.this.scrollState != null) {
                CollectionViewFragment.this.layoutManager.onRestoreInstanceState(CollectionViewFragment.this.scrollState);
            }
        }
    }

    /**
     * Always returns true, so the caller treats back as consumed even when there is no preview and
     * no listener.
     */
    boolean handleBack() {
        // check if the fullscreen still open
        FullscreenPreviewFragment fullscreenPreviewFragment = FragmentRouter.findFullscreen(getActivity());

        if (fullscreenPreviewFragment != null && fullscreenPreviewFragment.isVisible()) {
            fullscreenPreviewFragment.closeViewer();
        } else if (CollectionViewFragment.this.onBackListener != null) {
            CollectionViewFragment.this.onBackListener.onBack();
        }
        return true;
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Guards on the id because this listener only acts for the header back button.
            if (view.getId() == R.id.gallery_header_back_button) {
                CollectionViewFragment.this.handleBack();
            }
        }
    }

    public interface OnBackListener {
        void onBack();
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }
}
