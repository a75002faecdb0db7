// Stand-in for the legacy android.net.http.AndroidHttpClient, which android-all 35 no longer holds.
// Volley's request queue names it only for SDKs older than 9, so under Robolectric it is never built.
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        throw new UnsupportedOperationException("Volley uses HurlStack from SDK 9 on");
    }
}
