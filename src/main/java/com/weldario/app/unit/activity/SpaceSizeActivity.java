/*
 * Shows the user's storage space. Once the user is logged in, it gets a used-size value, either
 * from a short-lived cache in YinjiApplication or from UserManager. It then requests the space
 * details over the network, lists each space grant as an inflated row, and animates a circular
 * progress view up to the used size. Each step hands off to the next through main-handler
 * messages: GET_NATIVE_SPACE_SIZE triggers the space request, and GET_SPACE_SIZE builds the rows
 * and starts the timer. The Timer is shared by the animation and onDestroy, and both synchronize
 * on the activity, so clearing it stops or blocks the animation.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.SpaceSizeController;
import com.weldario.app.unit.view.CircleProgressView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.SpaceInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SpaceSizeActivity extends BaseActivity {

    public RelativeLayout rl_get_more_space_size;
    private CircleProgressView mCircle_progressView;
    private LinearLayout ll_add_view;
    /**
     * Drives the progress animation. It is set to null once cancelled, and setTimerTask checks for
     * that before scheduling.
     */
    private Timer mTimer;
    /**
     * Animated value shown in the circle, raised by one fiftieth of maxSize on each tick.
     */
    private float currentSize = 0.0f;
    /**
     * Animation target, taken from getUsedMemory or its cached copy. It is not the total from
     * SpaceInfo.sum.
     */
    private float maxSize = 0.0f;
    /**
     * What codes for the main handler: GET_SPACE_SIZE follows a successful space request, and
     * GET_NATIVE_SPACE_SIZE follows a known used size.
     */
    private static final int GET_SPACE_SIZE = 12306;
    private static final int GET_NATIVE_SPACE_SIZE = 12307;
    /**
     * Set in onDestroy so that a late GET_SPACE_SIZE message builds no views.
     */
    private boolean canDestroy = false;
    private LayoutInflater mInflater;
    /**
     * Written by the space request callback, then read by the handler for items and by each timer
     * tick for sum.
     */
    private SpaceInfo mSpaceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_space_size);

        mTimer = new Timer();
        mInflater = LayoutInflater.from(this);

        initView();
        // Starts the load chain. If the user is not logged in, nothing is loaded and the screen
        // stays empty.
        getMemory();
        baseController = new SpaceSizeController(this);
    }

    private void getSpaceSize() {

        // On success, the first callback argument is cast to SpaceInfo and handed to the handler.
        // On failure, only a toast is shown and the progress is never animated.
        NetManager.getWeixinSpace(UserManager.getInstance().getUserInfo(), new ICallBack() {
            @Override
            public void onSuccess(Object... args) {

                mSpaceInfo = (SpaceInfo) args[0];
                CommLog.e("获取到空间大小了");
                sendMainHandlerMessage(GET_SPACE_SIZE, 0);
            }

            @Override
            public void onFailed(Object... args) {

                CommUtils.showToast(getResources().getString(R.string.get_space_size_fail));
            }
        });
    }

    /**
     * 添加增加容量的每一个模块
     *
     * @param mSpaceInfo
     */
    private void addNewDataView(SpaceInfo mSpaceInfo) {

        // Clears earlier rows so a repeated call does not duplicate entries.
        ll_add_view.removeAllViews();
        for (SpaceInfo.spaceItem item : mSpaceInfo.items) {
            View view = mInflater.inflate(R.layout.item_space_size, null);
            TextView tv_get_date = (TextView) view.findViewById(R.id.tv_get_date);
            TextView tv_get_size = (TextView) view.findViewById(R.id.tv_get_size);
            RelativeLayout rl_tip_register_size = (RelativeLayout) view.findViewById(R.id.rl_tip_register_size);
            long dateTime = CommUtils.stringToTime(item.createdate, "yyyy-MM-dd HH:mm:ss");
            // Compares the first four characters of both formatted dates, the year. A grant from
            // this year uses the day-month pattern, an older one the pattern that includes the
            // year.
            if (CommUtils.formatDate(dateTime, "yyyy-M-d").substring(0, 4)
                    .equals(CommUtils.formatDate(System.currentTimeMillis(), "yyyy-M-d").substring(0, 4))) {
                tv_get_date.setText(CommUtils.formatDate(dateTime, getString(R.string.space_size_format_day_month)));
            } else {
                tv_get_date.setText(CommUtils.formatDate(dateTime, getString(R.string.space_size_format_year_day_month)));
            }

            // num must be a decimal integer string, or parseInt throws NumberFormatException.
            // Values above 1000 are shown in G by integer division: 2048 gives "2G" and reveals
            // the register tip, while 1000 gives "+1000M" and 500 gives "+500M".
            int mTempNum = Integer.parseInt(item.num);
            //超过1000M时按G显示
            if (mTempNum > 1000) {
                int mTempGNum = mTempNum / 1000;
                rl_tip_register_size.setVisibility(View.VISIBLE);
                tv_get_size.setText(String.valueOf(mTempGNum) + "G");
            } else {
                tv_get_size.setText("+" + String.valueOf(mTempNum) + "M");
            }
            ll_add_view.addView(view);
        }
    }

    /**
     * Uses the cached size when it is positive and was saved less than 60 seconds ago. Otherwise
     * it fetches the size and refreshes both the cache and its timestamp. Both paths end by
     * posting GET_NATIVE_SPACE_SIZE.
     */
    private void getMemory() {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        if (YinjiApplication.getNativeSize > 0f
                && System.currentTimeMillis() - YinjiApplication.currentSaveTime < 60000) {
            maxSize = YinjiApplication.getNativeSize;
            sendMainHandlerMessage(GET_NATIVE_SPACE_SIZE, null);
        } else {
            UserManager.getInstance().getUsedMemory(new ICallBack() {
                @Override
                public void onSuccess(Object... o) {
                    maxSize = (Float) o[0];
                    YinjiApplication.currentSaveTime = System.currentTimeMillis();
                    YinjiApplication.getNativeSize = maxSize;
                    sendMainHandlerMessage(GET_NATIVE_SPACE_SIZE, null);
                }

                @Override
                public void onFailed(Object... objects) {
                    CommUtils.showToast(getResources().getString(R.string.get_space_size_fail));
                }
            });
        }
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.space_size));

        mCircle_progressView = (CircleProgressView) findViewById(R.id.circle_progressView);
        rl_get_more_space_size = (RelativeLayout) findViewById(R.id.rl_get_more_space_size);
        ll_add_view = (LinearLayout) findViewById(R.id.ll_add_view);
    }

    /**
     * Resets currentSize and schedules a task that runs at once and then every 50 ms. With a step
     * of maxSize/50 it reaches the target in about 50 ticks, roughly 2.5 seconds. For example,
     * maxSize 300 gives steps of 6, and maxSize 0 stops on the first tick.
     */
    private void setTimerTask() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                currentSize = 0f;
                final float add = maxSize / 50;
                synchronized (SpaceSizeActivity.this) {
                // Checked under the same lock as clearTimeTask, so a destroyed activity or a
                // finished animation schedules nothing new.
                if (mTimer == null) {
                    return;
                }
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        currentSize += add;
                        if (currentSize >= maxSize) {
                            currentSize = maxSize;
                            clearTimeTask();
                        }
                        // sum is parsed on every tick as the total, so the circle shows the used
                        // size against that total.
                        setProgressData(currentSize, Integer.parseInt(mSpaceInfo.sum));
                    }
                }, 0, 50);
                }
            }
        });
    }

    /**
     * The parameters shadow the fields, and maxSize here is the total from SpaceInfo.sum. The
     * total is shown in thousands when above 1000, with two decimals; the current value has one
     * decimal, and the percentage is rounded. Current 500 and total 2000 give "500.0", "2.00" and
     * 25.
     */
    public void setProgressData(final float currentSize, final float maxSize) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                float tSize;
                if (maxSize > 1000f) {
                    tSize = maxSize / 1000f;
                } else {
                    tSize = maxSize;
                }
                DecimalFormat format = new DecimalFormat("###.0");
                DecimalFormat df1 = new DecimalFormat("###.00");
                String nowSize = format.format(currentSize);
                String maxSizes = df1.format(tSize);
                mCircle_progressView.setTextCurrentSize(nowSize);
                mCircle_progressView.setTextTargetSize(maxSizes);
                mCircle_progressView.setCurrentProgress(
                        Math.round((currentSize / maxSize * 100.0f)));
                // postInvalidate lets the redraw be requested from off the UI thread.
                mCircle_progressView.postInvalidate();
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_SPACE_SIZE:
                // Ignores the message when the response or its item list is missing.
                if (mSpaceInfo == null || mSpaceInfo.items == null) {
                    return;
                }
                CommLog.e("数值：" + mSpaceInfo + "-----------" + mSpaceInfo.items);
                if (canDestroy) {
                    return;
                }
                // Row building and the timer start are posted to the UI thread, because
                // addNewDataView touches views.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommLog.e("准备设置数据了");
                                addNewDataView(mSpaceInfo);
                                setTimerTask();
                            }
                        });
                    }
                });
                break;
            case GET_NATIVE_SPACE_SIZE:
                // The used size is known, so the space details are fetched next.
                getSpaceSize();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the animation first, then sets the flag that drops a pending GET_SPACE_SIZE
        // message, and finally releases the rows and the circle view.
        super.onDestroy();
        clearTimeTask();
        canDestroy = true;
        if (ll_add_view != null) {
            ll_add_view.removeAllViews();
            ll_add_view = null;
        }
        if (mCircle_progressView != null) {
            mCircle_progressView.clearView();
        }
    }

    /**
     * Called from the final timer tick and from onDestroy. It does nothing if the timer is already
     * cleared.
     */
    private void clearTimeTask() {
        synchronized (this) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }
}
