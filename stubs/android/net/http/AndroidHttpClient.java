/*
 * Stand-in for the platform's AndroidHttpClient, which current Android jars no longer carry. It
 * hands on to Apache httpclient's client that follows the JVM's proxy and network settings.
 */
package android.net.http;

import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends SystemDefaultHttpClient {

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
