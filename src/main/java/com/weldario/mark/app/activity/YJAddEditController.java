/*
 * Saves a note from the editing screen and, when the note carries a time, turns it into a
 * reminder. For a new note, submitInfo2NoteManager applies the user's profile template if its file
 * exists. It then stores a reminder already set on the note, stores a plain note, or, when a time
 * can be read from the text, asks through a dialog whether to make it a reminder. Every path ends
 * in goToDiaryView after NoteManager or RemindManager has stored the data. The field time carries
 * the extracted time from submitInfo2NoteManager into timeSetCheck, so it must be set before that
 * call.
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.media.TextContentProcessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.common.ReminderUtils;

import java.io.File;
import java.util.Calendar;

public class YJAddEditController extends YJEditBaseController {
	private DataInfo mUserInfo;
	
	public YJAddEditController(BaseActivity act) {
		super(act);
		// Starts the editor with empty HTML content, since a new note has no body yet.
		activity.listViewManager.loadHtmlContent("");
	}
	

    /**
     * Reminder time in milliseconds read from the note text; 0 means no time was found.
     */
    long time;
	@Override
	public void setCurrentDataInfo() {
		// Starts from an empty DataInfo, which is replaced by the intent's serialized dataInfo
		// only when the "from" extra equals "remindnew".
		currentDataInfo = new DataInfo();
		if(currAct.getIntent().getStringExtra("from")!=null&&currAct.getIntent().getStringExtra("from").equals("remindnew")){
			currentDataInfo = (DataInfo) activity.getIntent().getSerializableExtra("dataInfo");
		}
	}

	@Override
	public void submitInfo2NoteManager() {
		UserManager.getInstance();
		mUserInfo = DataInfo.ofProfile(ProfileManager.getProfile(UserManager.getUserInfo().userid));
		String default_template = mUserInfo.metaDataProfileInfo.templateId;
		File defaultTemplate = new File(ResourceManager.TEMPLATE_PATH + File.separator+default_template);
		// The template is applied only when the id is non-empty, is not "NO", and names an
		// existing file under TEMPLATE_PATH; otherwise templateName keeps its current value.
		if(!default_template.isEmpty()&&!default_template.equals("NO")&&defaultTemplate.exists()){
			currentDataInfo.metaDataNewNoteInfo.templateName = default_template;
		}

		// A remindTime of 0 means no reminder was set, so the text is scanned for a time. A
		// nonzero result opens the confirmation dialog instead of saving, and the dialog's buttons
		// do the saving.
		if(currentDataInfo.metaDataNewNoteInfo.remindInfo.remindTime==0){
			time = TextContentProcessor.getInstance().getRemideTime(currentDataInfo.fullContent);
			if(0!=time){
				timeSetCheck();
			}else{
				NoteManager.addNote(currentDataInfo);
				goToDiaryView();
			}
		}else{
			// A notification is scheduled only when isAddSystemAlarm is 0 and a next remind time
			// exists; the reminder is stored either way.
			if( 0 == currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm ) {
                if(currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime != 0) {
                    ReminderUtils.showNotification(currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,
							currentDataInfo.dataContent, currentDataInfo.dataId);
                }
			}
			RemindManager.addRemind(currentDataInfo);
			goToDiaryView();
		}
	}
	
	@Override
	public void submitInfo2NoteManagerEdit() {
		// Edits follow the same notification rule, but the note is always saved through editNote.
		if( 0 == currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm ) {
            if(currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime != 0) {
                ReminderUtils.showNotification(currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,
						currentDataInfo.dataContent, currentDataInfo.dataId);
            }
		}
		NoteManager.editNote(currentDataInfo);
		goToDiaryView();
	}
	/**
	 * Compares the time with now only to mark the dialog; a time that is not in the future is
	 * shown as invalid, but the user can still confirm it.
	 */
	private void timeSetCheck() {
        long now = Calendar.getInstance().getTimeInMillis();
        if (time > now) {
        	popupCheckdialog(time,true);
        }else{
        	popupCheckdialog(time,false);
        }
	}
	private void popupCheckdialog(final long t,boolean is_validate) {
        // Formats t as "MM-dd HH:mm" and splits it; for 09-05 14:30, md is {"09","05"} and
        // datetime[1] is "14:30".
        String nextRemindTime = CommUtils.paserTimeToYMD(t, "MM-dd HH:mm");
        String[] datetime = nextRemindTime.split(" ");
        String[] md = datetime[0].split("-");
        // Not cancelable, so the user must press one of the two buttons, and each button saves and
        // leaves the screen.
        final AlertDialog myDialog = new AlertDialog.Builder(activity).setCancelable(false).create();
        myDialog.show();

        View alertview = LayoutInflater.from(activity).inflate(R.layout.timeset_check, null);
        TextView date = (TextView) alertview.findViewById(R.id.date);
        TextView time = (TextView) alertview.findViewById(R.id.time);
        TextView apm = (TextView) alertview.findViewById(R.id.apm);
        Button no = (Button) alertview.findViewById(R.id.no);
        Button yes = (Button) alertview.findViewById(R.id.yes);
        TextView invali_text = (TextView) alertview.findViewById(R.id.invali_text);

        date.setText(md[0]+"月"+md[1]+"日");
        time.setText(datetime[1]);
        // Hours 0 to 11 get the morning label and 12 to 23 the afternoon label; for 14:30, h is
        // 14, so the afternoon label is used.
        int h = Integer.parseInt(datetime[1].split(":")[0]);
        if(h>=0&&h<12){
        	apm.setText("上午");
        }else{
        	apm.setText("下午");
        }
        // For a time that is not in the future, the date, time and label are recolored and the
        // invalid notice is made visible.
        if(!is_validate) {
        	apm.setTextColor(Color.parseColor("#bd081c"));
            time.setTextColor(Color.parseColor("#bd081c"));
            date.setTextColor(Color.parseColor("#bd081c"));
            invali_text.setVisibility(View.VISIBLE);
        }
        
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Declining saves the note without any reminder.
                NoteManager.addNote(currentDataInfo);
                goToDiaryView();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming makes a one-off reminder at t, with remindFrequency 0.
                currentDataInfo.metaDataNewNoteInfo.remindInfo.remindTime = t;
                currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime = t;
                currentDataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency = 0;
        		long now = Calendar.getInstance().getTimeInMillis();
                // The time is checked against now again because the dialog may have stayed open
                // past t. A past time gets isAddSystemAlarm -1 and no notification, while a future
                // time gets 0 and a notification.
                if (t < now) {
                	currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = -1;
                }else{
                	currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = 0;
        		}
        		if( 0 == currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm ) {
        			ReminderUtils.showNotification(t, currentDataInfo.dataContent, currentDataInfo.dataId);
        		}
        		RemindManager.addRemind(currentDataInfo);
        		goToDiaryView();
            }
        });
        // Puts the inflated layout into the already shown dialog's window.
        myDialog.getWindow().setContentView(alertview);
	}
}
