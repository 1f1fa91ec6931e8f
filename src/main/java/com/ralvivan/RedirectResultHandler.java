/*
 * Follows the redirect chain of a scanned URI for RedirectTask and publishes one result for each
 * hop that changes the URI.
 */
package com.ralvivan;

import android.content.Context;
import android.widget.TextView;

import com.google.zxing.client.result.URIParsedResult;
import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.newonu.setting.zxing.RedirectResolver;
import com.ralvivan.speedtest.newonu.setting.zxing.history.HistoryManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Follows redirects of the scanned URI, publishing each hop, until the URI stops changing or a
 * maximum number of redirects is reached.
 */
final class RedirectResultHandler extends RedirectTask {
  private static final int MAX_REDIRECTS = 5;
  private final String redirectMessage;
  private final URIParsedResult uriResult;

  RedirectResultHandler(TextView textView, URIParsedResult result, HistoryManager historyManager, Context context) {
    super(textView, historyManager);
    // The message text is read from resources once here, so follow needs no Context.
    redirectMessage = context.getString(R.string.msg_redirect);
    uriResult = result;
  }

  @Override
  void follow() throws IOException {
    URI initialURI;
    try {
      initialURI = new URI(uriResult.getURI());
    } catch (URISyntaxException urise) {
      // Invalid URI: nothing to follow
      return;
    }
    URI uri = initialURI;
    // The first hop is resolved before the loop, so each pass compares the current URI with where
    // it leads.
    URI redirectURI = RedirectResolver.resolve(uri);
    int count = 0;
    // The body runs at most five times. For example, A→B→B publishes B once, then stops when B
    // resolves to itself; a longer chain is cut off after five published hops.
    while (count++ < MAX_REDIRECTS) {
      if (uri.equals(redirectURI)) {
        break;
      }
      publishResult(uriResult.getDisplayResult(), null, new String[] {redirectMessage + " : " + redirectURI}, redirectURI.toString());
      uri = redirectURI;
      redirectURI = RedirectResolver.resolve(redirectURI);
    }
  }

}
