/*
 * Adds spacing before and after list items: on the left and right for a horizontal
 * LinearLayoutManager (GridLayoutManager included, since it extends it), and on top and bottom
 * otherwise.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the items of a list, along its orientation. count items share a row; without
 * the edge the first row gets no leading space and the last item no trailing space.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int count;
    private boolean includeEdge = true;

    public ListSpacingDecoration(int spacing, int count) {
        this.spacing = spacing;
        this.count = count;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with count 2 and no edge: items 0 and 1 get no leading space, and item 2 onward
        // get spacing.
        int before = includeEdge || position >= count ? spacing : 0;
        // The trailing space goes to the last item only, and only when the edge is on.
        int after = includeEdge && position == state.getItemCount() - 1 ? spacing : 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
