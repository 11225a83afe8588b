/*
 * Shows a pager of sticker or frame previews starting at the position stored in the arguments,
 * with arrows that step one page and hide at either end. Tapping a preview with status 1 downloads
 * it; any other status reports the selection to the host activity, which is kept only if it
 * implements StickerListener. Locked items for non-premium users go through a rewarded ad: showing
 * the ad records the item, and the reward listener registered in onCreateView downloads it once
 * the result is true, while an unavailable ad downloads it directly. A finished download sets
 * status 2, relabels the page, tells the host and may show an interstitial. setStickers must be
 * called before the view is created.
 */
package app.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapter.StickerPreviewAdapter;
import app.ads.AdDisplayListener;
import app.ads.AdLoadListener;
import analytics.AnalyticsLogger;
import app.download.StickerDownloader;
import utils.AdHelper;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerListener;
import com.photo.frame.ads.AdManager;

import java.util.List;

public class PreviewThumbnailFragment extends Fragment {

    /**
     * Supplied by setStickers and handed to the adapter in onCreateView.
     */
    private List<Sticker> stickers;
    /**
     * Written only in onAdShown and read by the reward listener, which runs later.
     */
    private int selectedPosition;
    private Sticker selectedSticker;
    private StickerPreviewAdapter adapter;
    private ViewPager pager;
    private StickerDownloader downloader;
    private FragmentActivity activity;
    /**
     * Chooses the final download flag and the analytics label in downloadSticker.
     */
    private boolean isFrame;
    /**
     * Null when the activity does not implement StickerListener; every use checks for null.
     */
    private StickerListener host;

    /**
     * The keys "position" and "is_frame" are read back in onCreateView.
     */
    public static PreviewThumbnailFragment newInstance(int selectedPosition, boolean isFrame) {
        Bundle args = new Bundle();
        args.putInt("position", selectedPosition);
        args.putBoolean("is_frame", isFrame);
        PreviewThumbnailFragment fragment = new PreviewThumbnailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast leaves host null, so downloads and taps proceed without callbacks.
            host = (StickerListener) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
        activity = getActivity();
        int startPosition = 0;
        if (getArguments() != null) {
            // Without arguments the pager starts at page 0.
            startPosition = getArguments().getInt("position");
        }
        downloader = new StickerDownloader(getActivity());

        isFrame = getArguments().getBoolean("is_frame", false);
        adapter = new StickerPreviewAdapter(getActivity(), stickers, isFrame);
        adapter.setClickListener(new PreviewPageListener());

        // Registered again each time the view is created; a false result does nothing, and a true
        // one downloads the stored item with showAd false so no interstitial follows the rewarded
        // ad.
        AdManager.setRewardListener(getActivity(), new AdLoadListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    if (selectedSticker != null) {
                        downloadSticker(selectedSticker, selectedPosition, false);
                    }
                }
            }
        });

        final View arrowLeft = rootView.findViewById(R.id.imv_preview_arrow_left);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pager is assigned further down; the listener only reads it on a click, after
                // onCreateView has returned.
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        });

        final View arrowRight = rootView.findViewById(R.id.imv_preview_arrow_right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 5 pages the last index is 4, so a click on page 4 does not move.
                if (pager.getCurrentItem() < adapter.getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        pager = (ViewPager) rootView.findViewById(R.id.vpg_preview_img);
        pager.setAdapter(adapter);
        pager.setCurrentItem(startPosition);
        // The arrows are set once for the start page. After that only onPageSelected updates them.
        updateArrowVisibility(startPosition, arrowLeft, arrowRight);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                updateArrowVisibility(position, arrowLeft, arrowRight);
            }
        });
        return rootView;
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * commit schedules the removal rather than performing it immediately.
     */
    public void closeViewer() {
        activity.getSupportFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    /**
     * onStart and onError are empty, so a failed download leaves the status and label unchanged.
     */
    private void downloadSticker(final Sticker sticker, final int position, final boolean showAd) {
        StickerDownloader.DownloadCallback callback = new StickerDownloader.DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onComplete(List<String> fileLocations) {
                // Status 2 makes the next tap on this item select it instead of downloading again.
                sticker.setStatus(2);
                // Pages are tagged "preview" plus their index, e.g. "preview3"; the lookup is null
                // when that page's view does not currently exist, and then only the status
                // changes.
                View view = pager.findViewWithTag("preview" + position);
                if (view != null) {
                    TextView textView = (TextView) view.findViewById(R.id.txt_preview_download);
                    if (textView != null) {
                        textView.setText("USE");
                    }
                }
                if (host != null) {
                    host.onStickerDownloaded(position);
                }
                // True for direct downloads and when no rewarded ad is available, false for the
                // reward path.
                if (showAd) {
                    if (!AdHelper.isPremium(activity)) {
                        // isPremium is always false here because of the guard above.
                        AdManager.showInterstitial(activity, null, AdHelper.isPremium(activity));
                    }
                }
            }
        };
        // Both branches differ only in the final download flag and the logged label.
        if (isFrame) {
            downloader.download(activity, sticker.getUrl(), sticker.getFolderName(), sticker.getName(), sticker.getName(), callback, true);
            AnalyticsLogger.logEvent(activity, "ShopDownload", "Frame: " + sticker.getName());
        } else {
            downloader.download(activity, sticker.getUrl(), sticker.getFolderName(), sticker.getName(), sticker.getName(), callback, false);
            AnalyticsLogger.logEvent(activity, "ShopDownload", "Sticker: " + sticker.getName());
        }
    }

    private void updateArrowVisibility(int pos, View leftArrow, View rightArrow) {
        // With 3 pages, page 1 shows both arrows and page 2 hides only the right one.
        if (pos == 0) {
            // INVISIBLE keeps each arrow's layout space, so the pager does not shift. When pos
            // equals both 0 and adapter.getCount() - 1, both arrows are hidden.
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (pos == adapter.getCount() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    class PreviewPageListener implements StickerPreviewAdapter.StickerClickListener {

        @Override
        public void onStickerClick(View v, final Sticker sticker, final int position) {
            // Status 1 means not yet downloaded; only locked items for non-premium users need the
            // rewarded ad.
            if (sticker.getStatus() == 1) {
                if (sticker.isLocked() && !AdHelper.isPremium(activity)) {
                    AdManager.showRewardedAd(activity, new AdDisplayListener() {
                        @Override
                        public void onAdShown() {
                            // Recorded for the reward listener set in onCreateView, which starts the
                            // download once the reward result comes back true.
                            selectedSticker = sticker;
                            selectedPosition = position;
                        }

                        @Override
                        public void onAdUnavailable(boolean result) {
                            // Without an ad the item downloads as if unlocked, with the
                            // interstitial allowed afterwards.
                            downloadSticker(sticker, position, true);
                        }
                    });
                } else {
                    downloadSticker(sticker, position, true);
                }
            } else {
                if (host != null) {
                    // Any status other than 1 is treated as ready to use.
                    host.onStickerSelected(sticker, position);
                }
            }
        }

        @Override
        public void onClose(View v) {
            // Called by the adapter's close control on a preview page.
            closeViewer();
        }
    }
}
