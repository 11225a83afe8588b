/*
 * Holds the two indexes the filter panel works with: textureIndex into EffectUtil's texture arrays
 * and overlayIndex into its light-pattern arrays. The copy constructor, copyFrom and differsFrom
 * let a screen keep a saved copy and tell whether the user changed anything. The Parcelable part
 * carries the pair across saved state.
 */
package app.social.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The effect settings of the filter panel: the texture and the light/pattern picked (0 = none).
 */
public class EffectParams implements Parcelable {
    public int textureIndex;
    public int overlayIndex;

    public EffectParams() {
    }

    public EffectParams(EffectParams other) {
        copyFrom(other);
    }

    public void copyFrom(EffectParams other) {
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
    }

    /**
     * True if either index differs; for example, texture 2 against texture 0.
     */
    public boolean differsFrom(EffectParams other) {
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex;
    }

    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written texture first, then overlay. createFromParcel reads in the same order, and
        // changing one order without the other swaps the values.
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            EffectParams p = new EffectParams();
            p.textureIndex = in.readInt();
            p.overlayIndex = in.readInt();
            return p;
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
