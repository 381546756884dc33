/*
 * ImageView for image items of the editor list, carrying the image's file location in a public
 * string that starts empty; its constructors all funnel into the three-argument one with default
 * style 0.
 */
package com.weldario.mark.yinjieditor.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.weldario.mark.yinjieditor.content.ImageViewContent;

/**
 * 单项ImageView内容的Manager 统一进行编辑，方便获得相关信息。
 */
public class ItemImageView extends ImageView {
    public String fileUrl = "";

    public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemImageView(Context context) {
        this(context, null);
    }

    public ItemImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 焦点监听
     *
     */
    public class ItemImageViewOnFocusChangeListener implements
            View.OnFocusChangeListener {

        /**
         * Room Content Manager
         */
        private ImageViewContent content;

        public ItemImageViewOnFocusChangeListener(ImageViewContent content) {
            this.content = content;
        }

        /**
         * Focus changes are accepted but have no effect; the stored ImageViewContent is not read
         * here.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }
}
