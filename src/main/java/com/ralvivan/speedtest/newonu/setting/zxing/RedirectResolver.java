/*
 * Makes one HEAD request to an http or https address and returns the redirect target it names; any
 * other address comes back untouched, without network access.
 */
package com.ralvivan.speedtest.newonu.setting.zxing;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Resolves one redirect of a web address.
 */
public final class RedirectResolver {

    private RedirectResolver() {
    }

    /**
     * Asks the server for uri without following redirects: where it redirects to, or uri itself.
     */
    public static URI resolve(URI uri) throws IOException {
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return uri;
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("HEAD");
        try {
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Only a 3xx code with a Location header counts. A relative Location such as "/next"
            // is resolved against uri, and a 304 without one returns uri.
            return code >= 300 && code < 400 && location != null ? uri.resolve(location) : uri;
        } finally {
            // The connection is released even when getResponseCode throws.
            connection.disconnect();
        }
    }
}
