/*
 * Binds a layout whose root is a LinearLayout holding one RecyclerView. The constructor has
 * mapBindings fill a two-slot view array, passes the RecyclerView to the superclass, keeps the
 * root, then marks itself dirty and requests a rebind. No variables are bound, so executeBindings
 * only clears the dirty flags.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import cas.happy.birthday.photo.frames.R;

public class LeaderboardBinding extends GeneratedBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The RecyclerView's id maps to slot 1 of the array that mapBindings fills; slot 0 is the
        // root, which is not in this table and is found through its tag.
        sViewsWithIds.put(R.id.rcv_leader_board_list, 1);
    }
    // views
    private final LinearLayout rootLayout;

    /**
     * -1 sets every bit, so hasPendingBindings reports true until executeBindings resets the flags to 0.
     */
    private long mDirtyFlags = -1;
    public LeaderboardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LeaderboardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (androidx.recyclerview.widget.RecyclerView) bindings[1]);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings read to find the root, now that the reference is held in
        // rootLayout.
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
     * Called from the constructor. Marks bit 0 dirty, then calls requestRebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
