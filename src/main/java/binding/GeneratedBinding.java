/*
 * Holds the single list view of the leader board layout as a final public field, which is set once
 * after ViewDataBinding is built.
 */
package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of the leader board layout (fragment_leader_board); LeaderboardBinding fills it.
 */
public abstract class GeneratedBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    /**
     * The constructor passes the first three arguments to ViewDataBinding unchanged.
     */
    protected GeneratedBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                               RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
    }
}
