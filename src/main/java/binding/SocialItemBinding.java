/*
 * Collects the views of a social feed item and hands them to the superclass. The constructor has
 * mapBindings gather 28 views into an array indexed by the table below, casts each slot to its
 * widget type and passes them all up. It then clears the tags on itemLayout and itemContentLayout,
 * registers this binding on the root and requests a first rebind. No variables are bound, so the
 * dirty flags are only raised by invalidateAll and lowered by executeBindings.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import cas.happy.birthday.photo.frames.R;

public class SocialItemBinding extends BaseSocialBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 2 to 27 come from view ids. Slots 0 and 1 are absent here, so mapBindings locates
        // those two layouts through their tags instead.
        sViewsWithIds.put(R.id.imv_social_avatar, 2);
        sViewsWithIds.put(R.id.txt_item_social_title, 3);
        sViewsWithIds.put(R.id.txt_social_date_time, 4);
        sViewsWithIds.put(R.id.btn_item_social_follow, 5);
        sViewsWithIds.put(R.id.imv_item_social_edit_post, 6);
        sViewsWithIds.put(R.id.txt_item_social_caption, 7);
        sViewsWithIds.put(R.id.imv_item_social_preview, 8);
        sViewsWithIds.put(R.id.imv_item_social_gif_loading, 9);
        sViewsWithIds.put(R.id.lav_item_social_loading, 10);
        sViewsWithIds.put(R.id.imv_item_social_like_total, 11);
        sViewsWithIds.put(R.id.txt_item_social_like_total, 12);
        sViewsWithIds.put(R.id.ll_item_social_not_funny_total, 13);
        sViewsWithIds.put(R.id.txt_item_social_not_funny_total, 14);
        sViewsWithIds.put(R.id.txt_item_social_dot, 15);
        sViewsWithIds.put(R.id.txt_item_social_comment, 16);
        sViewsWithIds.put(R.id.ll_item_social_ad, 17);
        sViewsWithIds.put(R.id.btn_item_social_add_more_like, 18);
        sViewsWithIds.put(R.id.swc_item_social_hide, 19);
        sViewsWithIds.put(R.id.ll_item_social_hide_category, 20);
        sViewsWithIds.put(R.id.swc_item_social_hide_category, 21);
        sViewsWithIds.put(R.id.btn_item_social_like, 22);
        sViewsWithIds.put(R.id.imv_item_social_like_btn, 23);
        sViewsWithIds.put(R.id.txt_item_social_like_btn, 24);
        sViewsWithIds.put(R.id.btn_item_social_comment, 25);
        sViewsWithIds.put(R.id.btn_item_social_not_funny, 26);
        sViewsWithIds.put(R.id.imv_item_social_not_funny, 27);
    }

    /**
     * -1 sets every bit, so hasPendingBindings stays true until executeBindings clears the flags to 0.
     */
    private long mDirtyFlags = -1;
    public SocialItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 28 sizes the array to slots 0 through 27; a new entry in the table needs this
        // count raised to stay in range.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private SocialItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, not slot order. For example, slot 18
        // is passed first, and slots 0 and 1 are passed seventeenth and eighteenth. Editing the id
        // table means checking each index used here.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[18]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.Button) bindings[5]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[8]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[10]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.Switch) bindings[19]
            , (android.widget.Switch) bindings[21]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Both layouts were found by tag, so their tags are cleared once the references are held.
        this.itemLayout.setTag(null);
        this.itemContentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Taken under the same lock as invalidateAll, so a flag raised on another thread is
            // not lost or read stale.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the lock that executeBindings and invalidateAll write under, so the
            // answer reflects the latest write from any thread.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the constructor. Sets the flags to 0x1 and then calls requestRebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
