package com.cc.chiChaoKeJi.xiniuhui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * Shows one agreement page. The intent's action, "one" to "four", names the extra, "link1" to
 * "link4", that holds the page's URL.
 */
public class UserAgreementActivity extends Activity {
    private static final String[] ACTIONS = {"one", "two", "three", "four"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_act_layout);
        Intent intent = getIntent();
        String link = intent.getStringExtra("link" + (Arrays.asList(ACTIONS).indexOf(intent.getAction()) + 1));
        ((WebView) findViewById(R.id.web_view)).loadUrl(link);
    }
}
