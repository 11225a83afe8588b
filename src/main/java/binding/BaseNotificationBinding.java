/*
 * Holds the views of the notification screen as final public fields, so callers reach them without
 * looking them up. The constructor passes the binding component, root view and local field count
 * straight to ViewDataBinding, then stores each view once.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Binding of the notification screen (fragment_social_notification); SocialNotificationBinding
 * fills it.
 */
public abstract class BaseNotificationBinding extends ViewDataBinding {
    public final LottieAnimationView loadingAnimation;
    public final ImageButton backButton;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final RelativeLayout contentLayout;
    public final RelativeLayout loadingContainer;
    public final TextView headerText;
    public final FrameLayout toolBar;

    /**
     * Arguments are matched by position only. contentLayout and loadingContainer share the
     * RelativeLayout type, so swapping them at a call site still compiles and puts each view in
     * the other field.
     */
    protected BaseNotificationBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                      LottieAnimationView loadingAnimation, ImageButton backButton,
                                      ProgressBar progressBar, RecyclerView recyclerView,
                                      RelativeLayout contentLayout, RelativeLayout loadingContainer,
                                      TextView headerText, FrameLayout toolBar) {
        // Java needs super to run before the field assignments; none of the views is checked for
        // null.
        super(bindingComponent, root, localFieldCount);
        this.loadingAnimation = loadingAnimation;
        this.backButton = backButton;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.contentLayout = contentLayout;
        this.loadingContainer = loadingContainer;
        this.headerText = headerText;
        this.toolBar = toolBar;
    }
}
