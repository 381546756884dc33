package com.weldario.webeditor.compoment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.multiphoto.ImageItem;
import com.weldario.webeditor.R;
import com.weldario.webeditor.utils.EditorUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyAsyncTask extends AsyncTask<ArrayList<ImageItem>, Void, String> {

    /**
     * Collects the joined paths across the copy loop; getImagePathAndAddress returns its content.
     */
    private StringBuilder image = new StringBuilder();

    private Geocoder geocoder;

    private ProgressDialog mTaskImgDialog;

    private Activity context;

    public interface PostExecuteListener {
        void postExecuteExe(String content);
    }

    public PostExecuteListener postListener;

    public MyAsyncTask(Activity context) {
        super();
        this.context = context;
    }

    public String getImagePathAndAddress(ArrayList<ImageItem> mSelectedImgList) {

        long startTime = System.currentTimeMillis();
        Random rdm = new Random();
        for (int i = 0; i < mSelectedImgList.size(); i++) {
            String oldPath = mSelectedImgList.get(i).path;
            // The file name is the current time plus a random 10..99, e.g. 5000 + 42 -> 5042.
            int rdmNum = rdm.nextInt(90) + 10;
            //时间加随机数
            long fileName = System.currentTimeMillis() + rdmNum;
            // The suffix keeps its dot, e.g. ".jpg"; a path with no dot makes substring(-1) throw,
            // and doInBackground turns that into an empty result.
            String suffix = oldPath.substring(oldPath.lastIndexOf("."));

            String dstPath = GlobalFileAccessor.getInstance().fileDir + File.separator + fileName + suffix;
            // Raises the number until the name is free, e.g. 5042 taken -> 5043.
            while (new File(dstPath).exists()) {
                fileName++;
                dstPath = GlobalFileAccessor.getInstance().fileDir + File.separator + fileName + suffix;
            }

            if (oldPath.substring(oldPath.lastIndexOf(".")).equalsIgnoreCase(".gif")) {
                EditorUtils.fileChannelCopy(new File(oldPath), new File(dstPath));
            } else {
                ImageProcessor.copyFileToFile(new File(oldPath), new File(dstPath));
            }

            if (i == mSelectedImgList.size() - 1) {
                image.append("file://" + dstPath);
            } else {
                image.append("file://" + dstPath + ",");
            }
        }
        long endTime = System.currentTimeMillis();
        CommLog.e("MyAsyncTask", "耗时：" + (endTime - startTime));
        return image.toString();
    }

    private void builderAdd(int i, ArrayList<ImageItem> mSelectedImgList, StringBuilder builder, String dstPath) {
        if (i == mSelectedImgList.size() - 1) {
            builder.append(dstPath);
        } else {
            builder.append(dstPath + ",");
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoadImageDialog();
    }

    @Override
    protected String doInBackground(ArrayList<ImageItem>... params) {
        // Any exception while copying gives an empty string, even when some files were already
        // copied.
        String content = "";
        try {
            content = getImagePathAndAddress(params[0]);
        } catch (Exception e) {

        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The listener gets the result before the dialog is dismissed; with no listener set, the
        // result is dropped.
        if (postListener != null) {
            postListener.postExecuteExe(result);
        }
        dismissLoadImageDialog();
    }

    public void setListener(PostExecuteListener listener) {
        postListener = listener;
    }


    private void showLoadImageDialog() {
        mTaskImgDialog = new ProgressDialog(context);
        // The back button can close the dialog, but a touch outside it can't.
        mTaskImgDialog.setCancelable(true);
        mTaskImgDialog.setCanceledOnTouchOutside(false);
        mTaskImgDialog.setMessage(context.getResources().getString(R.string.pic_loading));
        mTaskImgDialog.show();
    }

    private void dismissLoadImageDialog() {
        try {
            if (mTaskImgDialog != null && mTaskImgDialog.isShowing()) {
                mTaskImgDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取地址
     */
    private String showLocation(String lat1, String lon1) {
        StringBuilder builder = new StringBuilder();
        try {
            // Asks for a single match for coordinates parsed from strings and joins admin area,
            // locality, sub-locality and thoroughfare with no separator. The method returns ""
            // when there is no match or an IOException occurs. Unparseable coordinates throw
            // NumberFormatException, which is not caught here.
            List<Address> list = geocoder.getFromLocation(Double.parseDouble(lat1), Double.parseDouble(lon1), 1);
            if (list == null || list.size() == 0) {
            } else {
                Address address = list.get(0);
                builder.append(address.getAdminArea());
                builder.append(address.getLocality());
                builder.append(address.getSubLocality());
                builder.append(address.getThoroughfare());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
