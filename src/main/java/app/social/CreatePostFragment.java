/*
 * Shows a screen for publishing a local image or video as a social post. onCreateView reads the
 * media path, log event and initial text stored by newInstance, previews the media, and builds a
 * horizontal category list whose selection drives a hashtag list. Tapping a hashtag appends it to
 * the text. The share button validates the file, shows a loading overlay and starts an upload, and
 * CreatePostCallback later clears the uploading flag, hides the overlay and on success removes
 * this fragment. While uploading is true, confirmDiscard does nothing, so the back button cannot
 * remove the screen mid-upload.
 */
package app.social;

import config.AppConfig;
import app.store.DialogHelper;
import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;
import util.LoadingIndicator;
import core.MediaUtils;
import core.PostUploader;
import decoration.ListSpacingDecoration;
import hashtag.HashTagHighlighter;
import social.CategoryAdapter;
import social.HashTagAdapter;
import analytics.AnalyticsLogger;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreatePostFragment extends Fragment implements HashTagAdapter.HashTagListener, CategoryAdapter.CategoryListener {
    FragmentActivity activity;
    private TextView contentText;
    private HashTagAdapter hashTagAdapter;
    private CategoryAdapter categoryAdapter;
    private HashTagHighlighter hashTagHighlighter;
    private ScrollView scrollView;

    /**
     * These three fields are package-visible because CreatePostCallback hides the overlay, clears
     * the flag and calls the listener.
     */
    LoadingIndicator loadingOverlay;
    boolean uploading;
    OnPostCreatedListener listener;

    public interface OnPostCreatedListener {
        void onPostCreated(User user);
    }

    /**
     * Returns with no side effect when ScreenUtils.validateMedia rejects the file. The caption
     * sent is the text view's current content, while the hashtag list is extracted from the
     * highlighter's text.
     */
    private void share(final File file, boolean video, String logEvent, String content,View v) {
        if (!ScreenUtils.validateMedia(file, activity,video)) {
            return;
        }

        loadingOverlay.show();
        ScreenUtils.hideKeyboard(activity);
        String text = contentText.getText().toString();
        List<String> hashList = MediaUtils.extractHashTags(hashTagHighlighter.getText());

        // Set before the upload starts so that a back press during the upload is ignored by
        // confirmDiscard.
        uploading = true;
        PostUploader.uploadPost(file, AppConfig.currentUser, text, hashList,video, new CreatePostCallback(this));

        if(!TextUtils.isEmpty(logEvent)){
            AnalyticsLogger.logEvent(activity, "PostSocial", logEvent);
        }

        // content is the initial message from the arguments, so this event depends on what the
        // screen was opened with, not on the text typed since; only an exact "#troll" or "#meme"
        // matches.
        if(!TextUtils.isEmpty(content) && (content.equals("#troll") || content.equals("#meme"))){
            AnalyticsLogger.logSaveMessage(activity,false,false,true);
        }
    }

    /**
     * Stores the three values under the keys that onCreateView reads back; a null logEvent or
     * content is later skipped by the TextUtils.isEmpty checks.
     */
    public static CreatePostFragment newInstance(String mediaPath, String logEvent, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("PostImagePath", mediaPath);
        bundle.putString("PostLogEvent", logEvent);
        bundle.putString("PostMessage", content);

        CreatePostFragment f = new CreatePostFragment();
        f.setArguments(bundle);

        return f;
    }

    /**
     * Removes this fragment through the host activity's fragment manager; called after a confirmed
     * discard and after a successful upload.
     */
    final void dismissFragment() {
        activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }

    /**
     * Maps a category name to its position in the full config list, which differs from the adapter
     * position because setupCategoryList leaves out type 0 categories; the first matching name
     * wins, and -1 means no match or no config.
     */
    private int findCategoryIndex(String categoryName) {
        if (AppConfig.config != null && AppConfig.config.hashTagCategory != null) {
            for (int i = 0; i < AppConfig.config.hashTagCategory.size(); i++) {
                if (AppConfig.config.hashTagCategory.get(i).name.equals(categoryName)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * index must be a valid position in the config list; the hashtag adapter exists only when
     * setupHashTagList received a start category.
     */
    private void selectCategory(int index) {
        if (AppConfig.config != null && AppConfig.config.hashTagCategory != null && hashTagAdapter != null) {
            List<String> hashList = AppConfig.config.hashTagCategory.get(index).hashTagList;

            hashTagAdapter.setItems(hashList);
            hashTagAdapter.notifyDataSetChanged();
        }
    }

    private void loadAvatar(View view) {
        ImageView civAvatar = view.findViewById(R.id.civ_create_post_avatar);
        RequestCreator creator = Picasso.get().load(AppConfig.currentUser.avatarUrl);

        creator.placeholder(R.drawable.ic_avatar_user_2)
                .error(R.drawable.ic_avatar_user_2);
        creator.fit();
        creator.into(civAvatar);
    }

    /**
     * Shows only categories whose type is not 0, marks the first shown one selected and the rest
     * unselected, and returns that first one's index in the config list, or -1 when none is shown.
     * For example, types [0, 2, 1] give a list of two categories and a return value of 1. Only the
     * list is copied, so setSelected changes the category objects held by AppConfig.config.
     */
    private int setupCategoryList(View view) {
        int startPosition = -1;
        RecyclerView rcvCategoryList = view.findViewById(R.id.rcv_create_post_category_list);

        if (AppConfig.config == null || AppConfig.config.hashTagCategory.size() <= 0) {
            rcvCategoryList.setVisibility(View.GONE);
        } else {
            List<HashTagCategory> listCategory = new ArrayList<>(AppConfig.config.hashTagCategory);
            List<HashTagCategory> listFilter = new ArrayList<>();

            for (int i = 0; i < listCategory.size(); i++) {
                HashTagCategory category = listCategory.get(i);

                if (category.type == 0) {
                    continue;
                }

                listFilter.add(category);

                if (startPosition == -1) {
                    category.setSelected(true);
                    startPosition = i;
                } else {
                    category.setSelected(false);
                }
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            rcvCategoryList.setLayoutManager(layoutManager);
            categoryAdapter = new CategoryAdapter(activity);
            categoryAdapter.setItems(listFilter);
            categoryAdapter.setListener(this);
            rcvCategoryList.setAdapter(categoryAdapter);
            int spacing = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            rcvCategoryList.addItemDecoration(new ListSpacingDecoration(spacing, 1));
        }

        return startPosition;
    }

    /**
     * startCategory is an index into the config list, or -1 when no category is shown, which hides
     * the list.
     */
    private void setupHashTagList(View view, int startCategory) {
        RecyclerView rcvHashTagList = view.findViewById(R.id.rcv_create_post_hash_tag_list);

        if (AppConfig.config == null || AppConfig.config.hashTagCategory.size() <= 0 || startCategory < 0) {
            rcvHashTagList.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            rcvHashTagList.setLayoutManager(layoutManager);
            hashTagAdapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            // Starts with the same category that setupCategoryList marked selected, since both use
            // the config index.
            hashTagAdapter.setItems(AppConfig.config.hashTagCategory.get(startCategory).hashTagList);
            hashTagAdapter.setListener(this);
            rcvHashTagList.setAdapter(hashTagAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_dialog_post, container, false);
        activity = getActivity();

        final String mediaPath = getArguments().getString("PostImagePath");
        String logEvent = getArguments().getString("PostLogEvent");
        String content = getArguments().getString("PostMessage");

        // A missing file only skips the preview; the rest of the screen is still built.
        final File file = new File(mediaPath);

        ImageView imvPostPreview = view.findViewById(R.id.imv_post_social_preview);
        boolean isVideo = MediaUtils.isVideo(mediaPath);
        if(file.exists()){
            // A video is loaded by Glide as a bitmap, which yields a single frame, while an image
            // is decoded directly at full size.
            if(isVideo){
                Glide.with(this)
                        .asBitmap()
                        .load(Uri.fromFile(file))
                        .into(imvPostPreview);
            }
            else {
                imvPostPreview.setImageBitmap(BitmapFactory.decodeFile(mediaPath));
            }
        }

        loadAvatar(view);
        loadingOverlay = new LoadingIndicator();
        // Attached to this fragment's root view, so share and CreatePostCallback show and hide it
        // over the form.
        loadingOverlay.attach(activity, (ViewGroup) view, ContextCompat.getColor(activity, R.color.loading_background));
        View backButton = view.findViewById(R.id.menu_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideKeyboard(activity);
                confirmDiscard();
            }
        });

        scrollView = view.findViewById(R.id.scv_create_post_container);

        // The hashtag list must be set up after the category list because it takes the returned
        // start index; -1 hides it.
        int startCategory = setupCategoryList(view);

        setupHashTagList(view, startCategory);

        final LinearLayout llHashTagPanel = view.findViewById(R.id.ll_create_post_hash_tag_panel);
        // Runs once after the first layout: the listener removes itself, then pads the bottom of
        // the scroll view by the panel's measured height plus a gradient dimension, so the content
        // can scroll clear of the panel.
        llHashTagPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the older name used below API 16 (JELLY_BEAN);
                // later releases provide removeOnGlobalLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    llHashTagPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    llHashTagPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int paddingBottom = llHashTagPanel.getMeasuredHeight() +
                        (int) getResources().getDimension(R.dimen.create_pos_gradient_hash_tag);

                scrollView.setPadding(0, 0, 0, paddingBottom);
            }
        });

        contentText = view.findViewById(R.id.edt_post_dialog_content);
        // share reads hashtags from the highlighter's text, so the highlighter must be attached to
        // contentText before the share button can be used.
        hashTagHighlighter = HashTagHighlighter.HighlighterFactory.create(getResources().getColor(R.color.hash_tag_highlight), null);
        hashTagHighlighter.highlight(contentText);
        if(!TextUtils.isEmpty(content)){
            contentText.setText(content);
        }

        View txtShare = view.findViewById(R.id.txt_create_post_share);
        // The lambda captures file, isVideo, logEvent and content from this call, so each tap uses
        // the values read when the view was created.
        txtShare.setOnClickListener(v -> share(file, isVideo, logEvent,content, v));

        return view;
    }

    /**
     * Does nothing while an upload is running; otherwise the fragment is removed only from the
     * dialog's click listener.
     */
    public void confirmDiscard() {
        if (uploading) {
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissFragment();
            }
        };

        DialogHelper.showDialog(activity, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, listener);
    }

    /**
     * position is the row in the filtered adapter list and is applied even when the name lookup
     * fails, in which case the hashtag list keeps its previous items.
     */
    @Override
    public void onCategoryClick(HashTagCategory category, int position) {
        int index = findCategoryIndex(category.name);

        if (index >= 0) {
            selectCategory(index);
        }

        categoryAdapter.setSelectedPosition(position);
    }

    public void setListener(OnPostCreatedListener listener) {
        this.listener = listener;
    }

    /**
     * Appends a leading space and a # prefix, so a tag such as cake becomes " #cake" at the end of
     * the text.
     */
    @Override
    public void onTagSelected(String hashTag) {
        if (contentText != null) {
            contentText.append(" #" + hashTag);
        }
    }
}
