/*
 * Bundles a PurchaseInfo with two flags, an int code and two optional int arrays, and writes them
 * as one SafeParcel object, nesting the PurchaseInfo as field 1. Fields are set once in the
 * constructor; the arrays are stored by reference, so later changes to a caller's array show up
 * here and in what gets written.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PurchaseResult extends AbstractSafeParcelable {
    private final PurchaseInfo info;
    private final boolean resolutionRequired;
    private final boolean shouldRetry;
    private final int[] resultIds;
    private final int code;
    private final int[] extraIds;

    @RecentlyNonNull
    public static final Parcelable.Creator<PurchaseResult> CREATOR = new PurchaseResultCreator();

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null info or array is left out of the parcel entirely instead of
        // being written as a null marker, so the field is simply absent when read.
        SafeParcelWriter.writeParcelable(parcel, 1, getInfo(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 2, isResolutionRequired());
        SafeParcelWriter.writeBoolean(parcel, 3, isShouldRetry());
        SafeParcelWriter.writeIntArray(parcel, 4, getResultIds(), false);
        // Field ids 1 to 6 must match the reading side; reusing an id for a different type breaks
        // decoding.
        SafeParcelWriter.writeInt(parcel, 5, getCode());
        SafeParcelWriter.writeIntArray(parcel, 6, getExtraIds(), false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    public PurchaseResult(@RecentlyNonNull PurchaseInfo info, boolean resolution, boolean retry, int[] resultIds, int code, int[] extraIds) {
        this.info = info;
        this.resolutionRequired = resolution;
        this.shouldRetry = retry;
        this.resultIds = resultIds;
        this.code = code;
        this.extraIds = extraIds;
    }
    public int getCode() {
        return code;
    }
    @RecentlyNullable
    public int[] getResultIds() {
        return resultIds;
    }
    @RecentlyNullable
    public int[] getExtraIds() {
        return extraIds;
    }
    public boolean isResolutionRequired() {
        return resolutionRequired;
    }
    public boolean isShouldRetry() {
        return shouldRetry;
    }
    @RecentlyNonNull
    public PurchaseInfo getInfo() {
        return info;
    }
}
