/*
 * Opens the web panel inside a WebView. The current web API session's token, session id and
 * expiration, plus two fixed cookies, are written as cookies for the service URL. That URL is then
 * loaded with the configured language as the lg query parameter, and up navigation acts as back.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class PanelActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.panel_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_panel);
        WebView webView = findViewById(R.id.panelWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // session cookies for the web panel
        String webUrl = IpCameraRecorderApp.getWebApiSession().webServiceUrl;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies are set before loadUrl so the very first request already carries them; each call
        // adds one name=value pair for the same URL, e.g. a token abc becomes jwt=abc.
        cookieManager.setCookie(webUrl, "jwt=" + IpCameraRecorderApp.getWebApiSession().userToken);
        cookieManager.setCookie(webUrl, "PHPSESSID=" + IpCameraRecorderApp.getWebApiSession().sessionId);
        cookieManager.setCookie(webUrl, "jwt_expire=" + IpCameraRecorderApp.getWebApiSession().expiration);
        cookieManager.setCookie(webUrl, "theme=dark");
        cookieManager.setCookie(webUrl, "i_am_a_cell_phone=yes");
        // A plain WebViewClient keeps links the page opens inside this WebView rather than passing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // For example, language de gives the address webUrl followed by ?lg=de.
        webView.loadUrl(webUrl + "?lg=" + IpCameraRecorderApp.globalConfig.language);

    }

    /**
     * The up arrow delegates to onBackPressed, so it closes the screen exactly as back does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
