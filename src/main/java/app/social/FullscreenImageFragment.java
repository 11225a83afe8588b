/*
 * Shows one image from imageUrl, loaded with Picasso into a TouchImageView, with a back button
 * that closes it. While it shows, a MainActivity host has its navigation bar hidden;
 * closeFullscreen restores the bar and removes the fragment.
 */
package app.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.widget.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullscreenImageFragment extends Fragment {
    private MainActivity mainActivity;
    private TouchImageView imageView;
    private String imageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_fullscreen, container,
                false);
        imageView = rootView.findViewById(R.id.imv_fullscreen_social);
        // imageUrl must be set through setImageUrl before the view is created; the same colour
        // fills the view while loading and if loading fails.
        RequestCreator requestCreator = Picasso.get().load(imageUrl);
        requestCreator.placeholder(R.color.place_holder_even).error(R.color.place_holder_even);
        requestCreator.into(imageView);
        rootView.findViewById(R.id.imb_fullscreen_social_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeFullscreen();
            }
        });
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
            mainActivity.hideNavigationBar();
        }
        return rootView;
    }

    /**
     * Restores the navigation bar only if onCreateView found a MainActivity host, removes itself
     * through the parent fragment manager and always returns true.
     */
    public boolean closeFullscreen() {
        if (mainActivity != null) {
            mainActivity.showNavigationBar();
        }
        getParentFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The container is not needed: the fragment removes itself.
     */
    public void setContainerId(int containerId) {
    }

    /**
     * The position is ignored.
     */
    public void setPosition(int position) {
    }
}
