package com.jalmelio.orex.orig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalmelio.orex.base.util.BatteryLog;
import com.jalmelio.orex.core.ui.web.WebPresenter;

/**
 * Shows a web page built from the "url" and "es" extras through WebPresenter.
 */
public class OpenActivity extends Activity {
    String source;
    String url;
    WebPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent, url and source stay null and are passed on as null.
        Intent intent = getIntent();
        if(intent != null){
            source = intent.getStringExtra("es");
            url = intent.getStringExtra("url");
        }

        presenter = new WebPresenter(this, url, source);
        setContentView(presenter.getView());

        // backView may be absent; only when present does a tap on it close the page.
        if (presenter.backView!=null){
            presenter.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }


    /**
     * A reused instance reloads the existing presenter with the new extras instead of building a
     * new one.
     */
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        handleNewIntent(intent);
    }

    private void handleNewIntent(Intent paramIntent) {
        if(paramIntent != null){
            // Both fields are overwritten, so a missing extra becomes null.
            url = paramIntent.getStringExtra("url");
            source = paramIntent.getStringExtra("es");
            if(presenter != null){
                presenter.load(url, source);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(presenter != null){
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(presenter != null){
            presenter.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the presenter consumes the key, false is returned and the activity's default key
        // handling is skipped.
        if (presenter != null && presenter.handleKeyDown()) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            presenter.onDestroy();
        }

        // Runs after the presenter is destroyed.
        BatteryLog.release(this);

    }
}
