/*
 * Shows a page of HTML fetched from the Bmob backend in a WebView, with a back icon that closes
 * the screen. onCreate binds the views before querying, so myWebView exists when the asynchronous
 * callback uses it.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Html;

import java.util.List;

public class SuggestActivity extends Activity {

    private WebView myWebView;
    private ImageView ivRollBack;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initViews();

        BmobQuery<Html> query = new BmobQuery<Html>();
        // Only records whose name field equals this fixed key are wanted; if several match, the
        // first one returned is shown.
        query.addWhereEqualTo("name", "suggest_399_0203");
        query.findObjects(new FindListener<Html>() {

            @Override
            public void done(List<Html> htmlList, BmobException e) {
                // On an error or an empty result nothing is loaded, and the WebView stays blank.
                if (e == null && htmlList != null && !htmlList.isEmpty()) {
                    String data = htmlList.get(0).getContent();
                    myWebView.getSettings().setDefaultTextEncodingName("utf-8");
                    // The stored content is rendered directly as HTML with a null base URL, so
                    // relative links in it have nothing to resolve against.
                    myWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                }
            }

        });
    }



    private void initViews() {
        myWebView = findViewById(R.id.wvSug);
        ivRollBack = findViewById(R.id.iv_roll_back);

        ivRollBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
