/*
 * Walks the fields inside the object header up to the recorded end, assigning each known id to a
 * local and skipping unknown ids, then builds the PurchaseInfo. A missing field keeps its default:
 * 0 for the ints and false for the booleans.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a PurchaseInfo from the field ids 1 to 5 that PurchaseInfo.writeToParcel writes.
 */
public class PurchaseInfoCreator implements Parcelable.Creator<PurchaseInfo> {
    @Override
    public PurchaseInfo createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int kind = 0;
        boolean enabled = false;
        boolean active = false;
        int count = 0;
        int limit = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: kind = SafeParcelReader.readInt(parcel, header); break;
                case 2: enabled = SafeParcelReader.readBoolean(parcel, header); break;
                case 3: active = SafeParcelReader.readBoolean(parcel, header); break;
                case 4: count = SafeParcelReader.readInt(parcel, header); break;
                case 5: limit = SafeParcelReader.readInt(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws when reading did not stop exactly at the recorded end, so a corrupt parcel fails
        // here instead of leaving the parcel position in the wrong place.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PurchaseInfo(kind, enabled, active, count, limit);
    }

    @Override
    public PurchaseInfo[] newArray(int size) {
        return new PurchaseInfo[size];
    }
}
