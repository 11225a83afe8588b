/*
 * Uses the same loop as PurchaseInfoCreator: each header's field id picks the reader, unknown ids
 * are skipped, and ensureAtEnd checks the object's end. Field 1 is a nested PurchaseInfo read
 * through PurchaseInfo.CREATOR, so its own header and end are checked inside that call.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a PurchaseResult from the field ids 1 to 6 that PurchaseResult.writeToParcel writes; a
 * field left out of the parcel reads back as null.
 */
public class PurchaseResultCreator implements Parcelable.Creator<PurchaseResult> {
    @Override
    public PurchaseResult createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        PurchaseInfo info = null;
        boolean resolution = false;
        boolean retry = false;
        int[] resultIds = null;
        // The numeric and boolean fields default to 0 and false when they are absent, unlike the
        // null defaults of the object and array fields.
        int code = 0;
        int[] extraIds = null;
        // A field that appears twice keeps its last value, because each case simply overwrites the
        // local.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: info = SafeParcelReader.createParcelable(parcel, header, PurchaseInfo.CREATOR); break;
                case 2: resolution = SafeParcelReader.readBoolean(parcel, header); break;
                case 3: retry = SafeParcelReader.readBoolean(parcel, header); break;
                case 4: resultIds = SafeParcelReader.createIntArray(parcel, header); break;
                case 5: code = SafeParcelReader.readInt(parcel, header); break;
                case 6: extraIds = SafeParcelReader.createIntArray(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PurchaseResult(info, resolution, retry, resultIds, code, extraIds);
    }

    @Override
    public PurchaseResult[] newArray(int size) {
        return new PurchaseResult[size];
    }
}
