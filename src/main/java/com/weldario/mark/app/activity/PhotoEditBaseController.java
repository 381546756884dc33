/*
 * Runs an abstract Android photo-editing screen that places user text on a picture, either below
 * the image in an EditText (position 0) or on top of it in a draggable MovableTextView (position
 * 1). initView binds the views, runs the subclass's initViewByOrigin, then initData, which asks
 * the subclass to fill currentDataInfo and decodes the original picture off the main thread.
 * PicLoadListener then restores text, size, font and layout and creates the BitmapProcessor. The
 * text popup, font popup and tag dialog all edit shared fields (tempDateContent,
 * currScreenTextSize, currScrTextPos, the font tag) and set isContentChanged. Saving renders the
 * views into a bitmap, copies those fields into currentDataInfo, writes the composed JPEG and
 * hands off to submitInfo2PictureManager.
 */
package com.weldario.mark.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.TagListAdapter;
import com.weldario.app.unit.compoment.BitmapProcessor;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.app.view.MovableTextView;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.imageeditor.view.SelectableView;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.manager.PictureManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TagManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses supply the data to edit, their own view setup and the final submit step; everything
 * between loading and saving is shared here.
 */
public abstract class PhotoEditBaseController extends BaseController {
    /**
     * Main-handler code posted once the big image view has been measured after a picture loads;
     * its handler sizes the on-image text view to that width.
     */
    private static final int IMAGE_VIEW_WIDTH_GET_OK = 29;
    /**
     * Main-handler code whose msg.obj is read as an Integer index into the current tag adapter's
     * name list.
     */
    public static final int TAG_LIST_ITEM_CLICKED = 30;

    /**
     * Set by typing, by adding a tag, by changing the text position and by handler code 110. The
     * back button saves only when it is true; the save button saves regardless.
     */
    protected boolean isContentChanged = false;
    /**
     * Radio id of the last font that was actually applied, or -1 before any. The download dialog
     * falls back to it when cancelled, and initFontPop uses it when the data has no font name.
     */
    private int currentFontCheckedId = -1;
    /**
     * Radio id last picked in the position group. It is consulted only when currScrTextPos is
     * neither 0 nor 1.
     */
    private int currentScreenCheckId = -1;

    protected DataInfo currentDataInfo;
    /**
     * Seek-bar value for text size. onProgressChanged maps it to a size as (0.2 + progress/100)
     * times the base size, so the default 50 gives 0.7 times the base. It is recomputed when a
     * picture loads.
     */
    private int currProgress = 50;

    private DiaryTagView tagView;

    private TextView rb_screen_text, rb_font_select;
    private ImageView iv_back, bt_save;

    private EditText et_screen_text_input;
    private MovableTextView tv_screen_text_show;

    private EditText et_input_tag;
    private TagListAdapter tagListAdapter;
    private FrameLayout fl_image_container;
    private LinearLayout ll_pic_edit_container;
    private ScrollView sv_container;
    private ImageView iv_main_list_pic_big;

    //删除按钮
    protected ImageView iv_pic_delete;

    /**
     * Created lazily on first use and reused afterwards; it is dismissed in onStop.
     */
    private PopupWindow mScreenTextPop; //文字相关设置弹框
    private PopupWindow mFontPop; //字体设置弹框
    private View mPopAnchor; //弹框Pop锚点
    /**
     * Filled only by the Runnable posted in initView, so it holds window coordinates once the
     * bottom bar has been laid out; both popups read its y value to sit just above that bar.
     */
    private int[] mPopAnchorLocation;//锚点在屏幕上的位置

    /**
     * Kept in pixels and applied to both text views with COMPLEX_UNIT_PX; it is stored back into
     * the data as a truncated int.
     */
    private float currScreenTextSize;//屏显文字大小
    private float screenTextSizeBase;//屏显文字的默认大小
    /**
     * Bottom margin used by setScreenTextLayout when no saved position exists.
     */
    private int screenTextSizePadding;
    /**
     * 0 shows text in the EditText below the picture, 1 in the movable view on the picture; other
     * values leave the layout's default visibility.
     */
    private int currScrTextPos;//屏显文字的位置
    private BitmapProcessor bitmapProcessor;
    /**
     * Follows whichever text view last changed and is the text that is saved. When the position is
     * switched, it is copied into the newly shown view.
     */
    private String tempDateContent; //文字内容

    protected PhotoEditActivity activity;
    /**
     * -1 until the loaded image has been measured, then the measured width minus 30;
     * setScreenTextLayout applies it only when positive.
     */
    private int imageView_width = -1;
    public View m_ll_act_photo_edit_inflate;
    public View m_ll_act_photo_edit_view;
    public HorizontalScrollView mHorizontalScrollView;
    /**
     * Nothing is bound here; views and data are set up in initView and initData.
     */
    public PhotoEditBaseController(final BaseActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        // The host must be a PhotoEditActivity, or this cast throws.
        this.activity = (PhotoEditActivity) currAct;
        tagView = (DiaryTagView) activity.findViewById(R.id.tv_tagView);
        tagView.setCurrType(DiaryTagView.TYPE_EDIT);
        tagView.setHandler(mainHandler);
        rb_screen_text = (TextView) activity.findViewById(R.id.rb_screen_text);
        rb_font_select = (TextView) activity.findViewById(R.id.rb_font_select);
        iv_back = (ImageView) activity.findViewById(R.id.iv_back);
        iv_main_list_pic_big = (ImageView) activity.findViewById(R.id.iv_main_list_pic_big);
        // Caps the picture at 70% of screen height; for example, a 1920-pixel screen gives 1920 *
        // 7 / 10 = 1344 pixels.
        int maxHeight = ScreenUtils.getScreenHeight(activity) * 7 / 10;
        iv_main_list_pic_big.setMaxHeight(maxHeight);
        et_input_tag = (EditText) activity.findViewById(R.id.et_input_tag);
        bt_save = (ImageView) activity.findViewById(R.id.bt_save);
        // initDialogTagView replaces this adapter each time the tag dialog opens.
        tagListAdapter = new TagListAdapter(activity, mainHandler);
        sv_container = (ScrollView) activity.findViewById(R.id.sv_container);
        et_screen_text_input = (EditText) activity.findViewById(R.id.et_screen_text_input);
        et_screen_text_input.setMinLines(2);
        tv_screen_text_show = (MovableTextView) activity.findViewById(R.id.tv_screen_text_show);
        tv_screen_text_show.setParentScrollView(sv_container);
        fl_image_container = (FrameLayout) activity.findViewById(R.id.fl_image_container);
        // Long-click is turned off on both text views.
        et_screen_text_input.setLongClickable(false);
        tv_screen_text_show.setLongClickable(false);

        // Base size for the seek-bar mapping; a stored size below 10 falls back to half of it.
        screenTextSizeBase = activity.getResources().getDimension(R.dimen.screen_text_size_base);
        screenTextSizePadding = activity.getResources().getDimensionPixelSize(R.dimen.screen_text_size_padding);

        ll_pic_edit_container = (LinearLayout) activity.findViewById(R.id.ll_pic_edit_container);

        iv_pic_delete = (ImageView) activity.findViewById(R.id.iv_pic_delete);
        mPopAnchor = activity.findViewById(R.id.rl_bottom);
        // Posting defers the measurement until the bar has been laid out, because
        // getLocationInWindow returns no useful position before that.
        mPopAnchor.post(new Runnable() {
            @Override
            public void run() {
                mPopAnchorLocation = new int[2];
                mPopAnchor.getLocationInWindow(mPopAnchorLocation);
            }
        });
        iv_pic_delete.setOnClickListener(this);
        mHorizontalScrollView = (HorizontalScrollView) activity.findViewById(R.id.act_photo_edit_horizontal_sv);
        m_ll_act_photo_edit_inflate = activity.findViewById(R.id.ll_act_photo_edit_inflate);
        m_ll_act_photo_edit_view = activity.findViewById(R.id.ll_act_photo_edit_view);
        // The subclass's view setup runs before initData, so it can adjust views before data is
        // loaded into them.
        initViewByOrigin();
        initData();
    }

    @Override
    protected void initData() {
        // The subclass must assign currentDataInfo here; if it stays null, nothing below runs and
        // no picture loads.
        setCurrentDataInfo();
        if (currentDataInfo != null) {
            if (currentDataInfo.dataContent == null) {
                tempDateContent = "";
            } else {
                tempDateContent = currentDataInfo.dataContent;
            }
            //先放置默认的字体大小
            currScreenTextSize = currentDataInfo.metaDataPictureInfo.fontSize;
            // Sizes below 10 are treated as never set, so the text starts at half the base size.
            if (currScreenTextSize < 10) {
                currScreenTextSize = screenTextSizeBase / 2;
            }
            et_screen_text_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, currScreenTextSize);
            tv_screen_text_show.setTextSize(TypedValue.COMPLEX_UNIT_PX, currScreenTextSize);

            // Chooses which of the two text views is visible to match the saved position.
            currScrTextPos = currentDataInfo.metaDataPictureInfo.markLoaction;
            final String imagePath = currentDataInfo.metaDataPictureInfo.oriPicturePath;
            if (currScrTextPos == 0) {
                et_screen_text_input.setVisibility(View.VISIBLE);
                tv_screen_text_show.setVisibility(View.GONE);
            } else if (currScrTextPos == 1) {
                et_screen_text_input.setVisibility(View.GONE);
                tv_screen_text_show.setVisibility(View.VISIBLE);
            }
            // Decoding runs on a background thread and is sampled to the screen size to limit
            // memory; onPostExecute runs on the main thread and routes the result to
            // PicLoadListener.
            if (imagePath != null && !imagePath.isEmpty()) {
                //重新异步加载,
                new AsyncTask<Object, Object, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Object... params) {
                        int screenWidth = ScreenUtils.getScreenWidth(activity);
                        int screenHeight = ScreenUtils.getScreenHeight(activity);
                        Bitmap bitmap = BitmapProcessor.decodeSampledBitmapFromPath(imagePath,
                                screenWidth, screenHeight);
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        PicLoadListener listener = new PicLoadListener();
                        if (bitmap != null) {
                            listener.onLoadingComplete(bitmap);
                        } else {
                            listener.onLoadFailed();
                        }
                    }
                }.execute();
            }
            // Shows the saved tags in the edit-mode tag view.
            tagView.setTagNames(currentDataInfo.dataTags);

        }
    }

    //设置currentDataInfo的值，子类实现
    public abstract void setCurrentDataInfo();
    //根据不同进入Activity的方式，初始化view，子类实现
    protected abstract void initViewByOrigin();

    /**
     * Wires the toolbar buttons to onClick and adds the listeners for text, movement and the
     * caption field.
     */
    @Override
    protected void initEventListener() {
        rb_screen_text.setOnClickListener(this);
        rb_font_select.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // The tag view's add button opens the tag dialog.
        tagView.setOnAddClickListener(new DiaryTagView.OnAddClickListener() {
            @Override
            public void onAddClick() {
                showTagListDialog();
            }
        });
        bt_save.setOnClickListener(this);
        // Returning false means the scroll view declines drag events.
        sv_container.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return false;
            }
        });

        // Each view gets its own watcher, so typing in either one updates tempDateContent and
        // marks the content changed.
        et_screen_text_input.addTextChangedListener(new TextInputListener());
        tv_screen_text_show.addTextChangedListener(new TextInputListener());

        tv_screen_text_show.setOnMoveListener(new MovableTextView.OnMoveListener() {
            @Override
            public void onMoveComplete(double posX, double posY) {
                // The reported position is kept as fractions and scaled by the screen size for
                // margins. For example, posX 0.25 on a 1080-wide screen gives leftMargin 270.
                // Setting gravity to -1 makes the margins, not gravity, place the view. The right
                // margin is the parent width minus the left margin and the view width.
                currentDataInfo.metaDataPictureInfo.posX = posX;
                currentDataInfo.metaDataPictureInfo.posY = posY;
                //动态改变视图
                double _posX = posX * ScreenUtils.getScreenWidth(activity);
                double _posY = posY * ScreenUtils.getScreenHeight(activity);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_screen_text_show.getLayoutParams();
                lp.gravity = -1;
                lp.leftMargin = (int) _posX;
                lp.topMargin = (int) _posY;
                lp.rightMargin = (int) (tv_screen_text_show.getParentWidth() - _posX - tv_screen_text_show.getMeasuredWidth());
                lp.bottomMargin = 0;
                tv_screen_text_show.setLayoutParams(lp);
            }
        });
        // When a drag ends, the text view drops focus and the keyboard is closed.
        tv_screen_text_show.setmOnMovinglistener(new MovableTextView.OnMovingListener() {
            /**
             * 屏幕配字平移结束要做的事情
             */
            @Override
            public void onMovingComplete() {
                //让TextView失去焦点
                tv_screen_text_show.clearFocus();
                //让键盘消失
                CommUtils.closeKeyBoard(activity);
            }
        });
        et_screen_text_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After 200 ms, scrolls so the caption area is visible. The target is the inflate
                // view's bottom minus the scroll view's height minus the inflate view's height;
                // for example, bottom 2000, container 1200 and height 300 give 500.
                sv_container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int measuredHeight = sv_container.getMeasuredHeight();
                        int sv_container_height = sv_container.getHeight();
                        int photo_edit_inflate_bottom = m_ll_act_photo_edit_inflate.getBottom();
                        CommLog.e("yang","measuredHeight = "+measuredHeight+" sv_container_height = "+sv_container_height+" bottom"+photo_edit_inflate_bottom);
                        int scrollToLocation = photo_edit_inflate_bottom - sv_container_height;
                        scrollToLocation -= m_ll_act_photo_edit_inflate.getHeight();
                        sv_container.smoothScrollTo(0, scrollToLocation);
                    }
                }, 200);
            }
        });
    }

    /**
     * 文本内容变化
     */
    private class TextInputListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Runs for every edit and always marks the content changed, so the length check in
         * afterTextChanged only ever adds to that.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CommLog.e("adapter", "-----onTextChanged------- 改变后的 s = " + s.toString());
            isContentChanged = true;
            tempDateContent = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null dataContent counts as length 0 in this comparison.
            if (s.length() != (currentDataInfo.dataContent == null ? 0 : currentDataInfo.dataContent.length())) {
                isContentChanged = true;
            }
        }
    }

    /**
     * Because autoDismiss is false, each button callback closes the dialog itself. A blank trimmed
     * entry closes it without changes; otherwise the tag is added to both the tag view and the
     * list adapter, and the input is cleared.
     */
    private void showTagListDialog() {
        View tagListView = View.inflate(activity, R.layout.dialog_tag_list, null);
        initDialogTagView(tagListView);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .autoDismiss(false)
                .title("添加标签")
                .customView(tagListView, false)
                .positiveText("好了").negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String userInput = et_input_tag.getText().toString().trim();
                        if (userInput.isEmpty()) {
                            dialog.dismiss();
                        } else {
                            CommLog.e("wjk", "add tag ok ->contentChanged ");
                            isContentChanged = true;
                            tagView.addTagName(userInput);
                            tagListAdapter.addTagName(userInput);
                            et_input_tag.setText("");
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                });
        MaterialDialog dialog = builder.show();
    }

    /**
     * Builds the tag name list from TagManager.getAllGroupTag. It swaps in a fresh adapter and the
     * dialog's own input field, so onPositive and TAG_LIST_ITEM_CLICKED both act on the dialog
     * that was opened last.
     */
    private void initDialogTagView(View tagListView) {
        List<String> list = new ArrayList<String>();
        ArrayList<String> getNames = new ArrayList<String>();
        List<DataTagInfo> allGroupTag = TagManager.getAllGroupTag();
        for (DataTagInfo dataTagInfo : allGroupTag) {
            getNames.add(dataTagInfo.tag_name);
        }

        tagListAdapter = new TagListAdapter(activity, mainHandler);
        tagListAdapter.setTagNames(getNames);
        ListView lv_tag_list = (ListView) tagListView.findViewById(R.id.lv_tag_list);
        lv_tag_list.setAdapter(tagListAdapter);

        et_input_tag = (EditText) tagListView.findViewById(R.id.et_input_tag);
    }

    /**
     * Reuses a popup that exists and is not showing; otherwise it inflates the content and builds
     * a new one. It closes the keyboard first.
     */
    private void showScreenTextPop() {
        //关闭键盘
        CommUtils.closeKeyBoard(activity);

        if (mScreenTextPop != null && !mScreenTextPop.isShowing()) {
            // y is the anchor's top minus the popup height, which places the popup just above the
            // bottom bar. For example, an anchor at 1700 and a height of 400 give 1300.
            mScreenTextPop.showAtLocation(mPopAnchor, Gravity.NO_GRAVITY, 0, (mPopAnchorLocation[1] - mScreenTextPop.getHeight()));
        } else {
            //初始化PopuWindow
            View content = View.inflate(activity, R.layout.pop_add_screen_text, null);
            initScreenTextPop(content);

            content.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This measured height becomes the fixed popup height, and the show calls use it for
            // positioning.
            final int viewHeight = content.getMeasuredHeight();

            mScreenTextPop = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            mScreenTextPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Lets a touch outside close the popup; onDismiss then clears the button's selected
            // state.
            mScreenTextPop.setOutsideTouchable(true);
            mScreenTextPop.setAnimationStyle(R.style.AnimPopLeft);
            //设置弹窗消失的时候，将按钮的状态改为初始状态
            mScreenTextPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rb_screen_text.setSelected(false);
                }
            });
            mScreenTextPop.showAtLocation(mPopAnchor, Gravity.NO_GRAVITY, 0, (mPopAnchorLocation[1] - mScreenTextPop.getHeight()));
        }
    }

    /**
     * Fills the text popup and selects the current size and position.
     */
    private void initScreenTextPop(View content) {

        //字体大小
        SeekBar sb_text_size = (SeekBar) content.findViewById(R.id.sb_text_size);
        // The listener is attached before setProgress, so a change of progress applies the size
        // through SeekBarChangeEvent.
        sb_text_size.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        sb_text_size.setProgress(currProgress);

        //文字位置
        RadioGroup rg_text_pos = (RadioGroup) content.findViewById(R.id.rg_text_pos);
        // Attached before the check calls below, so the initial selection also runs it. That sets
        // isContentChanged, copies tempDateContent into the view being shown and re-applies the
        // layout.
        rg_text_pos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isContentChanged = true;
                if (checkedId == R.id.rb_text_out) {
                    currScrTextPos = 0;
                    et_screen_text_input.setText(tempDateContent);
                    et_screen_text_input.setVisibility(View.VISIBLE);
                    tv_screen_text_show.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_text_inner) {
                    currScrTextPos = 1;
                    tv_screen_text_show.setText(tempDateContent);
                    et_screen_text_input.setVisibility(View.GONE);
                    tv_screen_text_show.setVisibility(View.VISIBLE);
                }
                currentScreenCheckId = checkedId;
                setScreenTextLayout();
            }
        });
        // Selects the radio button matching the current position; an unknown position falls back
        // to the remembered id, or to "outside" if there is none.
        if (currScrTextPos == 0) {
            rg_text_pos.check(R.id.rb_text_out);
        } else if (currScrTextPos == 1) {
            rg_text_pos.check(R.id.rb_text_inner);
        } else {
            //避免退出的时候，checkbox的选择信息清空
            if (currentScreenCheckId > 0) {
                rg_text_pos.check(currentScreenCheckId);
            } else {
                rg_text_pos.check(R.id.rb_text_out);
            }
        }
    }

    //停止时,取消mScreenTextPop 和 mFontPop
    @Override
    public void onStop() {
        // Popups still open when the screen stops are dismissed.
        super.onStop();
        if (mScreenTextPop != null && mScreenTextPop.isShowing()) {
            mScreenTextPop.dismiss();
        }
        if (mFontPop != null && mFontPop.isShowing()) {
            mFontPop.dismiss();
        }
    }

    /**
     * Same reuse-or-create logic as showScreenTextPop, with its own layout and animation.
     */
    private void showFontPop() {
        //关闭键盘
        CommUtils.closeKeyBoard(activity);

        if (mFontPop != null && !mFontPop.isShowing()) {
            mFontPop.showAtLocation(mPopAnchor, Gravity.NO_GRAVITY, 0, (mPopAnchorLocation[1] - mFontPop.getHeight()));
        } else {
            View content = View.inflate(activity, R.layout.yj_toolbar_font_select, null);
            initFontPop(content);

            content.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int viewHeight = content.getMeasuredHeight();

            mFontPop = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            mFontPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mFontPop.setOutsideTouchable(true);
            mFontPop.setAnimationStyle(R.style.AnimPopRight);
            //设置弹窗消失的时候，将按钮的状态改为初始状态
            mFontPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rb_font_select.setSelected(false);
                }
            });
            // Unlike the text popup, x here is the anchor's window x rather than 0.
            mFontPop.showAtLocation(mPopAnchor, Gravity.NO_GRAVITY, mPopAnchorLocation[0], (mPopAnchorLocation[1] - mFontPop.getHeight()));
        }
    }

    /**
     * Applies a font when the checked SelectableView is not downloading and already has a
     * typeface, storing its tag as the font name and its id as currentFontCheckedId. A view
     * without a typeface opens the download dialog instead.
     */
    private void initFontPop(View content) {

        final RadioGroup rg_font_group = (RadioGroup) content.findViewById(R.id.rg_font_group);
        rg_font_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final SelectableView selectableView = (SelectableView) group.findViewById(checkedId);
                if (selectableView != null && !selectableView.isDownloading() && selectableView.isChecked()) {
                    Typeface typeface = selectableView.getFontType();
                    if (typeface != null) {
                        changeTypeface(typeface);
                        currentDataInfo.metaDataPictureInfo.font = (String) selectableView.getTag();
                        //更新FontCheckedId
                        currentFontCheckedId = checkedId;
                    } else {
                        selectableView.getFontSize();
                        showDownloadFontDialog("3M", selectableView, rg_font_group);
                    }
                }
            }
        });
        //设置默认的字体选择
        if (!currentDataInfo.metaDataPictureInfo.font.isEmpty()) {
            //当且该字体已经下载好
            for (int i = 0; i < rg_font_group.getChildCount(); i++) {
                // Checks only a font that matches the saved name and whose typeface is already
                // available; if none does, nothing is checked and the method still returns.
                String tag = (String) ((SelectableView) rg_font_group.getChildAt(i)).getTag();
                if (tag.equals(currentDataInfo.metaDataPictureInfo.font)) {
                    if (((SelectableView) rg_font_group.getChildAt(i)).getFontType() != null) {
                        rg_font_group.check(rg_font_group.getChildAt(i).getId());
                        break;
                    }
                }
            }
            return;
        } else {
            // With no saved font name, the last applied font is restored if its typeface exists;
            // otherwise the first child is checked.
            if (currentFontCheckedId > 0) {
                //退出等情况的保存的情形
                SelectableView selectableView = (SelectableView) rg_font_group.findViewById(currentFontCheckedId);
                if (selectableView.getFontType() != null) {
                    rg_font_group.check(currentFontCheckedId);
                    return;
                }
            }
            //设置默认字体
            rg_font_group.check(rg_font_group.getChildAt(0).getId());
        }
    }

    /**
     * Offers to download the font. With no network it only shows a toast. After a download that
     * yields a typeface, it marks the view checked, applies the font and records its tag and id.
     * Cancelling either way checks currentFontCheckedId again; with -1, RadioGroup.check clears
     * the selection.
     */
    private void showDownloadFontDialog(String fileSize, final SelectableView selectableView, final RadioGroup rg_font_group) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(R.string.no_font_file_title)
                .content(activity.getResources().getString(R.string.no_font_file_content))
                .positiveText("下载")
                .negativeText("算了")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        boolean netAvailable = CommUtils.isNetAvailable(activity);
                        if (!netAvailable) {
                            activity.toast(R.string.net_unavailable);
                        } else {
                            selectableView.downloadFont(new SelectableView.OnDownloadCompleteListener() {
                                @Override
                                public void onDownloadComplete() {
                                    Typeface typeface = selectableView.getFontType();
                                    if (typeface != null) {
                                        selectableView.invalidate();
                                        selectableView.initView();
                                        selectableView.setChecked(true);
                                        changeTypeface(typeface);
                                        currentDataInfo.metaDataPictureInfo.font = (String) selectableView.getTag();
                                        currentFontCheckedId = rg_font_group.getCheckedRadioButtonId();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        rg_font_group.check(currentFontCheckedId);
                    }
                }).cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        rg_font_group.check(currentFontCheckedId);
                    }
                });
        MaterialDialog dialog = builder.show();
    }

    /**
     * Both views get the typeface, so switching the text position keeps the font.
     */
    private void changeTypeface(Typeface typeface) {
        tv_screen_text_show.setTypeface(typeface);
        et_screen_text_input.setTypeface(typeface);
    }

    /**
     * SeekBar的滑动事件，调整屏显文字到合适的大小
     */
    public class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Maps progress to a multiple of the base size from 0.2 (progress 0) to 1.2 (progress
         * 100). For example, a 60-pixel base at progress 50 gives 0.7 * 60 = 42 pixels on both
         * views.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            currProgress = progress;
            //动态改变文字的大小
            float ratio = 0.2f + (progress / 100.0f);
            currScreenTextSize = ratio * screenTextSizeBase;
            tv_screen_text_show.setTextSize(TypedValue.COMPLEX_UNIT_PX, currScreenTextSize);
            et_screen_text_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, currScreenTextSize);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Save always saves and opens the viewer before finishing; Back saves only if something
     * changed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.bt_save:
                saveBitmap(true);
                activity.finish();
                break;

            case R.id.iv_pic_delete:
                showDeleteConfirmDialog();
                break;

            case R.id.rb_screen_text:
                // Marks the button selected while its popup is open; the popup's dismiss listener
                // clears it.
                rb_screen_text.setSelected(true);
                showScreenTextPop();
                break;

            case R.id.rb_font_select:
                rb_font_select.setSelected(true);
                showFontPop();
                break;
            default:
                break;
        }
    }

    /**
     * Saves without opening the viewer, then finishes either way.
     */
    private void onBackPressed() {
        if (isContentChanged) {
            CommLog.e("wjk", "内容有改动，实施保存");
            saveBitmap(false);
        } else {
            CommLog.e("wjk", "内容无改动，直接退出");
        }

        activity.finish();
    }

    /**
     * On confirm, deletes the picture through PictureManager, finishes, and broadcasts the deleted
     * data only to this app's package. It also sets the main screen's reload flag.
     */
    private void showDeleteConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content("确定删除么？")
                .positiveText("确定").negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        PictureManager.deletePicture(currentDataInfo);
                        activity.finish();
                        activity.toast("删除成功");
                        Intent intent = new Intent("com.weldario.mark.app.picture.delete");
                        intent.putExtra("deleteContent", currentDataInfo);
                        intent.setPackage(activity.getPackageName());
                        activity.sendBroadcast(intent);
                        MainController.should_load_data_again = true;
                    }
                });
        MaterialDialog dialog = builder.show();
    }

    /**
     * 保存图片
     */
    private void saveBitmap(boolean isGoToView) {
        // The chosen branch decides which view is rendered, so the text position and emptiness of
        // the text choose the output layout.
        CommLog.e("adapter", "---------saveBitmap------");
        // bitmapProcessor is created only after a picture loads, so before that nothing is saved
        // or submitted and the reload flag is left untouched.
        if (bitmapProcessor != null) {
            // Text on the picture: hides the cursor and the caption field. Empty text renders only
            // the image view; otherwise the frame containing image and text is rendered with a
            // transparent text background.
            if (currScrTextPos != 0) {//水印内置
                //把光标取消后再绘制Bitmap
                tv_screen_text_show.setCursorVisible(false);
                et_screen_text_input.setVisibility(View.GONE);
                String content = tempDateContent;
                if (content.length() < 1) {
                    tv_screen_text_show.setVisibility(View.GONE);
                    bitmapProcessor.generateBitmap(activity, ll_pic_edit_container.findViewById(R.id.iv_main_list_pic_big));
                } else {
                    //设置背景颜色为透明
                    tv_screen_text_show.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                    bitmapProcessor.generateBitmap(activity, fl_image_container);
                }
            } else {//水印外置
                // Text below the picture: empty text renders only the image; otherwise the caption
                // is rendered together with the image.
                if (TextUtils.isEmpty(tempDateContent)) {
                    et_screen_text_input.setVisibility(View.GONE);
                    bitmapProcessor.generateBitmap(activity, ll_pic_edit_container.findViewById(R.id.iv_main_list_pic_big));
                } else {
                    //判断EditText 文字的行数,当只有一行的时候强制转换为一行
                    et_screen_text_input.setCursorVisible(false);
                    et_screen_text_input.setVisibility(View.VISIBLE);
                    // Fewer than two lines forces single-line mode, then re-measures with
                    // UNSPECIFIED specs and re-lays out the container so the render uses the new
                    // size.
                    if (et_screen_text_input.getLineCount() < 2) {
                        et_screen_text_input.setSingleLine(true);
                        ll_pic_edit_container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        ll_pic_edit_container.layout(0, 0, ll_pic_edit_container.getMeasuredWidth(), ll_pic_edit_container.getMeasuredHeight());
                    }
                    bitmapProcessor.generateBitmapAndText(ll_pic_edit_container);
                }
            }

            //更新数据
            gatherDataInfo();
            submitInfo2PictureManager();
            if (isGoToView) {
                goToPhotoView();
            }

            // Set on every save so the main screen reloads its data.
            MainController.should_load_data_again = true;
        }
    }

    //跳转到大图浏览界面
    private void goToPhotoView() {
        // Opens the viewer with the just-updated currentDataInfo as the mDataInfo extra.
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra("mDataInfo", currentDataInfo);
        activity.startActivity(intent);
    }
    //提交更改内容到PictureManager，子类实现
    public abstract void submitInfo2PictureManager();

    /**
     * 收集更改信息，更新到currentDataInfo
     */
    private void gatherDataInfo() {
        // Copies the edited state into currentDataInfo; the size is truncated, so 42.7 becomes 42.
        // The first save, when comPicturePath is "", writes compressed<millis>.jpg into the app's
        // external files folder and stores that path. Later saves overwrite the stored path.
        currentDataInfo.dataTags = tagView.getTagNames();
        currentDataInfo.dataContent = tempDateContent;
        currentDataInfo.metaDataPictureInfo.fontSize = (int) currScreenTextSize;
        currentDataInfo.metaDataPictureInfo.markLoaction = currScrTextPos;
        //生成压缩图片
        currentDataInfo.composeBitmap = bitmapProcessor.composeBitmap;
        currentDataInfo.originalBitmap = bitmapProcessor.getOriginBitmap();
        String file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.weldario.mark.app/files";
        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        if (currentDataInfo.metaDataPictureInfo.comPicturePath.equals("")) {
            //生成新的path
            File composeBmpFile = FileUtils.saveBitmapToFile(bitmapProcessor.composeBitmap, new File(file), "compressed" + time + ".jpg");

            //保存对应的压缩文件
            currentDataInfo.metaDataPictureInfo.comPicturePath = composeBmpFile.getAbsolutePath();
        } else {
            //保存原先压缩bitmap到原先的路径
            FileUtils.saveBitmapToFile(bitmapProcessor.composeBitmap, currentDataInfo.metaDataPictureInfo.comPicturePath);
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // Code 110 only marks the content changed, and 333 acts like the back button.
        switch (msg.what) {
            case 110:
                isContentChanged = true;
                break;
            case TAG_LIST_ITEM_CLICKED:
                // Puts the tapped tag's name into the dialog input, ready for onPositive.
                Integer position = (Integer) msg.obj;
                et_input_tag.setText(tagListAdapter.getTagNames().get(position));
                break;
            case IMAGE_VIEW_WIDTH_GET_OK:
                Bitmap bitmap = (Bitmap) msg.obj;
                // Gives the movable view the picture's measured size as its parent size and sets
                // its width to imageView_width.
                tv_screen_text_show.setParentSize(iv_main_list_pic_big.getMeasuredWidth(), iv_main_list_pic_big.getMeasuredHeight());
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_screen_text_show.getLayoutParams();
                lp.width = this.imageView_width;
                tv_screen_text_show.setLayoutParams(lp);
                break;
            case 333:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 设置水印文字的布局
     */
    private void setScreenTextLayout() {
        // Sets the widths when the image width is known, then places the on-picture text from the
        // saved position. A value of 1 or more in either coordinate is taken as pixels; otherwise
        // both are taken as fractions of the screen. For example, 0.5 and 0.3 on 1080x1920 give
        // margins 540 and 576. If both are negative, the text is centred at the bottom with
        // 15-pixel sides.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_screen_text_show.getLayoutParams();
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) et_screen_text_input.getLayoutParams();

        if (this.imageView_width > 0) {
            lp.width = this.imageView_width;
            lp2.width = imageView_width + 30;
            lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        switch (currScrTextPos) {
            //水印外置
            case 0:
                tv_screen_text_show.setVisibility(View.GONE);
                break;
            //水印内置
            case 1:
                tv_screen_text_show.setVisibility(View.VISIBLE);
                if (currentDataInfo.metaDataPictureInfo.posX >= 0 || currentDataInfo.metaDataPictureInfo.posY >= 0) {
                    if (currentDataInfo.metaDataPictureInfo.posX >= 1 || currentDataInfo.metaDataPictureInfo.posY >= 1) {
                        lp.leftMargin = (int) currentDataInfo.metaDataPictureInfo.posX;
                        lp.topMargin = (int) currentDataInfo.metaDataPictureInfo.posY;
                    } else {
                        lp.leftMargin = (int) (currentDataInfo.metaDataPictureInfo.posX * ScreenUtils.getScreenWidth(activity));
                        lp.topMargin = (int) (currentDataInfo.metaDataPictureInfo.posY * ScreenUtils.getScreenHeight(activity));
                    }
                    lp.rightMargin = (tv_screen_text_show.getParentWidth() - lp.leftMargin - tv_screen_text_show.getMeasuredWidth());
                } else {
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    lp.leftMargin = 15;
                    lp.rightMargin = 15;
                    lp.bottomMargin = screenTextSizePadding;
                }
                break;
            default:
                break;
        }
        tv_screen_text_show.setLayoutParams(lp);
        et_screen_text_input.setLayoutParams(lp2);
    }

    EditText tempEditText;
    /**
     * Applies a loaded picture to the screen and restores the saved text, size, font and layout
     * around it.
     */
    private class PicLoadListener {

        public void onLoadFailed() {
            CommUtils.showToast("图片加载失败，请重试");
        }

        public void onLoadingComplete(final Bitmap bitmap) {
            iv_main_list_pic_big.setImageBitmap(bitmap);
            //异步判断image view width是否获取
            iv_main_list_pic_big.post(new Runnable() {
                @Override
                public void run() {
                    //改变字体标签大小
                    PhotoEditBaseController.this.imageView_width = iv_main_list_pic_big.getMeasuredWidth() - 30;
                    sendMainHandlerMessage(IMAGE_VIEW_WIDTH_GET_OK, bitmap);
                }
            });
            // Inverts the seek-bar mapping: progress = size * 100 / base - 20. For example, 42 on
            // a 60 base gives 70 - 20 = 50. An unset size uses half the base with progress 30,
            // which maps back to 0.5.
            currScreenTextSize = currentDataInfo.metaDataPictureInfo.fontSize;
            if (currScreenTextSize < 10) {
                currScreenTextSize = screenTextSizeBase / 2;
                currProgress = 30;
            } else {
                currProgress = (int) (currScreenTextSize * 100 / screenTextSizeBase) - 20;
            }
            tv_screen_text_show.setTextSize(TypedValue.COMPLEX_UNIT_PX, currScreenTextSize);
            et_screen_text_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, currScreenTextSize);

            if (!TextUtils.isEmpty(currentDataInfo.dataContent)) {
                et_screen_text_input.setText(currentDataInfo.dataContent);
                tv_screen_text_show.setText(currentDataInfo.dataContent);
            }
            if (!currentDataInfo.metaDataPictureInfo.font.isEmpty()) {
                Typeface typeface = null;
                String fontName = currentDataInfo.metaDataPictureInfo.font;
                //当用的是系统所带字体时候（default）
                if (fontName.equals("default")) {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                } else {
                    final File file = new File(ResourceManager.FONT_PATH + File.separator + fontName);
                    if (file.exists()) {
                        try {
                            typeface = Typeface.createFromFile(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (typeface != null) {
                    changeTypeface(typeface);
                }
            }
            setScreenTextLayout();
            //进行bitmap的加载
            bitmapProcessor = new BitmapProcessor(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommLog.e("wjk", "大图编辑页面回收Bitmap");
        if (currentDataInfo.composeBitmap != null && !currentDataInfo.composeBitmap.isRecycled()) {
            currentDataInfo.composeBitmap.recycle();
            currentDataInfo.composeBitmap = null;
        }
        if (currentDataInfo.originalBitmap != null && !currentDataInfo.originalBitmap.isRecycled()) {
            currentDataInfo.originalBitmap.recycle();
            currentDataInfo.originalBitmap = null;
        }

        if (bitmapProcessor != null) {
            bitmapProcessor.onDestory();
            bitmapProcessor = null;
        }
        System.gc();
        File f = new File("sdcard/DCIM/Camera/camera.jpg");
        f.delete();
    }
}
