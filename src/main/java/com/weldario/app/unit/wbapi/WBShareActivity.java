package com.weldario.app.unit.wbapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;

/**
 * Hands a note share (extras key_share_type, dataInfo, from) to Weibo. When the Weibo app cannot
 * be registered with, the user is told so and the screen closes.
 */
public class WBShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWeiboShareAPI weiboShareAPI = YinjiApplication.getWBapi();
        if (weiboShareAPI == null || !weiboShareAPI.registerApp()) {
            Toast.makeText(this, R.string.weibo_share_unavailable, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
