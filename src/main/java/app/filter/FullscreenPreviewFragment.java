/*
 * Shows a swipeable full-screen gallery of media items in a ViewPager, with a back button, a
 * hidden post button, and share and delete actions that the adapter reports to an inner listener.
 * The caller supplies the items, start position, feed id and an optional dismiss listener through
 * setters before the view is created, because onCreateView reads them once to build the adapter.
 * Delete asks for confirmation, removes the MediaStore row for the item's file, then drops the
 * item from the list and refreshes the adapter. Closing first defers to a visible post editor or
 * registration screen, and only otherwise removes this fragment and notifies the listener.
 */
package app.filter;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ImageGalleryAdapter;
import analytics.AnalyticsLogger;
import app.model.MediaItem;
import app.social.CreatePostFragment;
import app.social.SocialRegisterFragment;
import app.social.ui.FragmentRouter;
import app.store.MediaPathResolver;
import app.store.ScreenUtils;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FullscreenPreviewFragment extends Fragment {
    public interface DismissListener {
        void onDismiss();
    }

    private ImageGalleryAdapter adapter;
    private ArrayList<MediaItem> items;
    private int initialPosition;
    private FragmentActivity activity;
    private AlertDialog dialog;
    /**
     * Built once per view in onCreateView with the message and Cancel button; each onDelete
     * replaces only the positive button, so onDelete must not run before the view exists.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Passed as both id arguments of openPostEditor when posting the current page.
     */
    private int feedId;
    private DismissListener listener;


    /**
     * Takes no arguments; items, position, feed id and listener are supplied through the setters
     * instead of a Bundle.
     */
    public static FullscreenPreviewFragment newInstance() {

        return new FullscreenPreviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fullscreen_preview, container, false);
        activity = getActivity();
        dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setMessage(R.string.delete_image_message);
        // The Cancel handler does nothing because an AlertDialog button already dismisses the
        // dialog after its listener runs.
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });

        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.vpg_fullscreen_img);
        final ImageButton btnBack = (ImageButton) rootView.findViewById(R.id.imb_fullscreen_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeViewer();
            }
        });
        adapter = new ImageGalleryAdapter(getActivity(), items);
        adapter.setActionListener(new FullscreenActionListener());
        pager.setAdapter(adapter);
        // The adapter is set first so the start position is resolved against its pages.
        pager.setCurrentItem(initialPosition);

        ImageButton btnPost = (ImageButton) rootView.findViewById(R.id.imb_fullscreen_post_feed);
        // The button starts hidden; when shown, its handler posts whatever page the pager shows at
        // click time, not the start position.
        btnPost.setVisibility(View.GONE);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem mediaItem = adapter.getItem(pager.getCurrentItem());
                // A null item or an item without a URI skips both the editor and the analytics
                // event.
                if (mediaItem != null && mediaItem.getUri() != null) {
                    ScreenUtils.openPostEditor(activity, mediaItem.getUri(), feedId, feedId,null, "PostInFullScreen", new CreatePostFragment.OnPostCreatedListener() {
                        @Override
                        public void onPostCreated(User user) {
                            if (activity != null && activity instanceof MainActivity) {
                                ((MainActivity) activity).applyPendingSelection();
                            }
                        }
                    });
                    AnalyticsLogger.logEvent(activity, "Collection-ShareSocial");
                }
            }
        });
        return rootView;
    }

    /**
     * Checks the post editor before the registration screen, so back closes whichever overlay is
     * on top before the viewer itself; only the final branch removes this fragment and calls
     * onDismiss.
     */
    public void closeViewer() {
        SocialRegisterFragment socialRegisterFragment = FragmentRouter.findRegister(activity);
        CreatePostFragment createPostFragment = FragmentRouter.findPost(activity);
        if (createPostFragment != null && createPostFragment.isVisible()) {
            createPostFragment.confirmDiscard();
        } else if (socialRegisterFragment != null && socialRegisterFragment.isVisible()) {
            socialRegisterFragment.onBackPressed();
        } else {
            // commit only schedules the removal, so onDismiss runs before the fragment is actually
            // gone.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }

    class FullscreenActionListener implements ImageGalleryAdapter.ImageGalleryActionListener {

        @Override
        public void onShare(View v, int position) {
            // Rejects stale positions, e.g. with 3 items position 3 returns without sharing.
            if (position < 0 || position >= items.size()) {
                return;
            }
            MediaItem mediaItem = items.get(position);
            try {

                // The event is logged before the URI check, so an item with a null URI is counted
                // but nothing is shared.
                AnalyticsLogger.logEvent(activity, "Collection-Share");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("image/jpeg");

                if (mediaItem.getUri() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Grants the receiving app read access to the content URI placed in
                        // EXTRA_STREAM.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaItem.getUri()));
                    startActivity(Intent.createChooser(share, "Share"));
                }
            } catch (Exception e) {
                // Any failure while building or starting the chooser ends here with a toast.
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Runs when Delete is confirmed; any exception skips the remaining steps, leaving the item
         * in the list, and the delete event is logged even when the position is out of range.
         */
        private void deletePhoto(int position, DialogInterface dialog, int which) {
            if (position >= 0 && position < items.size()) {
                try {
                    MediaItem mediaItem = items.get(position);
                    String orgPath = MediaPathResolver.getPath(activity, Uri.parse(mediaItem.getUri()));
                    File photoFile = new File(orgPath);
                    // The MediaStore row is removed before the list entry, so a failure here keeps
                    // the item visible.
                    removeFromMediaStore(activity.getContentResolver(), photoFile);
                    items.remove(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
            AnalyticsLogger.logEvent(activity, "Collection-Delete");
        }

        @Override
        public void onDelete(View v, final int position) {
            // Replaces the positive button on every call so it captures the position tapped this
            // time, then builds a fresh dialog from the shared builder.
            dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, (dialogInterface, which) -> deletePhoto(position, dialogInterface, which));
            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Deletes MediaStore rows whose DATA column equals the file's canonical path, falling back to
     * the absolute path if canonicalization throws; e.g. for /a/../b/x.jpg the canonical path is
     * /b/x.jpg while the absolute path keeps the dots.
     */
    private void removeFromMediaStore(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // Retry with the absolute path when the canonical path matched no row
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            // Skips the second query when both strings match, since it would find the same zero
            // rows.
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

}
