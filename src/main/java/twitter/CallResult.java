package twitter;

/**
 * The value a successful Twitter call hands back.
 */
public class CallResult<T> {
    public final T data;

    public CallResult(T data) {
        this.data = data;
    }
}
