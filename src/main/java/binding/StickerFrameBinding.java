/*
 * Binds a sticker frame page made of a RelativeLayout root, a RecyclerView, and an empty-state
 * RelativeLayout with a Lottie animation. The constructor maps four slots, passes three to the
 * superclass, keeps the root, and then requests a rebind. executeBindings only resets the dirty
 * flags, since nothing is bound.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import cas.happy.birthday.photo.frames.R;

public class StickerFrameBinding extends BaseStickerBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rcv_fragment_sticker_frame_pager, 1);
        sViewsWithIds.put(R.id.rlt_fragment_sticker_no_data, 2);
        // Slots 1 to 3 come from ids. Slot 0 is the root, which mapBindings finds by its tag, and
        // this is why the array size below is 4.
        sViewsWithIds.put(R.id.lav_fragment_sticker_frame_no_data, 3);
    }
    // views
    private final RelativeLayout rootLayout;

    /**
     * Starts all-dirty, so hasPendingBindings is true until executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1;
    public StickerFrameBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private StickerFrameBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are in the superclass's order: slot 3, then 1, then 2. A cast that mismatches
        // the inflated view type throws ClassCastException here.
        super(bindingComponent, root, 0, (com.airbnb.lottie.LottieAnimationView) bindings[3], (androidx.recyclerview.widget.RecyclerView) bindings[1], (android.widget.RelativeLayout) bindings[2]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Removes the tag used to find the root during mapping, now that rootLayout references it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the constructor. Marks bit 0 dirty before requestRebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
