/*
 * Makes sure a theme's files are on disk before the caller opens the editor, and downloads
 * whatever is missing. goToEditTheme checks for the letter paper's index.html and a non-empty
 * theme.js, and reports success at once if both exist. Otherwise, when online, it looks up the
 * theme list on a worker thread and posts the matching entry to a Handler. The handler then either
 * requests the js and reports success, downloads the whole theme, or shows a toast for no network
 * or a theme missing from the list. The caller hears of success only through
 * OnLoadThemeCompleteListener.
 */
package com.weldario.app.note.compoment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldario.app.note.R;
import com.weldario.app.unit.view.DownLoadThemeView;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.worker.TemplateWorker;

import java.io.File;
import java.util.ArrayList;

public class LoadThemeHelper {
    /**
     * Message codes passed from the background lookup to the handler.
     */
    private static final int GET_THEME_JS_SUCCESS = 10014;
    private static final int GET_THEME_LIST_SUCCESS = 10015;
    private static final int GET_THEME_NATIVE_LIST_FAIL = 10016;
    private static final int GET_THEME_NATIVE_LIST_FAIL_NO_HAVE = 10017;

    private Context context;
    
    private OnLoadThemeCompleteListener onLoadThemeCompleteListener;

    public LoadThemeHelper(Context context) {
        this.context = context;
    }
    
    public void setOnLoadThemeCompleteListener(
            OnLoadThemeCompleteListener onLoadThemeCompleteListener) {
        this.onLoadThemeCompleteListener = onLoadThemeCompleteListener;
    }
    
    /**
     * The single exit for success; it does nothing when no listener is set.
     */
    private void loadThemeSuccess(String theme_id, final String letter_paper){
        if (onLoadThemeCompleteListener != null) {
            onLoadThemeCompleteListener.onLoadThemeSuccess(theme_id, letter_paper);
        }
    }

    /**
     * 检查主题文件，缺失时下载后再进入编辑页面
     * 
     * @param theme_id
     * @param letter_paper
     */
    public void goToEditTheme(String theme_id, final String letter_paper) {
        // Stays true only when both the html page and a non-empty theme.js exist.
        boolean thisDoubleFile = true;
        File f = new File(ResourceManager.THEME_PATH + File.separator + theme_id + File.separator
                + letter_paper + File.separator + "index.html");
        if (f.exists()) {
            File file = new File(ResourceManager.THEME_PATH + File.separator + theme_id, "theme.js");
			if (file.exists()&&file.length()>0) {

			} else {
                thisDoubleFile = false;
			}
		} else {
            thisDoubleFile = false;
		}
        if (!thisDoubleFile) {
			// Offline with missing files, the helper shows the same no-network toast as when the
			// theme list cannot be fetched.
			if (CommUtils.hasInternet()) {
				CommUtils.showToast((context.getResources().getString(R.string.home_page_loading_theme)));
                // html已存在时只需下载js
                getThemeNeedDown(letter_paper, f.exists());
			} else {
                sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL, null);
			}
        } else {
            // 可以直接加载
            loadThemeSuccess(theme_id, letter_paper);
        }
    }

    private void getThemeNeedDown(final String letter_paper, final boolean isShouldLoadJs) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker from AsyncTaskUtils, so results come back only through the
                // handler.
                ArrayList<ThemeInfo> themeInfos = TemplateManager.getThemeList(context);
                if (themeInfos != null && themeInfos.size() > 0) {
                    for (ThemeInfo theme : themeInfos) {
                        // The first theme whose letter_paper matches is used, and the search stops
                        // there.
                        if (theme.letter_paper.equals(letter_paper)) {
                            if (isShouldLoadJs) {
                                // When the html already exists only the js is needed. That route
                                // reports success without waiting for the js download.
                                sendMainHandlerMessage(GET_THEME_JS_SUCCESS, theme);
                            } else {
                                sendMainHandlerMessage(GET_THEME_LIST_SUCCESS, theme);
                            }
                            return;
                        }
                    }
                    // 没找到的 要提示稍后开放
                    sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL_NO_HAVE, null);
                } else {
                    // 列表获取不到，无网络
                    sendMainHandlerMessage(GET_THEME_NATIVE_LIST_FAIL, null);
                }
            }
        });
    }

    private void sendMainHandlerMessage(int what, ThemeInfo obj) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Bound to the Looper of the thread that constructs this helper. Construct it on the main
     * thread so toasts, the download view and listener calls run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_THEME_JS_SUCCESS:
                    ThemeInfo info = (ThemeInfo) msg.obj;
                    // 立即下载js
                    TemplateWorker.broadcastDownloadThemeJs(context, info.theme_id, info.down_js);
                    loadThemeSuccess(info.theme_id, info.letter_paper);
                    break;
                case GET_THEME_LIST_SUCCESS:
                    ThemeInfo themeInfo = (ThemeInfo) msg.obj;
                    downLoadTheme(themeInfo);
                    break;
                case GET_THEME_NATIVE_LIST_FAIL:
                    CommUtils.showToast(context.getResources().getString(R.string.home_page_not_net));
                    break;
                case GET_THEME_NATIVE_LIST_FAIL_NO_HAVE:
                    CommUtils.showToast(context.getResources().getString(R.string.come_soon));
                    break;

                default:
                    break;
            }
        }
    };

    private void downLoadTheme(final ThemeInfo themeInfo) {
        DownLoadThemeView dView = new DownLoadThemeView(context, null, themeInfo);
        // js不存在时先下载js
        File file = new File(ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id, "theme.js");
        // Requests theme.js only when the file is absent; unlike goToEditTheme, an existing empty
        // file counts as present here.
        if (file.exists()) {

        } else {
            TemplateWorker.broadcastDownloadThemeJs(context, themeInfo.theme_id, themeInfo.down_js);
        }
        // 立即下载主题html
        dView.downloadTheme(new OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete() {
                // 下载成功
                loadThemeSuccess(themeInfo.theme_id, themeInfo.letter_paper);
            }
        });
    }

    /**
     * Receives the same theme id and letter paper that were used for the file check.
     */
    public interface OnLoadThemeCompleteListener {
        void onLoadThemeSuccess(String theme_id, String letter_paper);
    }

}
