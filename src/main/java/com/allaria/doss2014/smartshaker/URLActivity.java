/*
 * Displays one message passed in the launching intent: the title goes into a TextView, the HTML
 * string is rendered inline in a WebView, and a Close button finishes the activity.
 */
package com.allaria.doss2014.smartshaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

/** Shows one message: its title (extra TAG_TITLE) and its HTML page (extra TAG_HTML). */
public class URLActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_url);

        TextView title = findViewById(R.id.url_title);
        title.setText(getIntent().getStringExtra(MessageActivity.TAG_TITLE));

        String html = getIntent().getStringExtra(MessageActivity.TAG_HTML);
        WebView webView = findViewById(R.id.url_webview);
        // A missing HTML extra is replaced by an empty string, so the WebView still gets a
        // document to render.
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);

        findViewById(R.id.url_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
