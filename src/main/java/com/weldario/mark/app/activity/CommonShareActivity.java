/*
 * Receives ACTION_SEND shares from other apps and passes them on without showing any layout of its
 * own. Plain text that holds a URL opens WebViewActivity for a preview. Other text, and any image,
 * opens WebEditorActivity as a new note. Both routes call finish after starting the next screen.
 * Other actions or MIME types start nothing.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;

/**
 * 用于处理其他应用通过“分享”指向本应用.
 */
public class CommonShareActivity extends BaseActivity {
    private String mText;
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveFromShare();
    }

    private void saveFromShare() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                mText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(mText)) {
                    int index = mText.lastIndexOf("http");
                    if (index != -1) {
                        String beforeUrl = mText.substring(0, index);
                        // When the whole text is not a URL, mText is replaced by the URL taken out
                        // of it. The editor branch below then receives only that extracted text.
                        if(!CommUtils.isUrl(mText)){
                            mText = CommUtils.separateUrl(mText);
                        }
                        // The text is previewed as a link only when the text before the last
                        // "http" is under 1024 characters and mText is now a URL. Otherwise it
                        // goes to the editor.
                        if (beforeUrl.length() < 1024 && CommUtils.isUrl(mText)) {
                            goToWebViewCollect();
                        } else {
                            goToWebEditor(true);
                        }
                    } else {
                        goToWebEditor(true);
                    }
                }
            } else if (type.startsWith("image/")) {
                // Only the image URI is sent, so mText stays null for this route.
                mUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                goToWebEditor(false);
            }
        }
    }

    private void goToWebEditor(boolean isText) {
        Intent i = new Intent(this, WebEditorActivity.class);
        i.putExtra("isNew", true);
        i.putExtra(Intent.EXTRA_TEXT, mText);
        // Both extras are always put, and the one this share did not set is null.
        i.putExtra(Intent.EXTRA_STREAM, mUri);
        i.setAction(Intent.ACTION_SEND);
        if (isText) {
            i.setType("text/plain");
        } else {
            i.setType("image/*");
        }
        startActivity(i);
        finish();
    }

    private void goToWebViewCollect() {
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("isNew", true);
        i.putExtra("URL_Channel", "CommonShare");
        i.putExtra("dataTitle", getResources().getString(R.string.title_favorite_preview));
        i.putExtra(Intent.EXTRA_TEXT, mText);
        i.putExtra(Intent.EXTRA_STREAM, mUri);
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        startActivity(i);
        finish();
    }

}
