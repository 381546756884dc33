/*
 * Edits the user profile that arrives as a DataInfo under the data extra. The fields are filled
 * from its metaDataProfileInfo. Gender and constellation are chosen in pop-up dialogs, and each
 * choice sets both a text view and an icon. Tapping the avatar picks a gallery image and copies it
 * into the app's file directory. If either side is 300px or more the copy is cropped first; it is
 * then saved at once through ProfileManager and shown via a handler message. Save writes the text
 * fields back into the same DataInfo, saves it, opens UserInfoActivity and closes this screen.
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.app.unit.activity.UserInfoActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.Const;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.imageeditor.crop.CropImageActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * Implements OnClickListener so that the save button and all thirteen constellation buttons share
 * one handler, onClick.
 */
public class UserInfoEditActivity extends BaseActivity implements
		OnClickListener {
	private EditText et_user_name, et_user_sign, et_user_profession;
	private TextView et_user_sex, et_user_constellation;
	private ImageView iv_user_sex, iv_user_constellation, iv_user_image,iv_user_sex2;
	/**
	 * The avatar flow and save both edit this one object, so an avatar already written to headImg
	 * is kept when the text fields are saved later.
	 */
	private DataInfo mDataInfo;
	/**
	 * 67 is a handler message code, while 68 is an activity request code for the crop screen; the
	 * gallery pick uses request code 1.
	 */
	private static final int GET_USER_INFO_OK = 67;
	private static final int CROP_IMAGE = 68;
	/**
	 * Holds whichever selector dialog was opened last; the sex and constellation click handlers
	 * dismiss it through this field.
	 */
	private AlertDialog dialog;
	/**
	 * Path of the last picked image, or null when the media store lookup gave no usable path.
	 */
	String picturePath;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though it starts with
		// editable fields.
		this. getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.act_user_info_edit);
		initView();
		// Read after initView and before initData, which dereferences mDataInfo and its
		// metaDataProfileInfo. The caller must therefore supply a DataInfo whose headImg,
		// nickName, intro, gender, star and profession are non-null strings.
		mDataInfo = (DataInfo) getIntent().getSerializableExtra("data");
		initData();
	}

	private void initView() {
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_sign = (EditText) findViewById(R.id.et_user_sign);
		et_user_sex = (TextView) findViewById(R.id.et_user_sex);
		et_user_constellation = (TextView) findViewById(R.id.et_user_constellation);
		et_user_profession = (EditText) findViewById(R.id.et_user_profession);
		iv_user_sex = (ImageView) findViewById(R.id.iv_user_sex);
		iv_user_sex2 = (ImageView) findViewById(R.id.iv_user_sex2);
		iv_user_constellation = (ImageView) findViewById(R.id.iv_user_constellation);
		iv_user_image = (ImageView) findViewById(R.id.iv_user_image);
		

	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_USER_INFO_OK:
			// The message carries the DataInfo that was just saved, which in the flows below is
			// the same object as mDataInfo.
			mDataInfo = (DataInfo) msg.obj;
			// Only the avatar is reloaded from the new headImg, so unsaved edits in the other
			// fields stay as they are.
			ImageLoader.getInstance().displayImage(
					"file://" + mDataInfo.metaDataProfileInfo.headImg,
					iv_user_image,
					AppApplication.getInstance().getHeadOptions());
			break;
		}
	}

	private void initData() {
		// Falls back to the default face when headImg is empty or names something that is not an
		// existing file.
		String headImgPath = mDataInfo.metaDataProfileInfo.headImg;
		if (!headImgPath.isEmpty()) {
			File headFile = new File(mDataInfo.metaDataProfileInfo.headImg);
			if (headFile.isFile()) {
				ImageLoader.getInstance().displayImage(
						"file://" + headImgPath,
						iv_user_image,
						AppApplication.getInstance().getHeadOptions()); // 加载头像
			} else {
				iv_user_image.setImageResource(R.mipmap.pic_faces_normal);
			}
		} else {
			iv_user_image.setImageResource(R.mipmap.pic_faces_normal);
		}

		// Empty nickname, intro and profession leave the field untouched rather than writing an
		// empty string into it.
		if (!mDataInfo.metaDataProfileInfo.nickName.isEmpty()) {
			et_user_name.setText(mDataInfo.metaDataProfileInfo.nickName);// 昵称给et_user_name设置一个初始字符

		}

		if (!mDataInfo.metaDataProfileInfo.intro.isEmpty()) {
			et_user_sign.setText(mDataInfo.metaDataProfileInfo.intro);// 介绍给et_user_sign设置一个初始字符
		}
		// Gender is written even when empty; selectSexAndEdit then treats any value other than 男
		// or 女 as secrecy.
		et_user_sex.setText(mDataInfo.metaDataProfileInfo.gender);
		selectSexAndEdit();

		// Star is applied only when non-empty, so an empty star leaves the layout's own text and
		// icon in place.
		if (!(mDataInfo.metaDataProfileInfo.star.isEmpty())) {
			et_user_constellation.setText(mDataInfo.metaDataProfileInfo.star);
			selectConstellation();
		}

		if (!mDataInfo.metaDataProfileInfo.profession.isEmpty()) {
			et_user_profession
					.setText(mDataInfo.metaDataProfileInfo.profession);// 职业给et_user_profession设置一个初始字符
		}
		TextView tv_user_name_head = (TextView) findViewById(R.id.tv_user_name_head);
		tv_user_name_head.setText(mDataInfo.metaDataProfileInfo.userName);

		iv_user_image.setOnClickListener(new OnClickListener() {// 本地选取图片

					@Override
					public void onClick(View v) {
						selectPicForUser();
					}
				});

		findViewById(R.id.tv_save).setOnClickListener(this);// 实现保存的代码

		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.rl_user_sex).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSexSelectorDialog();
			}
		});
		
		findViewById(R.id.rl_user_constellation).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConstellationSelectorDialog();
			}
		});
		
	}

	private void showConstellationSelectorDialog() {
		View dialogView = View.inflate(this,
				R.layout.dialog_constellation_selector, null);
		// Each of the thirteen buttons is routed to this activity's onClick, which forwards to
		// selectConstellationOnClick.
		initDialogListener(dialogView);
		dialog = new AlertDialog.Builder(this).create();
		// The content view is set after show() because an AlertDialog installs its own layout when
		// it is first shown, which would replace a view set earlier.
		dialog.show();
		dialog.getWindow().setContentView(dialogView);
	}

	private void initDialogListener(View dialogView) {
		dialogView.findViewById(R.id.btn_picaquarius).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_picaries).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_piccancer).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_piccapricorn).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_picgemini).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_picleo).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_piclibra).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_picmeat).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_picpisces).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_picsagittarius).setOnClickListener(
				this);
		dialogView.findViewById(R.id.btn_picscorpio).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_pictaurus).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_picvirgo).setOnClickListener(this);
	}


	private void showSexSelectorDialog() {

		View dialogView = View.inflate(this, R.layout.dialog_sex_selector, null);
		// Each choice writes the text that subMitUserInfo later saves as gender, swaps which of
		// the two icons is visible, then closes the dialog stored in dialog.
		dialogView.findViewById(R.id.genderman).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_user_sex.setText("男");
				iv_user_sex.setVisibility(View.GONE);
				iv_user_sex2.setVisibility(View.VISIBLE);
				iv_user_sex2.setImageResource(R.mipmap.btn_gender_man);
				dialog.dismiss();
			}
		});
		
		dialogView.findViewById(R.id.gendersecrecy).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Secrecy shows iv_user_sex and hides iv_user_sex2, matching the last
						// branch of selectSexAndEdit.
						et_user_sex.setText("保密");
										iv_user_sex2.setVisibility(View.GONE);
										iv_user_sex.setVisibility(View.VISIBLE);
										iv_user_sex2.setImageResource(R.mipmap.btn_gender_secrecy);
										dialog.dismiss();
					}
				});
		
		dialogView.findViewById(R.id.genderwoman).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						et_user_sex.setText("女");
						iv_user_sex.setVisibility(View.GONE);
						iv_user_sex2.setVisibility(View.VISIBLE);
						iv_user_sex2.setImageResource(R.mipmap.btn_gender_woman);
										dialog.dismiss();
					}
				});
		// Assigned before any button can be tapped, so the handlers above dismiss this dialog.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(dialogView);
	}

	private void selectSexAndEdit() {
		// Only exact matches count; any other value, empty included, falls to the secrecy branch.
		if (mDataInfo.metaDataProfileInfo.gender.equals("男") ) {
			iv_user_sex.setVisibility(View.GONE);
			iv_user_sex2.setVisibility(View.VISIBLE);
			iv_user_sex2.setImageResource(R.mipmap.btn_gender_man);

		} else if (mDataInfo.metaDataProfileInfo.gender.equals("女")) {
			iv_user_sex.setVisibility(View.GONE);
			iv_user_sex2.setVisibility(View.VISIBLE);
			iv_user_sex2.setImageResource(R.mipmap.btn_gender_woman);
		} else {
			iv_user_sex2.setVisibility(View.GONE);
			iv_user_sex.setVisibility(View.VISIBLE);
			iv_user_sex.setImageResource(R.mipmap.btn_gender_secrecy);

		}
	}

	protected void selectConstellation() {
		// The case strings must match exactly what selectConstellationOnClick writes, since save
		// stores that text as star. A value with no case leaves the icon as it was.
		switch (mDataInfo.metaDataProfileInfo.star) {
		case "白羊座":
			iv_user_constellation.setImageResource(R.mipmap.btn_picaries);
			break;
		case "双子座":
			iv_user_constellation.setImageResource(R.mipmap.btn_picgemini);
			break;
		case "狮子座":
			iv_user_constellation.setImageResource(R.mipmap.btn_picleo);
			break;
		case "天秤座":
			iv_user_constellation.setImageResource(R.mipmap.btn_piclibra);
			break;
		case "射手座":
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picsagittarius);
			break;
		case "水瓶座":
			iv_user_constellation.setImageResource(R.mipmap.btn_picaquarius);
			break;
		case "肉做的":
			iv_user_constellation.setImageResource(R.mipmap.btn_picmeat);
			break;
		case "金牛座":
			iv_user_constellation.setImageResource(R.mipmap.btn_pictaurus);
			break;
		case "巨蟹座":
			iv_user_constellation.setImageResource(R.mipmap.btn_piccancer);
			break;
		case "处女座":
			iv_user_constellation.setImageResource(R.mipmap.btn_picvirgo);
			break;
		case "天蝎座":
			iv_user_constellation.setImageResource(R.mipmap.btn_picscorpio);
			break;
		case "魔蝎座":
			iv_user_constellation.setImageResource(R.mipmap.btn_piccapricorn);
			break;
		case "双鱼座":
			iv_user_constellation.setImageResource(R.mipmap.btn_picpisces);
			break;
		}
	}

	// 从图库中选择一张修改头像
	private void selectPicForUser() {
		// The chosen image comes back in onActivityResult under request code 1.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 头像从图库中获取成功后回调
		if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
			// The file path is looked up through the DATA column. If the query returns no cursor,
			// the URI's own path is used. An empty cursor or a missing column leaves picturePath
			// null.
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			if(c==null){
				picturePath = selectedImage.getPath();
			}else{
				// Reset so that a path from an earlier pick is not reused when this lookup finds
				// nothing.
				picturePath = null;
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					if (columnIndex >= 0) {
						picturePath = c.getString(columnIndex);
					}
				}
			}
			
			// 复制一份COPY选择的图片，文件名为时间戳
			long copyPicTime = System.currentTimeMillis();
			// The copy goes under the app's file directory and is named by the current
			// milliseconds plus .png. The avatar therefore no longer depends on the gallery file,
			// and the crop step writes back into this same copy.
			final String copyPicSrc = Const.FILE_ABSOLUTE_PATH + File.separator
					+ copyPicTime + ".png";
			File copy_pic = new File(copyPicSrc);
			if (!copy_pic.exists()) {
				try {
					copy_pic.createNewFile();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			// With a path, the file is copied directly; without one, the bytes are read from the
			// URI through the content resolver.
			if (picturePath != null) {
				FileUtils.fileChannelCopy(new File(picturePath), copy_pic);
			} else {
				try {
					FileUtils.saveStreamToFile(getContentResolver().openInputStream(selectedImage), copy_pic);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The cursor is closed only when the query returned one.
			if (c != null) {
				c.close();
			}
			bitmap = CommUtils.getOriBitmap(copyPicSrc);
			// Example: a 250x280 image is stored as it is, while a 250x400 image goes to the crop
			// screen because its height reaches 300.
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 宽和高都不满300px不裁剪
			if (width < 300 && height < 300) {
				// The copy becomes headImg and is saved right away, before the user presses save.
				mDataInfo.metaDataProfileInfo.headImg = copyPicSrc;
				ProfileManager.editProfile(mDataInfo);
				// The handler message makes processMainHandleMessage reload the avatar from the
				// saved profile.
				new Thread() {
					public void run() {
						sendMainHandlerMessage(GET_USER_INFO_OK, mDataInfo);
					};
				}.start();
			} else {
				// Source and destination are the same file, so the crop result replaces the copy
				// in place and headImg ends up pointing at the cropped image.
				Intent intent = new Intent(this, CropImageActivity.class)
						.putExtra("image-source-file", copyPicSrc)
						.putExtra("image-dest-file", copyPicSrc)
						.putExtra("scale", true)
						.putExtra("scaleUpIfNeeded", false).putExtra("aspectX",
								0).putExtra("aspectY", 0);
				startActivityForResult(intent, CROP_IMAGE);
			}
		}

		// Only data is checked here. The path comes back in the image-dest-file extra, and a null
		// path leaves the profile unchanged.
		if (requestCode == CROP_IMAGE && null != data) {

			String path = data.getStringExtra("image-dest-file");
			if (path != null) {
				mDataInfo.metaDataProfileInfo.headImg = path;
				ProfileManager.editProfile(mDataInfo);
				// Same save and avatar refresh as the uncropped branch, now with the cropped file
				// as headImg.
				new Thread() {
					public void run() {
						sendMainHandlerMessage(GET_USER_INFO_OK, mDataInfo);
					};
				}.start();
			}
		}
	}

	// 提交用户信息
	private void subMitUserInfo() {
		// Every field is overwritten from its view and trimmed. A blank view stores an empty
		// string, unlike initData, which skips empty values.
		mDataInfo.metaDataProfileInfo.nickName = et_user_name.getText()
				.toString().trim();
		mDataInfo.metaDataProfileInfo.intro = et_user_sign.getText().toString()
				.trim();
		mDataInfo.metaDataProfileInfo.gender = et_user_sex.getText()
				.toString().trim();
		mDataInfo.metaDataProfileInfo.star = et_user_constellation.getText()
				.toString().trim();
		mDataInfo.metaDataProfileInfo.profession = et_user_profession.getText()
				.toString().trim();
		// headImg is not read from any view; it keeps whatever the avatar flow last stored in
		// mDataInfo.
		ProfileManager.editProfile(mDataInfo);
		toast("保存成功！");
		// A new UserInfoActivity is started and this screen is finished, so back does not return
		// to the editor.
		Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
		finish();
	}

	// 星座选择
	private void selectConstellationOnClick(View v) {
		// Each case sets the text that save stores as star, plus the same icon that
		// selectConstellation picks for that text.
		switch (v.getId()) {
		case R.id.btn_picaries:
			et_user_constellation.setText("白羊座");// 这个地方是对constellation进行了setText
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picaries);
			// dialog is the constellation dialog here, since these button ids exist only in that
			// dialog's view.
			dialog.dismiss();
			break;
		case R.id.btn_picgemini:
			et_user_constellation.setText("双子座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picgemini);
			dialog.dismiss();
			break;
		case R.id.btn_picleo:
			et_user_constellation.setText("狮子座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picleo);
			dialog.dismiss();
			break;
		case R.id.btn_piclibra:
			et_user_constellation.setText("天秤座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_piclibra);
			dialog.dismiss();
			break;
		case R.id.btn_picsagittarius:
			et_user_constellation.setText("射手座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picsagittarius);
			dialog.dismiss();
			break;
		case R.id.btn_picaquarius:
			et_user_constellation.setText("水瓶座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picaquarius);
			dialog.dismiss();
			break;
		case R.id.btn_picmeat:
			et_user_constellation.setText("肉做的");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picmeat);
			dialog.dismiss();
			break;
		case R.id.btn_pictaurus:
			et_user_constellation.setText("金牛座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_pictaurus);
			dialog.dismiss();
			break;
		case R.id.btn_piccancer:
			et_user_constellation.setText("巨蟹座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_piccancer);
			dialog.dismiss();
			break;
		case R.id.btn_picvirgo:
			et_user_constellation.setText("处女座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picvirgo);
			dialog.dismiss();
			break;
		case R.id.btn_picscorpio:
			et_user_constellation.setText("天蝎座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picscorpio);
			dialog.dismiss();
			break;
		case R.id.btn_piccapricorn:
			et_user_constellation.setText("魔蝎座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_piccapricorn);
			dialog.dismiss();
			break;
		case R.id.btn_picpisces:
			et_user_constellation.setText("双鱼座");
			iv_user_constellation
					.setImageResource(R.mipmap.btn_picpisces);
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			subMitUserInfo();
			break;
		}
		// Runs after the save switch on every click. For the save button no case below matches, so
		// nothing more happens; for constellation buttons the save switch matches nothing.
		selectConstellationOnClick(v);

	}

}
