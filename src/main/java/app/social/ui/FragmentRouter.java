/*
 * Static helpers that look up, show and close the app's fragments through the activity's support
 * FragmentManager. Most show methods first search for an existing instance by a fixed tag. If none
 * is found, they build one, configure it, add it to the given container and commit. Otherwise they
 * commit a show of the existing one and return it, so most new arguments are not applied. The
 * create...Listener factories build the close callbacks those methods attach; these remove or hide
 * the fragment, optionally show an ad, and for some switch MainActivity back to its home tab.
 */
package app.social.ui;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import utils.AdHelper;

import config.AppConfig;

import app.filter.BuyPremiumDialogFragment;
import app.filter.BuyPremiumFragment;
import app.filter.CollectionViewFragment;
import app.filter.FullscreenPreviewFragment;
import app.filter.PreviewThumbnailFragment;
import app.filter.PremiumPurchaseFragment;

import gallery.GalleryFragment;

import app.model.MediaItem;

import app.social.CommentFragment;
import app.social.CreatePostFragment;
import app.social.FeedFragment;
import app.social.FullscreenImageFragment;
import app.social.LeaderBoardFragment;
import app.social.MakeMemeFragment;
import app.social.MemeChooserFragment;
import app.social.NotificationFragment;
import app.social.ProfileEditingFragment;
import app.social.SearchResultsFragment;
import app.social.SocialRegisterFragment;
import app.social.UserProfileFragment;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.sticker.Sticker;
import com.photo.frame.ads.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Each tag string is shared by a find method and its show method. Changing one without the other
 * makes the show method add a second instance instead of reusing the existing fragment.
 */
public class FragmentRouter {
    // ── Find ─────────────────────────────────────────────────────────────────

    public static BuyPremiumDialogFragment findBuyPremiumDialog(FragmentActivity ac) {
        // Like every find method, this yields null when no fragment carries the tag, so callers
        // must check before use.
        return (BuyPremiumDialogFragment) ac.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment");
    }

    public static BuyPremiumFragment findBuyPremium(FragmentActivity ac) {
        return (BuyPremiumFragment) ac.getSupportFragmentManager().findFragmentByTag("BuyPremiumFragment");
    }

    public static MemeChooserFragment findChooseMeme(FragmentActivity ac) {
        return (MemeChooserFragment) ac.getSupportFragmentManager().findFragmentByTag("ChooseMeme");
    }

    public static CollectionViewFragment findCollection(FragmentActivity ac) {
        return (CollectionViewFragment) ac.getSupportFragmentManager().findFragmentByTag("CollectionFragmentTag");
    }

    public static FeedFragment findFeed(FragmentActivity ac) {
        return (FeedFragment) ac.getSupportFragmentManager().findFragmentByTag("FeedFragment");
    }

    public static FullscreenImageFragment findFullScreenSocial(FragmentActivity ac) {
        return (FullscreenImageFragment) ac.getSupportFragmentManager().findFragmentByTag("FullScreenSocial");
    }

    public static FullscreenPreviewFragment findFullscreen(FragmentActivity ac) {
        return (FullscreenPreviewFragment) ac.getSupportFragmentManager().findFragmentByTag("FullscreenFragmentTag");
    }

    public static GalleryFragment findGallery(FragmentActivity ac) {
        return (GalleryFragment) ac.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
    }

    public static LeaderBoardFragment findLeaderBoard(FragmentActivity ac) {
        return (LeaderBoardFragment) ac.getSupportFragmentManager().findFragmentByTag("LeaderBoardFragment");
    }

    public static MakeMemeFragment findMakeMeme(FragmentActivity ac) {
        return (MakeMemeFragment) ac.getSupportFragmentManager().findFragmentByTag("MakeMeme");
    }

    public static CreatePostFragment findPost(FragmentActivity ac) {
        return (CreatePostFragment) ac.getSupportFragmentManager().findFragmentByTag("PostFragmentTag");
    }

    public static PreviewThumbnailFragment findPreviewThumbnail(FragmentActivity ac) {
        return (PreviewThumbnailFragment) ac.getSupportFragmentManager().findFragmentByTag("PreviewThumbnailFragmentTag");
    }

    public static ProfileEditingFragment findProfileEditing(FragmentActivity ac) {
        return (ProfileEditingFragment) ac.getSupportFragmentManager().findFragmentByTag("ProfileEditing");
    }

    public static UserProfileFragment findProfile(FragmentActivity ac) {
        // Sees only fragments added by showProfile. showProfileWithListener adds its fragment
        // without a tag, so this returns null for those.
        return (UserProfileFragment) ac.getSupportFragmentManager().findFragmentByTag("profile_fragment");
    }

    public static SocialRegisterFragment findRegister(FragmentActivity ac) {
        return (SocialRegisterFragment) ac.getSupportFragmentManager().findFragmentByTag("RegisterFragmentTag");
    }

    public static PremiumPurchaseFragment findShopInapp(FragmentActivity ac) {
        return (PremiumPurchaseFragment) ac.getSupportFragmentManager().findFragmentByTag("ShopInappFragment");
    }

    // ── Show ─────────────────────────────────────────────────────────────────

    public static BuyPremiumDialogFragment showBuyPremiumDialog(FragmentActivity ac, int resId) {
        FragmentManager fm = ac.getSupportFragmentManager();
        BuyPremiumDialogFragment f = (BuyPremiumDialogFragment) fm.findFragmentByTag("BuyPremiumDialogFragment");
        // Only a new instance is added to resId. An existing one is shown in whichever container
        // it was first added to, even if resId now differs.
        if (f == null) {
            f = BuyPremiumDialogFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, f, "BuyPremiumDialogFragment");
            // commit schedules the transaction instead of running it immediately, so a lookup by
            // this tag finds the fragment only after the transaction has run.
            ft.commit();
        } else {
            ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        }
        return f;
    }

    public static BuyPremiumFragment showBuyPremium(FragmentActivity ac, int resId) {
        FragmentManager fm = ac.getSupportFragmentManager();
        BuyPremiumFragment f = (BuyPremiumFragment) fm.findFragmentByTag("BuyPremiumFragment");
        if (f == null) {
            f = new BuyPremiumFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, f, "BuyPremiumFragment");
            ft.commit();
        } else {
            ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        }
        return f;
    }

    public static MemeChooserFragment showChooseMeme(FragmentActivity ac, int resId, List<Meme> memes, boolean isShowOnly) {
        FragmentManager fm = ac.getSupportFragmentManager();
        MemeChooserFragment f = (MemeChooserFragment) fm.findFragmentByTag("ChooseMeme");
        // The memes list and mode are applied only on creation; a reused chooser keeps the list
        // and mode from its first call.
        if (f == null) {
            MemeChooserFragment chooserFragment = new MemeChooserFragment();
            chooserFragment.setMemes(memes);
            chooserFragment.setMemeMode(isShowOnly);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, chooserFragment, "ChooseMeme");
            ft.commit();
            return chooserFragment;
        }
        ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        return f;
    }

    public static CollectionViewFragment showCollection(FragmentActivity ac, int resId, boolean isShowAds) {
        FragmentManager fm = ac.getSupportFragmentManager();
        CollectionViewFragment f = (CollectionViewFragment) fm.findFragmentByTag("CollectionFragmentTag");
        if (f == null) {
            CollectionViewFragment fragment = new CollectionViewFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "CollectionFragmentTag");
            ft.commit();
            // The back listener is set only on a newly created fragment, so a reused one keeps the
            // callback and ad flag captured on its first call.
            fragment.setOnBackListener(
                    createCollectionCallback(ac, fragment, isShowAds)
            );
            return fragment;
        }
        ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        return f;
    }

    public static CommentFragment showPostDetail(FragmentActivity ac, int resId, int pageType,
                                                 Post mainPost, int adapterPos,
                                                 List<String> highlightIds, boolean needLoadReactData) {
        FragmentManager fm = ac.getSupportFragmentManager();
        // No tag is given and no lookup is done, so each call adds another comment fragment on
        // resId, and none of the find methods can locate it. The container id is also passed as
        // the feed index, and pageType as the source index.
        CommentFragment fragment = CommentFragment.newInstance();
        // AppConfig.currentUser is read at call time, so the fragment gets whichever user is
        // current at this moment.
        fragment.setPostData(mainPost, AppConfig.currentUser, adapterPos);
        fragment.setHighlightIds(highlightIds);
        fragment.setFeedIndex(resId);
        fragment.setSourceIndex(pageType);
        fragment.setNeedLoadReactData(needLoadReactData);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(resId, fragment);
        ft.commit();
        return fragment;
    }

    /**
     * Adds the caller's feed fragment without the FeedFragment tag. findFeed and showFeed
     * therefore do not see it, and a later showFeed adds a separate instance.
     */
    public static void attachFragment(FragmentActivity ac, int resId, FeedFragment feedFragment) {
        FragmentManager fm = ac.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(resId, feedFragment);
        ft.commit();
    }

    public static FeedFragment showFeed(FragmentActivity ac, int resId, int pageSource,
                                        boolean isShowAds, boolean isShowAllPosts, HashTagCategory tag, int tagId,
                                        int currentUserId, String searchText, String authorId) {
        FragmentManager fm = ac.getSupportFragmentManager();
        FeedFragment f = (FeedFragment) fm.findFragmentByTag("FeedFragment");
        if (f == null) {
            // The filters (hashtag, author, current user, search text) are applied only to a new
            // feed. When a tagged feed already exists, this call just shows it with its earlier
            // filters and pageSource.
            FeedFragment fragment = new FeedFragment();
            fragment.setContainerId(resId);
            fragment.setShowAllPosts(isShowAllPosts);
            fragment.setPageSource(pageSource);
            fragment.setHashTagCategory(tag, tagId);
            fragment.setAuthorId(authorId);
            fragment.setCurrentUserId(currentUserId);
            fragment.setSearchText(searchText);
            fragment.setLoadOnStart(true);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "FeedFragment");
            // The close listener captures this activity, fragment and isShowAds. It is attached
            // before commit, and createFeedListener lets a loaded config override the flag.
            fragment.setFeedListener(
                    createFeedListener(ac, fragment, isShowAds)
            );
            ft.commit();
            return fragment;
        } else {
            ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        }
        return f;
    }

    public static FullscreenImageFragment showFullScreenSocial(FragmentActivity ac, int resId, String url) {
        FragmentManager fm = ac.getSupportFragmentManager();
        FullscreenImageFragment f = (FullscreenImageFragment) fm.findFragmentByTag("FullScreenSocial");
        if (f == null) {
            // The url reaches only a new fragment. While the tagged fragment exists, a call with a
            // different url returns the existing fragment without passing it the new url.
            FullscreenImageFragment fragment = new FullscreenImageFragment();
            fragment.setContainerId(resId);
            fragment.setImageUrl(url);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "FullScreenSocial");
            ft.commit();
            return fragment;
        }
        ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        return f;
    }

    public static FullscreenPreviewFragment showFullscreen(FragmentActivity ac, int resId, ArrayList<MediaItem> mediaList, int adapterPos) {
        FragmentManager fm = ac.getSupportFragmentManager();
        FullscreenPreviewFragment f = (FullscreenPreviewFragment) fm.findFragmentByTag("FullscreenFragmentTag");
        if (f == null) {
            // mediaList, adapterPos and resId (passed as the feed id) reach only a newly built
            // preview; a reused one keeps the values it was created with.
            FullscreenPreviewFragment fragmentFullscreen = FullscreenPreviewFragment.newInstance();
            fragmentFullscreen.setInitialPosition(adapterPos);
            fragmentFullscreen.setItems(mediaList);
            fragmentFullscreen.setFeedId(resId);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragmentFullscreen, "FullscreenFragmentTag");
            ft.commit();
            return fragmentFullscreen;
        }
        ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        return f;
    }

    public static GalleryFragment showGallery(FragmentActivity ac, int resId, boolean isShowAds) {
        FragmentManager fm = ac.getSupportFragmentManager();
        GalleryFragment f = (GalleryFragment) fm.findFragmentByTag("GalleryFragmentTag");
        if (f == null) {
            GalleryFragment fragment = new GalleryFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "GalleryFragmentTag");
            ft.commit();
            // Unlike the other close listeners, the gallery one only hides the fragment. The
            // tagged instance stays, and the next showGallery call shows it again with its
            // original listener and ad flag.
            fragment.setGalleryListener(
                    createGalleryListener(ac, fragment, isShowAds)
            );
            return fragment;
        }
        ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        return f;
    }

    public static LeaderBoardFragment showLeaderBoard(FragmentActivity ac, int resId, int pageSource) {
        FragmentManager fm = ac.getSupportFragmentManager();
        LeaderBoardFragment f = (LeaderBoardFragment) fm.findFragmentByTag("LeaderBoardFragment");
        if (f == null) {
            LeaderBoardFragment fragment = new LeaderBoardFragment();
            fragment.setContainerId(resId);
            fragment.setPageSource(pageSource);
            // Passes true as the fallback, so while AppConfig.config is null, closing the leader
            // board always shows an ad.
            fragment.setLeaderBoardListener(
                    createLeaderBoardListener(ac, fragment, true)
            );
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "LeaderBoardFragment");
            ft.commit();
            return fragment;
        }
        ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        return f;
    }

    public static SearchResultsFragment showSearchResults(FragmentActivity ac, int resId, int pageSource,
                                                          List<String> postIdList, List<String> memeUUIDList,
                                                          boolean isShowAds) {
        FragmentManager fm = ac.getSupportFragmentManager();
        // The casts need both lists to be ArrayList instances or null; any other List
        // implementation throws ClassCastException here. Each call adds a new, untagged fragment.
        SearchResultsFragment fragment = SearchResultsFragment.newInstance(
                (ArrayList<String>) postIdList, (ArrayList<String>) memeUUIDList,
                resId, pageSource, isShowAds);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(resId, fragment);
        ft.commit();
        return fragment;
    }

    public static NotificationFragment showNotifications(FragmentActivity ac, int resId, int pageSourceId,
                                                    boolean isAddPadding) {
        FragmentManager fm = ac.getSupportFragmentManager();
        // A fresh, untagged fragment is added each time. resId serves both as the container and as
        // the page source, while pageSourceId goes to its own setter. isAddPadding is inverted
        // because the fragment takes a no-padding flag.
        NotificationFragment fragment = new NotificationFragment();
        fragment.setPageSource(resId);
        fragment.setPageSourceId(pageSourceId);
        fragment.setNoPadding(!isAddPadding);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(resId, fragment);
        ft.commit();
        return fragment;
    }

    public static CreatePostFragment showPost(FragmentActivity ac, int resId, String mediaPath, String content,
                                              String logEvent,
                                              CreatePostFragment.OnPostCreatedListener listener) {
        FragmentManager fm = ac.getSupportFragmentManager();
        CreatePostFragment f = (CreatePostFragment) fm.findFragmentByTag("PostFragmentTag");
        if (f == null) {
            // newInstance takes mediaPath, logEvent and content in that order, which differs from
            // this method's parameter order.
            CreatePostFragment fragment = CreatePostFragment.newInstance(mediaPath, logEvent, content);
            fragment.setListener(listener);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "PostFragmentTag");
            ft.commit();
            return fragment;
        } else {
            // The reused fragment gets the new callback, so created posts are reported to the current caller
            // rather than the one that first opened it.
            f.setListener(listener);
            ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        }
        return f;
    }

    public static PreviewThumbnailFragment showPreviewThumbnail(FragmentActivity ac, int resId, List<Sticker> imageUriList,
                                                                int adapterPos, boolean isShowAds) {
        FragmentManager fm = ac.getSupportFragmentManager();
        PreviewThumbnailFragment f = (PreviewThumbnailFragment) fm.findFragmentByTag("PreviewThumbnailFragmentTag");
        if (f == null) {
            // adapterPos and isShowAds go to newInstance, and the stickers are set directly. None
            // of them reach an already existing preview.
            PreviewThumbnailFragment fragment = PreviewThumbnailFragment.newInstance(adapterPos, isShowAds);
            fragment.setStickers(imageUriList);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "PreviewThumbnailFragmentTag");
            ft.commit();
            return fragment;
        } else {
            ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        }
        return f;
    }

    public static ProfileEditingFragment showProfileEditing(FragmentActivity ac, int resId,
                                                            ProfileEditingFragment.ProfileEditingListener listener) {
        FragmentManager fm = ac.getSupportFragmentManager();
        ProfileEditingFragment f = (ProfileEditingFragment) fm.findFragmentByTag("ProfileEditing");
        if (f == null) {
            // Unlike showPost, the reuse path does not replace the listener, so the callback from
            // the first call stays attached.
            ProfileEditingFragment fragment = ProfileEditingFragment.newInstance(resId);
            fragment.setListener(listener);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "ProfileEditing");
            ft.commit();
            return fragment;
        }
        ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        return f;
    }

    public static UserProfileFragment showProfileWithListener(FragmentActivity ac, User user, String userId,
                                                              int resId,
                                                              int typePage, AdManager adManager,
                                                              boolean isShowPostDetailAds,
                                                              boolean fromMain,
                                                              UserProfileFragment.ProfileActionListener localListener) {
        FragmentManager fm = ac.getSupportFragmentManager();
        // Always builds a new, untagged profile, so several can stack on resId and findProfile
        // finds none of them.
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setUser(user, userId);
        fragment.setContainerId(resId);
        fragment.setPageType(typePage);
        fragment.setFromMain(fromMain);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(resId, fragment);
        // A caller-supplied listener takes precedence. Only when localListener is null is the
        // default built; it removes this fragment, decides on an ad from config or
        // isShowPostDetailAds, and returns MainActivity to its home tab.
        UserProfileFragment.ProfileActionListener listener = localListener != null
                ? localListener
                : createProfileListener(ac, fragment, isShowPostDetailAds);
        fragment.setProfileListener(listener);
        ft.commit();
        return fragment;
    }

    /**
     * user must be non-null because its userId is read directly. On reuse user is ignored.
     */
    public static UserProfileFragment showProfile(FragmentActivity ac, User user, int resId, int typePage,
                                                  boolean isShowPostDetailAds, boolean fromMain) {
        FragmentManager fm = ac.getSupportFragmentManager();
        UserProfileFragment f = (UserProfileFragment) fm.findFragmentByTag("profile_fragment");
        if (f == null) {
            UserProfileFragment fragment = new UserProfileFragment();
            fragment.setUser(user, user.userId);
            fragment.setContainerId(resId);
            fragment.setPageType(typePage);
            fragment.setFromMain(fromMain);
            FragmentTransaction ft = fm.beginTransaction();
            // Tagged so that a later showProfile returns this instance instead of adding another.
            ft.add(resId, fragment, "profile_fragment");
            fragment.setProfileListener(createProfileListener(ac, fragment, isShowPostDetailAds));
            ft.commit();
            return fragment;
        } else {
            ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        }
        return f;
    }

    public static SocialRegisterFragment showRegister(FragmentActivity ac,
                                                      SocialRegisterFragment.SocialLoginListener callback,
                                                      int rootViewId) {
        FragmentManager fm = ac.getSupportFragmentManager();
        SocialRegisterFragment f = (SocialRegisterFragment) fm.findFragmentByTag("RegisterFragmentTag");
        if (f == null) {
            // The callback is attached only here, so a reused register fragment keeps the listener
            // it was first given.
            f = new SocialRegisterFragment();
            f.setListener(callback);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(rootViewId, f, "RegisterFragmentTag");
            ft.commit();
        } else {
            ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        }
        return f;
    }

    /**
     * Same find-or-create pattern under the ShopInappFragment tag; a reused fragment is only
     * shown.
     */
    public static PremiumPurchaseFragment showShopInapp(FragmentActivity ac, int resId) {
        FragmentManager fm = ac.getSupportFragmentManager();
        PremiumPurchaseFragment f = (PremiumPurchaseFragment) fm.findFragmentByTag("ShopInappFragment");
        if (f == null) {
            PremiumPurchaseFragment fragment = PremiumPurchaseFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(resId, fragment, "ShopInappFragment");
            ft.commit();
            return fragment;
        }
        ac.getSupportFragmentManager().beginTransaction().show(f).commit();
        return f;
    }

    // ── Remove ───────────────────────────────────────────────────────────────

    private static void removeFragment(FragmentActivity ac, CollectionViewFragment collectionFgm,
                                       boolean isShowPostDetailAds) {
        // The fragment is removed rather than hidden, so once this runs, the next showCollection
        // builds a fresh one with a new callback.
        ac.getSupportFragmentManager().beginTransaction().remove(collectionFgm).commit();
        if (isShowPostDetailAds) {
            AdManager.showAd(ac, null, AdHelper.getAdRequest(ac));
        }
    }

    // ── Callbacks ────────────────────────────────────────────────────────────

    public static CollectionViewFragment.OnBackListener createCollectionCallback(FragmentActivity ac,
                                                                                 CollectionViewFragment collectionFgm,
                                                                                 boolean isShowPostDetailAds) {
        // The callback runs removeFragment with the values captured now. Here isShowPostDetailAds
        // is the isShowAds argument of showCollection, and no config lookup applies.
        return () -> removeFragment(ac, collectionFgm, isShowPostDetailAds);
    }

    public static FeedFragment.FeedListener createFeedListener(FragmentActivity ac, FeedFragment fragment,
                                                               boolean isShowPostDetailAds) {
        return new FeedFragment.FeedListener() {

            @Override
            public void onFeedClosed(boolean needShowLogin) {
                // Removing the feed frees its tag, so the next showFeed rebuilds it with fresh
                // filters.
                ac.getSupportFragmentManager().beginTransaction().remove(fragment).commit();

                Config config = AppConfig.config;
                // A loaded AppConfig.config overrides the caller's flag. With
                // config.showAdsSocialFeed false, no ad appears even if isShowPostDetailAds was
                // true; only a null config falls back to the flag.
                boolean configShowAds = config != null
                        ? config.showAdsSocialFeed
                        : isShowPostDetailAds;

                if (configShowAds) {
                    AdManager.showAd(ac, null, AdHelper.getAdRequest(ac));
                }
                // Only MainActivity has a home tab to switch to; other host activities get no
                // navigation change here.
                if (ac instanceof MainActivity) {
                    ((MainActivity) ac).showHomeTab();
                }
            }

            @Override
            public void onPostsUpdated(List<Post> listPosts) {

            }
        };
    }

    public static GalleryFragment.GalleryListener createGalleryListener(FragmentActivity ac, GalleryFragment galleryFgm,
                                                                        boolean isShowAds) {
        return new GalleryFragment.GalleryListener() {
            @Override
            public void onClose() {
                // Hiding keeps the fragment attached. The ad decision uses only isShowAds, with no
                // config override as in the feed, leader board and profile listeners.
                ac.getSupportFragmentManager().beginTransaction().hide(galleryFgm).commit();
                if (isShowAds) {
                    AdManager.showAd(ac, null, AdHelper.getAdRequest(ac));
                }
            }

            @Override
            public void onImagesPicked(long[] photo_id_list, int[] photo_orientation_list,
                                       boolean isScrapBook, boolean isShape) {
                Intent intent = new Intent(ac, CollageArtActivity.class);
                intent.putExtra("photo_id_list", photo_id_list);
                intent.putExtra("photo_orientation_list", photo_orientation_list);
                intent.putExtra("is_scrap_book", isScrapBook);
                intent.putExtra("is_shape", isShape);
                // The picked ids, orientations and the two mode flags travel as extras under these
                // keys. The result returns to the host activity's onActivityResult with request
                // code 404.
                ac.startActivityForResult(intent, 404);
            }
        };
    }

    public static LeaderBoardFragment.LeaderBoardListener createLeaderBoardListener(FragmentActivity ac,
                                                                                    LeaderBoardFragment fragment,
                                                                                    boolean isDefaultKeepAds) {
        return new LeaderBoardFragment.LeaderBoardListener() {
            @Override
            public void onClose() {
                // Same close sequence as the feed: remove, decide on an ad, then go home in
                // MainActivity. When config is loaded, config.showAdsSocialLeaderBoard overrides
                // isDefaultKeepAds.
                ac.getSupportFragmentManager().beginTransaction().remove(fragment).commit();

                Config config = AppConfig.config;
                boolean configShowAds = config != null
                        ? config.showAdsSocialLeaderBoard
                        : isDefaultKeepAds;

                if (configShowAds) {
                    AdManager.showAd(ac, null, AdHelper.getAdRequest(ac));
                }
                if (ac instanceof MainActivity) {
                    ((MainActivity) ac).showHomeTab();
                }
            }
        };
    }

    public static UserProfileFragment.ProfileActionListener createProfileListener(FragmentActivity ac, UserProfileFragment fragment,
                                                                                  boolean isShowPostDetailAds) {
        return new UserProfileFragment.ProfileActionListener() {

            @Override
            public void onClose() {
                // For a profile added by showProfile, removal frees the profile_fragment tag; for
                // an untagged profile it just drops this instance.
                ac.getSupportFragmentManager().beginTransaction().remove(fragment).commit();

                Config config = AppConfig.config;
                // Uses config.showAdsSocialProfile when config is loaded. Otherwise it uses the
                // flag passed in by showProfile or showProfileWithListener.
                boolean configShowAds = config != null
                        ? config.showAdsSocialProfile
                        : isShowPostDetailAds;

                if (configShowAds) {
                    AdManager.showAd(ac, null, AdHelper.getAdRequest(ac));
                }
                if (ac instanceof MainActivity) {
                    ((MainActivity) ac).showHomeTab();
                }
            }
        };
    }
}
