/*
 * Android activity that works as a manual test bench for the model layer: buttons and layout click
 * handlers call into the feedback, user, reminder, note, picture and mail managers and mostly just
 * log the results. onCreate starts a background HandlerThread, binds the buttons, then adds a tag.
 * Many methods share the field info as the "current record", so calls like share, deleteNote,
 * recoveryOriPicture and deletePicture depend on an earlier call having set it, and readNote
 * depends on getAllNote's callback having filled list. Mail buttons copy folder and subject text
 * into fields before queuing IMAP work through AsyncTaskUtils, and onDestroy stops the handler's
 * looper.
 */
package com.weldario.mark.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weldario.mark.app.compoment.MarkReceiver;
import com.weldario.mark.app.compoment.UserCenter;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.AlbumInfo;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.PhotoInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.file.FileAccessor;
import com.weldario.mark.model.mail.MailInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FeedbackManager;
import com.weldario.mark.model.manager.MailManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.PictureManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.TagManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * One MailManager instance is shared by every mail task, and those tasks run through
     * AsyncTaskUtils rather than inline in the click handler.
     */
    MailManager mailManager = new MailManager();

    Button loginA;
    Button exitA;
    Button btnRegNewUser;
    Button btnAddRemind;

    /**
     * The null check in onDestroy means this field may stay unassigned without breaking teardown.
     */
    PullReceiver receiver;
    /**
     * targetFolder and subject are written by the mail button listeners on the UI thread just
     * before the matching task is queued, and that task reads them later.
     */
    String targetFolder;
    String subject;
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Creates the background looper that the test methods post to; onDestroy quits it.
        handler();
        initView();
        addTag();
    }

    @Override
    protected void onDestroy() {
        // Guarded so that unregisterReceiver is never called with null when no receiver was
        // assigned.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (handler != null) {
            // Quitting the looper ends the HandlerThread, and any delayed runnable still queued
            // from test() is dropped.
            handler.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * Current record shared across the test methods; each add, get or edit call overwrites it.
     */
    DataInfo info;
    /**
     * Filled by the getAllNote callback and read by readNote, so it stays null until that callback
     * has run.
     */
    ArrayList<DataInfo> list = null;

    /* {测试代码开始*/
    void print(DataInfo info){
        CommLog.d("info.dataId: " + info.dataId);
        CommLog.d("info.tag: " + info.dataTag);
        CommLog.d("info.mail: " + info.mailPath);
        CommLog.d("info.createT: " + info.createTime);
        CommLog.d("info.editT: " + info.editTime);
        CommLog.d("info.picPath: " + info.picPath);
        CommLog.d("info.albumPath: " + info.metaDataPictureInfo.albumPath);
        CommLog.d("info.content: " + info.dataContent);
        CommLog.d("info.shareUrl: " + info.shareUrl);
        CommLog.d("info.category: " + info.dataCategory);
        CommLog.d("info.sub_data: " + info.subMetaData);
        CommLog.d("info.extFlag2: " + info.extFlag2);
        CommLog.d("info.metaDataPictureInfo.oriPicturePath: " + info.metaDataPictureInfo.oriPicturePath);
        List<DataInfo.MetaDataNoteInfo> list = info.metaDataNoteInfos;
        int size = list.size();
        CommLog.d("size: " + size);
        for (int i = 0; i < size; i++) {
            CommLog.d("path: " + i + " " + list.get(i).path);
            CommLog.d("type: " + i + " " + list.get(i).type);
        }
    }

    /**
     * Builds a fresh record holding only content text and replaces the shared info with it before
     * saving it as feedback.
     */
    public void addFeedback() {
        info = new DataInfo();
        info.dataContent = "反馈内容...";
        FeedbackManager.addFeedback(info);
    }

    /**
     * Loads every stored feedback record and prints each one with print.
     */
    public void getAllFeedback() {
        ArrayList<DataInfo> list = FeedbackManager.getAllFeedback();
        for (int i = 0; i < list.size(); i++) {
            print(list.get(i));
        }
    }
    /**
     * The password is hashed with CommUtils.md5 before it is handed to UserManager; both callbacks
     * only log.
     */
    public void regMailUser() {
    	final UserInfo user = new UserInfo();
    	user.username = "demo3";
    	user.password = CommUtils.md5("123456");
    	
    	UserManager.registerUser(user, new ICallBack() {
			
			@Override
			public void onSuccess(Object... msg) {
				CommLog.d("注册成功");
				
			}
			
			@Override
			public void onFailed(Object... msg) {
				CommLog.d("注册失败");
				
			}
		});
    	
    }
    
    /**
     * Calls registerUser rather than a login method, sending username, email, hashed password and
     * hashed new password; both callbacks do nothing.
     */
    public void testLogin() {
    	final UserInfo user = new UserInfo();
    	user.username = "222";
    	user.email = "111@mail.example";
    	user.password = CommUtils.md5("123456");
    	user.newPassword = CommUtils.md5("654321");
    	
    	UserManager.registerUser(user, new ICallBack(){

			@Override
			public void onSuccess(Object... msg) {
				
			}

			@Override
			public void onFailed(Object... msg) {
				
			}});
    }

    /**
     * Calls addTag twice with the same name, which exercises TagManager's handling of a repeated
     * tag.
     */
    private void addTag() {
        TagManager.addTag("aaa");
        TagManager.addTag("aaa");
    }
    
    /*
     * 添加系统提醒
     */
    private void addRemindNotifaction() {
    	// Schedules a one-shot RTC_WAKEUP alarm that broadcasts the REMINDER_ALARM action to
    	// MarkReceiver. The trigger is now plus 1000 * 30 = 30,000 ms, and the log line computes
    	// the same instant.
    	AlarmManager am = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
		Intent intent = new Intent(this, MarkReceiver.class);
		intent.setAction("com.weldario.mark.app.REMINDER_ALARM");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar c = Calendar.getInstance();
		CommLog.d("addRemindNotifaction" + new Date(c.getTimeInMillis() + 1000 * 30).toLocaleString());
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + 1000 * 30, pi);
    }

    /**
     * Saves a reminder with type, frequency and the system-alarm flag all set to 0.
     */
    private void addRemind() {
        info = new DataInfo();

        info.dataContent = "提醒内容...";
        Calendar curr = Calendar.getInstance();
        // Calendar months are zero-based, and this five-argument set leaves seconds and
        // milliseconds at the values taken from getInstance.
        curr.set(2015, 6, 1, 14, 53);
        info.metaDataRemindInfo.remindTime = curr.getTimeInMillis();
        info.metaDataRemindInfo.isAddSystemAlarm = 0;
        info.metaDataRemindInfo.remindType = 0;
        info.metaDataRemindInfo.remindFrequency = 0;

        RemindManager.addRemind(info);
    }

    private void countRemind() {
        CommLog.d("有效 " + RemindManager.getValidateNumber());
        CommLog.d("无效 " + RemindManager.getInvalidateNumber());
    }

    /**
     * Edits the first stored reminder, then re-reads the list and prints its first entry to show
     * what was saved. An empty reminder list makes list.get(0) throw.
     */
    private void editRemind() {
        ArrayList<DataInfo> list = RemindManager.getAllRemind();
        info = list.get(0);

        info.dataContent = "@@提醒内容...";
        Calendar curr = Calendar.getInstance();
        // The three-argument set changes only the date, so the hour and minute stay at the current
        // time.
        curr.set(2016, 7, 7);
        info.metaDataRemindInfo.remindTime = curr.getTimeInMillis();
        info.metaDataRemindInfo.remindType = 1;
        info.metaDataRemindInfo.remindFrequency = 2;

        RemindManager.editRemind(info);

        ArrayList<DataInfo> l = RemindManager.getAllRemind();
        info = l.get(0);
        print(info);
    }

    /**
     * Deletes the first reminder returned by getAllRemind, and also leaves it in info; this throws
     * when there are no reminders.
     */
    private void deleteRemind() {
        ArrayList<DataInfo> list = RemindManager.getAllRemind();
        info = list.get(0);

        RemindManager.deleteRemind(info);
    }

    /**
     * Logs each reminder's raw millisecond times next to a formatted form, plus its frequency,
     * count, type and alarm flag.
     */
    private void getAllRemind(){
        ArrayList<DataInfo> list  = RemindManager.getAllRemind();
        CommLog.d("list " + list.size());
        for (int i = 0; i < list.size(); i ++ ) {
            CommLog.d("list " + i + " remindTime " + list.get(i).metaDataRemindInfo.remindTime + " " + CommUtils.formatDate(list.get(i).metaDataRemindInfo.remindTime, "yyyy-MM-dd hh:mm:ss"));
            CommLog.d("list " + i + " nextRemindTime " + list.get(i).metaDataRemindInfo.nextRemindTime+ " " + CommUtils.formatDate(list.get(i).metaDataRemindInfo.nextRemindTime, "yyyy-MM-dd hh:mm:ss"));
            CommLog.d("list " + i + " remindFrequency " + list.get(i).metaDataRemindInfo.remindFrequency);
            CommLog.d("list " + i + " remindNumber " + list.get(i).metaDataRemindInfo.remindNumber);
            CommLog.d("list " + i + " remindType " + list.get(i).metaDataRemindInfo.remindType);
            CommLog.d("list " + i + " isAddSystemAlarm " + list.get(i).metaDataRemindInfo.isAddSystemAlarm);
        }
    }

    /**
     * Builds a note whose fullContent embeds two image attach markers inside the text, while
     * dataContent holds a shorter plain excerpt.
     */
    private void addNote() {
        info = new DataInfo();

        ArrayList<String> tags = new ArrayList<String>();
        tags.add("生活");
        tags.add("娱乐");
        info.dataTags = tags;
        info.fullContent = "<attach type=\"image\"  path=\"\":\"\\/data\\/data\\/com.weldario.mark.app\\/cache\\/mark-pic-18830261.jpg\" />一名神秘的亿万富翁和他公司的一名程序员，后者由于赢得公司一项幸运大奖而被邀请到老板的别墅共度周末。这栋别墅隐匿于林间，<attach type=\"image\"  path=\"\":\"\\/data\\/data\\/com.weldario.mark.app\\/cache\\/mark-pic-2020265796.jpg\" />它其实是一座高科技的研究所。在那里，格里森被介绍给名为“艾娃”的人工智能机器人，原来他被邀请到这里的真正目的是进行针对伊娃";
        info.dataContent = "一名神秘的亿万富翁和他公司的一名程序员，后者";

        DataInfo.MetaDataNoteInfo dataFile = new DataInfo.MetaDataNoteInfo();
        dataFile.type = "image";
        dataFile.picBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.btn_album_normal);
        // Attachments are inserted at index 0 and then 1, so their order matches the order of the
        // markers in fullContent.
        info.metaDataNoteInfos.add(0, dataFile);
        DataInfo.MetaDataNoteInfo dataFile1 = new DataInfo.MetaDataNoteInfo();
        dataFile1.type = "image";
        dataFile1.picBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.btn_album_normal);
        info.metaDataNoteInfos.add(1, dataFile1);
        NoteManager.addNote(info);
    }

    /**
     * Loads the newest note for the current mail config, appends a tag, rewrites both text fields
     * and replaces the attachments before saving.
     */
    public void editNote() {
        info = NoteManager.getNewestNote(UserCenter.getInstance().getCurrMailConfig());
        info.dataTags.add("测试");
        info.fullContent = "测试<attach type=\"image\"  path=\"\":\"\\/data\\/data\\/com.weldario.mark.app\\/cache\\/mark-pic-18830261.jpg\" />一名神秘的亿万富翁和他公司的一名程序员，后者由于赢得公司一项幸运大奖而被邀请到老板的别墅共度周末。这栋别墅隐匿于林间，<attach type=\"image\"  path=\"\":\"\\/data\\/data\\/com.weldario.mark.app\\/cache\\/mark-pic-2020265796.jpg\" />原来他被邀请到这里的真正目的是...";
        info.dataContent = "测试：一名神秘的亿万富翁和他公司的一名程序员，后者";

        // Clearing first leaves exactly one image attachment after the add below.
        info.metaDataNoteInfos.clear();
        DataInfo.MetaDataNoteInfo dataFile = new DataInfo.MetaDataNoteInfo();
        dataFile.type = "image";
        dataFile.picBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.btn_album_normal);
        info.metaDataNoteInfos.add(0, dataFile);

        NoteManager.editNote(info);
    }

    /**
     * Runs only when isDidUser returns false for the stored username. It requests a share URL for
     * the shared info, and the success callback reads info.shareUrl from that same object.
     */
    public void share() {
        if (!UserManager.isDidUser(CommUtils.getPreference("username"))){
            UserInfo user = UserManager.getUserInfo();
            UserManager.shareUrl(user, info, new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    CommLog.d("获取分享URL成功");
                    CommLog.d("URL " + info.shareUrl);
                }

                @Override
                public void onFailed(Object... msg) {
                    CommLog.d("获取分享URL失败");
                }
            });
        }
    }

    private void updateShareUrl(DataInfo info) {

    }

    /**
     * Loads notes for the current mail config asynchronously. The callback casts msg[0] to a
     * DataInfo list, keeps it in the field list and prints each entry.
     */
    public void getAllNote() {
        DataManager.asyncGetData(UserCenter.getInstance().getCurrMailConfig(), new DataManager.ICallBackManager() {

            @Override
            public void onSuccess(Object... msg) {
                list = (ArrayList<DataInfo>) msg[0];
                CommLog.d("note list size " + list.size());
                for (int i = 0; i < list.size(); i++) {
                    print(list.get(i));
                }
            }
        }, 0, 5);
    }

    /**
     * Deletes whatever record info currently holds, on behalf of the stored username.
     */
    private void deleteNote() {
        NoteManager.deleteNote(info, CommUtils.getPreference("username"));
    }

    /**
     * Requests full details for the first note in list; getAllNote's callback must have filled
     * list first, otherwise this throws. The callback ignores the result.
     */
    private void readNote() {
        NoteManager.asyncGetNoteInfo(UserCenter.getInstance().getCurrMailConfig(), new NoteManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {

            }
        }, list.get(0));
    }

    // pic

    private void addPicture() {
        // Builds a picture record with tags, caption text, a composed bitmap and an original
        // bitmap decoded from app resources, and a fixed album path on external storage.
        info = new DataInfo();

        ArrayList<String> tags = new ArrayList<String>();
        tags.add("生活");
        tags.add("娱乐");
        info.dataTags = tags;
        info.dataContent = "今天出去玩了";
        info.composeBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.btn_diary_rotate_item);
        info.metaDataPictureInfo.fontSize = 12;
        info.metaDataPictureInfo.markLoaction = 1;
        info.originalBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.btn_album_normal);
        info.metaDataPictureInfo.albumPath = "/storage/emulated/0/DCIM/Camera/IMG_20150610_035654.jpg";
        CommLog.d("info.originalBitmap: " + info.originalBitmap);

        PictureManager.addPicture(info);
    }

    /**
     * Forwards start and limit to PictureManager and discards the returned value.
     */
    public void getPictureList(int start, int limit) {
        PictureManager.getPictureByLimit(start, limit);
    }

    /**
     * Sets info to the newest picture record and prints it; a null result would make print throw.
     */
    private void getNewestPicture() {
        info = PictureManager.getNewestPicture();

        print(info);
    }

    /**
     * Reloads the newest picture, changes tags, text, font size, mark location and both bitmaps,
     * then saves it with editPicture.
     */
    private void editPicture() {
        info = PictureManager.getNewestPicture();

        info.dataTags.add("测试");
        info.dataContent = "现在回来了";
        info.composeBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.btn_remind_normal);
        info.metaDataPictureInfo.fontSize = 16;
        info.metaDataPictureInfo.markLoaction = 5;
        info.originalBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.btn_album_normal);
        info.metaDataPictureInfo.albumPath = "/storage/emulated/0/DCIM/Camera/IMG_20150610_035654.jpg";
        CommLog.d("info.originalBitmap: " + info.originalBitmap);

        PictureManager.editPicture(info);
    }

    private void recoveryOriPicture() {
        // Removes the file at oriPicturePath before asking PictureManager to restore the original,
        // so info must already hold a picture record.
        FileUtils.deleteFile(new File(info.metaDataPictureInfo.oriPicturePath));
        PictureManager.recoveryOriPicture(info, UserCenter.getInstance().getCurrMailConfig());
    }

    private void deletePicture() {
        PictureManager.deletePicture(info);
    }

    /* }测试代码结束*/

    public void getNewestPhoto() {
        // Logs the count and path of each photo returned by getNewestPhoto.
        ArrayList<PhotoInfo> list = DataManager.getNewestPhoto();
        CommLog.d("list size " + list.size());
        for (int i = 0; i < list.size(); i++) {
            CommLog.d("path " + list.get(i).path);
        }
    }

    /**
     * Fetches albums asynchronously; the callback casts the result and does nothing with it.
     */
    public void getAlbum() {
        DataManager.asyncGetAlbum(new DataManager.ICallBackManager() {

            @Override
            public void onSuccess(Object... msg) {
                ArrayList<AlbumInfo> list = (ArrayList<AlbumInfo>) msg[0];

            }
        }, 0, 5);
    }

    /**
     * The callback receives albums grouped by a time value and logs each album's time and photo
     * count, then every photo's path and data id.
     */
    public void getPhoto() {
        DataManager.asyncGetPhoto(new DataManager.ICallBackManager() {

            @Override
            public void onSuccess(Object... msg) {
                ArrayList<AlbumInfo> list = (ArrayList<AlbumInfo>) msg[0];
                for (int i = 0; i < list.size(); i++) {
                    CommLog.d("time " + list.get(i).time);
                    CommLog.d("photo size " + list.get(i).photos.size());
                    for (int j = 0; j < list.get(i).photos.size(); j++) {
                        PhotoInfo info = list.get(i).photos.get(j);
                        CommLog.d("photo path " + info.path);
                        CommLog.d("photo dataid " + info.dataId);
                    }
                }
            }

        }, 0, 20);
    }

    /**
     * File.renameTo reports failure by returning false, and the result is logged as b. A File
     * object is immutable, so f.getPath() still shows the old path after a successful rename.
     */
    public void renameFilePath() {
        File f = new File(
                "/data/data/com.weldario.mark.app/databases/mark_351835059087134.db");
        File f2 = new File("/data/data/com.weldario.mark.app/databases/mark_tom.db");
        boolean b = f.renameTo(f2);
        CommLog.d("b " + b + " f: " + f.getPath());
    }

    /**
     * Deletes messages matching subject in targetFolder through IMAP, using the current mail
     * config.
     */
    void deleMail() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                mailManager.deleteMailByIMAP(targetFolder, subject, UserCenter.getInstance().getCurrMailConfig());
            }
        });
    }

    /**
     * Searches targetFolder through IMAP for the current mail config; the result is discarded.
     */
    void searchFolder() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                mailManager.searchMailByIMAP(targetFolder, UserCenter.getInstance().getCurrMailConfig());
            }
        });
    }

    /**
     * Downloads matching messages from targetFolder into the current user's cache directory. When
     * the result is null nothing is parsed; otherwise each file is parsed into a MailInfo and
     * logged.
     */
    void receMail() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                File[] f = mailManager.receiveMailByIMAP(targetFolder, subject,
                        FileAccessor.getInstance(CommUtils.getPreference("username")).cacheDir
                                .getAbsolutePath(), UserCenter.getInstance().getCurrMailConfig());

                if (f != null) {
                    for (File f0 : f) {
                        MailInfo mainInfo = mailManager
                                .readMailFromFile(f0, UserCenter.getInstance().getCurrMailConfig());
                        CommLog.d("mainInfo:" + mainInfo.toString());
                        
                    }
                }
            }
        });
    }

    /**
     * addNote runs on the calling thread before the task is queued, so the task sends the mailInfo
     * of the note that was just created.
     */
    void zhiJieSendMail() {
        addNote();
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                mailManager.sendMail(info.mailInfo, UserCenter.getInstance().getCurrMailConfig());
            }
        });
    }

    private Handler handler;

    // Background thread handler used to run the delayed test tasks.
    void handler() {

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        HandlerThread handlerThread = new HandlerThread("mark");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Runnables posted with postDelayed are run by dispatchMessage directly, so this
                // catch only covers plain messages sent to the handler.
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Binds the buttons kept in fields, which onViewClick enables and disables, and attaches
     * listeners to seven more buttons that call feedback, registration and mail methods.
     */
    private void initView() {
        loginA = (Button) findViewById(R.id.loginA);
        exitA = (Button) findViewById(R.id.exitToDevice);
        btnRegNewUser = (Button) findViewById(R.id.btnRegNewUser);
    	btnAddRemind = (Button) findViewById(R.id.btnAddRemind);
    	Button b1 = (Button) findViewById(R.id.button);
    	Button b2 = (Button) findViewById(R.id.button2);
    	Button b3 = (Button) findViewById(R.id.button3);
    	Button b4 = (Button) findViewById(R.id.button4);
    	Button b5 = (Button) findViewById(R.id.button5);
    	Button b6 = (Button) findViewById(R.id.button6);
    	Button b7 = (Button) findViewById(R.id.button7);

    	b1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFeedback();
				
			}
		});
    	
    	b2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAllFeedback();
				
			}
		});
    	
    	b3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				regNewUser();
				
			}
		});

    	b4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The EditText values are read on the UI thread, and only then is the background
				// mail task queued.
				targetFolder = ((EditText) findViewById(R.id.editTextFolder)).getText().toString();
				subject = ((EditText) findViewById(R.id.editTextSubject)).getText().toString();
				receMail();
				
			}
		});
    	
    	b5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				targetFolder = ((EditText) findViewById(R.id.editTextFolder)).getText().toString();
				subject = ((EditText) findViewById(R.id.editTextSubject)).getText().toString();
				searchFolder();
				
			}
		});
    	
    	b6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				targetFolder = ((EditText) findViewById(R.id.editTextFolder)).getText().toString();
				subject = ((EditText) findViewById(R.id.editTextSubject)).getText().toString();
				deleMail();
				
			}
		});
    	
    	b7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// content is stored here, while zhiJieSendMail sends the text built by addNote.
				content = ((EditText) findViewById(R.id.editTextContent)).getText().toString();
				zhiJieSendMail();
				
			}
		});
    }

    /**
     * Dispatches by view id. Login and registration disable themselves and enable exit, and exit
     * does the reverse; the buttons switch before the asynchronous call, so they change state even
     * if that call later fails.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.addDec:
                addNote();
                break;
            case R.id.loginA:
                loginA.setEnabled(false);
                exitA.setEnabled(true);
                btnRegNewUser.setEnabled(false);
                loginA();
                break;
            case R.id.exitToDevice:
                loginA.setEnabled(true);
                exitA.setEnabled(false);
                btnRegNewUser.setEnabled(true);
                exitToDevice();
                break;
            case R.id.btnRegNewUser:
                loginA.setEnabled(false);
                exitA.setEnabled(true);
                btnRegNewUser.setEnabled(false);
                regNewUser();
                break;
            case R.id.btnAddRemind:
            	addRemindNotifaction();
                break;

            case R.id.btnAddFeedBack:
                addFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Runs addPicture on the background handler thread 2000 ms after the call.
     */
    void test() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                addPicture();
            }
        }, 2000);
    }

    /**
     * Posts an empty runnable with the same 2000 ms delay.
     */
    void test2() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 2000);
    }

    void test3() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 2000);
    }

    /**
     * Logs in a fixed user. On success it switches UserCenter from the previously stored username
     * to this user, passing false as the third argument, while registration passes true.
     */
    public void loginA() {
        final UserInfo user = new UserInfo();
        user.username = "demo";
        user.email = "demo@mail.example";
        user.password = CommUtils.md5("123456");
        CommLog.d("login start......");
        UserManager.login(user, new ICallBack() {

            @Override
            public void onSuccess(Object... msg) {
                CommLog.d("login ok...");
                String fromUser = CommUtils.getPreference("username");
                UserCenter.getInstance().swapUser(fromUser, user.username, false);
            }

            @Override
            public void onFailed(Object... msg) {

            }
        });
    }

    /**
     * Switches from the stored username to the device id, so the device id acts as the account
     * name when no user is logged in.
     */
    public void exitToDevice() {
        String fromUser = CommUtils.getPreference("username");
        UserCenter.getInstance().swapUser(fromUser, CommUtils.getDeviceId(), false);
    }

    public void regNewUser() {
        final UserInfo user = new UserInfo();
        // Math.random() * 1000000 cast to int gives 0 to 999999; for example 0.4567891 becomes
        // 456789, making the name "testdemo:456789".
        user.username = "testdemo:" + (int) (Math.random() * 1000000);
        user.password = CommUtils.md5("123456");
        UserManager.registerUser(user, new ICallBack() {

            @Override
            public void onSuccess(Object... msg) {
                CommLog.d("reg ok..." + user.username);
                String fromUser = CommUtils.getPreference("username");
                UserCenter.getInstance().swapUser(fromUser, user.username, true);
            }

            @Override
            public void onFailed(Object... msg) {
                CommLog.d("reg err..." + user.username);
            }
        });
    }

    /**
     * Logs only the PULL_START and PULL_END actions and ignores any other action it receives.
     */
    public class PullReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.weldario.mark.app.PULL_START".equals(action)) {
                CommLog.d("PullReceiver onReceive...INTENT_ACTION_PULL_START");
            } else if ("com.weldario.mark.app.PULL_END".equals(action)) {
                CommLog.d("PullReceiver onReceive...INTENT_ACTION_PULL_END");
            }
        }
    }
}
