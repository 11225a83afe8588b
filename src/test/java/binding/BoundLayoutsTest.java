/*
 * Inflates four data-bound layouts under Robolectric and checks that each generated binding's
 * fields hold the views with the expected ids. Every test inflates with a null parent and
 * attachToRoot false. Field names often differ from the ids, so a renamed id or field breaks the
 * matching assertion.
 */
package binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cas.happy.birthday.photo.frames.R;

/** Each bound layout inflates, as its fragment calls it, into a binding whose fields hold its views. */
@RunWith(RobolectricTestRunner.class)
public class BoundLayoutsTest {
    /**
     * Wrapping the application context in AppTheme gives the layouts' theme attribute references a
     * theme to resolve against.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void stickerPagerPage() {
        // With no parent the root is not attached anywhere, so the binding's root is a standalone
        // view.
        BaseStickerBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, null, false);
        assertEquals(R.id.rcv_fragment_sticker_frame_pager, binding.recyclerView.getId());
        // The field name and the id differ here: emptyLayout maps to rlt_fragment_sticker_no_data.
        assertEquals(R.id.rlt_fragment_sticker_no_data, binding.emptyLayout.getId());
        assertEquals(R.id.lav_fragment_sticker_frame_no_data, binding.emptyAnimation.getId());
    }

    @Test
    public void notificationScreen() {
        BaseNotificationBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_social_notification, null, false);
        assertEquals(R.id.rcv_social_list_notification, binding.recyclerView.getId());
        // The loading fields map to the ..._no_data ids, not to ids named for loading.
        assertEquals(R.id.rlt_social_list_user_no_data, binding.loadingContainer.getId());
        assertEquals(R.id.lav_social_list_user_no_data, binding.loadingAnimation.getId());
        assertEquals(R.id.pgb_notification, binding.progressBar.getId());
        assertEquals(R.id.menu_back, binding.backButton.getId());
        // contentLayout is checked only for presence; its id is not compared.
        assertNotNull(binding.contentLayout);
    }

    @Test
    public void leaderBoard() {
        GeneratedBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_leader_board, null, false);
        assertEquals(R.id.rcv_leader_board_list, binding.recyclerView.getId());
    }

    @Test
    public void feedPostRow() {
        BaseSocialBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_social, null, false);
        // itemLayout is the root view itself, not a child of it.
        assertSame(binding.getRoot(), binding.itemLayout);
        assertNotNull(binding.itemContentLayout);
        assertEquals(R.id.imv_social_avatar, binding.imvSocialAvatar.getId());
        assertEquals(R.id.imv_item_social_not_funny, binding.imvItemSocialNotFunny.getId());
    }
}
