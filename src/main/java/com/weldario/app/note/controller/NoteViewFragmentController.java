/*
 * Dispatches every click on the note detail screen to its action: opening the notebook or tag
 * pages, the editor, the share and more-information panels, the change-time picker, the template
 * selector, the desktop widget and the delete dialogs. initView casts the hosting activity and
 * registers this controller as the listener for all of its buttons, so onClick is the single entry
 * point, and it branches on the view id. The activity's mDataInfo, its
 * noteViewFragmentInitAnimator panels and the label views are shared state that every branch reads
 * or writes. The more button must run before the change-time panel is used, because it seeds the
 * pickers, the labels and useForSelectTempTime that saving later reads back. Changes to a note go
 * through NoteManager or TrashManager, and YinjiApplication reload flags are then set so that list
 * screens know to reload.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.CollectMarkListActivity;
import com.weldario.app.note.activity.CollectTitleEditActivity;
import com.weldario.app.note.activity.DriftBottleActivity;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.compoment.WidgetDeskUtils;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DeskInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.MarkDataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.webeditor.calendar.CalendarUtil;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One instance serves one NoteViewFragmentActivity; because each listener registered in
 * initListener is this object, onClick below receives every tap and must branch on the view id.
 */
public class NoteViewFragmentController extends BaseController {

    /**
     * Holds the last date and time chosen in the change-time panel. It starts at the shown note's
     * createTime when the more panel opens, saveTempTime updates it, and the date and time tabs
     * rebuild their pickers from it.
     */
    private long useForSelectTempTime;
    /**
     * Assigned only in initView, so onClick and all helpers depend on initView having run before
     * the first click.
     */
    private NoteViewFragmentActivity mAct;
    /**
     * Replaced with a new picker each time initDatePicker runs; both pickers are built inside the
     * same activity.ll_picker_time container, and each reports back only through its own listener.
     */
    private DatePickerView pvDate;
    private DatePickerView pvTime;

    public NoteViewFragmentController(BaseFragmentActivity activity) {
        super(activity);
        // Seeds the time with now, so the field holds a real value before the more button copies
        // the note's createTime into it.
        useForSelectTempTime= System.currentTimeMillis();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEventListener() {
    }

    @Override
    protected void initView() {
        // currFragAct must be a NoteViewFragmentActivity; any other activity type would throw
        // ClassCastException here.
        mAct = (NoteViewFragmentActivity) currFragAct;

        initListener(mAct);
    }

    /**
     * Registers this controller on each clickable view of the screen; a view left out here never
     * reaches onClick.
     */
    private void initListener(final NoteViewFragmentActivity activity) {
        activity.diary_edit.setOnClickListener(this);                       // 编辑按钮
        activity.iv_note_view_add_tag.setOnClickListener(this);             // 添加标签图标
        activity.iv_note_view_share.setOnClickListener(this);               // 分享按钮
        activity.iv_note_view_add_notebook.setOnClickListener(this);
        activity.iv_note_view_more.setOnClickListener(this);                // 更多信息按钮
        activity.info_send_short_cut.setOnClickListener(this);              // 添加快捷笔记
        activity.info_copy_note.setOnClickListener(this);                   // 复制笔记
        activity.info_copy_text.setOnClickListener(this);                   // 复制全文
        activity.info_note_time.setOnClickListener(this);   // 编辑时间
        activity.info_set_top.setOnClickListener(this);   // 设置置顶
        activity.info_set_desktop.setOnClickListener(this);   // 发送桌面插件
        activity.tv_cancel.setOnClickListener(this);                        // 更多信息页面取消按钮
        activity.tv_pic_share.setOnClickListener(this);
        activity.tv_save_pic.setOnClickListener(this);
        activity.tv_share_cancel.setOnClickListener(this);
        activity.tv_drift_bottle.setOnClickListener(this);
        activity.go_to_weixin.setOnClickListener(this);
        activity.go_to_pengyouquan.setOnClickListener(this);
        activity.go_to_sina.setOnClickListener(this);
        activity.go_to_qq.setOnClickListener(this);
        activity.go_to_qqzone.setOnClickListener(this);
        activity.iv_pick_exit.setOnClickListener(this);      //关闭选择时间和日期的界面
        activity.iv_save_create_time.setOnClickListener(this);//修改创建时间
        activity.tv_pick_date.setOnClickListener(this);
        activity.tv_pick_time.setOnClickListener(this);
        activity.iv_save_create_time.setOnClickListener(this);
        activity.info_delete.setOnClickListener(this);
        activity.info_edit_collect_title.setOnClickListener(this);
        activity.info_mark_num.setOnClickListener(this);
        activity.info_collect_delete.setOnClickListener(this);
        activity.tv_collect_cancel.setOnClickListener(this);
        activity.iv_change_template.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the notebook and tag branches fill this in; the other branches start their own
        // activity or only toggle panels, and the shared startActivity at the end runs only when
        // intent is non-null.
        Intent intent = null;
        if (view.getId() == R.id.iv_note_view_add_notebook) {
            MobclickAgent.onEvent(mAct, "详情页点击查看笔记本");    //友盟统计：        详情页点击查看笔记本
            intent = new Intent(mAct, InfoAddNoteBookActivity.class);
            // equals is called on dataCategory, so a null category would throw; only the "1006"
            // category gets the extra "from" = "collect".
            if (mAct.mDataInfo.dataCategory.equals("1006")) {  //当从收藏里点开进入详情页
                intent.putExtra("from","collect");
            }
            // The whole data object is sent as an extra, which compiles only because BaseDataInfo
            // is Parcelable or Serializable.
            intent.putExtra("basedatainfo", mAct.mDataInfo);
        } else if (view.getId() == R.id.iv_note_view_add_tag) {
            MobclickAgent.onEvent(mAct, "详情页点击查看标签");       //友盟统计：        详情页点击查看标签
            intent = new Intent(mAct, InfoAddTagActivity.class);
            if (mAct.mDataInfo.dataCategory.equals("1006")) {  //当从收藏里点开进入详情页
                intent.putExtra("from","collect");
            }
            intent.putExtra("basedatainfo", mAct.mDataInfo);
        } else if (view.getId() == R.id.diary_edit) {
            diaryEditClick(false);
        } else if (view.getId() == R.id.iv_note_view_share) {
            MobclickAgent.onEvent(mAct, "点击分享按纽");
            mAct.noteViewFragmentInitAnimator.selectShare(true); //弹出显示分享页面
        } else if (view.getId() == R.id.iv_note_view_more) {
            MobclickAgent.onEvent(mAct, "详情页点击查看更多");       //友盟统计：      详情页点击查看更多
            final BaseDataInfo infoData = mAct.mDataInfo;
            // Category "1006" takes a separate path: its marks load asynchronously and arrive as a
            // GET_MARK_LIST_SUCCESS handler message, and the return skips the time, count and pin
            // setup below.
            if (infoData.dataCategory.equals("1006")) {
                getAllMarks(infoData.dataId);
                return;
            }
            // The date picker is built from the note's createTime, and then the temporary time is
            // reset to match it, which discards any choice left unsaved from an earlier opening of
            // the panel.
            initDatePicker(mAct,mAct.mDataInfo.createTime);
            useForSelectTempTime = infoData.createTime;

            // Fills the date, time, weekday and lunar labels so that saving without touching the
            // pickers writes back the same createTime.
            setCreateTime(infoData.createTime,mAct);
            getTextCount(mAct);                     //获得文本数量
            getIsTop(mAct);                         //判断否为置顶并显示
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(true,false);     //发散弹出更多信息
        } else if (view.getId() == R.id.info_send_short_cut) {
            // sendShortCut only shows a confirmation dialog, so the panel closes at once while the
            // shortcut is added later, only if the user confirms.
            sendShortCut(mAct.mDataInfo.dataId);
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false,false);
        } else if (view.getId() == R.id.info_copy_note) {
            // Copying reuses the editor launch; the only difference is the isCopy extra.
            diaryEditClick(true);
        } else if (view.getId() == R.id.info_copy_text) {
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false,false);
        } else if (view.getId() == R.id.info_note_time) {     //更改时间
            MobclickAgent.onEvent(mAct, "详情页点击修改时间");  //友盟统计：  详情页点击修改时间
            // Opens the change-time panel first and then hides the more panel, so the pickers
            // seeded by the more branch stay in place.
            mAct.noteViewFragmentInitAnimator.showChangeTime(true);   //显示修改笔记时间的布局，帮用户修改笔记创建时间。
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false,true);//隐藏更多的详情页

        } else if(view.getId()==R.id.info_set_top){//设置置顶，取消置顶
            MobclickAgent.onEvent(mAct, "设置置顶");  //友盟统计：  设置置顶
            BaseDataInfo infoData = mAct.mDataInfo;
            // Only a NoteDataInfo carries isTop, so other data types only close the panel.
            if(infoData instanceof NoteDataInfo){
                NoteDataInfo info = (NoteDataInfo) infoData;
                setNoteTop(info);
            }
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false,false);

        }else if (view.getId() == R.id.tv_cancel) {
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false,false);   //隐藏更多的详情页
        }else if(view.getId() == R.id.info_mark_num){ //点按收藏的标记个数
            Intent collectMarkListIntent = new Intent(mAct, CollectMarkListActivity.class);
            collectMarkListIntent.putExtra("dataId",mAct.mDataInfo.dataId);
            mAct.startActivity(collectMarkListIntent);
        }else if(view.getId() == R.id.info_edit_collect_title){
            Intent editCollectTitleIntenet = new Intent(mAct, CollectTitleEditActivity.class);
            editCollectTitleIntenet.putExtra("favoriteInfo",mAct.mDataInfo);
            mAct.startActivity(editCollectTitleIntenet);
        }else if(view.getId() == R.id.info_collect_delete){
            // The dialog is shown before the panel hides; the data is removed only if the user
            // confirms.
            showDeleteCollectDialog(mAct.mDataInfo.dataId);
            mAct.noteViewFragmentInitAnimator.selectMoreCollectInformation(false);//隐藏更多的详情页
        }else if(view.getId() == R.id.tv_collect_cancel){
            mAct.noteViewFragmentInitAnimator.selectMoreCollectInformation(false);//隐藏更多的详情页
        } else if (view.getId() == R.id.tv_share_cancel) {
            MobclickAgent.onEvent(mAct, "详情页点击取消分享");  //友盟统计：  详情页点击取消分享
            mAct.noteViewFragmentInitAnimator.selectShare(false);//隐藏分享页面
        } else if (view.getId() == R.id.tv_drift_bottle) {
            MobclickAgent.onEvent(mAct, "点击漂流瓶");  //友盟统计：  点击漂流瓶
            mAct.noteViewFragmentInitAnimator.selectShare(false);//隐藏分享页面

            Intent driftBottleIntent = new Intent(mAct, DriftBottleActivity.class);
            driftBottleIntent.putExtra("dataId",mAct.mDataInfo.dataId);
            mAct.startActivity(driftBottleIntent);
        } else if (view.getId() == R.id.tv_pic_share) {
            MobclickAgent.onEvent(mAct, "以图片分享");//友盟统计：  详情页点击图片分享
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            mAct.goToPreview("pic_share", mAct);
        } else if (view.getId() == R.id.tv_save_pic) {
            MobclickAgent.onEvent(mAct, "保存为图片");    //友盟统计：   详情页点击保存为图片
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            mAct.goToPreview("pic_save", mAct);
        } else if (view.getId() == R.id.go_to_weixin) {
            MobclickAgent.onEvent(mAct, "分享到微信");    //友盟统计：      分享到微信
            mAct.noteViewFragmentInitAnimator.selectShare(false);     //隐藏分享页面
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.WEIX,mAct.mDataInfo);
        } else if (view.getId() == R.id.go_to_pengyouquan) {
            MobclickAgent.onEvent(mAct, "分享到朋友圈");  //友盟统计：     分享到朋友圈
            mAct.noteViewFragmentInitAnimator.selectShare(false);     //隐藏分享页面
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.FRIEND,mAct.mDataInfo);
        } else if (view.getId() == R.id.go_to_sina) {
            MobclickAgent.onEvent(mAct, "分享到微博");    //友盟统计：     分享到微博
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.SINA,mAct.mDataInfo);
        } else if (view.getId() == R.id.go_to_qq) {
            MobclickAgent.onEvent(mAct, "分享到QQ");      //友盟统计：      分享到QQ
            mAct.noteViewFragmentInitAnimator.selectShare(false);   //隐藏分享页面
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.QQ,mAct.mDataInfo);
        } else if (view.getId() == R.id.go_to_qqzone) {
            MobclickAgent.onEvent(mAct, "分享到QZone");   //友盟统计：     分享到QZONE
            mAct.noteViewFragmentInitAnimator.selectShare(false);    //隐藏分享页面
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.QZONE,mAct.mDataInfo);
        } else if(view.getId() == R.id.view_bg){
            final NoteViewFragmentInitAnimator initAnimator = mAct.noteViewFragmentInitAnimator;

            if (initAnimator.isOpenChangeTemplate){
                initAnimator.showChangeTemplates(false);
            }
            if (initAnimator.isOpenMore){
                initAnimator.selectMoreInformation(false,false);
            }
            if (initAnimator.isOpenCollectMore){
                initAnimator.selectMoreCollectInformation(false);
            }
            if (initAnimator.isOpenShare){
                initAnimator.selectShare(false);
            }
            if (initAnimator.isOpenPickerTime){
                initAnimator.showChangeTime(false);
            }
        }else if(view.getId() == R.id.tv_pick_date){//点击日选择器

            // Rebuilds the date picker from the temporary time rather than createTime, so
            // switching from the time tab back to the date tab keeps the date the user already
            // chose; the two tab styles are then swapped.
            initDatePicker(mAct,useForSelectTempTime);
            mAct.tv_pick_date.setTextColor(mAct.getResources().getColor(R.color.white));
            mAct.tv_pick_date.setBackground(mAct.getResources().getDrawable(R.drawable.shape_pick_left_click));

            mAct.tv_pick_time.setTextColor(mAct.getResources().getColor(R.color.template_text_color));
            mAct.tv_pick_time.setBackground(null);


        }else if(view.getId() == R.id.tv_pick_time){//点击时选择器
            // Same as the date tab, but builds an hours-and-minutes picker from the temporary time
            // and highlights the right-hand tab.
            initTimePicker(mAct, useForSelectTempTime);
            mAct.tv_pick_time.setTextColor(mAct.getResources().getColor(R.color.white));
            mAct.tv_pick_time.setBackground(mAct.getResources().getDrawable(R.drawable.shape_pick_right_click));

            mAct.tv_pick_date.setTextColor(mAct.getResources().getColor(R.color.template_text_color));
            mAct.tv_pick_date.setBackground(null);

        }else if(view.getId() == R.id.iv_save_create_time){    //保存笔记创建时间
            final BaseDataInfo baseDataInfo = mAct.mDataInfo;
            // Joins the two labels with a space and parses the result with the
            // year_month_day_h_m_s pattern; tv_date is written with year_month_day2 and tv_time
            // with "HH:mm:ss", so those patterns joined by a space must match it, e.g. a time
            // label of 08:30:00 becomes "<date label> 08:30:00".
            final String s = mAct.tv_date.getText() + " " + mAct.tv_time.getText().toString();
            mAct.noteViewFragmentInitAnimator.showChangeTime(false);//消失修改创建时间的页面按钮
            long newCreateTime = CommUtils.stringToTime(s,mAct.getResources()
                    .getString(R.string.year_month_day_h_m_s));
            // The new createTime is set on the in-memory object for any data type, but only a
            // NoteDataInfo is saved below.
            baseDataInfo.createTime = newCreateTime;

            if(baseDataInfo instanceof NoteDataInfo){
                NoteDataInfo note = (NoteDataInfo) baseDataInfo;
                // Saves asynchronously, sets the note, shortcut and story reload flags, then
                // resetData redraws this screen from the changed object.
                NoteManager.asyncUpdateNote(note);
                YinjiApplication.should_load_note_again = true;
                YinjiApplication.should_load_short_cut_again = true;
                YinjiApplication.should_load_story_again = true;
                mAct.resetData();
            }

        }else if(view.getId() == R.id.iv_pick_exit){
            mAct.noteViewFragmentInitAnimator.showChangeTime(false);//消失修改创建时间的页面按钮
        }else if(view.getId()== R.id.info_delete){
            MobclickAgent.onEvent(mAct, "详情页删除笔记");
            showDeleteDialog(mAct.mDataInfo.dataId);
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false,false);
        }else if(view.getId() == R.id.iv_change_template){
            // In theme mode the selector starts from the activity's base theme and theme names; in
            // the other branch mDataInfo is cast to NoteDataInfo, so that branch requires a note
            // object.
            if(mAct.isTheme){
                mAct.templateSelectLayoutManager = new TemplateSelectLayoutManager.Builder(
                        mAct,mAct.isTheme).setBaseThemeName(mAct.mBaseThemeName)
                        .setTemplateName(mAct.mThemeName)
                        .setTemplateLayout(mAct.noteViewFragmentInitAnimator.layout_edit_template)
                        .setSystemThemeValue(NightModeToggle.getCurrentSystemTheme())
                        .build();
            }else{
                mAct.templateSelectLayoutManager = new TemplateSelectLayoutManager.Builder(
                        mAct,mAct.isTheme).setTemplateName(((NoteDataInfo)mAct.mDataInfo).
                        templateName).setTemplateLayout(mAct.noteViewFragmentInitAnimator.
                        layout_edit_template).setSystemThemeValue(NightModeToggle.getCurrentSystemTheme())
                        .build();
            }

            // The manager is built, its fragment initialised and its change listener attached
            // before the panel is shown, so a selection made right after the panel appears is
            // already handled.
            mAct.templateSelectLayoutManager.initTemplateFragment();
            initClickListener();
            mAct.noteViewFragmentInitAnimator.showChangeTemplates(true);  //显示修改模板页面
        }else if(view.getId() == R.id.info_set_desktop){      //发送到桌面组件

            MobclickAgent.onEvent(mAct, "发送到桌面插件");
            BaseDataInfo dataInfo = mAct.mDataInfo;
            // Only a NoteDataInfo can be sent to the desktop widget; for any other data type the
            // branch only closes the panel.
            if(dataInfo instanceof NoteDataInfo){
                NoteDataInfo info = (NoteDataInfo) dataInfo;
                sendDeskTop(info);
            }
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false,false);

        }

        if (intent != null) {
            mAct.startActivity(intent);
        }
    }

    private void sendDeskTop(NoteDataInfo info) {

        // Stores the note id under "desktop_data_id" so that showDeleteDialog can clear the widget
        // if this same note is later deleted.
        CommUtils.savePreference("desktop_data_id", info.dataId);
        String text = info.dataContent;

        WidgetDeskUtils widgetUtil = new WidgetDeskUtils(mAct);
        // The widget is built from the raw dataContent, and then its title and list are refreshed
        // from the returned DeskInfo before the success toast.
        DeskInfo deskInfo = widgetUtil.sendDeskWidget(text);
        widgetUtil.refreshTitleData(deskInfo);
        widgetUtil.refreshListData(deskInfo);
        ToastUtil.makeText(mAct, "添加成功");
    }

    /**
     * 设为置顶/取消置顶
     */
    private void setNoteTop(NoteDataInfo info){
        // Toggles the pin: 0 becomes 1, and any other value, e.g. 2, becomes 0. The change is
        // saved asynchronously, and only the note and story reload flags are set.
        if(info.isTop == 0){
            info.isTop = 1;
            CommUtils.showToast(mAct.getResources().getString(R.string.set_top_success));
        }else{
            info.isTop = 0;
            CommUtils.showToast(mAct.getResources().getString(R.string.cancel_success));
        }
        NoteManager.asyncUpdateNote(info);
        YinjiApplication.should_load_note_again = true;
        YinjiApplication.should_load_story_again = true;
    }

    /**
     * Attaches the template callbacks. The one-name variant writes the template name into the
     * NoteDataInfo, while the theme variant updates the activity's base theme and theme names and
     * leaves mDataInfo unchanged. Both set isClicked and pass the template name to saveTemplate.
     */
    private void initClickListener() {
        mAct.templateSelectLayoutManager.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String templateName) {
                mAct.isClicked = true;
                ((NoteDataInfo)mAct.mDataInfo).templateName = templateName;
                mAct.saveTemplate(templateName);
            }

            @Override
            public void changeTemplate(String baseThemeName, String templateName) {
                mAct.mBaseThemeName = baseThemeName;
                mAct.mThemeName = templateName;
                mAct.isClicked = true;
                mAct.saveTemplate(templateName);
            }
        });
    }

    /**
     * 创建日期选择器，可滚动选择时间
     */
    private void initDatePicker(final NoteViewFragmentActivity activity,long time) {
        // Builds a year-month-day picker in ll_picker_time; the timestamp is turned into a Date
        // through the full year_month_day_h_m_s pattern before it is set.
        pvDate = new DatePickerView(mAct, WheelDate.Type.YEAR_MONTH_DAY, activity.ll_picker_time);
        pvDate.setTime(CommUtils.longToDate(time, activity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvDate.setCyclic(true);    //循环滚动


        pvDate.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {              //选择器选定后的回调接口，返回参数为Date类型

                activity.tv_date.setText(CommUtils.DateToString(date, activity.getResources().getString(R.string.year_month_day2)));
                // After the date label changes, the timestamp is rebuilt from the new date text
                // plus the current time text, so the weekday and lunar labels follow the chosen
                // day while the time stays the same.
                long currentChooseDate = CommUtils.stringToTime(activity.tv_date.getText() + " " + activity.tv_time.getText().toString(), activity.getResources().getString(R.string.year_month_day_h_m_s));
                String weekOfDate = CommUtils.getWeekOfDate(currentChooseDate);
                activity.tv_week.setText(" " + weekOfDate + " ");
                // Passes the activity's shared calCalendar, which getcurrentChinaDate moves to
                // this timestamp as a side effect.
                activity.tv_calendar_china.setText(getcurrentChinaDate(currentChooseDate, mAct.calCalendar));
                saveTempTime();

            }
        });
    }
    /**
     * Parses the labels back into milliseconds, keeping the temporary time equal to what is shown,
     * so the next tab switch rebuilds its picker at the same moment.
     */
    private void saveTempTime(){
        useForSelectTempTime = CommUtils.stringToTime(mAct.tv_date.getText() + " " + mAct.tv_time.getText().toString(), mAct.getResources().getString(R.string.year_month_day_h_m_s));
    }
    /*
       * 创建时间选择器，可滚动选择时间
       */
    private void initTimePicker(final NoteViewFragmentActivity activity, long time) {
        // Hours-and-minutes picker in the same container as the date picker, started from the
        // temporary time so the date part is kept.
        pvTime = new DatePickerView(activity,WheelDate.Type.HOURS_MINS, activity.ll_picker_time);
        pvTime.setTime(CommUtils.longToDate(time, activity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvTime.setCyclic(true);    //循环滚动


        pvTime.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {              //选择器选定后的回调接口，返回参数为Date类型
                // Only the time label changes; the weekday and lunar labels stay as they are
                // because the date has not moved, and the seconds come from whatever the picker's
                // Date holds.
                activity.tv_time.setText(CommUtils.DateToString(date, "HH:mm:ss"));
                saveTempTime();
            }
        });
    }

    /**
     * Writes all four labels from one timestamp, using the same patterns that the save branch
     * parses back.
     */
    private void setCreateTime(long time ,NoteViewFragmentActivity activity) {
        activity.tv_date.setText(CommUtils.formatDate(time,activity.getResources().getString(R.string.year_month_day2)));
        activity.tv_time.setText(CommUtils.formatDate(time,"HH:mm:ss"));
        String weekOfDate = CommUtils.getWeekOfDate(time);
        activity.tv_week.setText(" "+weekOfDate+" ");
        activity.tv_calendar_china.setText(getcurrentChinaDate(time, mAct.calCalendar));
    }

    /**
     * 得到当前笔记创建的日期--中文
     */
    private String getcurrentChinaDate(long time,Calendar instance){
        // Moves the given Calendar to this time, which changes the caller's shared instance, then
        // fills the chinese_some_year_some_month string with the converted year value and the
        // month-and-day text.
        Date date = new Date(time);
        instance.setTime(date);
        String chinaYear = CalendarUtil.getCurrentChinaYear(instance);
        String monthAndDay = CalendarUtil.getChinaMonthDay(instance);
        String currentYearValue = CommUtils.getChinaYear(chinaYear);
        String str = mAct.getResources().getString(R.string.chinese_some_year_some_month, currentYearValue, monthAndDay);
        return str;
    }

    /**
     * 跳转到编辑页面
     *
     * @param isCopy 是不是复制笔记
     */
    private void diaryEditClick(boolean isCopy) {

        // Category "1009" is refused with a toast. A "1001" NoteDataInfo whose ntype is non-empty
        // and not "note" opens the template editor with its ntype and templateName, taken from a
        // JsonDataInfo built from the note. Every other case, e.g. ntype null or "note", opens
        // WebEditorActivity.
        Intent intent = null;
        BaseDataInfo mDataInfo = mAct.mDataInfo;
        if(mDataInfo.dataCategory.equals("1009")){
            ToastUtil.makeText(mAct,mAct.getResources().getString(R.string.note_look_pic_story_not_edit));
            return;
        }
        if (mDataInfo.dataCategory.equals("1001")) {
            if(mDataInfo instanceof NoteDataInfo){
                NoteDataInfo noteData = (NoteDataInfo) mDataInfo;
                if(noteData.ntype != null && !noteData.ntype.isEmpty() && !noteData.ntype.equals("note")){
                    JsonDataInfo info = new JsonDataInfo();
                    info.init(noteData);

                    intent = new Intent(mAct, WebTemplateEditActivity.class);
                    intent.putExtra("baseThemeName",info.ntype);
                    intent.putExtra("themeName",info.templateName);
                }else{
                    intent = new Intent(mAct, WebEditorActivity.class);
                }
            }
        } else {
            intent = new Intent(mAct, WebEditorActivity.class);
        }
        // Sends the current id and the whole id list, marked as not new, so the editor opens this
        // existing item among its neighbours.
        intent.putExtra("dataInfoId", mAct.mDataInfo.dataId);
        intent.putExtra("dataInfoIds", mAct.dataIds);
        intent.putExtra("isNew", false);
        // Stores this activity in a static field of YinjiApplication before starting the editor,
        // so code outside this class can reach it while the editor runs.
        YinjiApplication.tempActivity = mAct;
        if(isCopy){
            intent.putExtra("isCopy",true);
        }
        mAct.startActivity(intent);
    }

    /**
     * 获取单个收藏对应的所有Mark书签
     */
    private void getAllMarks(String dataId) {
        // Loads the marks for this content id asynchronously; onSuccess posts the first result to
        // the main handler, and no failure handler is supplied here.
        MarkDataManager.asyncGetMarkDataListByContentId(new ICallBackManager() {
            @Override
            public void onSuccess(Object... params) {
                sendMainHandlerMessage(NoteViewFragmentActivity.GET_MARK_LIST_SUCCESS,params[0]);
            }
        },dataId);
    }

    private void sendShortCut(final String dataId) {

        // Confirming wraps the one id in a list for addToShortcutBatch and sets the shortcut
        // reload flag; the negative button adds nothing.
        MaterialDialog sendShortCutDialog = new MaterialDialog.Builder(mAct).content(mAct.getResources().getString(R.string.need_send_to_short_cut))
                .positiveText(R.string.template_delete_yes).
                        negativeText(R.string.template_delete_no).
                        onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                ArrayList<String> shortCuts = new ArrayList<>();
                                shortCuts.add(dataId);
                                NoteManager.addToShortcutBatch(shortCuts);
                                CommUtils.showToast(mAct.getResources().getString(R.string.add_success));
                                YinjiApplication.should_load_short_cut_again = true;
                            }
                        }).
                        build();
        sendShortCutDialog.show();
    }


    /**
     * Reads the precomputed count text from the static textCountMap by dataId. A null map or null
     * data leaves the label unchanged, and a missing or empty entry shows the no_count string.
     */
    private void getTextCount(NoteViewFragmentActivity activity){

        if (NoteViewFragmentActivity.textCountMap ==null){
            return ;
        }
        if(activity.mDataInfo==null){
            return;
        }
        String text = NoteViewFragmentActivity.textCountMap.get(activity.mDataInfo.dataId);
        if(text == null || text.isEmpty()){
            activity.info_text_count.setText(mAct.getResources().getString(R.string.no_count));
        }else{
            activity.info_text_count.setText(text);
        }
    }

    /**
     * 显示是否是置顶
     */
    private void getIsTop(NoteViewFragmentActivity activity) {
        // Sets the pin entry's text, colour and icon to match isTop. Non-note data returns early,
        // so the entry keeps whatever state it showed before.
        if (activity.mDataInfo == null || (!(activity.mDataInfo instanceof NoteDataInfo))){
            return;
        }
        NoteDataInfo note = (NoteDataInfo) activity.mDataInfo;
        if(note.isTop == 0){
            activity.info_set_top.setText(activity.getResources().getString(R.string.set_top));
            activity.info_set_top.setTextColor(activity.getResources().getColor(R.color.template_selected_text_color));
            activity.info_set_top.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.icon_info_set_top),null,null,null);
        }else{
            activity.info_set_top.setText(activity.getResources().getString(R.string.cancel_top));
            activity.info_set_top.setTextColor(Color.parseColor("#F3BE1B"));
            activity.info_set_top.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.icon_info_cancel_top),null,null,null);
        }
    }

    /**
     * 显示提示删除笔记的对话框
     * @param dataId 笔记的id  :dataId
     */
    private void showDeleteDialog(final String dataId){

        // Confirming moves the single id to the trash asynchronously. On success the widget is
        // cleared if its stored id matches, four reload flags are set and the activity finishes;
        // on failure a toast appears and the screen stays open.
        final MaterialDialog deleteDialog = new MaterialDialog.Builder(mAct).content(mAct.getResources().getString(R.string.are_you_delete_this_note))
                .positiveText(mAct.getResources().getString(R.string.delete)).positiveColor(Color.RED)
                .negativeText(R.string.template_delete_no).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ArrayList<String> trash = new ArrayList<String>();
                        trash.add(dataId);
                        TrashManager.asyncMoveToTrashBatch(trash, new ICallBack() {
                            @Override
                            public void onSuccess(Object... params) {
                                String desktopData = CommUtils.getPreference("desktop_data_id");
                                // dataId is the receiver of equals, so a missing preference value
                                // simply does not match instead of throwing.
                                if(dataId.equals(desktopData)){
                                    new WidgetDeskUtils(mAct).clearWidget();
                                }
                                CommUtils.showToast(mAct.getResources().getString(R.string.delete_success));
                                YinjiApplication.should_load_short_cut_again = true;
                                YinjiApplication.should_load_note_again = true;
                                YinjiApplication.should_load_collect_again = true;
                                YinjiApplication.should_load_story_again = true;
                                mAct.finish();

                            }

                            @Override
                            public void onFailed(Object... params) {
                                CommUtils.showToast("删除失败");

                            }

                        });
                    }
                }).build();
        deleteDialog.show();
    }

    /**
     * 显示是否删除收藏笔记的对话框
     * @param dataId  笔记的dataId
     */
    private void showDeleteCollectDialog(final String dataId){
        // Confirming calls deleteTrashData with the single id, then shows success, sets the
        // favourite-book, story and favourite reload flags and finishes the activity right after
        // that call returns, with no callback.
        final MaterialDialog deleteDialog = new MaterialDialog.Builder(mAct).content(mAct.getResources().getString(R.string.are_you_delete_this_note))
                .positiveText(mAct.getResources().getString(R.string.delete)).positiveColor(Color.RED)
                .negativeText(R.string.template_delete_no).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ArrayList<String> trash = new ArrayList<String>();
                        trash.add(dataId);

                        TrashManager.deleteTrashData(trash);

                        CommUtils.showToast(mAct.getResources().getString(R.string.delete_success));
                        YinjiApplication.should_load_collect_book_again = true;
                        YinjiApplication.should_load_story_again = true;
                        YinjiApplication.should_load_collect_again = true;
                        mAct.finish();
                    }
                }).build();
        deleteDialog.show();
    }
}
