/*
 * Binds a notification list screen whose root is a RelativeLayout. mapBindings gathers nine views
 * into an array. Eight are passed to the superclass, and the constructor keeps the root itself. It
 * then clears the tags on the root and on contentLayout, registers the binding on the root view
 * and requests a rebind. executeBindings has no views to update and only resets the dirty flags,
 * which hasPendingBindings reads under the same lock.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import cas.happy.birthday.photo.frames.R;

public class SocialNotificationBinding extends BaseNotificationBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tool_bar, 2);
        sViewsWithIds.put(R.id.menu_back, 3);
        sViewsWithIds.put(R.id.textView_header, 4);
        sViewsWithIds.put(R.id.rcv_social_list_notification, 5);
        sViewsWithIds.put(R.id.rlt_social_list_user_no_data, 6);
        sViewsWithIds.put(R.id.lav_social_list_user_no_data, 7);
        // Ids fill slots 2 to 8. Slot 0, the root, and slot 1, a RelativeLayout, have no entry
        // here and are located through their tags.
        sViewsWithIds.put(R.id.pgb_notification, 8);
    }
    // views
    private final RelativeLayout rootLayout;

    /**
     * -1 marks all bits dirty, so hasPendingBindings returns true until executeBindings clears them.
     */
    private long mDirtyFlags = -1;
    public SocialNotificationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine is the highest slot index plus one. Raise it whenever the table gains a higher
        // index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private SocialNotificationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match the superclass's parameter types in order. The list starts with
        // slot 7 and ends with slot 2, so it does not follow slot order.
        super(bindingComponent, root, 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[7]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ProgressBar) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[2]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // contentLayout is an inherited field. Clearing its tag after mapping mirrors what is done
        // for the root just above.
        this.contentLayout.setTag(null);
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
     * Runs from the constructor. Flags become 0x1, then requestRebind is called.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
