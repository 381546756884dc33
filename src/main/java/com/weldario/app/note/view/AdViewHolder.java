/*
 * Inflates a native ad card layout in its constructor and keeps references to its title views. The
 * caller inserts the view returned by getView into its own hierarchy. Tapping the close view hides
 * the whole card, while taps on the card itself are caught and ignored.
 */
package com.weldario.app.note.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;

public class AdViewHolder implements View.OnClickListener {
    Context mContext;
    /******************************** 大卡片广告容器 ***************************************/
    View mRoot;
    RelativeLayout largeAdTitleLayout;
    TextView largeAdTitle;
    TextView largeAdDesc;
    float largeImgHeight;
    View mCLoseView;

    public AdViewHolder(Context context) {
        mContext = context;
        onFinishInflate();
    }

    protected void onFinishInflate() {
        // The layout is inflated with no parent, so it appears only after the caller attaches
        // getView() to a container.
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.nativ_layout,null);

        // Screen width minus 50 px, divided by 1.9, comes from the system display metrics. For
        // example, a width of 1080 gives 1030 / 1.9 ≈ 542.1.
        largeImgHeight = (Resources.getSystem().getDisplayMetrics().widthPixels - 50) / 1.9f;

        largeAdTitleLayout = (RelativeLayout) mRoot.findViewById(R.id.large_ad_title_layout);
        largeAdTitle = (TextView) mRoot.findViewById(R.id.large_ad_title);
        largeAdDesc = (TextView) mRoot.findViewById(R.id.large_ad_desc);
        mCLoseView = mRoot.findViewById(R.id.close);
        mCLoseView.setOnClickListener(this);
        mRoot.setOnClickListener(this);
    }

    public View getView(){
        return mRoot;
    }


    //TODO 显示
    public void show(){

    }
    @Override
    public void onClick(View v) {
        // The root has this listener too, so taps on the card land here and are consumed without
        // effect.
        if(mRoot == v){
            return;
        }else if(mCLoseView == v){
            mRoot.setVisibility(View.GONE);
        }
    }
}
