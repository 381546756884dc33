/*
 * Builds a horizontal strip of stickers from the file names in the sticker directory. On
 * construction, if the "isStickerWorkerWorked" flag is not set, StickerWorker unpacks the default
 * stickers first. File names are grouped by the text before their last underscore, and only the
 * "default" group is shown. Tapping a sticker broadcasts its file name. setViewParent must be
 * called before translateViewFromBottom, because it sets parent and the hide offset, adds the
 * content view, and starts the parent hidden.
 */
package com.weldario.mark.imageeditor.component;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.weldario.mark.imageeditor.adapter.CardStickerAdapter;
import com.weldario.mark.imageeditor.utils.Const;
import com.weldario.mark.imageeditor.utils.DensityUtils;
import com.weldario.mark.imageeditor.utils.FileUtils;
import com.weldario.mark.yinjiimageeditorlibrary.R;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerComponent {
    private Context mContext;
    private CardStickerAdapter mAdapter;
    private RecyclerView mRvSticker;
    private View mContentView;
    private HashMap<String, ArrayList<String>> mHashMap;
    private ViewGroup parent;
    private ArrayList<String> mListData;
    private int translateOffset;
    private static StickerComponent instance = null;

    public static StickerComponent getInstance(Context mContext) {
        // A different Context object rebuilds the instance. The constructor is public, so
        // instances created directly are separate from this cached one.
        if (null == instance || instance.mContext != mContext) {
            synchronized (StickerComponent.class) {
                if (null == instance || instance.mContext != mContext) {
                    instance = new StickerComponent(mContext);
                }
            }
        }
        return instance;
    }

    public StickerComponent(Context mContext) {
        this.mContext = mContext;
        // The sticker files must be unpacked before initData reads the directory.
        checkStickerDataInit();
        initData();
        initView();
    }


    private void checkStickerDataInit() {
        SharedPreferences stickerSharedPreferences = mContext.getSharedPreferences("ie_config", Context.MODE_PRIVATE);
        // The flag defaults to false, so the stickers are unpacked until StickerWorker has stored
        // true.
        boolean isStickerWorkerWorked = stickerSharedPreferences.getBoolean("isStickerWorkerWorked",false);
        if(!isStickerWorkerWorked){
            new StickerWorker(mContext,stickerSharedPreferences);
        }

    }

    private void initData() {
        mHashMap = getStickerListData();
        // Only file names whose prefix is exactly "default" are listed; other groups stay only in
        // mHashMap.
        mListData = mHashMap.get("default");
    }


    private void initView() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_ie_sticker, null);
        mRvSticker = (RecyclerView) mContentView.findViewById(R.id.rv_sticker_container);
        mRvSticker.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvSticker.setLayoutManager(llm);

        mAdapter = new CardStickerAdapter(mContext,mListData);
        mAdapter.setOnItemClickListener(new CardStickerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // The broadcast carries the full file name at the tapped position in the
                // "stickerName" extra.
                Intent manageIntent = new Intent();
                manageIntent.setAction("com.weldario.mark.imageeditor.activity.StickerManagePageActivity");
                manageIntent.putExtra("stickerName",mListData.get(position));
                mContext.sendBroadcast(manageIntent);
            }
        });
        mRvSticker.setAdapter(mAdapter);
    }

    private void addViewIntoParent(ViewGroup mRoot) {
        if (mContentView != null) {
            mRoot.addView(mContentView);
        }
    }

    public void setViewParent(ViewGroup mParent) {
        this.parent = mParent;
        // 70 dp is converted to pixels with dp2px. The parent starts shifted down by this
        // offset, which is hidden.
        this.translateOffset = DensityUtils.dp2px(mContext, 70);
        this.parent.setTranslationY(translateOffset);
        addViewIntoParent(parent);
    }

    public void removeViewOutOfParent(ViewGroup mRoot) {
        if (mContentView != null) {
            mRoot.removeView(mContentView);
        }
    }

    /**
     * Groups file names by the text before the last underscore. For example, "default_01.png" goes
     * under "default" and "a_b_c.png" goes under "a_b". A name with no underscore makes substring
     * throw; the exception is caught, the loop stops, and the groups built so far are returned.
     */
    private static HashMap<String, ArrayList<String>> getStickerListData() {
        HashMap<String, ArrayList<String>> mHashMapList = new HashMap<>();
        ArrayList<String> mList = FileUtils.readFileNameRetList(Const.STICKERS_DIR);

        try {
            for (String mCode : mList) {
                String mTmp = mCode.substring(0, mCode.lastIndexOf("_"));
                if (mHashMapList.containsKey(mTmp)) {
                    mHashMapList.get(mTmp).add(mCode);
                } else {
                    ArrayList<String> mListData = new ArrayList<>();
                    mListData.add(mCode);
                    mHashMapList.put(mTmp, mListData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mHashMapList;
    }

    /**
     * true animates the parent back to translation 0, and false animates it down to
     * translateOffset. Both take 100 ms and are linear. Both rely on setViewParent having set
     * parent.
     */
    public void translateViewFromBottom(boolean flag) {
        final int duration = 100;
        if (flag) {
            ViewPropertyAnimator.animate(parent).setInterpolator(new LinearInterpolator()).translationY(0).setDuration(duration).start();
        } else {
            ViewPropertyAnimator.animate(parent).setInterpolator(new LinearInterpolator()).translationY(translateOffset).setDuration(duration).start();
        }
    }
}
