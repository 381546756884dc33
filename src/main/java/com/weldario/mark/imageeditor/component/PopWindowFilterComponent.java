/*
 * Shows a horizontal filter picker in a popup placed near a sticker view, and applies the chosen
 * filter to that sticker's bitmap. Construction builds the filter list from
 * PhotoProcessing.FILTERS and then inflates the list and popup. Callers must call setDialog and
 * setOperateSticker before a filter is tapped, because FilterTask uses both mDialog and mSticker.
 * A tap marks one item selected and runs FilterTask. The task shows the dialog, copies the
 * sticker's ghost bitmap, filters it in the background, and then sets the result on the sticker.
 */
package com.weldario.mark.imageeditor.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.weldario.mark.imageeditor.adapter.FilterAdapter;
import com.weldario.mark.imageeditor.entity.FilterInfo;
import com.weldario.mark.imageeditor.utils.DensityUtils;
import com.weldario.mark.imageeditor.view.StickerForCard;
import com.weldario.mark.yinjiimageeditorlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.util.ArrayList;

public class PopWindowFilterComponent {
    private static final String TAG = PopWindowFilterComponent.class.getSimpleName();
    private static PopWindowFilterComponent instance = null;
    private Context mContext;
    private Activity mActivity;
    private PopupWindow mPopWindow;
    private RecyclerView mRvFilter;
    private ArrayList<FilterInfo> mFilterList;
    private Bitmap mMaskBitmap;
    private FilterAdapter fa;
    private Bitmap stickerBitmap, copyBitmap;
    private boolean isResetListData;
    private StickerForCard mSticker;
    private ProgressDialog mDialog;


    private PopWindowFilterComponent() {

    }

    /**
     * preparedData must run before initView, because the adapter is built from mFilterList and
     * mMaskBitmap.
     */
    private PopWindowFilterComponent(Context mContext) {
        this.mContext = mContext;
        isResetListData = false;
        preparedData();
        initView();
    }

    /**
     * The caller's context is kept as given. The instance is rebuilt when a different context is
     * passed in, so an earlier caller's context is not kept.
     */
    public static PopWindowFilterComponent getInstance(Context mContext) {
        // The comparison is by identity, so any different Context object rebuilds the list and
        // popup, and the previous selection state is lost.
        if (instance == null || instance.mContext != mContext) {
            synchronized (PopWindowFilterComponent.class) {
                if (instance == null || instance.mContext != mContext) {
                    instance = new PopWindowFilterComponent(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * Builds one FilterInfo per FILTERS entry, in the same order, so a list position is also the
     * filter index later passed to filterPhoto.
     */
    private void preparedData() {
        mFilterList = new ArrayList<>();
        for (String mFilter : PhotoProcessing.FILTERS) {
            FilterInfo mFilterInfo = new FilterInfo();
            mFilterInfo.filterName = mFilter;
            mFilterInfo.isSelected = false;
            mFilterList.add(mFilterInfo);
        }
        mMaskBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pic_icon_filter_mask);
    }

    /**
     * 重置数据源
     */
    public void resetListData() {
        // The flag is set once any filter finishes and is never cleared, so from then on every
        // call rebuilds the list with nothing selected.
        if (isResetListData) {
            mFilterList.clear();
            for (String mFilter : PhotoProcessing.FILTERS) {
                FilterInfo mFilterInfo = new FilterInfo();
                mFilterInfo.filterName = mFilter;
                mFilterInfo.isSelected = false;
                mFilterList.add(mFilterInfo);
            }
            fa.notifyDataSetChanged();
        }
    }

    private void initView() {
        //加载layout_ie_ppw_filter布局文件的view视图
        View myView = LayoutInflater.from(mContext).inflate(R.layout.layout_ie_ppw_filter, null);
        mRvFilter = (RecyclerView) myView.findViewById(R.id.rv_filter_list_ppw);
        mRvFilter.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvFilter.setLayoutManager(llm);

        fa = new FilterAdapter(mContext, mFilterList, mMaskBitmap);
        fa.setHandleFilterListener(new FilterAdapter.HandleFilterListener() {
            @Override
            public void handleFilter(int position) {
                // Every item is cleared before the tapped one is marked, so at most one item is
                // selected. The adapter is refreshed only when the task finishes.
                for (int i = 0; i < mFilterList.size(); i++) {
                    mFilterList.get(i).isSelected = false;
                }
                mFilterList.get(position).isSelected = true;
                FilterTask filterTask = new FilterTask();
                // The position travels as a String because the task's parameter type is String;
                // doInBackground parses it back to an int.
                filterTask.execute(position + "");
            }
        });
        mRvFilter.setAdapter(fa);
        mPopWindow = new PopupWindow(myView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background is an oval with a transparent color, so the popup gets a background
        // drawable that draws no visible fill.
        mPopWindow.setBackgroundDrawable(getDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        // The popup is shown only from setOperateSticker, which sets mSticker first, so mSticker
        // is set whenever this runs.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSticker.drawRectFrame(false);
            }
        });

    }

    private Drawable getDrawable() {
        ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
        mShapeDrawable.getPaint().setColor(mContext.getResources().getColor(android.R.color.transparent));
        return mShapeDrawable;
    }

    public void setDialog(ProgressDialog dialog) {
        mDialog = dialog;
    }

    /**
     * A null view does nothing. measure(0, 0) measures the content with unspecified size, which
     * gives its wrap-content height before it is shown.
     */
    public void setOperateSticker(View mView) {
        if (mView != null) {
            mSticker = (StickerForCard) mView;
            mPopWindow.getContentView().measure(0, 0);
            int popHeight = mPopWindow.getContentView().getMeasuredHeight();

            // The value 10 is converted to dp and back to px, and the result is added to the
            // popup's y position as a small downward shift.
            int tempSize = 10;
            tempSize = DensityUtils.px2dp(mContext, tempSize);
            tempSize = DensityUtils.dp2px(mContext, tempSize);

            int[] location = new int[2];
            mSticker.getLocationOnScreen(location);

            int x = location[0], y = location[1];
            // The y position is the sticker's top on screen plus its height, minus the popup
            // height, plus the shift. For example, a sticker at y 400 that is 300 tall, with a
            // popup 120 tall and a shift of 10, gives 590, so the popup's bottom is at 710, just
            // below the sticker's bottom at 700.
            mPopWindow.showAtLocation(mSticker, Gravity.TOP | Gravity.CENTER, 0, y + mSticker.getHeight() - popHeight + tempSize);
        }
    }

    public void setPopWindowDismiss() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    public PopupWindow getPopWindow() {
        return mPopWindow;
    }

    /**
     * Runs one filter pass: the dialog and the bitmap copy happen on the UI thread, the filtering
     * happens in the background, and the result is applied back on the UI thread.
     */
    private class FilterTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mDialog must have been set through setDialog before any filter is tapped.
            mDialog.setCancelable(false);
            mDialog.setMessage("切换效果ing...");
            mDialog.show();
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                stickerBitmap.isRecycled();
                stickerBitmap = null;
            }
            // The filter's input is a mutable RGB_565 copy of the sticker's ghost bitmap, taken on
            // the UI thread before the background step starts.
            stickerBitmap = mSticker.getGhostBitmap().copy(Bitmap.Config.RGB_565, true);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            int mPosition = Integer.parseInt(params[0]);
            if (copyBitmap != null && !copyBitmap.isRecycled()) {
                copyBitmap.isRecycled();
                copyBitmap = null;
            }
            // mPosition indexes PhotoProcessing's filters in the same order as the list built in
            // preparedData.
            copyBitmap = PhotoProcessing.filterPhoto(stickerBitmap, mPosition);
            return copyBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The copyBitmap field is the same bitmap that doInBackground returned as the
            // parameter.
            mSticker.setBitmap(copyBitmap);
            // Refreshing the adapter shows the selection flags that were changed when the item was
            // tapped.
            fa.notifyDataSetChanged();
            isResetListData = true;
            mDialog.dismiss();
        }
    }
}
