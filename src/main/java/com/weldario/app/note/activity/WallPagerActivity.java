/*
 * Lets the user pick a wallpaper from a three-column grid of image files supplied by
 * ResourceManager. The user can also add a wallpaper by choosing a gallery image and cropping it
 * to the screen size minus a 44dp bar, or delete one. On Save, the chosen file is stored through
 * UserManager. onCreate loads the files into mDiaryCoverList, binds the adapter and highlights the
 * current background. Item clicks record currentSelectPath and the adapter highlight. An album
 * pick flows through onActivityResult to cropPic and CropImageActivity, and back through
 * onActivityResult, which appends the cropped file. A controller is also created by reflection
 * from the app package name.
 */
package com.weldario.app.note.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.adapter.WallPagerAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.crop.CropImageActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * 壁纸选择页面
 */
public class WallPagerActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for the gallery pick; onActivityResult matches it to start cropping.
	 */
	private static final int OPEN_ALBUM = 0x3e9;
	
	public static final String BG_PATH = "bg_path";
	
	public ArrayList<File> mDiaryCoverList = new ArrayList<File>();
	public RecyclerView recycler_wall_pager;
	public WallPagerAdapter mAdapter;
	private GridLayoutManager mLayoutManager;
	
	public TextView tvSave;
	
	/**
	 * Absolute path of the file picked in this session, while the adapter highlight uses only the
	 * file name. An empty value means nothing was picked, and Save then leaves the stored
	 * background unchanged.
	 */
	private String currentSelectPath = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView, so the layout inflates with the day or night
		// theme.
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_wall_pager);
		// initView must come before initRecycleView, which uses the recycler it finds. The list is
		// filled before the adapter is built, and getCurrentSelect needs mAdapter to exist.
		initData();
		initView();
		initRecycleView();
		getCurrentSelect();

		String packageName = this.getPackageName();
		// The controller class is looked up by name under the package and built with this
		// activity. If the class or constructor is missing, the exception is printed and the
		// screen works without it.
		if (!"".equals(packageName)) {

			Constructor constructor;
			try {
				Class<?> absController = Class.forName(packageName +
						".controller.WallPagerController");
				constructor = absController
						.getConstructor(new Class[] {WallPagerActivity.class});
				BaseController otherController = (BaseController) constructor
						.newInstance(new Object[] {this });
				otherControllers.add(otherController);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs last because it needs both tvSave and mAdapter.
		initListener();
	}
	
	
	private void initRecycleView() {
		recycler_wall_pager.setHasFixedSize(true);
		mLayoutManager = new GridLayoutManager(this, 3);
		recycler_wall_pager.setLayoutManager(mLayoutManager);
		mAdapter  = new WallPagerAdapter(this,mDiaryCoverList);
		recycler_wall_pager.setAdapter(mAdapter);
	}
	
	/**
	 * The highlight falls back to the first listed file when no background is stored.
	 * currentSelectPath stays empty, so pressing Save without tapping an item writes nothing.
	 */
	private void getCurrentSelect(){
		FileInfo defaultFileInfo = UserManager.getInstance().getBackground();
		if (defaultFileInfo != null) {
			mAdapter.setClickPathName(defaultFileInfo.filename);
		} else {
			if (mDiaryCoverList.size() > 0) {
				mAdapter.setClickPathName(mDiaryCoverList.get(0).getName());
			}
		}
	}


	private void initData() {
		// Clearing first lets this method double as a reload after a delete. A null list from
		// ResourceManager leaves the grid empty.
		mDiaryCoverList.clear();
		ArrayList<File> bgList = ResourceManager.getBackgroundCoverList();
		if(bgList == null) {
			return;
		}
		mDiaryCoverList.addAll(bgList);
	}
	
	private void initView() {
		tvSave = (TextView) findViewById(R.id.tv_wall_pager_save);
		recycler_wall_pager = (RecyclerView) findViewById(R.id.recycler_wall_pager);
	}
	
	private void initListener(){
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WallPagerActivity.this.finish();
			}
		});
		tvSave.setOnClickListener(this);
		mAdapter.setOnItemClickListener(new MyOnItemClickListener());
	}
	
	class MyOnItemClickListener implements WallPagerAdapter.OnItemClickListener{

		@Override
		public void OnItemLongClick(View view, int position) {
		}

		@Override
		public void OnItemClick(View view, int position) {
			// The position indexes directly into mDiaryCoverList.
			File file = mDiaryCoverList.get(position);
			currentSelectPath = file.getAbsolutePath();
			mAdapter.setClickPathName(file.getName());
		}

		@Override
		public void OnOpenAlbum(View view, int position) {
			// Without an SD card the tap does nothing and shows no message.
			boolean sdCardExist = CommUtils.hasSDCard();
	        if (sdCardExist) {
	            try {
	                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                startActivityForResult(intent, OPEN_ALBUM);
	            } catch (ActivityNotFoundException e) {
	            	e.printStackTrace();
	                ToastUtil.makeText(WallPagerActivity.this, getResources().getString(R.string.notebook_can_not_pick_cover));
	            }
	        }
		}

		@Override
		public void OnItemDelete(View view, int position) {
			showDeleteDialog(position);
		}
		
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns here for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == OPEN_ALBUM && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) return;
            // The content Uri is resolved to a file path through the DATA column. When the query
            // yields no cursor, the Uri's own path is used instead.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            String imgPath;
            if (cursor == null) {
                imgPath = uri.getPath();
            } else {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(proj[0]);
                imgPath = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
			// The crop target is the screen minus the bar height. For a 1080x1920 screen where
			// 44dp converts to 132 px, the aspect passed on is 1080:1788.
			int width = ScreenUtils.getScreenWidth(this);
			int height = ScreenUtils.getScreenHeight(this);
			int actionbarHeight = ScreenUtils.dip2px(this, 44.0F);
			height = height - actionbarHeight;
            cropPic(this,imgPath, width, height);
        } else if(requestCode == 10013 && data != null ){
        	
        	// The crop screen returns the output path under the same key it was given in cropPic.
        	String destFile =  data.getStringExtra("image-dest-file");
        	File newFile = new File(destFile);
        	// A cropped file is added and highlighted only if it was actually written. It becomes
        	// the selection but is saved only when Save is pressed.
        	if(newFile.exists()){
        		mDiaryCoverList.add(newFile);
        		currentSelectPath = newFile.getAbsolutePath();
        		mAdapter.setClickPathName(newFile.getName());
        	}
        }
    }
	
	public void cropPic(Activity act, String filePath,int coverWidth,int coverHeight) {
        int aspectX = coverWidth;
        int aspectY = coverHeight;

        // A square target is reduced to 1:1. Unequal sizes pass on as raw pixel values, for
        // example 1080:1788.
        if (aspectX != 0 && aspectY != 0 && aspectX == aspectY) {
            aspectX = aspectY = 1;
        }
        // A timestamped name keeps each crop from overwriting earlier backgrounds in
        // INDEX_BACKGROUND_PATH.
        String fileName = "index_" + System.currentTimeMillis() + ".jpg";
        File destFile = new File(ResourceManager.INDEX_BACKGROUND_PATH , fileName);
        // If either size is non-zero, a fixed-proportion crop is requested with code 10013, which
        // onActivityResult handles. Only when both are zero does the free crop branch run.
        if (aspectX != 0 || aspectY != 0) {
            startActivityForResult(
                    new Intent(act, CropImageActivity.class)
                            .putExtra("image-source-file", filePath)
                            .putExtra("image-dest-file", destFile.getAbsolutePath())
                            .putExtra("scale", false)
                            .putExtra("scaleUpIfNeeded", false)
                            .putExtra("aspectX", aspectX)
                            .putExtra("aspectY", aspectY)
							.putExtra("isFixedProportion", true), 10013);

        } else {
            startActivityForResult(
                    new Intent(act, CropImageActivity.class)
                            .putExtra("image-source-file", filePath)
                            .putExtra("image-dest-file", destFile.getAbsolutePath())
                            .putExtra("scale", true)
                            .putExtra("scaleUpIfNeeded", false)
                            .putExtra("aspectX", aspectX)
                            .putExtra("aspectY", aspectY), 1003);
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.tv_wall_pager_save:
				// 保存背景
				FileInfo fileInfo = new FileInfo();
				// The preference and the change flag are written only when an item was picked, but
				// the screen closes either way.
				if (!"".equals(currentSelectPath)) {
					fileInfo.setFile(currentSelectPath);
					UserManager.getInstance().setBackground(fileInfo);
					YinjiApplication.should_change_background = true;
				}
				finish();
				break;

		}
	}

	/**
	 *  显示删除对话框
	 */
	private void showDeleteDialog(final int position){
		new MaterialDialog.Builder(this)
		.content(getResources().getString(R.string.wall_pager_are_you_delete))
		.positiveText(getResources().getString(R.string.delete))
		.positiveColor(Color.RED)
		.negativeText(R.string.template_delete_no)
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				// 删除壁纸
				File delFile = mDiaryCoverList.get(position);
				if (delFile.exists()) {
					delFile.delete();
				}
				if (delFile.getAbsolutePath().equals(currentSelectPath)) {
					currentSelectPath = "";
				}
				initData();
				mAdapter.notifyDataSetChanged();
			}
		}).show();
	}
}
