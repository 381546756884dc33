/*
 * Shows a local image file named by the singlePicUrl extra. When the done button is pressed it
 * returns that same path as newPicUrl, and the back button closes without a result.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;

/**
 * 图片卡片：显示要编辑的图片(singlePicUrl)，完成时把图片地址作为newPicUrl返回
 */
public class ImageCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_card);
        final String picUrl = getIntent().getStringExtra("singlePicUrl");
        ImageView imageView = (ImageView) findViewById(R.id.iv_image_card);
        if (picUrl != null) {
            // decodeFile takes a file path, not a URI, and yields null for a file it cannot read,
            // which leaves the view empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(picUrl));
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
        findViewById(R.id.tv_image_card_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is returned unchanged, and is null if the extra was missing.
                setResult(RESULT_OK, new Intent().putExtra("newPicUrl", picUrl));
                finish();
            }
        });
    }
}
