/*
 * Robolectric tests that add an editor fragment to a freshly set-up FragmentActivity and then
 * inspect the fragment's view directly. open commits with commitNow, so the view exists as soon as
 * it returns.
 */
package app.filter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cas.happy.birthday.photo.frames.R;

/**
 * The editor's panels opened on their own: the effect panel's pages past its two tabs, and a
 * sticker page made without arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPagesTest {
    private static <T extends Fragment> T open(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void pagesWithoutATabShowTheLastControlsAndKeepTheLabel() {
        FilterFragment filter = open(new FilterFragment());
        // Page 3 sets the label to the texture name.
        filter.showPage(3);
        TextView label = filter.getView().findViewById(R.id.lib_current_adjustmen_label);
        assertEquals(filter.getString(R.string.editor_texture), label.getText().toString());
        filter.showPage(7);
        // Page 7 shows flipper child 4 and leaves the label set by page 3 unchanged.
        assertEquals(4, ((ViewFlipper) filter.getView().findViewById(R.id.control_container)).getDisplayedChild());
        assertEquals(filter.getString(R.string.editor_texture), label.getText().toString());
    }

    @Test
    public void stickerPageWithoutArgumentsShowsAnEmptyGrid() {
        StickerPageFragment page = open(new StickerPageFragment());
        RecyclerView grid = page.getView().findViewById(R.id.rcv_fragment_sticker_frame_pager);
        // With no arguments, the grid still gets an adapter, holding zero items.
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
