/*
 * Shares one static async HTTP client across every download: download only issues a GET with the
 * given params, and the handler receives the response file and the outcome.
 */
package network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Downloads a meme or template file; the handler writes it and reports the result.
 */
public class MemeDownloader {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void download(Context context, String url, RequestParams params, FileAsyncHttpResponseHandler handler) {
        client.get(context, url, params, handler);
    }
}
