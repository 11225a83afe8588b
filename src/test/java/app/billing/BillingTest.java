/*
 * Robolectric tests of two Parcelable billing types and of StatusExceptionFactory. readBack writes
 * a value to a Parcel, rewinds it and reads the value back with the type's CREATOR, so each round
 * trip checks that writing and reading keep the same field order. The last test checks that a
 * Status without a resolution gives a plain ApiException, while one carrying a PendingIntent gives
 * a resolvable one.
 */
package app.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static <T> T readBack(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Without rewinding, the read would start at the end of the written data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the Parcel to its pool even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void aPurchaseResultReadsBackEqual() {
        PurchaseResult result = readBack(new PurchaseResult(new PurchaseInfo(2, true, false, 3, 9), false, true,
                                                            new int[] {4, 5}, 7, new int[] {6}), PurchaseResult.CREATOR);
        PurchaseInfo info = result.getInfo();
        // Joining the fields into one string checks all five getters in a single assertion. The
        // distinct numbers 2, 3 and 9 catch swapped int fields.
        assertEquals("2 true false 3 9", info.getKind() + " " + info.isEnabled() + " " + info.isActive() + " "
                                         + info.getCount() + " " + info.getLimit());
        assertFalse(result.isResolutionRequired());
        assertTrue(result.isShouldRetry());
        assertArrayEquals(new int[] {4, 5}, result.getResultIds());
        assertEquals(7, result.getCode());
        assertArrayEquals(new int[] {6}, result.getExtraIds());
        // A second set with the booleans reversed catches a getter wired to the wrong boolean
        // field.
        PurchaseInfo alone = readBack(new PurchaseInfo(1, false, true, 0, 4), PurchaseInfo.CREATOR);
        assertEquals("1 false true 0 4", alone.getKind() + " " + alone.isEnabled() + " " + alone.isActive() + " "
                                         + alone.getCount() + " " + alone.getLimit());
    }

    @Test
    public void leftOutFieldsReadBackNull() {
        // Null info and null arrays must survive the round trip as null, not as empty arrays or
        // default objects.
        PurchaseResult result = readBack(new PurchaseResult(null, true, false, null, 1, null), PurchaseResult.CREATOR);
        assertNull(result.getInfo());
        assertNull(result.getResultIds());
        assertNull(result.getExtraIds());
        assertTrue(result.isResolutionRequired());
        assertEquals(1, result.getCode());
    }

    @Test
    public void onlyAStatusWithAResolutionBecomesResolvable() {
        ApiException plain = StatusExceptionFactory.toApiException(new Status(CommonStatusCodes.NETWORK_ERROR));
        assertFalse(plain instanceof ResolvableApiException);
        assertEquals(CommonStatusCodes.NETWORK_ERROR, plain.getStatusCode());
        // FLAG_IMMUTABLE is required to build a PendingIntent on newer API levels.
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                                                             new Intent(), PendingIntent.FLAG_IMMUTABLE);
        ApiException resolvable = StatusExceptionFactory.toApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "sign in", resolution));
        // assertSame requires the exception to hold the very PendingIntent the Status carried.
        assertSame(resolution, ((ResolvableApiException) resolvable).getResolution());
    }
}
