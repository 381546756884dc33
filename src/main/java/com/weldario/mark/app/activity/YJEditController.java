/*
 * Edit-mode controller for an existing note. setCurrentDataInfo reads the DataInfo passed in
 * through the launching intent under the key "dataInfo". setDataToView fills the tags, rich
 * content, character count and font, then hands off to the base class. Both submit methods may
 * post a reminder notification, save the note with NoteManager.editNote and return to the diary
 * view. setCurrentDataInfo must run first, since every other method reads currentDataInfo.
 */
package com.weldario.mark.app.activity;

import android.view.View;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.service.common.ReminderUtils;

/**
 * 编辑便签Controller
 */
public class YJEditController extends YJEditBaseController {
	
	/**
	 * 构造函数
	 * @param act
	 */
	public YJEditController(BaseActivity act) {
		super(act);
	}
	
	/**
	 * 获取currentDataInfo：从上个页面传过来设置
	 */
	@Override
	public void setCurrentDataInfo() {
		currentDataInfo = (DataInfo) activity.getIntent().getSerializableExtra( "dataInfo" );
	}
	
	@Override
	public void submitInfo2NoteManager() {
		// A notification is posted only when no system alarm was added (flag 0) and a reminder
		// time is set; a zero nextRemindTime means there is no reminder.
		if( currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0 && currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime != 0 ){
			ReminderUtils.showNotification(currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,currentDataInfo.dataContent,currentDataInfo.dataId);
		}

		// The note is saved before navigating, so the diary view loads the edited version.
		NoteManager.editNote(currentDataInfo);
		goToDiaryView();
	}

	@Override
	public void submitInfo2NoteManagerEdit(){
		// This follows exactly the same path as submitInfo2NoteManager.
		if( currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0 && currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime != 0 ){
			ReminderUtils.showNotification(currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,currentDataInfo.dataContent,currentDataInfo.dataId);
		}

		NoteManager.editNote(currentDataInfo);
		goToDiaryView();
	}
	/**
	 * 将currentDataInfo的数据设置到view上面
	 */
	@Override
	protected void setDataToView() {
		activity.tv_tagView.setTagNames(currentDataInfo.dataTags);
		String st = currentDataInfo.fullContent;
		activity.startContent = st;
		activity.listViewManager.loadHtmlContent(st);
		// The count uses the plain-text form of the loaded HTML, so markup is not counted; trim
		// drops leading and trailing whitespace before measuring.
		String ll = activity.listViewManager.getStringContent().toString();
		// The placeholder background is hidden once the content holds a picture.
		if(activity.listViewManager.hasPic()){
			activity.iv_pic_bg.setVisibility(View.GONE);
		}
		//set text items count
		activity.tv_text_count.setText("字:"+ll.trim().length());
		// A custom typeface is applied only for a non-empty name other than "default"; fontName
		// must not be null here.
		if(!currentDataInfo.metaDataNewNoteInfo.fontName.isEmpty()&&!currentDataInfo.metaDataNewNoteInfo.fontName.equals("default")){
			activity.listViewManager.setFontTypeFace(currentDataInfo.metaDataNewNoteInfo.fontName);
		}
		// The base class runs last, after this class has filled its own views.
		super.setDataToView();
	}
}
