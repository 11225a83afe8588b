/*
 * Holds the three views of the sticker and frame pager page as final public fields: a list, an
 * empty-state layout and its animation. The constructor hands the binding arguments to
 * ViewDataBinding, then stores each view once.
 */
package binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Binding of the sticker/frame pager page (fragment_sticker_frame_pager); StickerFrameBinding
 * fills it.
 */
public abstract class BaseStickerBinding extends ViewDataBinding {
    public final LottieAnimationView emptyAnimation;
    public final RecyclerView recyclerView;
    public final RelativeLayout emptyLayout;

    /**
     * Arguments are matched by position; all three have different types, so a mismatch fails to
     * compile.
     */
    protected BaseStickerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                 LottieAnimationView emptyAnimation, RecyclerView recyclerView,
                                 RelativeLayout emptyLayout) {
        super(bindingComponent, root, localFieldCount);
        this.emptyAnimation = emptyAnimation;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }
}
