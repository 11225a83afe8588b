/*
 * Drives the home screen of a photo-frame app. It wires the buttons that pick a photo, take one
 * with the camera, or open the collage, gallery, shop and premium screens, and a bottom bar that
 * switches between the home, feed, leader board and profile containers. Most photo actions share
 * one path: a click stores a choice in the selection fields, startPicker shows an ad and then asks
 * for permission under a request code, and onActivityResult turns the picked image into a
 * FrameEditorActivity launch that reads those fields and then resets them. Native and sponsored
 * ads wait for the catalogue session callbacks. While a user is signed in, a database listener
 * keeps AppConfig.currentUser current, and onDestroy trims expired notifications and writes the
 * user back.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas.happy.birthday.photo.frames.R;

import app.social.FeedFragment;
import app.social.LeaderBoardFragment;
import app.social.MakeMemeFragment;
import app.social.NotificationFragment;
import app.social.SocialRegisterFragment;
import app.social.UserProfileFragment;

import app.social.ui.FragmentRouter;
import ui.ImageResizer;

import app.store.DialogHelper;
import app.store.ProductCatalog;
import app.store.ScreenUtils;

import app.filter.BuyPremiumDialogFragment;
import app.filter.BuyPremiumFragment;
import app.filter.CollectionViewFragment;
import app.filter.PreviewThumbnailFragment;
import app.filter.PremiumPurchaseFragment;

import utils.AdHelper;
import utils.AuthChecker;
import utils.TutorialOverlay;
import common.UserRepository;

import billing.AdLoadListener;

import permission.PermissionCallback;

import nativeads.AdsFragment;

import gallery.GalleryFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.sticker.Sticker;
import com.fennolor.art.studio.sticker.StickerListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.photo.frame.ads.AdManager;

import imaging.BitmapLoader;
import decoration.ListSpacingDecoration;
import receiver.ProcessResponseReceiver;
import callbacks.InterstitialCallback;
import adapter.OverlayAdapter;
import data.FavoriteStore;
import repository.StickerRepository;
import analytics.AnalyticsLogger;
import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends AppCompatActivity implements StickerListener {
    /**
     * Clears exitPending 2000 ms after a back press that had nothing to close. A new Handler is
     * made on each such press.
     */
    private Handler backHandler;
    /**
     * Icon pairs indexed by tab: 0 home, 1 feed, 2 leader board, 3 profile. selectTab puts column
     * 0 on the tab being left and column 1 on the tab being chosen, so the row order must match
     * the button and indicator arrays built there.
     */
    private final int[][] navIconRes =
            new int[][] {
                {
                    R.drawable.ic_home_main_pink,
                    R.drawable.ic_home_main_white
                }, // home unselected, selected
                {R.drawable.ic_feeds_pink, R.drawable.ic_feeds_white},
                {
                    R.drawable.ic_leader_board_pink,
                    R.drawable.ic_leader_board_white
                }, // leader board
                {
                    R.drawable.ic_profile_main_pink,
                    R.drawable.ic_profile_main_white
                } // profile
            };
    /**
     * Tab whose indicator and selected icon are showing. It starts at 0 so the first selectTab
     * call resets the home button.
     */
    private int currentNavIndex = 0;
    /**
     * True for 2000 ms after a back press that had nothing to close. A second press in that window
     * finishes the activity.
     */
    boolean exitPending = false;
    /**
     * Set through markLeaderBoardPending. The next authorized leader board open refreshes an
     * existing fragment, and any authorized open clears the flag.
     */
    private boolean leaderBoardPending;
    /**
     * Whether the preview thumbnail was last opened with frames (true) or sticker packs (false).
     * onStickerSelected reads it to decide what a choice made in the preview means.
     */
    private boolean inFrameList;
    /**
     * Assigned when the snackbar action opens the notification screen, and kept so onBackPressed
     * can check whether that screen is visible.
     */
    private NotificationFragment notificationFragment;
    /**
     * Built lazily by selectTab, in tab order, and kept for later calls.
     */
    private View[] selectedIndicators;
    private ImageButton[] navButtons;
    /**
     * Containers for the three social tabs. selectTab and showHomeTab set their visibility, and
     * onBackPressed checks it so that a fragment in a hidden tab does not take the back press.
     */
    private FrameLayout feedsFragment;
    private FrameLayout profileFragment;
    private FrameLayout leaderBoardFragment;
    /**
     * Overlay passed to AuthChecker and toggled by showProgress and hideProgress. It stays null
     * until onCreate looks it up after the session switch.
     */
    private View progressDialog;
    private View navigationBar;
    /**
     * Created and registered only when catalogueState is 0, so onDestroy unregisters it only when
     * it is non-null.
     */
    private ProcessResponseReceiver processResponseReceiver;
    private boolean resultsReady;
    private boolean adLoadRequested;
    /**
     * Selection fields: a click sets them, openFrameEditor reads them once the picked photo comes
     * back, and then resets them. null and -1 mean that nothing was chosen.
     */
    private String selectedSticker;
    private String selectedFramePack;
    /**
     * Analytics label for the action that started the pick. openFrameEditor logs it only when it
     * is non-empty. clearSelection does not reset it.
     */
    private String sourceTag;
    private int selectedStickerPos = -1;
    /**
     * Besides -1, the code sets 0 for a default favorite frame, 2 for a frame pack, -2 for the
     * edit button, and -3 for the frames button or an openButton launch. The editor receives the
     * value as selectedFrameType.
     */
    private int selectedFrameType = -1;
    private int selectedFrameRes = -1;
    /**
     * Placeholder shown in the ad area. The ad callbacks stop it and hide it, and onPause and
     * onResume pause or restart it only while it is still visible.
     */
    private ShimmerFrameLayout socialShimmerLayout;
    /**
     * Lets the body of populateStickerAndFrameLists run at most once.
     */
    private boolean stickerListsLoaded;
    private AuthChecker authChecker;
    /**
     * Kept so that detachProfileListener removes the same instance that attachProfileListener
     * added.
     */
    private ValueEventListener profileListener;
    /**
     * Created only when the root view exists. isNotificationsShown shows nothing while it is null.
     */
    private Snackbar notificationSnackbar;
    private View rootView;
    /**
     * Dot on the feed button. It is hidden when the feed tab opens or when hideFeedBadge is
     * called.
     */
    private View feedBadge;

    /**
     * Forward a button of the permission education dialog to the callback. The dialog and which
     * arguments are not read.
     */
    private static void onPositiveClick(
            PermissionCallback callback, DialogInterface dialogInterface, int which) {
        callback.proceed();
    }

    private static void onNegativeClick(
            PermissionCallback callback, DialogInterface dialogInterface, int which) {
        callback.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are initialised before the layout is set and before any ad load below.
        AdManager.initAds(this);
        // The content view must be set before any findViewById call in this method.
        this.inflateLayout();
        authChecker = new AuthChecker();
        socialShimmerLayout =
                findViewById(R.id.sfl_main_social_container);
        // Premium users skip native ads and lose the shimmer at once. The interstitial below loads
        // either way, with the premium flag handed to its callback.
        boolean premium = AdHelper.isPremium(this);

        if (!premium) {
            // not premium: native ads may be shown
            resultsReady = true;
            loadNativeAds();
        } else {
            socialShimmerLayout.setVisibility(View.GONE);
        }

        AdManager.loadInterstitial(this, new InterstitialCallback(this, premium));

        // ProductCatalog.catalogueState decides how the session starts. 0 waits for the
        // PROCESS_RESPONSE broadcast, 2 starts online at once, and any other value takes the
        // offline path. Only the offline path fills the sticker and frame lists. The synchronous
        // cases run before progressDialog, feedBadge and navigationBar are looked up, so their
        // callbacks must not use those fields. socialShimmerLayout is assigned above because the
        // ad listeners use it.
        switch (ProductCatalog.catalogueState) {
            case 0:
                // The receiver listens for this action in the default category and forwards to one
                // of the two session methods. It stays registered until onDestroy.
                IntentFilter filter = new IntentFilter("com.photo.frame.PROCESS_RESPONSE");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                this.processResponseReceiver = new ProcessResponseReceiver();
                this.processResponseReceiver.setResponseListener(
                        new ProcessResponseReceiver.ResponseListener() {
                            @Override
                            public void onSessionReady() {
                                MainActivity.this.onSessionReady();
                            }

                            @Override
                            public void onSessionReadyOffline() {
                                MainActivity.this.onSessionReadyOffline();
                            }
                        });
                registerReceiver(this.processResponseReceiver, filter);
                break;
            case 2:
                onSessionReady();
                break;
            default:
                onSessionReadyOffline();
        }

        progressDialog =
                findViewById(R.id.rlt_dialog_progress);
        feedBadge =
                findViewById(R.id.vie_home_feed_badge);
        navigationBar =
                findViewById(R.id.fml_main_navigation_bar);
        rootView = findViewById(R.id.rlt_main_root);
        if (rootView != null) {
            // The snackbar lasts 5000 ms. Its OK action opens the notification screen through
            // FragmentRouter and stores the fragment for onBackPressed.
            notificationSnackbar =
                    Snackbar.make(rootView, "You have new notifications", 5000)
                            .setAction(
                                    "OK",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            notificationFragment =
                                                    FragmentRouter.showNotifications(
                                                            MainActivity.this,
                                                            R.id.fml_main_notification_fragment,
                                                            R.id.fml_main_register_fragment,
                                                            true);
                                        }
                                    });
            // The action text is white on the app's main colour, which is set on the snackbar's
            // own view.
            notificationSnackbar.setActionTextColor(Color.WHITE);
            notificationSnackbar
                    .getView()
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.color_main));
        }
        TextView titleView = findViewById(R.id.txt_main_title);
        ScreenUtils.applyTitleFont(this, titleView);
        // Must run after the snackbar is built, because nothing is shown while
        // notificationSnackbar is null. The boolean result is not used here.
        isNotificationsShown();
        // The rate button opens the in-app shop screen and logs the same BuyPreBtn event as the
        // premium button below.
        findViewById(R.id.imb_main_rate)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentRouter.showShopInapp(
                                        MainActivity.this,
                                        R.id.fml_main_make_meme_fragment);
                                AnalyticsLogger.logEvent(
                                        MainActivity.this,
                                        "HomeButton",
                                        "BuyPreBtn");
                            }
                        });
        // The home shop button opens the sticker shop and logs ShopBtn. The list "more" buttons
        // use the same call without the event.
        findViewById(R.id.imb_main_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openShopFor(false, true);
            }
        });
        // The Facebook page button, the camera button, the share button and the edit button are
        // null-checked because they may be absent from the layout. The collection, collage and
        // frame buttons are used without a check.
        View mainFbButton = findViewById(R.id.imb_main_fb_page);
        if (mainFbButton != null) {
            mainFbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.openFacebookPage();
                    AnalyticsLogger.logEvent(MainActivity.this, "HomeButton", "FbBtn");
                }
            });
        }
        findViewById(R.id.imb_main_buy_premium)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentRouter.showBuyPremiumDialog(
                                        MainActivity.this,
                                        R.id.fml_main_make_meme_fragment);
                                AnalyticsLogger.logEvent(
                                        MainActivity.this,
                                        "HomeButton",
                                        "BuyPreBtn");
                            }
                        });
        // Each home action goes through startCameraFlow, openCollection, startCollageFlow or
        // startPicker, and each of these shows an ad before asking for permission.
        View camBtnMain = findViewById(R.id.rlt_main_camera_btn);
        if (camBtnMain != null) {
            camBtnMain.setOnClickListener(this::onCameraClick);
        }
        // collection button
        findViewById(R.id.rlt_main_collection_btn)
                .setOnClickListener(this::onCollectionClick);
        View shareInstantButton = findViewById(R.id.rlt_main_btn_share_intant);
        if (shareInstantButton != null) {
            shareInstantButton.setOnClickListener(this::onShareInstantClick);
        }
        final View editBtn = findViewById(R.id.rlt_main_edit_btn);
        if (editBtn != null) {
            editBtn.setOnClickListener(this::onEditClick);
        }
        final View collageBtn = findViewById(R.id.rlt_main_collage_btn);
        collageBtn.setOnClickListener(this::onCollageClick);

        View frameBtn = findViewById(R.id.rlt_main_frame_btn);
        frameBtn.setOnClickListener(this::onFrameClick);
        RecyclerView favoriteList =
                findViewById(
                        R.id.rcv_main_favorite_list);
        if (favoriteList != null) {
            // The dimension is cast to int, which drops the fraction, and is used as the spacing
            // between items.
            int screenPadding =
                    (int)
                            getResources()
                                    .getDimension(R.dimen.padding_main_frame_list);
            // The adapter shows StickerRepository.defaultFrames, so position is always an index
            // into that list.
            final OverlayAdapter favoriteAdapter =
                    new OverlayAdapter(
                            StickerRepository.defaultFrames,
                            this,
                            R.layout.item_frame_main);
            favoriteAdapter.setMainScreenMode(true);
            favoriteAdapter.setOnItemClickListener(
                    new OverlayAdapter.OverlaySelectListener() {
                        @Override
                        public void onSelected(Sticker sticker, int position) {
                            MainActivity.this.clearSelection();
                            MainActivity.this.sourceTag = "OurFavorite";
                            // Three cases. If there are fewer favorites than default frames and
                            // exactly one favorite, that favorite's sticker is used, and the
                            // clicked position is kept only when favorites are enabled. If there
                            // are fewer favorites in any other way, including null, the clicked
                            // default frame is used: position 2 gives selectedFrameRes 2, type 0
                            // and the pack _default_frame. If there are at least as many favorites
                            // as frames, favorite[position] supplies the name and the position,
                            // and the index is in range because position is below the frame count.
                            if (FavoriteStore.favoriteItems == null
                                    || FavoriteStore.favoriteItems.size()
                                            < StickerRepository.defaultFrames.size()) {
                                if (FavoriteStore.favoriteItems != null
                                        && FavoriteStore.favoriteItems.size() == 1) {
                                    MainActivity.this.selectedSticker =
                                            FavoriteStore.favoriteItems
                                                    .get(0)
                                                    .getStickerName();
                                    if (FavoriteStore.favoritesEnabled) {
                                        MainActivity.this.selectedStickerPos = position;
                                    }
                                    MainActivity.this.startPicker(123);
                                    return;
                                }
                                MainActivity.this.selectedFrameRes = position;
                                MainActivity.this.selectedFrameType = 0;
                                MainActivity.this.selectedFramePack = "_default_frame";
                                MainActivity.this.startPicker(123);
                                return;
                            }
                            MainActivity.this.selectedSticker =
                                    FavoriteStore.favoriteItems
                                            .get(position)
                                            .getStickerName();
                            MainActivity.this.selectedStickerPos =
                                    FavoriteStore.favoriteItems
                                            .get(position)
                                            .getStickerPosition();
                            MainActivity.this.startPicker(123);
                        }
                    });
            // The list scrolls horizontally and is not reversed.
            favoriteList.setLayoutManager(
                    new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            favoriteList.addItemDecoration(
                    new ListSpacingDecoration(screenPadding, 1));
            favoriteList.setAdapter(favoriteAdapter);
        }
        // Offline at start: the sponsored row and its label are hidden, and a looping animation
        // from the no.json asset and an explanatory text are shown in their place.
        if (!ScreenUtils.isNetworkAvailable(this)) {
            View sponsoredLayout =
                    findViewById(
                            R.id.ll_main_sponsored);
            ((TextView)
                            findViewById(
                                    R.id
                                            .txt_main_sponsored))
                    .setVisibility(View.GONE);
            sponsoredLayout.setVisibility(View.GONE);
            LottieAnimationView lottieAnimationView =
                    findViewById(
                            R.id
                                    .lav_main_no_internet_connect);
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.setAnimation("no.json");
            lottieAnimationView.loop(true);
            lottieAnimationView.playAnimation();
            TextView noInternetText =
                    findViewById(
                            R.id.txt_main_no_internet_connect);
            noInternetText.setVisibility(View.VISIBLE);
        }
        // The bottom navigation starts hidden, and showNavigationBar reveals it. This call needs
        // navigationBar, which is looked up above.
        hideNavigationBar();
        // The bottom panel gets its bottom margin from a dimension resource by rewriting its
        // layout params. The cast assumes that the panel sits in a LinearLayout.
        LinearLayout container = findViewById(R.id.ll_main_bottom_panel);
        int add_padding =
                (int)
                        getResources()
                                .getDimension(
                                        R.dimen.disable_social_margin_bottom_main);
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(0, 0, 0, add_padding);
        container.setLayoutParams(params);
        // Order matters here. setupNavigation stores the tab containers that selectTab needs, and
        // handleLaunchIntent may call openProfile, which selects a tab.
        setupNavigation();
        showCameraTutorial();
        handleLaunchIntent();
    }

    /**
     * Login listener: on success it attaches the profile listener and refreshes the feed if a feed
     * fragment exists. Failure is ignored.
     */
    private final SocialRegisterFragment.SocialLoginListener registerListener = new SocialRegisterFragment.SocialLoginListener() {
        @Override
        public void onSuccess() {
            attachProfileListener();
            FeedFragment feedFragment = FragmentRouter.findFeed(MainActivity.this);
            if (feedFragment != null) {
                feedFragment.refreshFeed();
            }
        }

        @Override
        public void onFailure() {
            // no-op
        }
    };

    private void inflateLayout() {
        setContentView(R.layout.activity_main);
    }

    private void showPermissionEducation(
            PermissionCallback callback) {
        // The dialog is not cancelable, so back presses and outside taps do not close it. It
        // closes only through a button, which calls proceed or cancel on the callback.
        new AlertDialog.Builder(this)
                .setPositiveButton(
                        R.string.positive_dialog_button,
                        (dialog, which) -> onPositiveClick(callback, dialog, which))
                .setNegativeButton(
                        R.string.negative_dialog_button,
                        (dialog, which) -> onNegativeClick(callback, dialog, which))
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_education_message)
                .show();
    }

    /**
     * Opens the shop only once the catalogue and its sticker list are loaded. Before that it shows
     * a wait toast and returns. from_main only decides whether ShopBtn is logged. The request code
     * tells onActivityResult which shop answered: 3011 for frames, 2911 for stickers.
     */
    private void openShop(boolean isFrameShop, boolean from_main) {
        if (ProductCatalog.catalogue == null
                || ProductCatalog.catalogue.getStickerList() == null) {
            Toast.makeText(
                            this,
                            getString(R.string.wait_for_data),
                            Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (from_main) {
            AnalyticsLogger.logEvent(
                    this,
                    "HomeButton",
                    "ShopBtn");
        }
        Intent shopIntent = new Intent(this, ShopActivity.class);
        if (isFrameShop) {
            shopIntent.putExtra("is_frame_shop", true);
            startActivityForResult(shopIntent, 3011);
        } else {
            shopIntent.putExtra("is_frame_shop", false);
            startActivityForResult(shopIntent, 2911);
        }
    }

    /**
     * Native ads load only when two flags are both set. resultsReady is set in onCreate, and only
     * for non-premium users. adLoadRequested is set by either session callback. Whichever call
     * comes first returns early and the later one does the load, so premium users never reach it.
     * If the native ad fails, the banner in showBannerAd is tried in the same container.
     */
    private void loadNativeAds() {
        if (!resultsReady || !adLoadRequested) {
            return;
        }

        AdsFragment adsFragment =
                AdsFragment.createNativeAds(
                        R.layout.layout_ads_main,
                        "ads.json",
                        R.layout.layout_native_main,
                        true,
                        false);
        adsFragment.setAdsListener(
                new AdsFragment.AdsListener() {
                    @Override
                    public void onFailure() {
                        MainActivity.this.showBannerAd();
                    }

                    // On success the shimmer is hidden for good and the native container is
                    // revealed. showAdFragment leaves that container's visibility alone because
                    // alwaysShow is false here.
                    @Override
                    public void onSuccess() {
                        MainActivity.this.socialShimmerLayout.stopShimmer();
                        MainActivity.this.socialShimmerLayout.setVisibility(View.GONE);
                        MainActivity.this.findViewById(
                                        R.id.rlt_main_ads_native)
                                .setVisibility(View.VISIBLE);
                    }
                });
        // There is no alternate layout and no top margin, and the container is made visible only
        // by onSuccess above.
        showAdFragment(
                adsFragment,
                false,
                0,
                R.id.rlt_main_ads_native,
                View.NO_ID,
                false);
    }

    /**
     * Places a sponsored card in the sponsored row with a 16 dp top margin, refreshes it, and
     * shows the row at once when online. It runs on both session paths and does not check premium
     * status.
     */
    private void loadSponsoredAd() {
        findViewById(
                R.id.ll_main_sponsored);
        TextView sponsoredText =
                findViewById(
                        R.id.txt_main_sponsored);
        AdsFragment adsFragment =
                AdsFragment.createSponsoredAd(
                        R.layout.ads_fragment,
                        "ads.json",
                        R.layout.layout_admob_unified_cardview,
                        true);
        showAdFragment(
                adsFragment,
                true,
                16,
                R.id.ll_main_sponsored,
                View.NO_ID,
                true);
    }

    /**
     * Fallback after the native ad fails, using the same container. Both outcomes stop and hide
     * the shimmer. Only a loaded banner reveals the container and hides the title image.
     */
    private void showBannerAd() {
        RelativeLayout adContainer =
                findViewById(
                        R.id.rlt_main_ads_native);
        AdManager.showBanner(
                this,
                adContainer,
                2,
                new AdLoadListener() {
                    @Override
                    public void onFailure() {
                        MainActivity.this.socialShimmerLayout.stopShimmer();
                        MainActivity.this.socialShimmerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        MainActivity.this.socialShimmerLayout.stopShimmer();
                        MainActivity.this.socialShimmerLayout.setVisibility(View.GONE);
                        adContainer.setVisibility(View.VISIBLE);
                        MainActivity.this.findViewById(R.id.imv_main_title).setVisibility(View.GONE);
                    }
                },
                AdHelper.getAdConfig(this));
    }

    /**
     * Shows the camera tutorial once, and only to a first-time, signed-out user.
     */
    private void showCameraTutorial() {

        // Skip if tutorial already shown
        if (AdHelper.isTutorialShown(this)) {
            return;
        }

        // Logged-in user or non-zero launch count: mark the tutorials as shown
        if (AppConfig.currentUser != null
                || AdHelper.getLaunchCount(this) > 0) {
            AdHelper.setTutorialShown(this, true);
            AdHelper.setOnboardingDone(this, true);
            AdHelper.setIntroShown(this, true);
            return;
        }

        // The overlay highlights the camera area 1000 ms later on the main looper. The flag is
        // then set, so later calls return at the first check.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                TutorialOverlay.show(
                        MainActivity.this,
                        findViewById(R.id.ll_main_camera),
                        getString(R.string.tutorial_select_camera_title),
                        getString(R.string.tutorial_select_camera),
                        false);

                AdHelper.setTutorialShown(MainActivity.this, true);
            }
        }, 1000);
    }

    private void openCollage(
            boolean singleSelect,
            boolean showCamera,
            boolean limitCollage) {
        AnalyticsLogger.logEvent(
                this,
                "HomeButton",
                "CollageBtn");
        // The gallery opens in the shared gallery container, and limitCollage goes to
        // setCollageEnabled. Without the camera option the page source is set to the default. With
        // the camera option the fragment keeps whatever source it already had.
        GalleryFragment galleryFragment =
                FragmentRouter.showGallery(this, getGalleryContainerId(), false);
        galleryFragment.setSingleSelect(singleSelect);
        galleryFragment.setShowCamera(showCamera);
        galleryFragment.setCollageEnabled(limitCollage);

        if (!showCamera) {
            galleryFragment.setPageSource(GalleryFragment.PAGE_SOURCE_DEFAULT);
        }
    }

    /**
     * Stores the three tab containers and wires the four tab buttons. The feed, leader board and
     * profile tabs first pass through AuthChecker, and nothing happens when access is denied.
     */
    private void setupNavigation() {

        feedsFragment =
                findViewById(R.id.fml_main_feeds_fragment);
        profileFragment =
                findViewById(
                        R.id.fml_main_profile_fragment);
        leaderBoardFragment =
                findViewById(
                        R.id.fml_main_leader_board_fragment);

        // Feed
        ((ImageButton) findViewById(R.id.btn_main_feed))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                authChecker.checkAuth(
                                        MainActivity.this,
                                        29,
                                        true,
                                        progressDialog,
                                        true,
                                        new AuthChecker.AuthCallback() {
                                            @Override
                                            public void onAuthorized() {
                                                // The feed fragment is created only on the first
                                                // open. Later opens just show its container.
                                                if (FragmentRouter.findFeed(MainActivity.this)
                                                        == null) {
                                                    FragmentRouter.showFeed(
                                                            MainActivity.this,
                                                            R.id
                                                                    .fml_main_feeds_fragment,
                                                            R.id.fml_main_register_fragment,
                                                            true,
                                                            true,
                                                            null,
                                                            0,
                                                            0,
                                                            getString(R.string.feeds),
                                                            null);
                                                }
                                                selectTab(1);

                                                // Opening the feed clears the badge. hideFeedBadge
                                                // also clears the fragment's own badge.
                                                feedBadge.setVisibility(View.GONE);
                                                AnalyticsLogger.logEvent(
                                                        MainActivity.this,
                                                        "HomeButton",
                                                        "FeedTag");
                                            }

                                            @Override
                                            public void onDenied() {

                                            }
                                        });
                            }
                        });
        ((ImageButton) findViewById(R.id.btn_main_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openProfile(true);
            }
        });
        ((ImageButton) findViewById(R.id.btn_main_home))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.this.showHomeTab();
                                AnalyticsLogger.logEvent(
                                        MainActivity.this,
                                        "HomeButton",
                                        "HomeTag");
                            }
                        });
        // LeaderBoard
        findViewById(R.id.btn_main_leader_board)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                authChecker.checkAuth(
                                        MainActivity.this,
                                        29,
                                        true,
                                        progressDialog,
                                        true,
                                        new AuthChecker.AuthCallback() {
                                            @Override
                                            public void onAuthorized() {
                                                // When the leader board is active, the fragment is
                                                // created on the first open, or refreshed if
                                                // markLeaderBoardPending was called since. Both
                                                // paths clear the pending flag. When it is inactive,
                                                // a non-empty maintenance message is shown in a
                                                // dialog and the tab does not change. With no
                                                // message, nothing happens.
                                                if (AppConfig.config.leaderBoardActive) {
                                                    LeaderBoardFragment leaderBoardFragment =
                                                            FragmentRouter.findLeaderBoard(
                                                                    MainActivity.this);
                                                    if (leaderBoardFragment == null) {
                                                        FragmentRouter.showLeaderBoard(
                                                                MainActivity.this,
                                                                R.id
                                                                        .fml_main_leader_board_fragment,
                                                                R.id
                                                                        .fml_main_register_fragment);
                                                        leaderBoardPending = false;
                                                    } else if (leaderBoardPending) {
                                                        leaderBoardPending = false;
                                                        leaderBoardFragment.refreshData();
                                                    }
                                                    selectTab(2);
                                                    AnalyticsLogger.logEvent(
                                                            MainActivity.this,
                                                            "HomeButton",
                                                            "LeaderBoardTag");
                                                } else if (!TextUtils.isEmpty(
                                                        AppConfig
                                                                .config
                                                                .leaderBoardMaintenanceMessage)) {
                                                    DialogHelper.showDialog(
                                                            MainActivity.this,
                                                            "Maintenance",
                                                            AppConfig
                                                                    .config
                                                                    .leaderBoardMaintenanceMessage,
                                                            "OK",
                                                            true,
                                                            false,
                                                            null);
                                                }
                                            }

                                            @Override
                                            public void onDenied() {

                                            }
                                        });
                            }
                        });
    }


    /**
     * Protected, so a subclass can override it to move the gallery and collection screens
     * elsewhere. openCollage and openGallery both use it.
     */
    protected int getGalleryContainerId() {
        return R.id.fml_main_gallery_fragment_container;
    }

    private void openGallery() {
        AnalyticsLogger.logEvent(
                this,
                "HomeButton",
                "GalleryBtn");
        // Shows the collection screen, not the gallery picker, inside the gallery container.
        FragmentRouter.showCollection(this, getGalleryContainerId(), false);
    }

    /**
     * Starts the camera for requestCode on the given activity, so the result reaches that
     * activity's onActivityResult. When no camera app exists, a long toast is shown and nothing is
     * thrown.
     */
    private void launchCamera(int requestCode, Activity activity) {
        try {
            Intent cameraIntent =
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the camera app gets read access to the URI. setFlags replaces any
                // flags already on the intent.
                cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // This file name must stay in step with the request code 54 branch of
            // onActivityResult, which reopens the same name. The URI goes under the
            // MediaStore.EXTRA_OUTPUT key, so the camera app writes the image to that URI.
            File cameraImage = ScreenUtils.createTempImageFile("tmppic209.jpg", activity, "", "");
            cameraIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT, ScreenUtils.getFileUri(this, cameraImage, false));
            activity.startActivityForResult(cameraIntent, requestCode);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(
                            activity,
                            getString(R.string.photo_activity_no_camera),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Sends the picked image straight to SaveActivity without editing. Ads there are requested
     * only for non-premium users, and the image orientation is passed along.
     */
    private void openInstantShare(String imgPath, int orientation) {
        AnalyticsLogger.logEvent(
                this,
                "HomeButton",
                "InstantShareBtn");
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("imagePath", imgPath);
        intent.putExtra(
                "folder", getString(R.string.directory));
        intent.putExtra(
                "twitter_message", getString(R.string.hashtag_twitter) + " ");
        intent.putExtra("should_show_ads", !AdHelper.isPremium(this));
        intent.putExtra("show_inter_ad", true);
        intent.putExtra("orientationImage", orientation);
        startActivity(intent);
    }

    /**
     * From API 29 only read access is requested; below that, read and write. onActivityResult
     * treats code 54 as the camera capture.
     */
    private void requestCameraAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequests.requestReadForResult(this, 54, this);
        } else {
            PermissionRequests.requestReadWriteForResult(
                    this, 54, this);
        }
    }

    /**
     * Uses the same API-level split as requestCameraAccess, for the collection screen.
     */
    private void requestCollectionAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequests.requestReadStorage(this);
        } else {
            PermissionRequests.requestReadWriteStorage(this);
        }
    }

    /**
     * Uses the same API-level split for the collage flow, with all three flags false.
     */
    private void requestPhotoAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequests.requestReadWithFlags(this, false, false, false);
        } else {
            PermissionRequests.requestReadWriteWithFlags(
                    this, false, false, false);
        }
    }

    private void prepareSession() {
    }

    /**
     * Online start. It sets adLoadRequested and tries the native ads, which load only if onCreate
     * already set resultsReady, and then loads the sponsored ad. The sticker and frame lists are
     * not filled on this path.
     */
    private void onSessionReady() {
        prepareSession();
        adLoadRequested = true;
        loadNativeAds();
        loadSponsoredAd();
    }

    /**
     * Offline start. It does the same as onSessionReady but fills the sticker and frame lists
     * first.
     */
    private void onSessionReadyOffline() {
        populateStickerAndFrameLists();
        adLoadRequested = true;
        loadNativeAds();
        loadSponsoredAd();
    }

    private void populateStickerAndFrameLists() {
        // The flag is set before the checks below, so a call that finds no network or no catalogue
        // data is not retried, and the lists stay hidden.
        if (stickerListsLoaded) {
            return;
        }
        stickerListsLoaded = true;
        RecyclerView stickerListView =
                findViewById(
                        R.id.rcv_main_sticker_list);
        RecyclerView frameListView =
                findViewById(
                        R.id.rcv_main_frame_list);
        // If any piece is missing, the sponsored label is hidden and both titles and lists stay
        // hidden.
        if (!ScreenUtils.isNetworkAvailable(this)
                || ProductCatalog.catalogue == null
                || ProductCatalog.catalogue.getStickerList() == null
                || ProductCatalog.catalogue.getFrameList() == null) {
            ((TextView) findViewById(R.id.txt_main_sponsored))
                    .setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.txt_main_sticker_pack_title))
                .setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_main_frame_title))
                .setVisibility(View.VISIBLE);
        stickerListView.setVisibility(View.VISIBLE);
        frameListView.setVisibility(View.VISIBLE);
        LinearLayoutManager stickerLayoutManager =
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        int screenPadding =
                (int)
                        getResources()
                                .getDimension(
                                        R.dimen.sticker_gllery_grid_item_layout_padding);
        // The converted lists are final locals, so the click handlers index the same list that the
        // adapter shows.
        final List<Sticker> stickers =
                ScreenUtils.toStickerList(ProductCatalog.catalogue.getStickerList());
        stickerListView.setLayoutManager(stickerLayoutManager);
        stickerListView.addItemDecoration(
                new ListSpacingDecoration(screenPadding, 1));
        final OverlayAdapter stickerAdapter = new OverlayAdapter(stickers, this, R.layout.item_sticker_main);
        stickerAdapter.setMainScreenMode(true);
        stickerAdapter.setOnItemClickListener(
                new OverlayAdapter.OverlaySelectListener() {
                    @Override
                    public void onSelected(Sticker sticker, int position) {
                        MainActivity.this.clearSelection();
                        // Type 1 items are packs: they open the preview thumbnail at that position
                        // as stickers. Any other item becomes the selected sticker by name,
                        // followed by a pick for the editor.
                        if (sticker.getType() == 1) {
                            AnalyticsLogger.logEvent(
                                    MainActivity.this,
                                    "HomeButton",
                                    "StickerPacks");
                            MainActivity.this.showThumbnailFragment(stickers, position, false);
                            return;
                        }
                        MainActivity.this.sourceTag = "StickerPacks";
                        MainActivity.this.selectedSticker = sticker.getName();
                        MainActivity.this.startPicker(123);
                    }
                });
        stickerAdapter.setShowSelection(true);
        // The more button opens the sticker shop without logging the home ShopBtn event.
        stickerAdapter.setOnMoreClickListener(
                new OverlayAdapter.OverlayMoreListener() {
                    @Override
                    public void onMoreClick(Sticker sticker) {
                        MainActivity.this.openShopFor(false, false);
                    }
                });
        stickerListView.setAdapter(stickerAdapter);

        final List<Sticker> frames =
                ScreenUtils.toStickerList(ProductCatalog.catalogue.getFrameList());
        int framesPadding =
                (int)
                        getResources()
                                .getDimension(
                                        R.dimen.padding_main_frame_list);
        frameListView.setLayoutManager(
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        frameListView.addItemDecoration(
                new ListSpacingDecoration(framesPadding, 1));
        OverlayAdapter frameAdapter = new OverlayAdapter(frames, this, R.layout.item_frame_main);
        frameAdapter.setMainScreenMode(true);
        frameAdapter.setOnItemClickListener(
                new OverlayAdapter.OverlaySelectListener() {
                    @Override
                    public void onSelected(Sticker sticker, int position) {
                        MainActivity.this.clearSelection();
                        // Type 1 frames open the preview as frames, which sets inFrameList. Any
                        // other frame becomes a type 2 frame pack chosen by name.
                        if (sticker.getType() == 1) {
                            AnalyticsLogger.logEvent(
                                    MainActivity.this,
                                    "HomeButton",
                                    "FramePacks");
                            MainActivity.this.showThumbnailFragment(frames, position, true);
                            return;
                        }
                        MainActivity.this.sourceTag = "FramePacks";
                        MainActivity.this.selectedFrameType = 2;
                        MainActivity.this.selectedFramePack = sticker.getName();
                        MainActivity.this.startPicker(123);
                    }
                });
        frameAdapter.setShowSelection(true);
        frameAdapter.setOnMoreClickListener(
                new OverlayAdapter.OverlayMoreListener() {
                    @Override
                    public void onMoreClick(Sticker sticker) {
                        // The frame list's more button opens the frame shop, which answers with
                        // request code 3011.
                        MainActivity.this.openShopFor(true, false);
                    }
                });
        frameListView.setAdapter(frameAdapter);
    }

    /**
     * Shows the snackbar when the signed-in user has an unseen notification.
     */
    private boolean isNotificationsShown() {
        if (AppConfig.currentUser != null && notificationSnackbar != null) {
            // Stops at the first unseen notification, so one call shows the snackbar at most once.
            // The list must be non-null whenever a user is set.
            for (Notification notification : AppConfig.currentUser.notificationsList) {
                if (!notification.seen) {
                    notificationSnackbar.show();
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Keeps AppConfig.currentUser up to date with the signed-in user's record, and tells of new
     * notifications, until onDestroy detaches it.
     */
    private void attachProfileListener() {
        // Each change replaces AppConfig.currentUser with the snapshot's User and checks the
        // notifications again. Cancellation is ignored.
        profileListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                AppConfig.currentUser = snapshot.getValue(User.class);
                isNotificationsShown();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // Needs a signed-in user, because the listener is keyed by AppConfig.currentUser.userId.
        UserRepository.addListener(AppConfig.currentUser.userId, profileListener);
    }

    /**
     * Targets for the method references on the home buttons set in onCreate.
     */
    private void onCameraClick(View view) {
        startCameraFlow();
    }

    private void onCollectionClick(View view) {
        openCollection();
    }

    /**
     * Instant share picks under 1905, so the picked photo goes to SaveActivity instead of the
     * editor.
     */
    private void onShareInstantClick(View view) {
        startPicker(1905);
    }

    private void onEditClick(View view) {
        // The edit button clears any earlier choice, marks type -2 and starts a pick for the
        // editor.
        clearSelection();
        selectedFrameType = -2;
        sourceTag = "EditBtn";
        startPicker(123);
    }

    private void onCollageClick(View view) {
        startCollageFlow();
    }

    private void onFrameClick(View view) {
        // The frames button marks type -3 and tags the pick with FramesBtn.
        clearSelection();
        selectedFrameType = -3;
        sourceTag = "FramesBtn";
        startPicker(123);
    }

    /**
     * The launching intent can jump straight to the frame pick or to the profile. openButton wins
     * if both extras are set.
     */
    private void handleLaunchIntent() {
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("openButton", false)) {
                // Same as the frames button, but sourceTag keeps its current value, which is null
                // at launch, so no analytics event is logged.
                clearSelection();
                selectedFrameType = -3;
                startPicker(123);
            } else if (getIntent().getBooleanExtra("openProfile", false)) {
                // Opened from the intent, the profile skips the ProfileTag event.
                openProfile(false);
            }
        }
    }

    private void openUrl(String url) {
        // Uri.parse and ACTION_VIEW hand the address to whichever app handles it. If none does,
        // startActivity throws, and openFacebookPage catches that and only prints the trace.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void openFacebookPage() {
        try {
            openUrl("https://www.facebook.com/ExampleStudioPage");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void openProfile(final boolean logProfileTag) {
        authChecker.checkAuth(
                this,
                29,
                true,
                progressDialog,
                true,
                new AuthChecker.AuthCallback() {
                    @Override
                    public void onAuthorized() {
                        // Three cases after auth passes. With no signed-in user, the register
                        // screen is shown over home. With a user but no profile fragment, one is
                        // created. Otherwise the existing fragment reloads this user and
                        // refreshes. logProfileTag only decides whether ProfileTag is logged.
                        if (AppConfig.currentUser == null) {
                            // Not logged in — show the register screen

                            FragmentRouter.showRegister(MainActivity.this,
                                    new SocialRegisterFragment.SocialLoginListener() {
                                        @Override
                                        public void onSuccess() {
                                            // After a successful login from here, the profile
                                            // listener is attached, the feed and leader board are
                                            // reloaded if present, and the new user's profile
                                            // opens on tab 3.
                                            attachProfileListener();
                                            FeedFragment feedFragment = FragmentRouter.findFeed(MainActivity.this);
                                            if (feedFragment != null) {
                                                feedFragment.reloadFeed();
                                            }
                                            refreshLeaderBoard();
                                            FragmentRouter.showProfile(
                                                    MainActivity.this,
                                                    AppConfig.currentUser,
                                                    R.id.fml_main_profile_fragment,
                                                    R.id.fml_main_register_fragment,
                                                    true, true);
                                            selectTab(3);
                                        }

                                        @Override
                                        public void onFailure() {
                                        }
                                    }
                                    , R.id.fml_main_register_fragment);
                            // Home stays selected while the register screen is showing.
                            selectTab(0);
                        } else if (FragmentRouter.findProfile(MainActivity.this) == null) {
                            // First load — create the fragment
                            selectTab(3);
                            if (logProfileTag)
                                AnalyticsLogger.logEvent(
                                        MainActivity.this,
                                        "HomeButton",
                                        "ProfileTag");
                            FragmentRouter.showProfile(MainActivity.this,
                                    AppConfig.currentUser,
                                    R.id.fml_main_profile_fragment,
                                    R.id.fml_main_register_fragment,
                                    true, true);
                        } else {
                            selectTab(3);
                            if (logProfileTag)
                                AnalyticsLogger.logEvent(
                                        MainActivity.this,
                                        "HomeButton",
                                        "ProfileTag");
                            // Already created — just refresh the user
                            UserProfileFragment profileFragment =
                                    FragmentRouter.findProfile(MainActivity.this);
                            if (profileFragment != null) {
                                profileFragment.loadUser(
                                        AppConfig.currentUser, AppConfig.currentUser.userId);
                                profileFragment.refreshProfile();
                            }
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                });
    }

    private void openShopFor(boolean isFrameShop, boolean from_main) {
        openShop(isFrameShop, from_main);
    }

    /**
     * Lookups through FragmentRouter. Each returns whatever the router finds, which onBackPressed
     * and the helpers below treat as null when absent.
     */
    private  GalleryFragment findGallery() {
        return FragmentRouter.findGallery(this);
    }

    private  PreviewThumbnailFragment findPreviewThumbnail() {
        return FragmentRouter.findPreviewThumbnail(this);
    }

    private  CollectionViewFragment findCollection() {
        return FragmentRouter.findCollection(this);
    }

    private  UserProfileFragment findProfile() {
        return FragmentRouter.findProfile(this);
    }

    private  SocialRegisterFragment findRegister() {
        return FragmentRouter.findRegister(this);
    }

    private  FeedFragment findFeed() {
        return FragmentRouter.findFeed(this);
    }

    private  LeaderBoardFragment findLeaderBoard() {
        return FragmentRouter.findLeaderBoard(this);
    }

    private void showThumbnailFragment(
            List<Sticker> stickers, int selectedPosition, boolean isFrame) {
        // Whether the preview holds frames is recorded before it opens, so onStickerSelected can
        // tell what a choice made in it means.
        inFrameList = isFrame;
        FragmentRouter.showPreviewThumbnail(this, R.id.fml_main_thumb_fragment, stickers, selectedPosition, isFrame);
    }

    private void clearSelection() {
        // Resets every selection field to its no-choice value before a new choice is stored.
        // sourceTag is left as it is.
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFramePack = null;
        selectedFrameRes = -1;
        selectedFrameType = -1;
    }

    /**
     * Shows the container for index and swaps the indicator and the icon. index must be 0 to 3,
     * and setupNavigation must have run first. Example: going from 1 to 3 hides the feed indicator
     * and sets navIconRes[1][0] on the feed button, then shows the profile indicator with
     * navIconRes[3][1], and currentNavIndex becomes 3.
     */
    private void selectTab(int index) {
        if (selectedIndicators == null) {
            selectedIndicators = new View[4];
            selectedIndicators[0] = findViewById(R.id.vie_main_home_selected);
            selectedIndicators[1] = findViewById(R.id.vie_main_feed_selected);
            selectedIndicators[2] = findViewById(R.id.vie_main_leader_board_selected);
            selectedIndicators[3] = findViewById(R.id.vie_main_profile_selected);
        }
        if (navButtons == null) {
            navButtons = new ImageButton[4];
            navButtons[0] = findViewById(R.id.btn_main_home);
            navButtons[1] = findViewById(R.id.btn_main_feed);
            navButtons[2] = findViewById(R.id.btn_main_leader_board);
            navButtons[3] = findViewById(R.id.btn_main_profile);
        }

        // Home hides all three tab containers.
        if (index == 0) { // Home
            feedsFragment.setVisibility(View.INVISIBLE);
            profileFragment.setVisibility(View.INVISIBLE);
            leaderBoardFragment.setVisibility(View.INVISIBLE);
        } else if (index == 1) { // Feed
            feedsFragment.setVisibility(View.VISIBLE);
            profileFragment.setVisibility(View.INVISIBLE);
            leaderBoardFragment.setVisibility(View.INVISIBLE);
        }else if (index == 3) { // Profile
            feedsFragment.setVisibility(View.INVISIBLE);
            profileFragment.setVisibility(View.VISIBLE);
            leaderBoardFragment.setVisibility(View.INVISIBLE);
        } else if (index == 2) { // LeaderBoard
            feedsFragment.setVisibility(View.INVISIBLE);
            profileFragment.setVisibility(View.INVISIBLE);
            leaderBoardFragment.setVisibility(View.VISIBLE);
        }
        // The old tab is reset before the new one is set, so choosing the current tab again leaves
        // it selected.
        selectedIndicators[currentNavIndex].setVisibility(View.INVISIBLE);
        navButtons[currentNavIndex].setImageResource(navIconRes[currentNavIndex][0]);
        selectedIndicators[index].setVisibility(View.VISIBLE);
        navButtons[index].setImageResource(navIconRes[index][1]);
        currentNavIndex = index;
    }

    /**
     * Hands AppConfig.pendingUser to the profile fragment, with 0, when one exists. The pending
     * user is cleared either way, so it is applied at most once.
     */
    public void applyPendingSelection() {
        if (AppConfig.pendingUser != null) {
            UserProfileFragment fragment = findProfile();
            if (fragment != null) {
                fragment.applyPendingUser(AppConfig.pendingUser, 0);
            }
            AppConfig.pendingUser = null;
        }
    }

    public void markLeaderBoardPending() {
        // The flag is consumed on the next authorized leader board open.
        leaderBoardPending = true;
    }

    /**
     * The storage and camera permission dialogs show the same education dialog.
     */
    public void showStoragePermissionDialog(PermissionCallback callback) {
        showPermissionEducation(callback);
    }

    public void showCameraPermissionDialog(PermissionCallback callback) {
        showPermissionEducation(callback);
    }

    public void refreshFeedFragment() {
        FeedFragment fragment = findFeed();
        if (fragment != null) {
            fragment.refreshFeed();
        }
    }

    public void showHomeTab() {
        selectTab(0);
        // Hide all tab fragments
        feedsFragment.setVisibility(View.INVISIBLE);
        leaderBoardFragment.setVisibility(View.INVISIBLE);
        profileFragment.setVisibility(View.INVISIBLE);
    }

    /**
     * Usable only after onCreate has looked up progressDialog.
     */
    public void showProgress() {
        progressDialog.setVisibility(View.VISIBLE);
    }

    public void hideFeedBadge() {
        feedBadge.setVisibility(View.GONE);
        FeedFragment fragment = findFeed();
        if (fragment != null) {
            fragment.setBadgeVisibility(View.GONE);
        }
    }

    /**
     * These use navigationBar, which onCreate looks up after the session switch.
     */
    public void showNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressDialog.setVisibility(View.GONE);
    }

    public void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
    }

    /**
     * Launches FrameEditorActivity with the image and the current selection, then resets the
     * selection so the next pick starts clean. The sticker pair and the frame pair are sent only
     * when set. selectedFrameType is always sent, and is -1 when nothing was chosen. Example: a
     * frame pack click sends the pack name as selectedPackFrame, selectedFrameRes -1 and
     * selectedFrameType 2.
     */
    protected void openFrameEditor(String imagePath, int orientation, boolean isFromCamera) {
        // The camera branch of onActivityResult resizes with the same limit.
        int MAX_SIZE = ScreenUtils.getMaxSize(this, 1, 1500.0f);
        Intent editorIntent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        editorIntent.putExtra("selectedImagePath", imagePath);
        editorIntent.putExtra("isSession", false);
        editorIntent.putExtra("MAX_SIZE", MAX_SIZE);
        editorIntent.putExtra("fromFile", isFromCamera);
        editorIntent.putExtra("orientationImage", orientation);
        if (selectedSticker != null) {
            editorIntent.putExtra("selectedSticker", selectedSticker);
            editorIntent.putExtra("selectedStickerPos", selectedStickerPos);
        }
        if (selectedFramePack != null) {
            editorIntent.putExtra("selectedPackFrame", selectedFramePack);
            editorIntent.putExtra("selectedFrameRes", selectedFrameRes);
        }
        editorIntent.putExtra("selectedFrameType", selectedFrameType);
        // The tag is logged before the reset below clears it.
        if (!TextUtils.isEmpty(sourceTag)) {
            AnalyticsLogger.logEvent(
                    this, "HomeButton", new String(sourceTag));
        }
        ScreenUtils.clearTempFiles(this);
        // onActivityResult ignores request 404, and does not pass it on to the register fragment.
        startActivityForResult(editorIntent, 404);
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
        sourceTag = null;
    }


    /**
     * Public entry points that other screens call. Both start the camera in the same way.
     */
    public void launchCameraSafe(
            final int requestCode,
            final  Activity activity) {
        launchCamera(requestCode, activity);
    }

    public void launchCameraFromActivity(
            final int requestCode,
            final Activity activity) {
        launchCamera(requestCode, activity);
    }

    /**
     * Does nothing when no feed fragment is added.
     */
    public void showFeedDialog(
            final String message,
            final String title,
            final boolean cancellable) {
        FeedFragment fragment = findFeed();
        if (fragment != null) {
            fragment.showFeedAlert(message, title, cancellable);
        }
    }

    /**
     * Online, places adsFragment into frameLayoutResId and hides the alternate layout. Offline,
     * hides that container and shows the alternate instead. An otherLayoutResId of View.NO_ID means there
     * is no alternate. alwaysShow makes the container visible at once; otherwise its visibility is
     * left as is. topMarginDp is applied only when positive, and the refreshAds flag triggers
     * refreshAds.
     */
    protected void showAdFragment(
            AdsFragment adsFragment,
            boolean refreshAds,
            final int topMarginDp,
            int frameLayoutResId,
            int otherLayoutResId,
            boolean alwaysShow) {
        // The alternate layout is looked up only when an id is given. Missing views are skipped
        // because both are null-checked below.
        View frameLayout = findViewById(frameLayoutResId);
        View otherLayout = null;
        if (otherLayoutResId != View.NO_ID) {
            otherLayout = findViewById(otherLayoutResId);
        }
        boolean hasNetwork = ScreenUtils.isNetworkAvailable(this);
        if (hasNetwork) {
            if (frameLayout != null && alwaysShow) {
                frameLayout.setVisibility(View.VISIBLE);
            }
            if (otherLayout != null) {
                otherLayout.setVisibility(View.GONE);
            }

            if (refreshAds) {
                adsFragment.refreshAds();
            }
            if (topMarginDp > 0) {
                adsFragment.setTopMarginDp(topMarginDp);
            }
            // replace swaps out any fragment already in the container, so repeated calls leave one
            // ad fragment there. As with any FragmentTransaction.commit, this must run before the
            // activity saves its state.
            getSupportFragmentManager().beginTransaction().replace(frameLayoutResId, adsFragment, null).commit();
            return;
        }


        // Offline, the ad fragment is not added at all.
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }


        if (otherLayout != null) {
            otherLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the preview thumbnail. Type 1 items are ignored. Any other item becomes a frame
     * pack or a sticker, depending on inFrameList, and then a pick for the editor starts.
     */
    @Override
    public void onStickerSelected(Sticker sticker, int position) {
        clearSelection();
        if (sticker.getType() != 1) {
            if (inFrameList) {
                selectedFrameType = 2;
                selectedFramePack = sticker.getName();
            } else {
                selectedSticker = sticker.getName();
            }
            startPicker(123);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialRegisterFragment socialRegisterFragment = this.findRegister();
        // Request codes: 123 picks a photo for the frame editor and 1905 picks one for instant
        // share. 54 is the camera capture, and 2911 and 3011 are the sticker and frame shops. 404
        // is the editor itself and is not handled here. Any other code goes to the register
        // fragment when one exists. The two picker codes do not check
        // the result code and act only when data carries a URI.
        if (requestCode == 123) {
            if (data != null && data.getData() != null) {
                // The orientation and path come from BitmapLoader. The editor gets them with
                // fromFile false, unlike the camera branch.
                int orientation = BitmapLoader.getOrientation(this, data.getData());
                this.openFrameEditor(BitmapLoader.getPath(data), orientation, false);
            }
        } else if (requestCode == 1905) {
            if (data != null && data.getData() != null) {
                int orientation = BitmapLoader.getOrientation(this, data.getData());
                this.openInstantShare(BitmapLoader.getPath(data), orientation);
            }
        } else if (requestCode == 54) {
            if (resultCode == RESULT_OK) {
                sourceTag = "CameraBtn";
                // Builds the same temp file name that launchCamera used, to find the captured
                // image.
                File resizedImage = ScreenUtils.createTempImageFile("tmppic209.jpg", this, "", "");

                // The orientation stays 0 when the EXIF read throws.
                int exifOrientation = 0;
                try {
                    exifOrientation = ScreenUtils.getExifOrientation(resizedImage.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The editor opens only when ImageResizer.resize returns non-null. It gets the
                // temp path with fromFile true and the CameraBtn tag.
                if (ImageResizer.resize(
                        new File(resizedImage.getAbsolutePath()),
                        ScreenUtils.getMaxSize(this, 1, 1500.0f)) != null) {
                    this.openFrameEditor(resizedImage.getAbsolutePath(), exifOrientation, true);
                }
            }
        } else if (requestCode == 2911 && resultCode == RESULT_OK) {
            if (data != null) {
                // A non-empty is_use_sticker extra from the sticker shop starts a pick with that
                // sticker. An empty or missing one does nothing.
                String stickerName = data.getStringExtra("is_use_sticker");
                if (stickerName != null && !stickerName.equals("")) {
                    clearSelection();
                    selectedSticker = stickerName;
                    startPicker(123);
                }
            }
        } else if (requestCode == 3011 && resultCode == RESULT_OK) {
            if (data != null) {
                // The frame shop uses the same extra name. Its value becomes a type 2 frame pack.
                String framePackName = data.getStringExtra("is_use_sticker");
                if (framePackName != null && !framePackName.equals("")) {
                    clearSelection();
                    selectedFrameType = 2;
                    selectedFramePack = framePackName;
                    startPicker(123);
                }
            }
        } else if (requestCode != 404 && socialRegisterFragment != null) {
            // Any remaining code except 404 is passed to the register fragment, but only when one
            // exists.
            socialRegisterFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Closes the topmost visible overlay in a fixed priority order, and only one branch runs per
     * press. Tab fragments count only while their container is visible, since hidden tabs keep
     * their fragments added. With nothing to close, the first press shows a toast and arms
     * exitPending for 2000 ms, and a second press inside that window finishes the activity.
     */
    @Override
    public void onBackPressed() {
        GalleryFragment galleryFragment = findGallery();
        PreviewThumbnailFragment previewThumbnailFragment = findPreviewThumbnail();
        CollectionViewFragment collectionViewFragment = findCollection();
        UserProfileFragment userProfileFragment = findProfile();
        FeedFragment feedFragment = findFeed();
        SocialRegisterFragment registerFragment = findRegister();
        LeaderBoardFragment leaderBoardFragment2 = findLeaderBoard();
        MakeMemeFragment makeMemeFragment = FragmentRouter.findMakeMeme(this);
        BuyPremiumFragment buyPremiumFragment = FragmentRouter.findBuyPremium(this);
        BuyPremiumDialogFragment buyPremiumDialogFragment = FragmentRouter.findBuyPremiumDialog(this);
        PremiumPurchaseFragment premiumPurchaseFragment = FragmentRouter.findShopInapp(this);

        if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.closeGallery();
        } else if (previewThumbnailFragment != null && previewThumbnailFragment.isVisible()) {
            previewThumbnailFragment.closeViewer();
        } else if (collectionViewFragment != null && collectionViewFragment.isVisible()) {
            collectionViewFragment.onBackPressed();
        } else if (userProfileFragment != null && userProfileFragment.isVisible()
                && profileFragment.getVisibility() == View.VISIBLE) {
            userProfileFragment.closeProfile();
        } else if (feedFragment != null && feedFragment.isVisible()
                && feedsFragment.getVisibility() == View.VISIBLE) {
            feedFragment.closeFeed();
        } else if (leaderBoardFragment2 != null
                && leaderBoardFragment2.isVisible()
                && leaderBoardFragment.getVisibility() == View.VISIBLE) {
            leaderBoardFragment2.closeLeaderBoard();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.closeRegister();
            // Closing the register screen also returns to the home tab.
            showHomeTab();
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.onBackPressed();
        } else if (makeMemeFragment != null && makeMemeFragment.isVisible()) {
            makeMemeFragment.closeMakeMeme();
        } else if (buyPremiumFragment != null && buyPremiumFragment.isVisible()) {
            buyPremiumFragment.closeDialog();
        } else if (buyPremiumDialogFragment != null && buyPremiumDialogFragment.isVisible()) {
            buyPremiumDialogFragment.closeDialog();
            // Closing the premium dialog also closes the in-app shop when it is present.
            if (premiumPurchaseFragment != null) premiumPurchaseFragment.closeShop();
        } else if (exitPending) {
            finish();
        } else {
            exitPending = true;
            Toast.makeText(
                            this,
                            R.string.save_image_lib_press_back,
                            Toast.LENGTH_SHORT)
                    .show();
            backHandler = new Handler();
            backHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    },
                    2000);
        }
    }

    /**
     * Each flow lets AdManager.runAfterAd show an ad under the current ad config first, then runs
     * the permission request.
     */
    protected void startCameraFlow() {
        MainActivity activity = this;
        AdManager.runAfterAd(this, () -> activity.requestCameraAccess(), AdHelper.getAdConfig(this));
    }

    protected void startCollageFlow() {
        MainActivity activity = this;
        AdManager.runAfterAd(this, () -> activity.requestPhotoAccess(), AdHelper.getAdConfig(this));
    }

    public void openCollection() {
        MainActivity activity = this;
        AdManager.runAfterAd(this, () -> activity.requestCollectionAccess(), AdHelper.getAdConfig(this));
    }

    /**
     * startPicker ends here. The request code is handed to requestPermissionForCode after the ad,
     * and onActivityResult treats 123 and 1905 as picker results.
     */
    protected void runWithPermission(int requestCode) {
        MainActivity activity = this;
        AdManager.runAfterAd(this, () -> activity.requestPermissionForCode(requestCode), AdHelper.getAdConfig(this));
    }

    private void requestPermissionForCode(int requestCode) {
        // Uses the same API 29 split as the other requests, carrying the caller's request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequests.requestReadForActivity(this, requestCode, this);
        } else {
            PermissionRequests.requestReadWriteForActivity(this, requestCode, this);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only when catalogueState was 0 at creation.
        if (processResponseReceiver != null) {
            unregisterReceiver(processResponseReceiver);
        }
        if (AppConfig.currentUser != null) {
            detachProfileListener();
            boolean needUpdate = false;
            // Walks backward so that removing index i does not shift entries not yet visited. An
            // entry is kept when its time is not positive, or when its age is within
            // AppConfig.getNotificationExpiry(). With an expiry of 100 and an age of 150 it is
            // removed. Any removal leads to one updateUser write, whose result is ignored.
            int i = AppConfig.currentUser.notificationsList.size() - 1;
            while (i >= 0) {
                Notification notification = AppConfig.currentUser.notificationsList.get(i);
                if (notification.getDateTime() <= 0
                        || System.currentTimeMillis() - notification.getDateTime()
                                <= AppConfig.getNotificationExpiry()) {
                    i--;
                } else {
                    AppConfig.currentUser.notificationsList.remove(i);
                    needUpdate = true;
                    i--;
                }
            }
            if (needUpdate) {
                UserRepository.updateUser(AppConfig.currentUser, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The shimmer is paused only while visible. Once an ad callback hides it, onResume no
        // longer restarts it.
        if (socialShimmerLayout != null && socialShimmerLayout.getVisibility() == View.VISIBLE) {
            socialShimmerLayout.stopShimmer();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequests.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (socialShimmerLayout != null && socialShimmerLayout.getVisibility() == View.VISIBLE) {
            socialShimmerLayout.startShimmer();
        }
    }

    /**
     * Public entry for picking a photo. onActivityResult routes the result by requestCode.
     */
    public void startPicker(
            final int requestCode) {
        runWithPermission(requestCode);
    }

    @Override
    public void onStickerPackChanged(String i) {}

    @Override
    public void onStickerDownloaded(int position) {}

    /**
     * Uses reloadFeed, while refreshFeedFragment uses refreshFeed. Both do nothing when no feed
     * fragment is added.
     */
    public void refreshFeedData() {
        FeedFragment fragment = findFeed();
        if (fragment != null) {
            fragment.reloadFeed();
        }
    }

    /**
     * Needs AppConfig.currentUser to be non-null. The listener is removed only if one was attached
     * and the user id is non-empty.
     */
    public void detachProfileListener() {
        if (profileListener != null && !TextUtils.isEmpty(AppConfig.currentUser.userId)) {
            UserRepository.removeListener(AppConfig.currentUser.userId, profileListener);
        }
    }

    /**
     * Both leader board helpers do nothing when no leader board fragment is added.
     */
    public void refreshLeaderBoard() {
        LeaderBoardFragment fragment = findLeaderBoard();
        if (fragment != null) {
            fragment.refreshData();
        }
    }

    public void setLeaderBoardPage(int pageNumber) {
        LeaderBoardFragment fragment = findLeaderBoard();
        if (fragment != null) {
            fragment.setPageNumber(pageNumber);
        }
    }

    public void shareImageFile(
            final int requestCode,
            Activity activity) {
        // The provider authority is the fixed prefix joined with the file_provider_name string. It
        // must match the authority that the provider declares.
        String providerAuthority =
                "cas.happy.birthday.photo.frames"
                        + activity.getString(R.string.file_provider_name);
        BitmapLoader.shareFile(activity, requestCode, providerAuthority);
    }

    /**
     * Builds the same authority as shareImageFile and shares the file in the same way.
     */
    public void shareImageFileFromActivity(final int requestCode, Activity activity) {
        String providerAuthority =
                "cas.happy.birthday.photo.frames"
                        + activity.getString(R.string.file_provider_name);
        BitmapLoader.shareFile(activity, requestCode, providerAuthority);
    }
    /**
     * Both collage entry points forward their arguments unchanged to openCollage.
     */
    public void openCollageFromHome(
            boolean singleSelect,
            boolean showCamera,
            boolean limitCollage) {
        openCollage(
                singleSelect,
                showCamera,
                limitCollage);
    }

    public void openCollageFromMenu(
            boolean singleSelect,
            boolean showCamera,
            boolean limitCollage) {
        openCollage(
                singleSelect,
                showCamera,
                limitCollage);

    }

    /**
     * Both gallery entry points open the collection screen through openGallery.
     */
    public void openGalleryFromHome() {
        openGallery();
    }

    public void openGalleryFromMenu() {
        openGallery();
    }
}
