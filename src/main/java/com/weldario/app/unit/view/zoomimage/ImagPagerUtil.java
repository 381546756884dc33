/*
 * Shows a list of local image paths full screen in a Dialog with a ViewPager, a "current/total"
 * label and a slide-in menu for saving the shown image. The constructor builds everything through
 * init, so show() only displays the prepared dialog. The page listener keeps mPosition in step
 * with the visible page. savePic reads mPosition to copy that file into
 * ResourceManager.YINJINOTE_PATH and then broadcasts a media scan for the copy. Tapping an image
 * closes the dialog, while a long press or the more icon opens the menu through the
 * ValueAnimatorHelper; the save and cancel buttons close it again.
 */
package com.weldario.app.unit.view.zoomimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供显示图片的展示和界面核心代码
 */
public class ImagPagerUtil {
    private Activity mActivity;
    private List<String> mPicList;
    /**
     * Index into mPicList of the page on screen, set from the constructor and again on each page
     * change.
     */
    private int mPosition;
    private ViewPager mViewPager;
    private Dialog dialog;
    private TextView tv_img_current_index, tv_pic_save, tv_cancel;
    private ImageView iv_white_more;
    private ValueAnimatorHelper layoutPicLook;

    /**
     * 创建对象传入的值为所有图片信息
     *
     * @param list     图片路径集合
     * @param position 当前索引
     */
    public ImagPagerUtil(Activity activity, ArrayList<String> list, int position) {
        this.mPicList = list;
        this.mActivity = activity;
        this.mPosition = position;
        init();
    }

    /**
     * 展示UI
     */
    public void show() {
        dialog.show();
    }

    /**
     * 定义UI
     */
    private void init() {
        dialog = new Dialog(mActivity, R.style.fullDialog);
        RelativeLayout view = (RelativeLayout) View.inflate(mActivity,
                R.layout.view_dialogpager_img, null);
        // getView infers the view type from the assignment target, so each field gets its concrete
        // class without an explicit cast.
        LinearLayout layout_pic_look = getView(view, R.id.layout_pic_look);
        View view_bg = getView(view, R.id.view_bg);
        tv_pic_save = getView(view, R.id.tv_pic_save);
        tv_cancel = getView(view, R.id.tv_cancel);
        mViewPager = getView(view, R.id.view_pager);
        iv_white_more = getView(view, R.id.iv_white_more);
        tv_img_current_index = getView(view, R.id.tv_img_current_index);
        dialog.setContentView(view);

        initListener();

        // Shown one-based: position 0 in a list of 3 gives "1/3". An empty list shows "1/0".
        tv_img_current_index.setText((mPosition + 1) + "/" + mPicList.size());
        initViewPager();
        // Created after the content view is set, because it animates the menu layout and its
        // background inside that view.
        layoutPicLook = new ValueAnimatorHelper(layout_pic_look, view_bg);

    }

    private void initListener() {
        tv_pic_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy runs on the click thread, so the menu starts hiding only after the copy
                // finishes.
                savePic();

                layoutPicLook.showChangeLayout(false);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutPicLook.showChangeLayout(false);
            }
        });
        iv_white_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutPicLook.showChangeLayout(true);
            }
        });
    }

    /**
     * 保存图片的方法
     */
    private void savePic() {
        // Skips saving entirely, with no message, when no storage path is known.
        if (GlobalFileAccessor.getInstance().sdPath.equals("")) {
            return;
        }
        String sourcePath = mPicList.get(mPosition).replace("file://", "");
        // The millisecond timestamp gives each save a new file name, so earlier copies are kept.
        String dest = ResourceManager.YINJINOTE_PATH + File.separator + "yinji_" + System.currentTimeMillis() + ".jpg";
        File sdcardDir = new File(dest);
        try {
            if (sdcardDir.exists()) {
                sdcardDir.delete();
            }
            // An IOException here is only logged, and the copy below still tries to open the
            // destination.
            sdcardDir.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(new File(sourcePath));
            out = new FileOutputStream(sdcardDir);
            FileChannel inC = in.getChannel();
            FileChannel outC = out.getChannel();
            // Copies in 1 KB chunks. clear readies the buffer for reading, and flip readies the
            // bytes just read for writing. A 2500-byte file takes reads of 1024, 1024 and 452
            // bytes, and then -1 ends the loop.
            ByteBuffer bb = ByteBuffer.allocateDirect(1024);
            while (true) {
                bb.clear();
                int i = 0;
                try {
                    i = inC.read(bb);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown so that the outer IOException clause deletes the partial copy and
                    // reports the failure.
                    throw e;
                }
                if (i == -1)
                    break;
                bb.flip();
                try {
                    outC.write(bb);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }

        } catch (FileNotFoundException e) {
            // A missing source is caught here, before the general IOException clause, so the empty
            // destination file created above is not deleted.
            e.printStackTrace();
            CommUtils.showToast(mActivity.getString(R.string.image_pager_save_error));
            return;
        } catch (IOException e) {
            e.printStackTrace();
            sdcardDir.delete();
            CommUtils.showToast(mActivity.getString(R.string.image_pager_save_error));
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            CommUtils.showToast(mActivity.getString(R.string.image_pager_save_error));
            return;
        } finally {
            // Runs on every path, including the early returns, so both streams get closed.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
        // Reached only after the whole copy has finished; the toast ends with the saved path.
        CommUtils.showToast(mActivity.getString(R.string.image_pager_save_path) + dest);
        fileScan(dest);
    }

    /**
     * 更新相册
     */
    public void fileScan(String filePath) {
        Uri data = Uri.parse("file://" + filePath);
        mActivity.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * 初始化viewPager实现多图切换
     */
    private void initViewPager() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                mPosition = position;
                //切换图片时更新索引
                tv_img_current_index.setText((position + 1) + "/" + mPicList.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        MyImagPagerAdapter adapter = new MyImagPagerAdapter();
        mViewPager.setAdapter(adapter);
        // Applied after the adapter is set, so the pager opens on the position passed to the
        // constructor.
        mViewPager.setCurrentItem(mPosition);
    }

    /**
     * 图片浏览的viewpager适配器
     */
    class MyImagPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent; the same view is added to the container below and
            // returned as the page key.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.pager, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.zoomimageview);//得到每件item的layout
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    layoutPicLook.showChangeLayout(true);
                    // Returning true consumes the long press so no click follows on release.
                    return true;
                }
            });


            // If loading throws, the view is returned without being added to the container. A
            // missing file does not throw here, because getLoacalBitmap returns null and the image
            // is left empty.
            try {
                imageView.setImageBitmap(getLoacalBitmap(mPicList.get(position).replace("file://", "")));
            } catch (Exception e) {
                return view;
            }

            container.addView(view);//添加页卡
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {

            // Removes the same view object that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Treats a null list like an empty one and returns 0 instead of throwing.
            return mPicList != null && mPicList.size() > 0 ? mPicList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key.
            return (arg0 == arg1);
        }
    }

    /**
     * 用于加载本地位图
     */
    public static Bitmap getLoacalBitmap(String url) {

        // Returns null when the file does not exist; BitmapFactory.decodeStream also returns null
        // for data it cannot decode.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on both the success and the not-found path.
            FileUtils.closeQuietly(fis);
        }
    }

    /**
     * The cast is unchecked and typed by the caller. A ClassCastException caught here is logged
     * under a fixed tag and rethrown.
     */
    @SuppressWarnings("unchecked")
    public static final <E extends View> E getView(View view, int id) {
        try {
            return (E) view.findViewById(id);
        } catch (ClassCastException ex) {
            Log.e("ImagPageUtil", "Could not cast View to concrete class \n" + ex.getMessage());
            throw ex;
        }
    }
}
