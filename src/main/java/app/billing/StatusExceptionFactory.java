package app.billing;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

/**
 * An Exception factory which vends either an {@link ApiException} or a
 * {@link ResolvableApiException} for a given Status.
 */
public class StatusExceptionFactory {

    /**
     * Creates an {@link ApiException} or {@link ResolvableApiException} from the
     * given Status object.
     *
     * @param status the Status for which to create an Exception.
     */
    public static ApiException toApiException(@RecentlyNonNull Status status) {
        // A status that carries a resolution becomes a ResolvableApiException so the caller can
        // start that resolution. Any other status becomes a plain ApiException.
        if (status.hasResolution()) {
            return new ResolvableApiException(status);
        } else {
            return new ApiException(status);
        }
    }
}
