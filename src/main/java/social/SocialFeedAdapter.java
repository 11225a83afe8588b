/*
 * Turns a mixed list of objects into feed rows: posts, two kinds of native ad, banner AdViews,
 * horizontal lists of hashtags or sticker categories, and an optional loading footer.
 * getItemViewType classifies each entry by its runtime type through getContentType,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the entry
 * back and fills that holder. Post rows load a still image with Picasso and, for GIF posts, swap
 * in a Glide-loaded animation on tap through toggleGif, keeping the play state in the Post's
 * loaded-GIF flag. User actions leave through PostActionListener. The display-flag setters,
 * setItems and setHasBottomItem send no change notifications, so they show only on later binds or
 * after the caller notifies.
 */
package social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import ads.AdConfig;
import cas.happy.birthday.photo.frames.R;
import decoration.ListSpacingDecoration;
import hashtag.HashTagHighlighter;
import transformation.RoundedCornersTransformation;
import config.AppConfig;
import util.TimeFormatter;

/**
 * Every row's holder is picked by the view type of its position, and onBindViewHolder casts both
 * the holder and the list entry on the strength of that type, so a type and its holder class must
 * always stay paired here and in onCreateViewHolder.
 */
public class SocialFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for Glide and Picasso requests, string lookups and time formatting during binding, so
     * it must outlive the RecyclerView that shows these rows.
     */
    public Context context;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; the values only need to be distinct from one another.
     */
    private static final int ITEM_POST = 1;
    private static final int ITEM_PROGRESS = 2;
    private static final int ITEM_ADS = 3;
    private static final int ITEM_ADMOB_UNIFIED = 4;
    private static final int ITEM_RECTANGLE_ADS = 5;
    private static final int ITEM_RECTANGLE_ADS_STARTAPP = 6;
    private static final int ITEM_HASH_TAG = 7;
    private static final int ITEM_STICKER_TYPE = 8;
    private static final int ITEM_STARTAPP_ADS = 9;

    /**
     * Holds Post objects, NativeAd and UnifiedNativeAd objects, AdView banners, lists of strings
     * or HashTagCategory, and null entries, which getContentType turns into ad view types; the
     * footer row is not stored here.
     */
    private List<Object> items;
    private PostActionListener listener;
    private boolean showEditButton;
    private boolean circleCrop = true;
    /**
     * When true, getItemCount reports one more row than items holds, and that last row is the
     * progress footer.
     */
    private boolean hasBottomItem;
    /**
     * Read only when the footer is bound, to choose between showing and hiding its progress bar.
     */
    private boolean bottomHidden;
    private boolean fadeEnabled = true;
    private boolean showBackground = true;
    /**
     * Switches post rows between the laughing reaction with its not-funny counter and the plain
     * like and unlike labels.
     */
    private boolean hahaMode;

    /**
     * With true, odd positions get the odd placeholder and even positions the even one; with
     * false, every position gets the even placeholder.
     */
    private boolean alternateBackground = true;
    /**
     * Starts at -1, which no adapter position can equal, so no row shows its selection icon until
     * the value matches a bound position.
     */
    private int selectedPosition = -1;

    /**
     * Pixel radius read from a dimension resource in the constructor and handed to
     * RoundedCornersTransformation for each post image when circleCrop is set.
     */
    private int cornerRadius;
    /**
     * True picks colour resources as placeholders; false picks drawable resources.
     */
    private boolean useEvenStyle = true;



    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show in the
     * feed only after a notify call on this adapter.
     */
    public SocialFeedAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
        cornerRadius = (int) (context.getResources().getDimension(R.dimen.radius_item_main_list));
    }

    /**
     * With the footer active this is the footer's position, which hideBottomItem reads before it
     * turns the footer off.
     */
    private int getLastPosition() {
        return getItemCount() - 1;
    }

    /**
     * Classifies by runtime type in a fixed order and only ever returns a content type, never the
     * footer type, which getItemViewType adds on its own.
     */
    private int getContentType(int position) {
        Object item = items.get(position);

        // A null entry stands for an ad row; AdConfig decides which network's layout it gets, and
        // onBindViewHolder leaves such a row unbound because every ad branch skips null entries.
        if (item == null) {
            return AdConfig.getInstance().isAdmobFirst() ? ITEM_ADMOB_UNIFIED : ITEM_ADS;
        }
        if (item instanceof AdView) {
            return ITEM_RECTANGLE_ADS;
        }
        if (item instanceof UnifiedNativeAd) {
            return ITEM_ADMOB_UNIFIED;
        }
        if (item instanceof NativeAd) {
            return ITEM_ADS;
        }
        // A list entry is a horizontal strip of chips. Only its first element is checked: a list
        // whose first element is a HashTagCategory becomes a sticker strip, while a list of
        // strings, or an empty list, becomes a hashtag strip.
        if (item instanceof List) {
            if (((List) item).size() > 0) {
                if (((List) item).get(0) instanceof HashTagCategory) {
                    return ITEM_STICKER_TYPE;
                } else {
                    return ITEM_HASH_TAG;
                }
            }
            return ITEM_HASH_TAG;
        }
        // Any other object falls through to the post type and is cast to Post when bound, so items
        // must not hold types other than those checked above.
        return ITEM_POST;
    }

    /**
     * Hides the animation view but leaves its animation running, unlike hideAndStopLoading further
     * down.
     */
    private void hideLoading(LottieAnimationView animationView) {
        if (animationView != null) {
            animationView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a native ad holder from the ad's text assets, adds the AdChoices view once, and then
     * registers the row so the ad SDK tracks impressions and clicks on it.
     */
    private void bindNativeAd(NativeAdViewHolder holder, NativeAd nativeAd) {
        // A recycled holder may have been registered with this or another ad before, so the ad's
        // earlier view registration is dropped before its views are filled and registered again.
        nativeAd.unregisterView();

        holder.adTitle.setText(nativeAd.getAdvertiserName());
        // The body view is optional in the layout; when it is absent the body text is skipped.
        if (holder.adBody != null) {
            holder.adBody.setText(nativeAd.getAdBodyText());
        }

        holder.adSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the row when the ad has no call
        // to action.
        holder.adCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        holder.adCallToAction.setText(nativeAd.getAdCallToAction());
        holder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // The AdChoices view is created only when the container is empty, so binding the same
        // holder again does not stack a second one.
        if (holder.adChoicesContainer.getChildCount() <= 0) {
            AdOptionsView adOptionsView = new AdOptionsView(holder.itemView.getContext(), nativeAd, holder.adContainer);
            holder.adChoicesContainer.setVisibility(View.VISIBLE);
            holder.adChoicesContainer.removeAllViews();
            holder.adChoicesContainer.addView(adOptionsView, 0);
        }

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are passed as clickable views; the media
        // and icon views are passed on their own below.
        clickableViews.add(holder.adTitle);
        clickableViews.add(holder.adCallToAction);
        nativeAd.registerViewForInteraction(holder.itemView, holder.adMedia, holder.adIcon, clickableViews);
    }

    /**
     * Loads the bundled loading.json asset, loops it and makes the view visible; a null view,
     * which the layout may lack, is ignored.
     */
    private void showLoading(LottieAnimationView animationView) {
        if (animationView != null) {
            animationView.setAnimation("loading.json");
            animationView.loop(true);
            animationView.playAnimation();
            animationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The spinner stops and the play icon returns, and the post is no longer marked loaded, so the
     * next tap loads the GIF again.
     */
    private void onGifLoadFailed(Post post, PostViewHolder holder) {
        hideAndStopLoading(holder.gifLoadingView);
        post.setIsLoadedGif(false);
        holder.gifLoadingIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Called when a GIF post's image is tapped, or with isFromClick false from other callers. The
     * post's loaded flag and the drawable currently in the preview decide the step: no flag starts
     * a Glide load; flag with no drawable loads again; flag with a GIF drawable toggles play,
     * where a running GIF is stopped only on a click and a stopped GIF is always started.
     */
    private void toggleGif(Post post, PostViewHolder holder, boolean isFromClick) {
        final Drawable gifDrawable = holder.previewImage.getDrawable();
        // onBindViewHolder clears this flag for every GIF post, so the first tap after a bind
        // always takes the load branch further down.
        if (post.isIsLoadedGif()) {
            // The flag says loaded but the view holds no drawable, so the GIF is fetched again
            // with the same spinner and failure handling as a first load.
            if (gifDrawable == null) {
                post.setIsLoadedGif(true);
                holder.gifLoadingIcon.setVisibility(View.GONE);
                showLoading(holder.gifLoadingView);

                // The listener only drives the spinner and play icon; returning false lets Glide
                // itself put the result, or the error colour, into the preview.
                Glide.with(context)
                        .asGif()
                        .load(post.imagePath)
                        .apply(new RequestOptions().placeholder(R.color.place_holder_even).error(R.color.place_holder_even)).listener(new com.bumptech.glide.request.RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        onGifLoadFailed(post, holder);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        hideAndStopLoading(holder.gifLoadingView);
                        return false;
                    }
                }).into(holder.previewImage);

            } else {
                // A non-GIF drawable, such as the still image Picasso put into the view or a
                // colour placeholder, matches neither case, and the tap changes nothing.
                if (gifDrawable instanceof GifDrawable) {
                    GifDrawable existingGif = (GifDrawable) gifDrawable;
                    if (existingGif.isRunning()) {
                        // Without a click a running GIF keeps playing, so only a tap pauses it.
                        if (isFromClick) {
                            existingGif.stop();
                            hideLoading(holder.gifLoadingView);
                            holder.gifLoadingIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Resumes a GIF that was loaded before and then stopped, for example by
                        // stopGif, without downloading it again.
                        existingGif.start();
                        hideLoading(holder.gifLoadingView);
                        holder.gifLoadingIcon.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Marked before the load starts, so the next tap goes through the already-loaded
            // branch above instead of this one. A failed load clears it again, so the next tap
            // retries.
            post.setIsLoadedGif(true);
            showLoading(holder.gifLoadingView);
            holder.gifLoadingIcon.setVisibility(View.GONE);
            // Unlike the reload above, this request sets no placeholder, so the still image stays
            // in the view until the GIF arrives or the error colour replaces it.
            Glide.with(context)
                    .asGif()
                    .load(post.imagePath)
                    .apply(new RequestOptions().error(R.color.place_holder_even)).listener(new com.bumptech.glide.request.RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    onGifLoadFailed(post, holder);
                    return false;
                }
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    hideAndStopLoading(holder.gifLoadingView);
                    return false;
                }
            }).into(holder.previewImage);
        }
    }

    /**
     * Copies the unified native ad's assets into the asset views that UnifiedAdViewHolder
     * registered on adView; those views must be registered before this runs, since each getter's
     * result is cast and used directly.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, UnifiedAdViewHolder holder) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Some assets are not guaranteed to be in the unified native ad.
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon leaves its space in place with INVISIBLE, so the layout does not shift.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store share one line split by a dot. With neither, all three are INVISIBLE and
        // keep their space; with both, the dot shows. With only a price, for example, the store
        // and the dot become GONE and the price shows alone.
        if (nativeAd.getPrice() == null && nativeAd.getStore() == null) {
            holder.adDotText.setVisibility(View.INVISIBLE);
            adView.getPriceView().setVisibility(View.INVISIBLE);
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            if (nativeAd.getPrice() != null && nativeAd.getStore() != null) {
                holder.adDotText.setVisibility(View.VISIBLE);
            } else {
                holder.adDotText.setVisibility(View.GONE);
            }
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        // The rating arrives as a Double and is narrowed to float for the RatingBar; without a
        // rating the bar is GONE.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Hides the view and also cancels its looping animation so it stops running once hidden; a
     * null view is ignored.
     */
    private void hideAndStopLoading(LottieAnimationView loadingView) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    /**
     * The optional footer is counted on top of the list, so positions from 0 to items.size() - 1
     * map straight into items.
     */
    @Override
    public int getItemCount() {
        // For example, 5 items with the footer on give 6 rows, and row 5 is the footer.
        if (hasBottomItem) return items.size() + 1;
        return items.size();
    }

    /**
     * Only the last row is the footer when hasBottomItem is set; every other position is
     * classified from items at the same index.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasBottomItem) {
            if (position != (getItemCount() - 1)) {
                return getContentType(position);
            } else {
                return ITEM_PROGRESS;
            }
        }
        return getContentType(position);
    }

    /**
     * bottomHidden stays set after this, so a footer bound later, for example after
     * setHasBottomItem(true), shows no progress bar. The footer's position is read before
     * hasBottomItem is cleared, and that row is reported removed.
     */
    public void hideBottomItem() {
        bottomHidden = true;
        int footerPosition = getLastPosition();
        hasBottomItem = false;
        notifyItemRemoved(footerPosition);
    }

    /**
     * The item is removed from the shared list here, so the caller must not remove it again.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound because binding uses the position for the odd and
        // even placeholder and for onPostWithoutAuthor. With 10 items and position 3 removed, 9
        // remain and the 6 rows from 3 to 8 are rebound.
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * Click callbacks read this field when they fire, so a later change reaches rows already
     * bound; the hashtag callback in PostViewHolder instead keeps the listener passed when the
     * holder was created.
     */
    public void setListener(PostActionListener listener) {
        this.listener = listener;
    }

    /**
     * When false, the placeholder resource is used only inside the Picasso request and not as the
     * preview's background; it takes effect on the next bind.
     */
    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    /**
     * Controls whether Picasso's fit() is applied, which sizes the post image to the preview
     * view's measured bounds.
     */
    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    /**
     * Each branch casts the holder and the entry to the types that go with the view type, so the
     * pairing in getContentType and onCreateViewHolder must hold.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is taken again from the position instead of from the holder, so it reflects
        // items as they are now.
        final int type = getItemViewType(position);
        if (type == ITEM_PROGRESS) {
            ((BottomViewHolder) holder).progressBar.setVisibility(bottomHidden ? View.GONE : View.VISIBLE);
        } else if (type == ITEM_ADS) {
            // A null entry means an ad type with nothing to show; its holder is left as inflated.
            if (items.get(position) != null) {
                bindNativeAd((NativeAdViewHolder) holder, (NativeAd) items.get(position));
            }
        } else if (type == ITEM_ADMOB_UNIFIED) {
            // The holder's UnifiedNativeAdView and asset views are set up in the
            // UnifiedAdViewHolder constructor, and bindAdmobAd only fills them.
            if (items.get(position) != null) {
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                UnifiedAdViewHolder admobUnified = (UnifiedAdViewHolder) holder;
                UnifiedNativeAdView adView = ((UnifiedAdViewHolder) holder).getAdView();
                bindAdmobAd(nativeAd, adView, admobUnified);
            }
        } else if (type == ITEM_RECTANGLE_ADS) {
            // The AdView object itself lives in items and is moved into this holder's container
            // after earlier content is cleared. A view can have only one parent, so it is first
            // taken out of the holder it was bound to before. A new AdRequest is sent on every
            // bind of this row.
            if (items.get(position) != null) {
                AdView admobAdView = (AdView) items.get(position);

                RectangleAdViewHolder rectangleAdsHolder = (RectangleAdViewHolder) holder;
                if (rectangleAdsHolder.mRectangleAdLayout.getChildCount() > 0) {
                    rectangleAdsHolder.mRectangleAdLayout.removeAllViews();
                }
                if (admobAdView.getParent() != null) {
                    ((ViewGroup) admobAdView.getParent()).removeView(admobAdView);
                }
                rectangleAdsHolder.mRectangleAdLayout.addView(admobAdView);

                // Start loading the ad in the background.
                AdRequest adRequest = new AdRequest.Builder().build();
                admobAdView.loadAd(adRequest);
            }
        } else if (type == ITEM_STICKER_TYPE) {
            // The category list is handed to the holder's own CategoryAdapter, which draws the
            // strip.
            if (items.get(position) != null) {
                StickerListViewHolder stickerListViewHolder = (StickerListViewHolder) holder;
                List<HashTagCategory> hashTagCategories = (List<HashTagCategory>) (items.get(position));
                stickerListViewHolder.stickerAdapter.setItems(hashTagCategories);
            }
        } else if (type == ITEM_HASH_TAG) {
            // Hashtag strings go to the holder's HashTagAdapter, and a chosen tag is passed on to
            // the adapter's listener through onHashTagSelected.
            if (items.get(position) != null) {
                HashTagListViewHolder hashTagViewHolder = (HashTagListViewHolder) holder;
                List<String> tags = (List<String>) (items.get(position));
                // A new callback is set on every bind, so a recycled holder never keeps the
                // callback from the row it showed before.
                hashTagViewHolder.hashTagAdapter.setListener(new HashTagAdapter.HashTagListener() {
                    @Override
                    public void onTagSelected(String tag) {
                        if (listener != null)
                            listener.onHashTagSelected(tag);
                    }
                });
                hashTagViewHolder.hashTagAdapter.setItems(tags);
            }
        } else if (type == ITEM_POST) {
            // Every view in a post holder is set on each bind, including the hidden cases, because
            // recycled holders still carry the previous post's state.
            final PostViewHolder postViewHolder = (PostViewHolder) holder;
            final Post post = (Post) items.get(position);

            // Two placeholder resources are picked once per bind; the parity of the position then
            // chooses between them for both the image and its background.
            int oddPlaceholder;
            int evenPlaceholder;
            if (useEvenStyle) {
                oddPlaceholder = alternateBackground ? R.color.place_holder_odd : R.color.place_holder_even;
                evenPlaceholder = R.color.place_holder_even;
            } else {
                oddPlaceholder = alternateBackground ? R.drawable.place_holder_item_odd : R.drawable.place_holder_item_even;
                evenPlaceholder = R.drawable.place_holder_item_even;
            }

            // image type 1 is an animated GIF
            if (post.imageType == 1) {
                // Each bind starts a GIF post over as a still image with its play icon, so a tap
                // goes through the first-load branch of toggleGif.
                post.setIsLoadedGif(false);
                postViewHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                // Picasso draws the still image into the same preview that toggleGif later fills
                // with a GIF drawable from Glide.
                RequestCreator requestCreator = Picasso.get().load(post.imagePath);
                if (requestCreator != null) {
                    // The request is grouped under the adapter's context as its Picasso tag.
                    requestCreator.tag(this.context);

                    // Even positions use evenPlaceholder and odd ones use oddPlaceholder. With
                    // useEvenStyle and alternateBackground both true, position 4 gets
                    // place_holder_even and position 3 gets place_holder_odd. With
                    // alternateBackground false, both get place_holder_even.
                    if (position % 2 == 0) {
                        requestCreator.placeholder(evenPlaceholder).error(evenPlaceholder);
                        if (showBackground)
                            postViewHolder.previewImage.setBackgroundResource(evenPlaceholder);
                    } else {
                        requestCreator.placeholder(oddPlaceholder).error(oddPlaceholder);
                        if (showBackground)
                            postViewHolder.previewImage.setBackgroundResource(oddPlaceholder);
                    }
                    // Applied only when circleCrop is true; cornerRadius comes from the
                    // constructor.
                    if (circleCrop) requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
                    if (fadeEnabled) requestCreator.fit();


                    requestCreator.into(postViewHolder.previewImage);
                }

            } else
            {
                // A non-GIF post hides the spinner and play icon that a GIF post may have left in
                // this recycled holder.
                hideAndStopLoading(postViewHolder.gifLoadingView);
                postViewHolder.gifLoadingIcon.setVisibility(View.GONE);

                // Same request setup as for GIF posts: context tag, parity-based placeholder,
                // optional corner transformation and optional fit.
                RequestCreator requestCreator = Picasso.get().load(post.imagePath);
                if (requestCreator != null) {
                    requestCreator.tag(this.context);

                    if (position % 2 == 0) {
                        requestCreator.placeholder(evenPlaceholder).error(evenPlaceholder);
                        if (showBackground)
                            postViewHolder.previewImage.setBackgroundResource(evenPlaceholder);
                    } else {
                        requestCreator.placeholder(oddPlaceholder).error(oddPlaceholder);
                        if (showBackground)
                            postViewHolder.previewImage.setBackgroundResource(oddPlaceholder);
                    }
                    if (circleCrop) requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
                    if (fadeEnabled) requestCreator.fit();
                    requestCreator.into(postViewHolder.previewImage);
                }
            }

            // A post with an author gets its avatar, name and author click callbacks; one without
            // an author only reports itself to the listener.
            if (post.author != null) {
                // A null or empty avatar URL skips the load and shows the default avatar, in place
                // of one left by an earlier post bound to this holder.
                if (post.author.avatarUrl != null && !post.author.avatarUrl.equals("")) {
                    RequestCreator authorRequestCreator = Picasso.get().load(post.author.avatarUrl);
                    authorRequestCreator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
                    authorRequestCreator.fit();
                    authorRequestCreator.into(postViewHolder.avatarImage);
                } else {
                    Picasso.get().cancelRequest(postViewHolder.avatarImage);
                    postViewHolder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
                }
                // Name and click callback are set only when the author has a display name.
                if (post.author.getDisplayName() != null) {
                    postViewHolder.titleText.setText(post.author.getDisplayName());
                    postViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAuthorClicked(post, postViewHolder.getAdapterPosition());
                            }
                        }
                    });
                }
                // Avatar taps report the holder's current adapter position, so the value stays
                // right after rows shift.
                postViewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onAuthorClicked(post, postViewHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                // The position passed here is the one given to this bind, not a value read later.
                if (listener != null) {
                    listener.onPostWithoutAuthor(post, position);
                }
            }
            // A null or empty caption hides the caption view so it takes no space.
            if (post.caption != null && !post.caption.equals("")) {
                postViewHolder.captionText.setVisibility(View.VISIBLE);
                postViewHolder.captionText.setText(post.caption);
            } else {
                postViewHolder.captionText.setVisibility(View.GONE);
            }
            // Only a negative dateTime is shown, and its negation is passed to the formatter; for
            // example dateTime -5000 passes 5000, while 0 or any positive value hides the date.
            if ((post.dateTime) >= 0) {
                postViewHolder.dateTimeText.setVisibility(View.GONE);
            } else {
                postViewHolder.dateTimeText.setVisibility(View.VISIBLE);
                postViewHolder.dateTimeText.setText(TimeFormatter.formatTimeAgo(context, -(post.dateTime)));
            }

            // A GIF post's image tap toggles playback inside the row; any other post's image tap
            // goes to the listener.
            postViewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (post.imageType == 1) {
                        toggleGif(post, postViewHolder, true);
                    } else {
                        if (listener != null) {
                            listener.onPostClicked(post, postViewHolder.getAdapterPosition());
                        }
                    }
                }
            });

            // The selection icon is optional in the layout, so rows whose layout lacks it skip
            // this step.
            if (postViewHolder.selectedIcon != null) {
                if (position == selectedPosition)
                    postViewHolder.selectedIcon.setVisibility(View.VISIBLE);
                else
                    postViewHolder.selectedIcon.setVisibility(View.GONE);
            }

            // Each click callback reads getAdapterPosition when it fires, not the position from
            // bind time.
            postViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLikeClicked(post, postViewHolder.getAdapterPosition());
                    }
                }
            });
            postViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCommentClicked(post, postViewHolder.getAdapterPosition());
                    }
                }
            });
            postViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFollowClicked(post, postViewHolder.getAdapterPosition());
                    }
                }
            });

            // Totals show only for a non-empty liked list; a null or empty list hides both the
            // count and its icon.
            if (post.likedList != null && post.likedList.size() > 0) {
                postViewHolder.likeTotalText.setVisibility(View.VISIBLE);
                postViewHolder.likeTotalIcon.setVisibility(View.VISIBLE);

                // Laughing mode shows the bare count, such as "3"; otherwise the word is chosen by
                // count, giving "1 like" for one and "3 likes" for three.
                if (hahaMode) {
                    postViewHolder.likeTotalIcon.setImageResource(R.drawable.ic_haha_total);
                    postViewHolder.likeTotalText.setText(post.likedList.size() + "");
                } else {
                    postViewHolder.likeTotalIcon.setImageResource(R.drawable.ic_love_press);
                    postViewHolder.likeTotalText.setText(post.likedList.size() + (post.likedList.size() > 1 ? " likes" : " like"));
                }
                postViewHolder.likeTotalText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLikeTotalClicked(post, postViewHolder.getAdapterPosition());
                        }
                    }
                });
                postViewHolder.likeTotalIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLikeTotalClicked(post, postViewHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                postViewHolder.likeTotalText.setVisibility(View.GONE);
                postViewHolder.likeTotalIcon.setVisibility(View.GONE);
            }

            // Both modes set the like icon and label on every bind, since the holder may come from
            // a post in the other state.
            if (hahaMode) {
                postViewHolder.likeLabel.setText("Haha");
                if (post.isLiked())
                    postViewHolder.likeIcon.setImageResource(R.drawable.ic_haha_pressed);
                else
                    postViewHolder.likeIcon.setImageResource(R.drawable.ic_haha);

                // The not-funny tap passes along the tags the caption highlighter has found,
                // together with the post and current position.
                postViewHolder.notFunnyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onHahaClicked(postViewHolder.getTags(), post, postViewHolder.getAdapterPosition());
                        }
                    }
                });


                // The pressed not-funny icon shows only with a logged-in user, a post that has an
                // author, and a not-funny mark from that user; every other case shows the plain
                // icon.
                final User user = AppConfig.currentUser;

                if (user == null) {
                    postViewHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                } else if (post.author == null) {
                    postViewHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                } else if (post.isNotFunnyByCurrentUser(user.userId)) {
                    postViewHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny_pressed);
                } else {
                    postViewHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                }

                postViewHolder.notFunnyButton.setVisibility(View.VISIBLE);
                // The count row appears only for a positive total.
                final int notFunnyTotal = post.getNotFunnyCount();
                if (notFunnyTotal > 0) {
                    postViewHolder.notFunnyCountText.setText(notFunnyTotal + "");
                    postViewHolder.notFunnyLayout.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.notFunnyLayout.setVisibility(View.GONE);
                }

            } else {
                // Outside laughing mode the whole not-funny button and its count are hidden.
                postViewHolder.notFunnyLayout.setVisibility(View.GONE);
                postViewHolder.notFunnyButton.setVisibility(View.GONE);

                if (post.isLiked()) {
                    postViewHolder.likeIcon.setImageResource(R.drawable.ic_loved);
                    postViewHolder.likeLabel.setText("Unlike");
                } else {
                    postViewHolder.likeIcon.setImageResource(R.drawable.ic_love);
                    postViewHolder.likeLabel.setText("Like");
                }
            }


            // The dot beside the comment total shows and hides together with it; the wording picks
            // "1 comment" or "4 comments" by count.
            if (post.commentList != null && post.commentList.size() > 0) {
                postViewHolder.commentTotalText.setVisibility(View.VISIBLE);
                postViewHolder.dotText.setVisibility(View.VISIBLE);
                postViewHolder.commentTotalText.setText(post.commentList.size() + (post.commentList.size() > 1 ? " comments" : " comment"));
                postViewHolder.commentTotalText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCommentClicked(post, postViewHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                postViewHolder.commentTotalText.setVisibility(View.GONE);
                postViewHolder.dotText.setVisibility(View.GONE);
            }

            // Follow state: with no logged-in user the button shows "follow"; with no author, or
            // with the author being the current user, it is hidden; otherwise it reads following
            // or follow by whether the author is followed by that user.
            final User currentUser = AppConfig.currentUser;
            if (currentUser == null) {
                postViewHolder.followButton.setVisibility(View.VISIBLE);
                postViewHolder.followButton.setText(context.getResources().getString(R.string.follow));
            } else if (post.author == null) {
                postViewHolder.followButton.setVisibility(View.GONE);
            } else if (post.author.userId.equals(currentUser.userId)) {
                postViewHolder.followButton.setVisibility(View.GONE);
            } else {
                // Reached only after the author and current user are known non-null and different.
                if (post.author.isFollowedByUser(AppConfig.currentUser.userId)) {
                    postViewHolder.followButton.setVisibility(View.VISIBLE);
                    postViewHolder.followButton.setText(context.getResources().getString(R.string.following));
                } else {
                    postViewHolder.followButton.setVisibility(View.VISIBLE);
                    postViewHolder.followButton.setText(context.getResources().getString(R.string.follow));
                }
            }

            // Edit shows only when the feed allows it and the current user wrote the post.
            if (AppConfig.currentUser != null && post.author != null && AppConfig.currentUser.userId.equals(post.author.userId) && showEditButton) {
                postViewHolder.editButton.setVisibility(View.VISIBLE);
                postViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onEditPostClicked(view, post, postViewHolder.getAdapterPosition(), postViewHolder.getTags());
                        }
                    }
                });
            } else {
                postViewHolder.editButton.setVisibility(View.GONE);
            }

            // The per-post ad slot inside the row is always hidden; ads appear as separate rows
            // instead.
            postViewHolder.adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each view type gets its own layout and holder class; any type not matched falls through to
     * the post layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer holds only the progress bar that onBindViewHolder shows or hides through
        // bottomHidden.
        if (viewType == ITEM_PROGRESS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_bottom, parent, false);
            return new BottomViewHolder(view);
        } else if (viewType == ITEM_ADS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads, parent, false);
            return new NativeAdViewHolder(view);
        } else if (viewType == ITEM_ADMOB_UNIFIED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads_admob_unified, parent, false);
            return new UnifiedAdViewHolder(view);
        } else if (viewType == ITEM_RECTANGLE_ADS || viewType == ITEM_RECTANGLE_ADS_STARTAPP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads_rectangle, parent, false);
            return new RectangleAdViewHolder(view);
        } else if (viewType == ITEM_STARTAPP_ADS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads_startapp, parent, false);
            return new StartAppAdViewHolder(view);
        } else if (viewType == ITEM_STICKER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_hash_tag_text, parent, false);
            return new StickerListViewHolder(view);
        } else if (viewType == ITEM_HASH_TAG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_hash_tag_text, parent, false);
            return new HashTagListViewHolder(view);
        } else {
            // The listener given here is captured by the holder's hashtag highlighter, so a
            // listener set later does not reach holders made before it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social, parent, false);
            return new PostViewHolder(view, listener);
        }
    }

    /**
     * Replaces the list reference without notifying; the caller must refresh the view after this.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    /**
     * Read during each post bind; rows already on screen change only when rebound.
     */
    public void setHahaMode(boolean hahaMode) {
        this.hahaMode = hahaMode;
    }

    public void setAlternateBackground(boolean alternateBackground) {
        this.alternateBackground = alternateBackground;
    }

    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    /**
     * Only changes what getItemCount and getItemViewType report; no row insertion or removal is
     * signalled here.
     */
    public void setHasBottomItem(boolean hasBottomItem) {
        this.hasBottomItem = hasBottomItem;
    }

    /**
     * Pauses a running GIF in the given holder, for example a row scrolling away, and shows the
     * play icon again. The loaded flag stays set, so the next tap resumes the same GIF through
     * toggleGif instead of loading it again.
     */
    public void stopGif(Post post, RecyclerView.ViewHolder viewHolder) {
        // Holders of any other class are ignored, so callers can pass any holder the RecyclerView
        // hands them.
        if (post.isIsLoadedGif() && viewHolder instanceof PostViewHolder) {
            PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
            final Drawable gifDrawable = postViewHolder.previewImage.getDrawable();
            if (gifDrawable instanceof GifDrawable) {
                GifDrawable existingGif = (GifDrawable) gifDrawable;
                if (existingGif.isRunning()) {
                    existingGif.stop();
                    postViewHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Footer row holder; its progress bar is toggled on each bind by bottomHidden.
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pgb_item_social_bottom);
        }
    }

    /**
     * Looks up every view of the post layout once, at creation, so onBindViewHolder can set them
     * without searching the view tree again.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private TextView titleText;
        private TextView captionText;
        private TextView dateTimeText;
        private RelativeLayout likeButton;
        private RelativeLayout commentButton;
        private Button followButton;
        private TextView likeTotalText;
        private TextView commentTotalText;
        private ImageView avatarImage;
        private ImageView selectedIcon;
        private ImageView likeTotalIcon;
        private TextView likeLabel;
        private ImageView likeIcon;
        private TextView dotText;
        private ImageButton editButton;
        private ImageView gifLoadingIcon;
        private LinearLayout adLayout;
        private LottieAnimationView gifLoadingView;
        private RelativeLayout notFunnyButton;
        private LinearLayout notFunnyLayout;
        private ImageView notFunnyIcon;
        private TextView notFunnyCountText;
        /**
         * Highlights hashtags in the caption and collects them; the tags it reports are passed to
         * the not-funny and edit callbacks.
         */
        private HashTagHighlighter hashTagHelper;

        public PostViewHolder(@NonNull View itemView, PostActionListener listener) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imv_item_social_preview);
            titleText = itemView.findViewById(R.id.txt_item_social_title);
            captionText = itemView.findViewById(R.id.txt_item_social_caption);
            dateTimeText = itemView.findViewById(R.id.txt_social_date_time);
            likeButton = itemView.findViewById(R.id.btn_item_social_like);
            commentButton = itemView.findViewById(R.id.btn_item_social_comment);
            followButton = itemView.findViewById(R.id.btn_item_social_follow);
            likeTotalText = itemView.findViewById(R.id.txt_item_social_like_total);
            commentTotalText = itemView.findViewById(R.id.txt_item_social_comment);
            avatarImage = itemView.findViewById(R.id.imv_social_avatar);
            likeTotalIcon = itemView.findViewById(R.id.imv_item_social_like_total);
            likeLabel = itemView.findViewById(R.id.txt_item_social_like_btn);
            likeIcon = itemView.findViewById(R.id.imv_item_social_like_btn);
            dotText = itemView.findViewById(R.id.txt_item_social_dot);
            editButton = itemView.findViewById(R.id.imv_item_social_edit_post);
            selectedIcon = itemView.findViewById(R.id.imv_item_selected);
            gifLoadingIcon = itemView.findViewById(R.id.imv_item_social_gif_loading);
            gifLoadingView = itemView.findViewById(R.id.lav_item_social_loading);
            notFunnyButton = itemView.findViewById(R.id.btn_item_social_not_funny);
            notFunnyIcon = itemView.findViewById(R.id.imv_item_social_not_funny);
            notFunnyLayout = itemView.findViewById(R.id.ll_item_social_not_funny_total);
            notFunnyCountText = itemView.findViewById(R.id.txt_item_social_not_funny_total);
            adLayout = itemView.findViewById(R.id.ll_item_social_ad);

            // The highlighter is built with the highlight colour and a callback that forwards tag
            // taps to the listener captured here.
            hashTagHelper = HashTagHighlighter.HighlighterFactory.create(ContextCompat.getColor(itemView.getContext(),
                    R.color.hash_tag_highlight), new HashTagHighlighter.OnHashTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    if (listener != null) {
                        listener.onHashTagClicked(tag);
                    }
                }
            });

            // The highlighter is attached to the caption view once, so captions set on later binds
            // are handled by the same helper.
            hashTagHelper.highlight(captionText);
        }

        /**
         * Returns the tags the highlighter holds for the caption currently shown in this holder.
         */
        private List<String> getTags() {
            return hashTagHelper.getTags();
        }
    }

    /**
     * Holds a horizontal strip of hashtag chips; the inflated root view itself is the
     * RecyclerView, so the layout's root must be one.
     */
    public static class HashTagListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView hashTagRecycler;
        HashTagAdapter hashTagAdapter;

        public HashTagListViewHolder(@NonNull View itemView) {
            super(itemView);
            hashTagRecycler = (RecyclerView) itemView;
            // A horizontal LinearLayoutManager lays the chips out in one scrolling row.
            hashTagRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            hashTagAdapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            hashTagRecycler.setAdapter(hashTagAdapter);
        }
    }

    /**
     * Uses the same inflated layout as the hashtag strip, with a CategoryAdapter and item spacing
     * instead.
     */
    public static class StickerListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView stickerRecycler;
        CategoryAdapter stickerAdapter;

        public StickerListViewHolder(@NonNull View itemView) {
            super(itemView);
            stickerRecycler = (RecyclerView) itemView;
            stickerRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            stickerAdapter = new CategoryAdapter(itemView.getContext());
            stickerRecycler.setAdapter(stickerAdapter);
            // The spacing in pixels comes from a dimension resource and is handed to the list's
            // spacing decoration.
            int spacing = (int) (itemView.getContext().getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding));
            stickerRecycler.addItemDecoration(new ListSpacingDecoration(spacing, 1));
        }
    }

    /**
     * Finds the views of the native ad layout that bindNativeAd fills and registers for
     * interaction.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeAdLayout adContainer;
        LinearLayout adChoicesContainer;
        ImageView adIcon;
        TextView adTitle;
        MediaView adMedia;
        TextView adSocialContext;
        TextView adBody;
        Button adCallToAction;
        TextView sponsoredLabel;

        /**
         * The layout may omit the body view, which bindNativeAd checks for before use.
         */
        public NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.native_ad_container);
            // Add the AdChoices icon
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            adIcon = itemView.findViewById(R.id.native_ad_icon);
            adTitle = itemView.findViewById(R.id.native_ad_title);
            adMedia = itemView.findViewById(R.id.native_ad_media);
            adSocialContext = itemView.findViewById(R.id.native_ad_social_context);
            adBody = itemView.findViewById(R.id.native_ad_body);
            sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            adCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
        }
    }

    /**
     * Sets up a UnifiedNativeAdView with its media view and asset views once, so bindAdmobAd can
     * reach each asset through the ad view's getters.
     */
    public static class UnifiedAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView unifiedAdView;
        /**
         * The dot between price and store, shown by bindAdmobAd only when both are present.
         */
        private TextView adDotText;

        public UnifiedAdViewHolder(@NonNull View itemView) {
            super(itemView);
            unifiedAdView = itemView.findViewById(R.id.ad_view);
            // The MediaView will display a video asset if one is present in the ad, and the
            // first image asset otherwise.
            com.google.android.gms.ads.formats.MediaView mediaView = unifiedAdView.findViewById(R.id.ad_media);
            unifiedAdView.setMediaView(mediaView);

            // The ad SDK adds its own ImageView into the media view; when that happens, the image
            // gets a fixed height from resources and centre-crop scaling so it fits the row.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView adImage = (ImageView) child;
                        ViewGroup.LayoutParams params = adImage.getLayoutParams();
                        // LayoutParams are changed in place, and requestLayout makes the new
                        // height take effect.
                        params.height = (int) (parent.getContext().getResources().getDimension(R.dimen.max_height_media_view_admob));
                        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        adImage.requestLayout();
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            // Register the view used for each individual asset.
            unifiedAdView.setHeadlineView(unifiedAdView.findViewById(R.id.ad_headline));
            // Each asset view must be registered here, because bindAdmobAd casts and uses these
            // getters' results without null checks.
            unifiedAdView.setBodyView(unifiedAdView.findViewById(R.id.ad_body));
            unifiedAdView.setCallToActionView(unifiedAdView.findViewById(R.id.ad_call_to_action));
            unifiedAdView.setIconView(unifiedAdView.findViewById(R.id.ad_app_icon));
            unifiedAdView.setPriceView(unifiedAdView.findViewById(R.id.ad_price));
            unifiedAdView.setStarRatingView(unifiedAdView.findViewById(R.id.ad_stars));
            unifiedAdView.setStoreView(unifiedAdView.findViewById(R.id.ad_store));
            unifiedAdView.setAdvertiserView(unifiedAdView.findViewById(R.id.ad_advertiser));
            adDotText = itemView.findViewById(R.id.txt_item_social_ad_dot);
        }

        /**
         * Returns the ad view that bindAdmobAd fills and hands to the SDK.
         */
        public UnifiedNativeAdView getAdView() {
            return unifiedAdView;
        }
    }

    /**
     * Holds the container that the banner AdView from the list is moved into on each bind.
     */
    public static class RectangleAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRectangleAdLayout;

        public RectangleAdViewHolder(@NonNull View itemView) {
            super(itemView);
            mRectangleAdLayout = itemView.findViewById(R.id.ll_item_social_ad_rectangle);
        }
    }

    /**
     * Holder for the layout used by the ITEM_STARTAPP_ADS type; it keeps a reference to the
     * layout's ad view container.
     */
    public static class StartAppAdViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout startAppAdView;
        public StartAppAdViewHolder(@NonNull View itemView) {
            super(itemView);
            startAppAdView = itemView.findViewById(R.id.ad_view);
        }
    }

    /**
     * Callbacks for user actions on feed rows. Most receive the post and the holder's adapter
     * position when the tap happens.
     */
    public interface PostActionListener {
        void onPostClicked(Post post, int position);

        void onHahaClicked(List<String> tags, Post post, int position);

        void onHashTagClicked(String tag);

        void onHashTagSelected(String text);

        void onEditPostClicked(View view, Post post, int position, List<String> tags);

        void onLikeTotalClicked(Post post, int position);

        void onCommentClicked(Post post, int position);

        void onLikeClicked(Post post, int position);

        void onFollowClicked(Post post, int position);

        /**
         * Called during binding, not from a tap, for every post with a null author, with the bind
         * position.
         */
        void onPostWithoutAuthor(Post post, int position);

        void onAuthorClicked(Post post, int position);
    }
}
