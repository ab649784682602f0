/*
 * Stand-in for the platform's AndroidHttpClient, which current Android jars no longer carry. It
 * hands on to Apache httpclient's client that follows the JVM's proxy and network settings.
 * Its connections use plain sockets only (the app asks http URLs): the android-all jar carries an
 * older org.apache.http.conn.ssl.SSLSocketFactory that hides httpclient's own, so the default
 * scheme registry with https cannot be built under Robolectric.
 */
package android.net.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends SystemDefaultHttpClient {

    private AndroidHttpClient() {
    }

    /**
     * Sets only the user agent. The platform's newInstance also turns off redirect following and
     * sets socket timeouts, which this client leaves at httpclient's defaults.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        return new PoolingClientConnectionManager(registry);
    }
}
