/*
 * Drives the diary edit screen shared by the new-diary and existing-diary controllers, which
 * supply the starting DataInfo, optional view filling and the final NoteManager call. User input
 * arrives through click listeners, the tag dialog, a media popup that launches an image picker,
 * and messages on the main handler. A picked image is inserted into the editor as placeholder text
 * that carries an ImageSpan, and the placeholder string is mapped to its bitmap and path in
 * mBitmaps. On save the placeholders are parsed back into MetaDataNoteInfo entries plus a brief,
 * and onDestroy recycles the bitmaps the screen holds.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.TagListAdapter;
import com.weldario.app.unit.compoment.BitmapProcessor;
import com.weldario.mark.app.compoment.ImageInfoGetter;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.TagManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：日记编辑页面业务逻辑
 */
public abstract class DiaryEditBaseController extends BaseController {

    /**
     * The same object as currAct, cast in initView; the listeners and handlers below read views
     * through it, so initView must run before them.
     */
    protected DiaryEditActivity activity;

    protected DataInfo currentDataInfo;               //当前正在编辑的日记
    private EditText et_input_tag;              //快速输入编辑框
    private TagListAdapter tagListAdapter;      //标签列表适配器

    /**
     * Keyed by the exact placeholder text put into the editor, so saveDiary can find a bitmap that
     * is already decoded; inserting the same image path twice gives the same key, and the later
     * entry replaces the earlier one.
     */
    protected Map<String, BitmapInfo> mBitmaps = new HashMap<String, BitmapInfo>();

    public DiaryEditBaseController(BaseActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        activity = (DiaryEditActivity) currAct;
        activity.tv_tagView.setCurrType(DiaryTagView.TYPE_EDIT);     //设置TagView的类型：编辑
        // Runs setCurrentDataInfo, so currentDataInfo exists before any save or delete reads it.
        initData();     //切记，在初始化界面的时候就要对数据进行初始化
    }

    /**
     * Empty here; only the existing-diary controller overrides it, and it is called once the
     * editor width is known.
     */
    protected void setDataToView() {

    }

    @Override
    protected void initData() {
        //初始化当前日记对象
        setCurrentDataInfo();   //由子类进行实现
    }

    @Override
    protected void initEventListener() {
        // All of these views are handled by this controller's onClick, which dispatches on the
        // view id.
        activity.iv_back.setOnClickListener(this);
        activity.bt_save.setOnClickListener(this);
        activity.iv_btn_add.setOnClickListener(this);

        activity.tv_tagView.setOnAddClickListener(new DiaryTagView.OnAddClickListener() {
            @Override
            public void onAddClick() {
                //弹出标签对话框
                showTagListDialog();
            }
        });

        activity.iv_pic_delete.setOnClickListener(this);
        // Toggles the delete button as text appears or disappears.
        activity.et_diary_container.addTextChangedListener(new TextInputListener());
    }


    /**
     * 展示供添加标签的列表
     */
    private void showTagListDialog() {
        // A fresh view and adapter are built each time the dialog opens, so et_input_tag and
        // tagListAdapter always point at the dialog currently shown.
        View tagListView = View.inflate(activity, R.layout.dialog_tag_list, null);    //选择标签列表
        initDialogTagView(tagListView);

        //展示
        new MaterialDialog.Builder(activity)
                .autoDismiss(false) //点击确定的时候对话框先不要消失，确保内容填写完毕
                .title("添加标签")
                .customView(tagListView, false)
                .positiveText("好了")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        //添加到界面中
                        String userInput = et_input_tag.getText().toString().trim();
                        // With autoDismiss off, each branch has to dismiss the dialog itself;
                        // blank input only closes it and adds nothing.
                        if (userInput.isEmpty()) {
                            dialog.dismiss();
                        } else {
                            // The tag is shown on the diary first, whatever the adapter reports
                            // afterwards.
                            activity.tv_tagView.addTagName(userInput);

                            //将该标签添加到标签列表中，并判断是否是新标签
                            boolean isOK = tagListAdapter.addTagName(userInput);
                            et_input_tag.setText("");   //将输入框置空
                            // Only when the adapter's addTagName returned true is the name passed
                            // on to TagManager.addTag.
                            if (isOK) {
                                //将新标签添加到数据库
                                TagManager.addTag(userInput);
                            }
                            dialog.dismiss();
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 初始化添加标签的对话框
     *
     * @param tagListView 装有标签列表的View对象
     */
    private void initDialogTagView(View tagListView) {
        //获取本地的标签
        ArrayList<String> tagNames;
        tagNames = TagManager.getAllTag();

        //展示
        tagListAdapter = new TagListAdapter(activity, mainHandler);
        tagListAdapter.setTagNames(tagNames);

        ListView lv_tag_list = (ListView) tagListView.findViewById(R.id.lv_tag_list);
        lv_tag_list.setAdapter(tagListAdapter);

        // Kept in a field because onPositive and message 30 read and write this box after this
        // method returns.
        et_input_tag = (EditText) tagListView.findViewById(R.id.et_input_tag);
    }

    /**
     * 主线程消息处理
     */
    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        // Case 30 expects msg.obj to be an Integer index into the adapter's current tag list and
        // copies that name into the input box.
        switch (msg.what) {
            case 30:  //从快捷标签对话框列表中选择标签
                this.et_input_tag.setText(tagListAdapter.getTagNames().get((Integer) msg.obj));
                break;

            // Sent after the editor is measured, so setDataToView can size images from
            // imageView_width.
            case DiaryEditActivity.IMAGE_VIEW_WIDTH_INIT_OK:
                //设置当前数据到界面
                setDataToView();
                break;

            // Sent by the activity when the back key is pressed.
            case 333:
                //保存信息到本地
                saveDiary();
                break;
        }
    }

    // -------------------------<多媒体输入>----------------------------
    private PopupWindow mPopWindow;

    private void showAddMediaPop() {

        // The add button stays selected while the popup is shown; the dismiss listener clears it
        // however the popup closes.
        activity.iv_btn_add.setSelected(true);
        //设置contentView
        View content = View.inflate(activity, R.layout.pop_diary_add_mutimedia, null);
        initPopChildViews(content);

        mPopWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));

        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setAnimationStyle(R.style.pop_anim_style);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.iv_btn_add.setSelected(false);
            }
        });

        //在内容区域的位置弹出
        View v = activity.findViewById(R.id.ll_content);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Placed at the window position of ll_content: x is that view's left edge and y is 5
        // pixels below its top edge.
        mPopWindow.showAtLocation(v, Gravity.TOP, location[0], location[1] + 5);
    }

    /**
     * 初始化多媒体弹窗中的子控件
     */
    private void initPopChildViews(View content) {
        content.findViewById(R.id.iv_add_pic).setOnClickListener(this);
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back and save both go through saveDiary, which stores non-blank content and finishes
            // the activity in every case.
            case R.id.iv_back:
                saveDiary();
                break;

            case R.id.bt_save:
                saveDiary();
                break;

            case R.id.iv_pic_delete:
                //删除日记
                showDeleteConfirmDialog();
                break;

            case R.id.iv_btn_add:
                showAddMediaPop();
                break;

            case R.id.iv_add_pic:
                // onActivityResult checks for request code 1; the popup is closed as the picker
                // opens.
                Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                imageIntent.setType("image/*");
                activity.startActivityForResult(imageIntent, 1);
                closePopWindow();
                break;

            default:
                break;
        }
    }

    /**
     * 展示删除确认对话框
     */
    private void showDeleteConfirmDialog() {
        new MaterialDialog.Builder(activity)
                .content("确定删除么？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        //将日记的标签及日记删除
                        NoteManager.deleteNote(currentDataInfo, CommUtils.getPreference("username"));
                        //销毁
                        activity.finish();
                        activity.toast("删除成功");

                    }
                })
                .show();
    }

    /**
     * 关闭PopupWindow
     */
    private void closePopWindow() {
        // Does nothing if the popup was never created or is already closed.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    /**
     * 捕获到Activity的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        ContentResolver resolver = activity.getContentResolver();

        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            //此处的用于判断接收的Activity是不是你想要的那个
            if (requestCode == 1) {
                Uri uri = intent.getData();

                Bitmap bitmap = null;
                //根据Uri获取图片所在路径
                String imgPath = getPathByUri(resolver, uri);

                // First the image is decoded from the file path with half the editor width
                // requested, then resized with the full editor width; any exception falls back to
                // loading it straight from the Uri through MediaStore. A null result without an
                // exception skips the fallback and ends in the failure toast.
                try {
                    bitmap = BitmapProcessor.decodeSampledBitmapFromPath(imgPath, activity.imageView_width / 2, 0);
                    if (bitmap != null) {
                        //图片显示缩放到指定宽度
                        bitmap = BitmapProcessor.resizeImage(bitmap, activity.imageView_width);
                    }
                } catch (Exception e) {
                    //按路径解码失败时，直接通过Uri获取图片
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        bitmap = BitmapProcessor.resizeImage(bitmap, activity.imageView_width);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                //插入到编辑框中
                if (bitmap != null) {
                    insertIntoEditText(bitmap, imgPath);
                } else {
                    Toast.makeText(activity, "获取图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private String getPathByUri(ContentResolver resolver, Uri uri) {
        String imgPath;

        // KitKat and later delegate to ImageInfoGetter; older versions read the MediaStore DATA
        // column of the first row and leave null when the query returns no cursor or no rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            imgPath = ImageInfoGetter.getImageAbsolutePath(activity, uri);
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = resolver.query(uri, proj, null, null, null);
            imgPath = null;
            if (cursor != null) {
                try {
                    int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        imgPath = cursor.getString(actual_image_column_index);
                    }
                } finally {
                    // Closed in finally, so a missing column, which throws, still releases the
                    // cursor.
                    cursor.close();
                }
            }
        }

        return imgPath;
    }

    /**
     * 将图片插入到编辑框中
     */

    protected void insertIntoEditText(Bitmap bitmap, String imgPath) {
        //图片显示在EditText中的处理方法
        String attach = "<attach type=\"image\"  path=" + imgPath + "/>";

        // The bitmap is registered under the placeholder text so saveDiary can reuse it instead of
        // decoding the file again.
        BitmapInfo binfo = new BitmapInfo();
        binfo.bitmap = bitmap;
        binfo.path = imgPath;
        mBitmaps.put(attach, binfo);

        SpannableString ss = new SpannableString(attach);
        ImageSpan span = new ImageSpan(activity, bitmap);
        // The span covers the whole placeholder, so the editor draws the image in place of the tag
        // text while getText().toString() still returns the tag.
        ss.setSpan(span, 0, attach.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //将图片插入
        Editable et = activity.et_diary_container.getText();

        //在图片前插入一个换行符
        SpannableString n1 = new SpannableString("\n");

        // Example: with the cursor at 5, the newline goes to index 5 and the placeholder starts at
        // 6; two more newlines are then appended at the end of the whole text, not after the
        // image, and the cursor moves to the very end.
        int start = activity.et_diary_container.getSelectionStart();

        et.insert(start, n1);
        et.insert(start + 1, ss);
        activity.et_diary_container.setText(et);
        activity.et_diary_container.append("\n\n");
        //重定位光标
        Editable eText = activity.et_diary_container.getText();
        Selection.setSelection(eText, eText.length());
    }


    // --------------------<文本编辑>---------------------------
    class BitmapInfo {
        /**
         * The decoded image drawn by the span; onDestroy recycles it.
         */
        Bitmap bitmap;
        String path;
    }

    /**
     * 保存日记
     */
    private void saveDiary() {
        //将文本内容和附件内容分开储存,其中如果是文本则直接存储，附件内容(多媒体）存储在metaDataNoteInfos中
        String content = activity.et_diary_container.getText().toString().trim();
        // Blank or whitespace-only content saves nothing; the activity is finished either way.
        if (!content.isEmpty()) {
            // Attachment entries are rebuilt from scratch on every save, so images deleted from
            // the text drop out of the note.
            currentDataInfo.metaDataNoteInfos.clear();
            currentDataInfo.dataTags = activity.tv_tagView.getTagNames();
            currentDataInfo.fullContent = content;

            // The lazy .*? stops at the first />, which gives one match per placeholder.
            Pattern p = Pattern.compile("(<attach type=\"image\".*?/>)");
            Matcher m = p.matcher(content);

            while (m.find()) {
                String attach = m.group();

                DataInfo.MetaDataNoteInfo noteInfo = new DataInfo.MetaDataNoteInfo();

                noteInfo.type = "image";
                // The bitmap decoded at insert or load time is reused when the placeholder is
                // still in mBitmaps.
                BitmapInfo bitmapInfo = mBitmaps.get(attach);
                if (bitmapInfo != null) {
                    noteInfo.picBitmap = bitmapInfo.bitmap;
                    noteInfo.path = bitmapInfo.path;
                }

                //从path获取图片
                if (noteInfo.picBitmap == null) {
                    // Otherwise the path is cut from between path= and the first />, so a
                    // placeholder holding path=/a/b.jpg/> gives /a/b.jpg. If decoding throws,
                    // continue drops this attachment and also leaves its placeholder unreplaced in
                    // the text used for the brief.
                    String imagePath = attach.substring(attach.indexOf("path=") + 5, attach.indexOf("/>"));
                    noteInfo.path = imagePath;
                    try {
                        noteInfo.picBitmap = BitmapProcessor.decodeSampledBitmapFromPath(imagePath, activity.imageView_width, 2);
                    } catch (Exception e) {
                        //不合法的图片路径，直接跳过
                        CommLog.e("DiaryEdit", "日记保存时，图片路径错误");
                        continue;
                    }
                }

                // The matcher keeps scanning the original string, because replacing into content
                // builds a new string; each handled placeholder becomes the marker abcdcba, which
                // is used below to split out the brief.
                currentDataInfo.metaDataNoteInfos.add(noteInfo);

                //将URL、path每处理完毕就剔除掉
                content = content.replace(m.group(), "abcdcba");
            }

            //获取摘要信息
            String resultBrief = "";
            // The brief is the first non-blank piece between markers: Hello<attach.../>World
            // becomes HelloabcdcbaWorld and gives Hello. Text with no handled image has no marker,
            // so the brief stays empty.
            if (content.contains("abcdcba")) {
                String[] briefContents = content.split("abcdcba");
                for (String str : briefContents) {
                    str = str.trim();
                    if (!str.isEmpty()) {
                        resultBrief = str;
                        break;
                    }
                }
            }
            // dataContent gets only the brief, while fullContent keeps the text with its
            // placeholders so the editor can rebuild it later.
            currentDataInfo.dataContent = resultBrief;
            //到此为止，信息收集完毕，可以存入到NoteManager中了
            submitInfo2NoteManager();
        }

        //销毁
        activity.finish();

    }


    /**
     * 监听日记内容变化，控制删除按钮的显示
     */
    private class TextInputListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty and hides the delete button.
            if (!s.toString().trim().isEmpty()) {
                //显示删除按钮
                activity.iv_pic_delete.setVisibility(View.VISIBLE);
            } else {
                //隐藏删除按钮
                activity.iv_pic_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 提交到NoteManager中
     */
    public abstract void submitInfo2NoteManager();

    // -----------------------抽象方法，交由子类实现----------------------------------

    /**
     * 初始化当前日记信息
     */
    public abstract void setCurrentDataInfo();

    // -----------------------内存回收相关--------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();

        CommLog.e("DiaryEdit", "DiaryEdit->onDestroy() 释放内存");

        //bitmap手动回收
        if (mBitmaps != null) {
            // Each bitmap decoded by this screen is recycled here; the map is then set to null, so
            // no image can be inserted after this point.
            Iterator<Map.Entry<String, BitmapInfo>> iter = mBitmaps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, BitmapInfo> entry = iter.next();
                Bitmap bitmap = entry.getValue().bitmap;
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            mBitmaps = null;
        }

        //回收bitmap(可以使用MetaDataNoteInfo，因为这个实体类只指向为一张图片的操作对象)
        if (currentDataInfo != null) {
            for (DataInfo.MetaDataNoteInfo info : currentDataInfo.metaDataNoteInfos) {
                // Entries filled from mBitmaps share the same Bitmap objects, so the isRecycled
                // check keeps a bitmap from being recycled twice.
                if (info.picBitmap != null && !info.picBitmap.isRecycled()) {
                    info.picBitmap.recycle();
                }
            }
            // Cleared after recycling so nothing later reaches the recycled bitmaps through it.
            currentDataInfo = null;
        }
        //垃圾回收
        System.gc();
    }
}
