/*
 * Goes through CloudGameWebView's setup in one sequence: JavaScript is on, page titles reach the
 * registered callback, links load in the same view, key-ups are consumed, and removal from the
 * window turns JavaScript off and destroys the view.
 */
package com.alibaba.cloudgame.plugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudGameWebViewTest {

    @Test
    public void webViewRunsScriptsPassesTitlesKeepsLinksConsumesKeysAndFreesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudGameWebView webView = new CloudGameWebView(activity);
        List<String> titles = new ArrayList<>();
        webView.setCloudGameCallBack(titles::add);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Login");
        assertEquals(Collections.singletonList("Login"), titles);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true after loading the URL itself keeps navigation inside this view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/a"));
        assertEquals("http://localhost/a", shadowOf(webView).getLastLoadedUrl());

        // Both back and an ordinary key return true, so no key-up passes on to the parent.
        assertTrue(webView.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(webView.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The activity is set up, so adding the view attaches it to a window; removing it then
        // triggers the teardown checked below.
        content.addView(webView);
        content.removeView(webView);
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
