/*
 * Checks under Robolectric that the four ids in ResourceIds resolve, through the application's
 * Resources, to the app's own named list views.
 */
package app.ids;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void theFourIdsAreTheAppsNamedIds() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getResourceEntryName throws Resources.NotFoundException for a value that is not a
        // resource id, so a bad id fails here instead of just giving a mismatched name.
        assertEquals("rcv_my_social_post_first", res.getResourceEntryName(ResourceIds.idFirst));
        assertEquals("rcv_my_social_post_second", res.getResourceEntryName(ResourceIds.idSecond));
        assertEquals("rcv_bottom_social_post_first", res.getResourceEntryName(ResourceIds.idThird));
        assertEquals("rcv_bottom_social_post_second", res.getResourceEntryName(ResourceIds.idFourth));
    }
}
