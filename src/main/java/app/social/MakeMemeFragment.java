/*
 * Removes this screen from its parent fragment manager when closeMakeMeme is called.
 */
package app.social;

import androidx.fragment.app.Fragment;

/**
 * The meme-maker screen's place in the navigation: MainActivity finds it by its tag and closes it
 * on back.
 */
public class MakeMemeFragment extends Fragment {
    public void closeMakeMeme() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
