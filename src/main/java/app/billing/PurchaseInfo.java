/*
 * Holds five fixed values (an int kind, two flags, a count and a limit) and writes them into a
 * Parcel in the SafeParcel format so they can cross process boundaries; CREATOR handles the
 * reverse step.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PurchaseInfo extends AbstractSafeParcelable {
    private final int kind;
    private final boolean enabled;
    private final boolean active;
    private final int count;
    private final int limit;

    /**
     * Framework entry point for rebuilding instances from a Parcel; it must read the same field
     * ids 1 to 5 that writeToParcel writes.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<PurchaseInfo> CREATOR = new PurchaseInfoCreator();

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        // The header start is kept so finishObjectHeader can fill in the object's total length
        // after all fields are written; without that call the object cannot be read back.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, getKind());
        SafeParcelWriter.writeBoolean(parcel, 2, isEnabled());
        SafeParcelWriter.writeBoolean(parcel, 3, isActive());
        SafeParcelWriter.writeInt(parcel, 4, getCount());
        SafeParcelWriter.writeInt(parcel, 5, getLimit());
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    public PurchaseInfo(int kind, boolean enabled, boolean active, int count, int limit) {
        this.kind = kind;
        this.enabled = enabled;
        this.active = active;
        this.count = count;
        this.limit = limit;
    }

    public int getCount() {
        return count;
    }
    public int getLimit() {
        return limit;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public boolean isActive() {
        return active;
    }
    public int getKind() { return kind; }
}
