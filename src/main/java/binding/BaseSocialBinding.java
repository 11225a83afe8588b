/*
 * Holds every view of a feed post row as a final public field, set once by the constructor, so a
 * subclass or adapter can reach buttons, switches, images and texts without lookups. The only work
 * done here is passing the binding component, root view and local field count to ViewDataBinding
 * and storing the views in the order the parameters list them.
 */
package binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding of the feed post row (item_social); SocialItemBinding fills it. itemLayout is the root.
 */
public abstract class BaseSocialBinding extends ViewDataBinding {
    /**
     * Both Buttons are typed as Button, so they can be swapped at a call site without an error.
     */
    public final Button btnItemSocialAddMoreLike;
    /**
     * Four fields of this class are RelativeLayouts (this one, btnItemSocialLike,
     * btnItemSocialNotFunny, itemContentLayout); a call that mixes them up still compiles.
     */
    public final RelativeLayout btnItemSocialComment;
    public final Button btnItemSocialFollow;
    public final RelativeLayout btnItemSocialLike;
    public final RelativeLayout btnItemSocialNotFunny;
    public final ImageButton imvItemSocialEditPost;
    /**
     * Five plain ImageView fields follow, apart from the ImageButton above and the CircleImageView
     * avatar; only their position in the call tells them apart.
     */
    public final ImageView imvItemSocialGifLoading;
    public final ImageView imvItemSocialLikeBtn;
    public final ImageView imvItemSocialLikeTotal;
    public final ImageView imvItemSocialNotFunny;
    public final ImageView imvItemSocialPreview;
    public final CircleImageView imvSocialAvatar;
    public final LottieAnimationView lavItemSocialLoading;
    public final LinearLayout llItemSocialAd;
    public final LinearLayout llItemSocialHideCategory;
    public final LinearLayout llItemSocialNotFunnyTotal;
    public final LinearLayout itemLayout;
    public final RelativeLayout itemContentLayout;
    /**
     * Two Switch fields of the same type, told apart only by position.
     */
    public final Switch swcItemSocialHide;
    public final Switch swcItemSocialHideCategory;
    /**
     * Eight TextView fields follow; as with the other runs of one type, their order in the
     * constructor call decides which view lands in which field.
     */
    public final TextView txtItemSocialCaption;
    public final TextView txtItemSocialComment;
    public final TextView txtItemSocialDot;
    public final TextView txtItemSocialLikeBtn;
    public final TextView txtItemSocialLikeTotal;
    public final TextView txtItemSocialNotFunnyTotal;
    public final TextView txtItemSocialTitle;
    public final TextView txtSocialDateTime;

    /**
     * The constructor takes 28 views after the three ViewDataBinding arguments, in the same order
     * as the fields. Since many of them share a type, the compiler catches only a wrong count or a
     * wrong type, never two neighbours of the same type swapped.
     */
    protected BaseSocialBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , Button btnItemSocialAddMoreLike
            , RelativeLayout btnItemSocialComment
            , Button btnItemSocialFollow
            , RelativeLayout btnItemSocialLike
            , RelativeLayout btnItemSocialNotFunny
            , ImageButton imvItemSocialEditPost
            , ImageView imvItemSocialGifLoading
            , ImageView imvItemSocialLikeBtn
            , ImageView imvItemSocialLikeTotal
            , ImageView imvItemSocialNotFunny
            , ImageView imvItemSocialPreview
            , CircleImageView imvSocialAvatar
            , LottieAnimationView lavItemSocialLoading
            , LinearLayout llItemSocialAd
            , LinearLayout llItemSocialHideCategory
            , LinearLayout llItemSocialNotFunnyTotal
            , LinearLayout itemLayout
            , RelativeLayout itemContentLayout
            , Switch swcItemSocialHide
            , Switch swcItemSocialHideCategory
            , TextView txtItemSocialCaption
            , TextView txtItemSocialComment
            , TextView txtItemSocialDot
            , TextView txtItemSocialLikeBtn
            , TextView txtItemSocialLikeTotal
            , TextView txtItemSocialNotFunnyTotal
            , TextView txtItemSocialTitle
            , TextView txtSocialDateTime) {
        // super must come first; the assignments after it do no null checks or other work.
        super(bindingComponent, root, localFieldCount);
        this.btnItemSocialAddMoreLike = btnItemSocialAddMoreLike;
        this.btnItemSocialComment = btnItemSocialComment;
        this.btnItemSocialFollow = btnItemSocialFollow;
        this.btnItemSocialLike = btnItemSocialLike;
        this.btnItemSocialNotFunny = btnItemSocialNotFunny;
        this.imvItemSocialEditPost = imvItemSocialEditPost;
        this.imvItemSocialGifLoading = imvItemSocialGifLoading;
        this.imvItemSocialLikeBtn = imvItemSocialLikeBtn;
        this.imvItemSocialLikeTotal = imvItemSocialLikeTotal;
        this.imvItemSocialNotFunny = imvItemSocialNotFunny;
        this.imvItemSocialPreview = imvItemSocialPreview;
        this.imvSocialAvatar = imvSocialAvatar;
        this.lavItemSocialLoading = lavItemSocialLoading;
        this.llItemSocialAd = llItemSocialAd;
        this.llItemSocialHideCategory = llItemSocialHideCategory;
        this.llItemSocialNotFunnyTotal = llItemSocialNotFunnyTotal;
        this.itemLayout = itemLayout;
        this.itemContentLayout = itemContentLayout;
        this.swcItemSocialHide = swcItemSocialHide;
        this.swcItemSocialHideCategory = swcItemSocialHideCategory;
        this.txtItemSocialCaption = txtItemSocialCaption;
        this.txtItemSocialComment = txtItemSocialComment;
        this.txtItemSocialDot = txtItemSocialDot;
        this.txtItemSocialLikeBtn = txtItemSocialLikeBtn;
        this.txtItemSocialLikeTotal = txtItemSocialLikeTotal;
        this.txtItemSocialNotFunnyTotal = txtItemSocialNotFunnyTotal;
        this.txtItemSocialTitle = txtItemSocialTitle;
        this.txtSocialDateTime = txtSocialDateTime;
    }
}
