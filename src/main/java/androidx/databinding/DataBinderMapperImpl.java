/*
 * Compares the given layout id against four known layouts and builds the matching binding over the
 * already-inflated view, passing the component through.
 */
package androidx.databinding;

import android.view.View;

import binding.LeaderboardBinding;
import binding.SocialItemBinding;
import binding.SocialNotificationBinding;
import binding.StickerFrameBinding;
import cas.happy.birthday.photo.frames.R;

/**
 * The project's table from bound layout to binding class, in the place where data binding's
 * generated mapper lives; DataBindingUtil asks it for the binding of an inflated layout.
 */
public class DataBinderMapperImpl {
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_sticker_frame_pager) {
            return new StickerFrameBinding(component, view);
        } else if (layoutId == R.layout.fragment_social_notification) {
            return new SocialNotificationBinding(component, view);
        } else if (layoutId == R.layout.fragment_leader_board) {
            return new LeaderboardBinding(component, view);
        } else if (layoutId == R.layout.item_social) {
            return new SocialItemBinding(component, view);
        }
        // Any layout id not listed above, including one that has a binding class elsewhere, yields
        // null.
        return null;
    }
}
