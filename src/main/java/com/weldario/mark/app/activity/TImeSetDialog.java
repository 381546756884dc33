/*
 * Builds and runs a full-screen dialog for setting a note's reminder. Five wheel pickers choose
 * the date and time, a dropdown popup chooses how often it repeats, and two icons choose between
 * vibration and an audio file. InitDialog finds the views and fills the wheels, then sets them
 * either from the current moment or from the stored remindTime before showing the dialog.
 * Listeners keep the time, morning/afternoon, lunar date, weekday and sun/moon labels in step with
 * the wheels. Sound choices are written to the shared DataInfo at once, but the remind time and
 * frequency are written only when save parses the wheel texts back into milliseconds.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.MusicListAdapter;
import com.weldario.mark.app.compoment.WheelView;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.Mp3Info;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.RemindManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TImeSetDialog {
	public Activity activity;
	/**
	 * The note being edited, taken from YJEditBaseController.currentDataInfo in InitDialog.
	 * Because this is a reference to that same object, every write to its remindInfo here is seen
	 * by the editing screen with no copy-back step.
	 */
	DataInfo currDataInfo;
	/**
	 * Position in the device music list whose url matches the stored remind uri. When no entry
	 * matches, it keeps whatever value it last had, which is 0 on a fresh instance.
	 */
	int currentMucsicIndex;
	public MaterialDialog mMusicChooseDialog;
	private MusicListAdapter musicListAdapter;
	private Dialog dialog;
	private WheelView year_wheel;
	private WheelView month_wheel;
	private WheelView day_wheel;
	private WheelView hour_wheel;
	private WheelView minute_wheel;
	private TextView time;
	private TextView ampm;
	private TextView syear;
	private TextView sday;
	private TextView smonth;
	private ImageView arrow;
	private TextView freq;
	private Button save;
	private TextView weekday;
	private LinearLayout freq_set;
	private TextView fqonce;
	private TextView fqday;
	private TextView f3times;
	private TextView fqweek;
	private TextView fqmonth;
	PopupWindow popupWindow;
	/**
	 * True while the dropdown arrow is in its resting direction. raup and radown are started only
	 * after checking this, so the arrow turns only on a real change and never turns the same way
	 * twice.
	 */
	boolean isUp = true;
	private TextView music_name;
	RotateAnimation raup;
	RotateAnimation radown;
	/**
	 * When true, pressing save stores the note with NoteManager.addNote and finishes the host
	 * activity; otherwise save only dismisses the dialog.
	 */
	boolean isFinish = false;
	private ImageView icon_music;
	private boolean isNew;
	private boolean isMusic = true;
	private ImageView iconDate;
	private ImageView iconVibration;
	private TextView vibration_text;
	private boolean isvbSelect = true;
	private TextView lunar_time;
	private ImageView icon_day_or_night;
	/**
	 * Whether the sun image is showing, so resetTimeWheel can fade the icon in only when the
	 * chosen hour crosses the 6–18 boundary.
	 */
	private boolean picIsSun;
	/**
	 * Pending frequency code: 0 once, 1 daily, 2 weekly, 3 monthly, 5 three times. It is copied
	 * into remindInfo.remindFrequency only when save is pressed.
	 */
	private int mCurrFre = 0;
	/**
	 * Parts of the chosen moment as wheel text, filled by the save handler and joined into a
	 * string in the yyyy-MM-dd HH:mm pattern.
	 */
	private String mCurrSetYearMonth;
	private String mCurrSetDate;
	private String mCurrSetTime;

	public TImeSetDialog(Activity mActivity) {
		activity = mActivity;
	}

	/**
	 * b marks a new reminder. The wheels must get their data before initDefault or setData pick
	 * indexes. initPopupWindow must also run before setData, because setData changes the
	 * visibility of the popup's frequency options.
	 */
	public void InitDialog(boolean b) {
		isNew = b;
		currDataInfo = YJEditBaseController.currentDataInfo;
		dialog = new Dialog(activity, R.style.fullandTransDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View mainView = inflater.inflate(R.layout.dialog_time_set_layout, null);
		lunar_time = (TextView) mainView.findViewById(R.id.lunar_time);
		vibration_text = (TextView) mainView.findViewById(R.id.shake_text);
		music_name = (TextView) mainView.findViewById(R.id.choose_music_name);
		freq_set = (LinearLayout) mainView.findViewById(R.id.frequency_set);
		icon_music = (ImageView) mainView.findViewById(R.id.icon_choose_music);
		save = (Button) mainView.findViewById(R.id.save);
		weekday = (TextView) mainView.findViewById(R.id.weekday);
		year_wheel = (WheelView) mainView.findViewById(R.id.remind_set_year);
		month_wheel = (WheelView) mainView.findViewById(R.id.remind_set_month);
		day_wheel = (WheelView) mainView.findViewById(R.id.remind_set_day);
		hour_wheel = (WheelView) mainView.findViewById(R.id.remind_set_hour);
		hour_wheel.setText("时");
		minute_wheel = (WheelView) mainView.findViewById(R.id.remind_set_minute);
		minute_wheel.setText("分");
		freq = (TextView) mainView.findViewById(R.id.frequency);
		arrow = (ImageView) mainView.findViewById(R.id.drop_arrow);
		syear = (TextView) mainView.findViewById(R.id.syear);
		sday = (TextView) mainView.findViewById(R.id.sday);
		smonth = (TextView) mainView.findViewById(R.id.smonth);
		time = (TextView) mainView.findViewById(R.id.time);
		ampm = (TextView) mainView.findViewById(R.id.ap);
		iconVibration = (ImageView) mainView.findViewById(R.id.icon_shake);
		iconDate = (ImageView) mainView.findViewById(R.id.icon_date);
		icon_day_or_night = (ImageView) mainView.findViewById(R.id.icon_day_or_night);
		dialog.setContentView(mainView);

		initWheelViewData();
		initWheelViewListener();
		initPopupWindow();
		initFrequency();
		initMusic();
		initVibration();
		initSaveBtn();
		// A stored remindTime of 0 is treated like a new reminder, so the wheels start at the
		// current moment instead of the epoch.
		if (isNew || currDataInfo.metaDataNewNoteInfo.remindInfo.remindTime == 0) {
			initDefault();
		} else {
			setData();
		}
		show();
	}

	/**
	 * Choosing vibration highlights its icon, dims the music one and sets remindSongType to 0 at
	 * once, before save is pressed.
	 */
	private void initVibration() {
		iconVibration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				icon_music.setImageResource(R.mipmap.btn_localmusic_a);
				music_name.setTextColor(activity.getResources().getColor(R.color.ring_type_normal));
				iconVibration.setImageResource(R.mipmap.btn_vibrations_b);
				vibration_text.setTextColor(activity.getResources().getColor(R.color.ring_type_checked));
				currDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 0;
			}

		});

	}

	/**
	 * Turns remindTime back into wheel indexes by formatting it as yyyy-MM-dd HH:mm and splitting
	 * on space, dash and colon. It then restores the frequency label and the sound highlight.
	 */
	private void setData() {

		String nextRemindTime = CommUtils.paserTimeToYMD(
				currDataInfo.metaDataNewNoteInfo.remindInfo.remindTime, "yyyy-MM-dd HH:mm");
		if (!nextRemindTime.isEmpty()) {
			String date = nextRemindTime.split(" ")[0];
			String timePart = nextRemindTime.split(" ")[1];

			if (!date.isEmpty()) {
				String[] ymd = date.split("-");

				Calendar mycal = Calendar.getInstance();
				// The year wheel starts one year before the current one, so the index is stored
				// year − current year + 1. A reminder in the current year gives y = 0 and index 1;
				// one next year gives index 2. getYear counts from 1900, hence the subtraction.
				int y = Integer.parseInt(ymd[0]) - mycal.getTime().getYear() - 1900;
				year_wheel.setDefault(y + 1);

				// Months and days are listed from 01, so their index is the value minus one. Hours
				// and minutes start at 00, so their index is the value itself: 07:45 gives indexes
				// 7 and 45.
				month_wheel.setDefault(Integer.parseInt(ymd[1]) - 1);
				day_wheel.setDefault(Integer.parseInt(ymd[2]) - 1);
				if (!timePart.isEmpty()) {
					String[] hm = timePart.split(":");
					hour_wheel.setDefault(Integer.parseInt(hm[0]));
					minute_wheel.setDefault(Integer.parseInt(hm[1]));
					setSunOrMoonDefault(Integer.parseInt(hm[0]));

					smonth.setText(month_wheel.getSelectedText());
					setLunarTime();

					time.setText(hour_wheel.getSelectedText() + ":" + minute_wheel.getSelectedText());

					mCurrFre = currDataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency;
					// Only codes 0 to 3 are matched. For each, every option is made visible and
					// then the current one is hidden, so the popup lists only the alternatives.
					switch (currDataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency) {
					case 0:
						freq.setText("仅一次");
						showall();
						fqonce.setVisibility(View.GONE);
						break;
					case 1:
						freq.setText("每天");
						showall();
						fqday.setVisibility(View.GONE);
						break;
					case 2:
						freq.setText("每周");
						showall();
						fqweek.setVisibility(View.GONE);
						break;
					case 3:
						freq.setText("每月");
						showall();
						fqmonth.setVisibility(View.GONE);
						break;
					}
					// Song type 0 means vibration and highlights the vibration icon; any other
					// value highlights music.
					if (currDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType == 0) {
						icon_music.setImageResource(R.mipmap.btn_localmusic_a);
						iconVibration.setImageResource(R.mipmap.btn_vibrations_b);
						music_name.setTextColor(activity.getResources().getColor(R.color.ring_type_normal));
						vibration_text.setTextColor(activity.getResources()
								.getColor(R.color.ring_type_checked));
					} else {
						icon_music.setImageResource(R.mipmap.btn_localmusic_b);
						iconVibration.setImageResource(R.mipmap.btn_vibrations_a);
						music_name.setTextColor(activity.getResources().getColor(R.color.ring_type_checked));
						vibration_text.setTextColor(activity.getResources().getColor(
								R.color.ring_type_normal));
					}
				}
			}
		}

	}

	private void initFrequency() {

	}

	/**
	 * Save joins the wheel texts and parses them into milliseconds. Wheels showing year Y, month
	 * 03, day 07 and 08:05 give the string "Y-03-07 08:05".
	 */
	private void initSaveBtn() {
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCurrSetYearMonth = year_wheel.getSelectedText() + "-" + month_wheel.getSelectedText();
				mCurrSetDate = day_wheel.getSelectedText();
				mCurrSetTime = hour_wheel.getSelectedText() + ":" + minute_wheel.getSelectedText();
				String mCurrSetTimeMillis = mCurrSetYearMonth + "-" + mCurrSetDate + " " + mCurrSetTime;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date remindDate = null;
				try {
					// SimpleDateFormat parses in the device's default time zone, and remindTime
					// and nextRemindTime both start at that same instant.
					remindDate = sdf.parse(mCurrSetTimeMillis);
					currDataInfo.metaDataNewNoteInfo.remindInfo.remindTime = remindDate.getTime();
					currDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime = remindDate.getTime();
					CommLog.d("RemindManager...onSavePressed:"
							+ CommUtils.formatDate(
									currDataInfo.metaDataNewNoteInfo.remindInfo.remindTime,
									"yyyyMMdd HH:mm:ss"));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				long now = System.currentTimeMillis();
				// a one-time reminder already in the past is marked as ended (-1)
				if (mCurrFre == 0) {
					if (now < remindDate.getTime()) {
						currDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = 0;
					} else {
						currDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = -1;
					}
				} else {
					// Repeating codes get 0 whether or not the chosen moment has already passed.
					currDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = 0;
				}

				currDataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency = mCurrFre;

				((YJEditActivity) activity).setActivitied();

				// isFinish chooses between saving the note and leaving the screen, or only closing
				// the dialog and leaving the edits in the shared DataInfo.
				if (isFinish) {
					NoteManager.addNote(currDataInfo);
					activity.finish();
				} else {
					dialog.dismiss();
				}

			}
		});
	}

	/**
	 * Highlights music, then opens the system chooser for any openable audio content with request
	 * code 12. If no app can handle the request, a toast is shown instead. The chosen file is
	 * handled by onActivityResult below.
	 */
	private void initMusic() {
		icon_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				icon_music.setImageResource(R.mipmap.btn_localmusic_b);
				iconVibration.setImageResource(R.mipmap.btn_vibrations_a);
				vibration_text.setTextColor(activity.getResources().getColor(R.color.ring_type_normal));
				music_name.setTextColor(activity.getResources().getColor(R.color.ring_type_checked));
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				try {
					activity.startActivityForResult(Intent.createChooser(intent, "选择歌曲"), 12);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(activity, "请安装文件管理器", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Takes the Intent returned by the chooser; a null Intent changes nothing. For content uris
	 * the path comes from the media DATA column and the name from TITLE, falling back to the last
	 * path segment. Other schemes use the uri path directly, so /x/Music/a.mp3 gives the name
	 * a.mp3. remindSongType becomes 1 only when a path was found.
	 */
	void onActivityResult(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			String scheme = uri.getScheme();
			String url;
			if ("content".equals(scheme)) {
				url = getAbsolutePath(uri);
			} else {
				url = uri.getPath();
			}
			if (url != null) {
				String[] splits = url.split("/");
				int nameposition = splits.length - 1;
				if ("content".equals(scheme)) {
					if (getSongName(uri) == null) {
						currDataInfo.metaDataNewNoteInfo.remindInfo.songName = splits[nameposition];
					} else {
						currDataInfo.metaDataNewNoteInfo.remindInfo.songName = getSongName(uri);
					}
				} else {
					currDataInfo.metaDataNewNoteInfo.remindInfo.songName = splits[nameposition];
				}
				currDataInfo.metaDataNewNoteInfo.remindInfo.uri = url;
				currDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 1;
				music_name.setText(currDataInfo.metaDataNewNoteInfo.remindInfo.songName);
			}
		}
	}

	/**
	 * Returns the file path in the DATA column of the first row, or null when the query gives no
	 * cursor or no rows.
	 */
	private String getAbsolutePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (!cursor.moveToFirst()) {
			return null;
		}
		return column_index != -1 ? cursor.getString(column_index) : null;
	}

	/**
	 * Returns the media TITLE of the first row that the query for uri returns.
	 */
	private String getSongName(Uri uri) {
		String[] projection = { MediaStore.Images.Media.TITLE };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
		cursor.moveToFirst();
		return column_index != -1 ? cursor.getString(column_index) : null;
	}

	/**
	 * Builds the in-app music list and shows it in a MaterialDialog only when the adapter holds at
	 * least one song. With no songs, initMusicChoseDialog has already shown a toast.
	 */
	private void showMusicSelection() {
		View tagListView = View.inflate(activity, R.layout.dialog_music_list, null);
		initMusicChoseDialog(tagListView);
		if (musicListAdapter != null && musicListAdapter.getCount() > 0) {
			mMusicChooseDialog = new MaterialDialog.Builder(activity).title("选择提醒音乐")
					.titleColor(Color.parseColor("#333333")).customView(tagListView, false).show();
		}
	}

	/**
	 * Loads the songs from RemindManager and preselects the one whose url equals the stored remind
	 * uri. It then binds a MusicListAdapter, built with the handler, the note and the name label,
	 * to the list view.
	 */
	private void initMusicChoseDialog(View tagListView) {
		List<Mp3Info> mp3Infos = RemindManager.getMp3Infos();
		if (mp3Infos.size() < 1) {
			Toast.makeText(activity, "您手机里没有音乐文件", Toast.LENGTH_SHORT).show();
		} else {
			if (!currDataInfo.metaDataNewNoteInfo.remindInfo.uri.isEmpty()) {
				for (int i = 0; i < mp3Infos.size(); i++) {
					if (mp3Infos.get(i).url.equals(currDataInfo.metaDataNewNoteInfo.remindInfo.uri)) {
						currentMucsicIndex = i;
						break;
					}
				}
			}
			// message 56 from the adapter closes the music dialog
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 56:
						if (mMusicChooseDialog != null && mMusicChooseDialog.isShowing()) {
							mMusicChooseDialog.dismiss();
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
			musicListAdapter = new MusicListAdapter(activity, handler, currDataInfo, music_name);
			musicListAdapter.setMusicNames(mp3Infos);
			musicListAdapter.setCurrentIndex(currentMucsicIndex);
			ListView lv_music_list = (ListView) tagListView.findViewById(R.id.lv_music_list);
			lv_music_list.setAdapter(musicListAdapter);
		}
	}

	/**
	 * Makes all five frequency options visible; callers then hide the one just selected.
	 */
	private void showall() {
		fqonce.setVisibility(View.VISIBLE);
		fqday.setVisibility(View.VISIBLE);
		f3times.setVisibility(View.VISIBLE);
		fqweek.setVisibility(View.VISIBLE);
		fqmonth.setVisibility(View.VISIBLE);
	}

	/**
	 * raup turns the arrow from 0 to 180 degrees around its centre over 500 ms, and radown turns
	 * it back; setFillAfter keeps the final angle once the animation ends. The popup is a quarter
	 * of the display width and focusable. The once option starts hidden because mCurrFre starts at
	 * 0.
	 */
	private void initPopupWindow() {
		raup = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		raup.setDuration(500);
		raup.setFillAfter(true);
		radown = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		radown.setDuration(500);
		radown.setFillAfter(true);
		WindowManager wm = activity.getWindowManager();
		int ppwidth = wm.getDefaultDisplay().getWidth();
		LayoutInflater mp = LayoutInflater.from(activity);
		View ppView = mp.inflate(R.layout.pop_window, null);
		fqonce = (TextView) ppView.findViewById(R.id.frequency_once);
		fqonce.setVisibility(View.GONE);
		fqday = (TextView) ppView.findViewById(R.id.frequency_daily);
		fqweek = (TextView) ppView.findViewById(R.id.frequency_weekly);
		fqmonth = (TextView) ppView.findViewById(R.id.frequency_monthly);
		f3times = (TextView) ppView.findViewById(R.id.frequency_three_times);
		popupWindow = new PopupWindow(ppView, ppwidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		fqonce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCurrFre = 0;
				freq.setText("仅一次");
				showall();
				fqonce.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		f3times.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCurrFre = 5;
				freq.setText("仅三次");
				showall();
				f3times.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		fqday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCurrFre = 1;
				freq.setText("每天");
				showall();
				fqday.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		fqweek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCurrFre = 2;
				freq.setText("每周");
				showall();
				fqweek.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		fqmonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCurrFre = 3;
				freq.setText("每月");
				showall();
				fqmonth.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		// Any touch that reaches the popup, including the one that closes it, turns the arrow
		// back. Returning false lets the popup handle the touch as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isUp) {
					arrow.startAnimation(radown);
					isUp = true;
				}
				return false;

			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
		// Opens the popup below the frequency row and turns the arrow if it is at rest.
		freq_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.showAsDropDown(v);
				if (isUp) {
					arrow.startAnimation(raup);
					isUp = false;
				}
			}
		});
	}

	/**
	 * Resets the arrow the same way the popup's touch interceptor does.
	 */
	private void godown() {
		if (!isUp) {
			arrow.startAnimation(radown);
			isUp = true;
		}

	}

	/**
	 * Year index 1 is the current year. getMonth is zero-based, which matches the 01–12 wheel, and
	 * the day minus one matches the day wheel that starts at 01.
	 */
	private void initDefault() {
		Calendar mycal = Calendar.getInstance();
		int year = mycal.getTime().getYear();
		int day = mycal.getTime().getDate();
		year_wheel.setDefault(1);
		month_wheel.setDefault(mycal.getTime().getMonth());
		day_wheel.setDefault(day - 1);
		smonth.setText(month_wheel.getSelectedText());

		hour_wheel.setDefault(mycal.getTime().getHours());
		minute_wheel.setDefault(mycal.getTime().getMinutes());

		time.setText(hour_wheel.getSelectedText() + ":" + minute_wheel.getSelectedText());
		setLunarTime();
		setSunOrMoonDefault(mycal.getTime().getHours());

	}

	/**
	 * Hours 6 to 18 inclusive show the sun and all others the moon, with no fade: 18 gives the sun
	 * and 19 the moon.
	 */
	private void setSunOrMoonDefault(int hours) {
		if (hours <= 18 && hours >= 6) {
			icon_day_or_night.setImageResource(R.mipmap.bg_sun);
			picIsSun = true;
		} else {
			picIsSun = false;
			icon_day_or_night.setImageResource(R.mipmap.bg_moon);
		}

	}

	/**
	 * Fills the wheels with two-digit labels: 99 years starting one year before now, months 01–12,
	 * days up to the length getActualMaximum reports, hours 00–23 and minutes 00–59.
	 */
	private void initWheelViewData() {
		Calendar mycal = Calendar.getInstance();
		int year = mycal.getTime().getYear();
		ArrayList<String> arr_year = new ArrayList<String>();

		for (int i = 0; i < 99; i++) {
			arr_year.add(String.valueOf(1900 + year + i - 1));
		}
		year_wheel.setData(arr_year);
		int day = mycal.getTime().getDate();

		ArrayList<String> arr_mon = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			if (i < 9) {
				arr_mon.add("0" + (i + 1));
			} else {
				arr_mon.add("" + (i + 1));
			}
		}
		int month = mycal.getTime().getMonth();
		month_wheel.setData(arr_mon);

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		ArrayList<String> arr_day = new ArrayList<String>();
		for (int i = 0; i < days; i++) {
			if (i < 9) {
				arr_day.add("0" + (i + 1));
			} else {
				arr_day.add("" + (i + 1));
			}
		}
		day_wheel.setData(arr_day);

		ArrayList<String> arr_hour = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				arr_hour.add("0" + i);
			} else {
				arr_hour.add("" + i);
			}
		}
		hour_wheel.setData(arr_hour);

		ArrayList<String> arr_minute = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				arr_minute.add("0" + i);
			} else {
				arr_minute.add("" + i);
			}
		}
		minute_wheel.setData(arr_minute);

		// Sets the morning/afternoon label from the hour wheel's first selection: hours above 12
		// give 下午, and 12 or below give 上午.
		int hour = Integer.parseInt(hour_wheel.getSelectedText());
		if (hour > 12) {
			ampm.setText("下午");
		} else {
			ampm.setText("上午");
		}

	}

	/**
	 * Each callback is posted with runOnUiThread so the label and wheel updates run on the main
	 * thread. A month or year change rebuilds the day list, since month lengths differ. A day
	 * change refreshes the day label and lunar text, and an hour or minute change refreshes the
	 * time label and icons.
	 */
	private void initWheelViewListener() {
		month_wheel.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						day_last = day_wheel.getSelected();
						resetDayWheel();
					}
				});
			}
		});

		year_wheel.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						day_last = day_wheel.getSelected();
						resetDayWheel();
					}
				});
			}
		});
		day_wheel.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(final String text) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sday.setText(text);
						setLunarTime();
					}
				});
			}
		});

		hour_wheel.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetTimeWheel();
					}
				});
			}
		});

		minute_wheel.setOnSelectListener(new WheelView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetTimeWheel();
					}
				});
			}
		});

	}

	/**
	 * Index on the day wheel, saved just before the day list is rebuilt on a month or year change.
	 */
	int day_last;

	/**
	 * Reads the three date wheels and shows the lunar date from ChineseDateUtil.oneDay along with
	 * the weekday. If parsing or the lunar lookup throws, it returns early and both labels keep
	 * their old text. Calendar months are zero-based, hence month − 1.
	 */
	private void setLunarTime() {
		String year_now = year_wheel.getSelectedText();
		String month_now = month_wheel.getSelectedText();
		String day_now = day_wheel.getSelectedText();
		String nongli;
		String weekDay;
		try {
			nongli = ChineseDateUtil.oneDay(Integer.parseInt(year_now),
					Integer.parseInt(month_now), Integer.parseInt(day_now));
		} catch (Exception e) {
			return;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(Integer.parseInt(year_now), Integer.parseInt(month_now) - 1,
				Integer.parseInt(day_now));
		long selectedTime = calendar.getTimeInMillis();
		weekDay = CommUtils.getWeekOfDate(selectedTime);

		lunar_time.setText(nongli);
		weekday.setText(weekDay);
	}

	private void show() {
		dialog.show();
	}

	/**
	 * Updates the HH:mm label, the morning/afternoon label and the sun or moon image. A one-second
	 * fade-in runs only when the image switches between sun and moon: moving from 18 to 19 fades
	 * in the moon, but moving from 19 to 20 does not.
	 */
	private void resetTimeWheel() {
		String selectedHour = hour_wheel.getSelectedText();
		String selectedMin = minute_wheel.getSelectedText();
		time.setText(selectedHour + ":" + selectedMin);
		if (Integer.parseInt(selectedHour) > 12) {
			ampm.setText("下午");
		} else {
			ampm.setText("上午");
		}

		if (Integer.parseInt(selectedHour) <= 18 && Integer.parseInt(selectedHour) >= 6) {

			icon_day_or_night.setImageResource(R.mipmap.bg_sun);
			if (!picIsSun) {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(1000);
				icon_day_or_night.startAnimation(aa);
				picIsSun = true;
			}
		} else {
			icon_day_or_night.setImageResource(R.mipmap.bg_moon);
			if (picIsSun) {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(1000);
				icon_day_or_night.startAnimation(aa);
				picIsSun = false;
			}
		}

	}

	/**
	 * Replaces the day list with 01 up to the month's actual maximum, then refreshes the lunar and
	 * weekday text for the new selection.
	 */
	private void resetDayWheel() {
		Calendar mycal = Calendar.getInstance();
		String selectedMon = month_wheel.getSelectedText();

		int day = mycal.getTime().getDay();
		String year_now = year_wheel.getSelectedText();

		Calendar cal = Calendar.getInstance();
		int selectedYear = Integer.parseInt(year_now);
		cal.clear();
		cal.set(Calendar.YEAR, selectedYear - 1900);
		cal.set(Calendar.MONTH, Integer.parseInt(selectedMon) - 1);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> arr_day = new ArrayList<String>();
		for (int i = 0; i < days; i++) {
			if (i < 9) {
				arr_day.add("0" + (i + 1));
			} else {
				arr_day.add("" + (i + 1));
			}
		}
		day_wheel.setData(arr_day);
		setLunarTime();
	}

	/**
	 * Makes the next save store the note through NoteManager and finish the activity, instead of
	 * only dismissing the dialog.
	 */
	public void setFinishActivity(boolean b) {
		isFinish = true;

	}

}
