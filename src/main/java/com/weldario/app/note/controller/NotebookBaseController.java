/*
 * Drives the notebook create/edit screen: it pre-selects a cover in a three-column grid, lets the
 * user pick, import, crop or delete covers, and saves or deletes the notebook. initView stores the
 * activity, then calls the subclass's setViewVisible and then initData, which runs
 * setCurrentDataInfo, builds the grid and calls setDataIntoView. initRecycleViewListener needs the
 * adapter that initRecycleView creates. Saving writes the name and the selected cover into the
 * static currentDataInfo and hands off to the subclass's addNotebook or editNotebook. Deleting
 * fetches the notebook's notes in a callback, posts them to the main handler as GET_ALL_NOTES, and
 * there trashes them, deletes the notebook and finishes.
 */
package com.weldario.app.note.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.NotebookCoverAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.multiphoto.crop.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class NotebookBaseController extends BaseController{

	public final static String TAG = NotebookBaseController.class.getSimpleName();
	/**
	 * Message code sent from the note-fetch callback in delete and handled in
	 * processMainHandleMessage.
	 */
	private static final int GET_ALL_NOTES = 123;
	protected NotebookActivity mActivity;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (OPEN_ALBUM) from a returned
	 * crop (CROP_COVER).
	 */
	private static final int OPEN_ALBUM = 101;
	private static final int CROP_COVER = 102;
	/**
	 * Static, so every controller instance shares it. The subclass's setCurrentDataInfo assigns
	 * it, and initRecycleView, saveNoteBook and the delete path read it.
	 */
	public static NoteBookInfo currentDataInfo;
	private NotebookCoverAdapter mCoverAdapter;

	/**
	 * Kept so dismissDialog can close the cover-delete dialog that showDialog opened.
	 */
	private MaterialDialog mMaterialDialog;

	public NotebookBaseController(BaseActivity activity) {
		super(activity);
	}

	@Override
	protected void initView() {
		// Must be set before setViewVisible and initData, because both go through mActivity.
		mActivity=(NotebookActivity) currAct;
		setViewVisible();
		initData();
	}

	@Override
	protected void initData() {
		// Runs first because initRecycleView dereferences currentDataInfo and its coverInfo.
		setCurrentDataInfo();
		initRecycleView();
		setDataIntoView();
	}

	/**
	 * Chooses which cover starts highlighted. A stored notebook with a cover filename gets the
	 * first list entry whose file name equals that filename, or equals it without a trailing
	 * .jpg/.png. Without a filename, a non-empty resourceId is read as the list position. A new
	 * notebook, or one with no match, stays at 0.
	 */
	private void initRecycleView() {
		int selectIndex=0;
		if(currentDataInfo.dataId!=null&&!currentDataInfo.dataId.isEmpty()){		
			NoteBookInfo.MetaDataCoverInfo coverInfo=currentDataInfo.coverInfo;
			new DiaryCoverModel();
			if(coverInfo.fileInfo.filename!=null&&!coverInfo.fileInfo.filename.isEmpty()){
				boolean match=true;
				int index=0;
				for(int i=0;i<mActivity.mDiaryCoverList.size();i++){
					String filename=mActivity.mDiaryCoverList.get(i).file.getName();
					// The regex strips only a final ".jpg" or ".png". For example, a stored
					// "cover_7.png" matches a list file named either "cover_7.png" or "cover_7".
					if(coverInfo.fileInfo.filename.equals(filename)||coverInfo.fileInfo.filename.replaceAll("\\.(jpg|png)$", "").equals(filename)){
						match=false;
						index=i;
						break;
					}
				}
				// match is false exactly when the loop found an entry. When nothing matched,
				// selectIndex keeps its default of 0.
				if(!match)
					selectIndex=index;
			}else{
				// resourceId is parsed as a decimal number and used directly as the position in
				// mDiaryCoverList.
				if(coverInfo.resourceId!=null&&!coverInfo.resourceId.isEmpty())
					selectIndex=Integer.valueOf(coverInfo.resourceId);
			}
		}
		// On an empty cover list nothing is marked, which avoids get(0) on an empty list.
		if(mActivity.mDiaryCoverList.size()!=0)
			mActivity.mDiaryCoverList.get(selectIndex).isSelect = true;
		mActivity.RvCoverContainer.setHasFixedSize(true);
		mLayoutManager = new GridLayoutManager(mActivity,3);
		mActivity.RvCoverContainer.setLayoutManager(mLayoutManager);
		mCoverAdapter = new NotebookCoverAdapter(mActivity, mActivity.mDiaryCoverList);
		mActivity.RvCoverContainer.setAdapter(mCoverAdapter);
		mActivity.RvCoverContainer.smoothScrollToPosition(selectIndex+1);
	}

	public abstract void setViewVisible();
	public abstract void setCurrentDataInfo();
	public abstract void setDataIntoView();
	@Override
	protected void initEventListener() {
		mActivity.tvSave.setOnClickListener(this);
		mActivity.tv_permission_des.setOnClickListener(this);
		mActivity.findViewById(R.id.iv_back).setOnClickListener(this);
		initRecycleViewListener();
		mActivity.ll_del_notebook.setOnClickListener(this);
	}
	/**
	 * Relies on mCoverAdapter, which exists only after initRecycleView has run.
	 */
	private void initRecycleViewListener() {
		mCoverAdapter.setOnItemClickListener(new NotebookCoverAdapter.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				// Only the tapped cover keeps isSelect true. checkSelected later reads that flag
				// when saving.
				for (DiaryCoverModel diaryCover : mActivity.mDiaryCoverList) 
					diaryCover.isSelect = diaryCover.equals(mActivity.mDiaryCoverList.get(position));
				mCoverAdapter.notifyDataSetChanged();
			}

			@Override
			public void OnOpenAlbum(View view, int position) {
				// Without an SD card the tap does nothing. A successful pick comes back through
				// onActivityResult with OPEN_ALBUM.
				if (CommUtils.hasSDCard()) {
					try {
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						mActivity.startActivityForResult(intent, OPEN_ALBUM);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.notebook_can_not_pick_cover));
					}
				}
			}
			

			@Override
			public void OnItemLongClick(View view, int position) {
				DiaryCoverModel cover = mActivity.mDiaryCoverList.get(position);
				String filename = cover.file.getName();
				Resources resources = mActivity.getResources();
				for(String name : ResourceManager.NOTEBOOK_COVER_LIST){
					if(filename.equals(name))
					{
						ToastUtil.makeText(mActivity, resources.getString(R.string.system_cover_not_allow_del_notice));
						return;
					}
				}
				if(NotebookManager.theCoverCouldBeDelete(filename)){
					showDialog(cover);
				}else{
					ToastUtil.makeText(mActivity, resources.getString(R.string.using_cover_not_allow_del));
				}
			}

			@Override
			public void OnItemDelete(View view, int position) {
				DiaryCoverModel cover = mActivity.mDiaryCoverList.get(position);
				if(NotebookManager.theCoverCouldBeDelete(cover.file.getName()))
					showDialog(cover);
			}
		});
	}

	/**
	 * Returns the position of the first selected cover, or -1 when none is selected; saveNoteBook
	 * rejects -1.
	 */
	private int checkSelected(){
		int index=-1;
		for (int i=0;i<mActivity.mDiaryCoverList.size();i++) {
			DiaryCoverModel cover=mActivity.mDiaryCoverList.get(i);
			if(cover.isSelect){
				index=i;
				break;
			}
		}
		return index;
	}

	public abstract void addNotebook();

	public abstract void editNotebook();


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ll_del_notebook){
			// Deletion is only offered when this notebook holds no data; otherwise a failure
			// toast is shown.
			int status = DataManager.getDataCountByNotebookId(currentDataInfo.dataId);
			if (status == 0) {
				delete();
			}else{
				ToastUtil.makeText(mActivity, R.string.all_notebook_del_failed);
			}
		}else if(v.getId()==R.id.tv_diary_book_save){
			saveNoteBook();
		}else if(v.getId()==R.id.iv_back){
			// Going back saves an existing notebook, while a new one is dropped by finishing
			// without saving.
			if(!mActivity.isNew)
				saveNoteBook();
			else
				mActivity.finish();
		}
		else if (v.getId() == R.id.tv_permission_des) {
			// Opens the permission description page in WebViewActivity, passing the title and
			// address as the "dataTitle" and "dataUrl" extras.
			Intent intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("dataTitle", mActivity.getString(R.string.title_book_permission_des));
			intent.putExtra("dataUrl", "https://m.notebook-service.example/htmlfile/authinfo/index.html");
			mActivity.startActivity(intent);
		}
	}

	/**
	 * The checks run in this order: name availability flag, a selected cover, then a non-empty
	 * trimmed name. Each failure shows a toast and returns before currentDataInfo changes. After
	 * the checks pass, the name and cover file are stored and the call goes to addNotebook or
	 * editNotebook. The success toast and reload flags follow either branch.
	 */
	private void saveNoteBook(){
		String notebookName = mActivity.et_notebook_name.getText().toString().trim();
		if(!mActivity.notebookNameAvailable){
			ToastUtil.makeText(mActivity, R.string.check_notebook_style);
			return;
		}
		int index=checkSelected();
		if(index==-1){
			ToastUtil.makeText(mActivity, R.string.select_notebook_page);
			return;
		}
		if (TextUtils.isEmpty(notebookName)) {
			ToastUtil.makeText(mActivity,"笔记本名称不能为空" );
			return;
		}else{
			currentDataInfo.bookname=notebookName;
		}
		// An empty dataId marks a notebook that has never been stored, so it also takes ntype from
		// the activity and goes to addNotebook.
		if(currentDataInfo.dataId==""||currentDataInfo.dataId.isEmpty()){
			try {
				// If building FileInfo throws, the stack trace is printed and the previous
				// coverInfo.fileInfo is kept.
				FileInfo fileInfo= new FileInfo(mActivity.mDiaryCoverList.get(index).file.getAbsolutePath());
				currentDataInfo.coverInfo.fileInfo=fileInfo;
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentDataInfo.ntype = mActivity.notebookNType;
			addNotebook();
		}else{
			try {
				FileInfo fileInfo= new FileInfo(mActivity.mDiaryCoverList.get(index).file.getAbsolutePath());
				currentDataInfo.coverInfo.fileInfo=fileInfo;
			} catch (Exception e) {
				e.printStackTrace();
			}
			editNotebook();
		}
		CommUtils.showToast(mActivity.getResources().getString(R.string.save_success));
		YinjiApplication.should_load_note_book_again = true;
		YinjiApplication.should_load_collect_book_again = true;
		YinjiApplication.should_load_collect_again = true;
		YinjiApplication.should_load_note_again = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves an existing notebook on the back key, then still passes the key to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mActivity.isNew) {
			saveNoteBook();
		}
		return super.onKeyDown(keyCode, event);
	}

    @SuppressWarnings("unchecked")
	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		// Runs on the main handler with the list fetched in delete. A non-empty list is moved to
		// trash in one batch before the notebook record itself is deleted and the screen closes.
		if (msg.what == GET_ALL_NOTES) {
			ArrayList datalist = (ArrayList) msg.obj;
			if (datalist.size() > 0) {
				TrashManager.asyncMoveToTrashBatchNew(datalist);
			}
			NotebookManager.deleteNotebook(currentDataInfo.dataId);
			CommLog.d(TAG +" delete notebook success!!");
			mActivity.finish();
		}
	}


	/**
	 * Shows a cancelable confirmation dialog. Confirming fetches this notebook's notes
	 * asynchronously, and the actual removal happens later in processMainHandleMessage.
	 */
	private void delete() {
		final Resources resources = mActivity.getResources();
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).setTitle(
				resources.getString(R.string.q_notebook_del))
				.setMessage(resources.getString(R.string.notebook_del_notice))
				.setPositiveButton(
						resources.getString(R.string.notebook_del_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								NoteManager.asyncGetDataByNoteBook(
										new ICallBackManager() {
											@Override
											public void onSuccess(Object... args) {
												// With no mainHandler the result is dropped, so
												// neither the notes nor the notebook are removed.
												if (mainHandler == null)
													return;
												ArrayList listNotes = (ArrayList) args[0];
												// The list is handed to the main thread as a
												// GET_ALL_NOTES message instead of being processed
												// inside the callback.
												Message msg = mainHandler.obtainMessage();
												msg.what = GET_ALL_NOTES;
												msg.obj = listNotes;
												mainHandler.sendMessage(msg);
											}
										}, currentDataInfo.dataId,
										0, Integer.MAX_VALUE,
										"createtime");
							}
						})
				.setNegativeButton(
						resources.getString(R.string.notebook_del_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(true);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPEN_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			if (uri == null)
				return;
			String[] pro = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI to a file path through the MediaStore DATA column.
			// When the resolver returns no cursor, the URI's own path is used.
			Cursor cursor = mActivity.getContentResolver().query(uri, pro, null, null, null);
			String path;
			if (null == cursor) {
				path = uri.getPath();
			}else{
				try {
					cursor.moveToFirst();
					int index = cursor.getColumnIndex(pro[0]);
					path = cursor.getString(index);
				} finally {
					cursor.close();
				}
			}
			if (path == null)
				return;
			
			String suffix = null;
			File file = null;
			// Keeps the picked file's extension with its dot. For example, "IMG_5.jpg" gives
			// ".jpg", while a name without a dot or a path that is not an existing file gives
			// ".png".
			if(path != null){
				file = new File(path);
				if(file.exists() && file.isFile()){
					String filename = file.getName();
					if(filename.lastIndexOf(".") != -1)
						suffix = filename.substring(filename.lastIndexOf("."));
					else
						suffix = ".png";
				}else
					suffix = ".png";
			}else
				suffix = ".png";
			long currentTimeMillis = System.currentTimeMillis();
			// The copy is named after the current time in milliseconds, such as 12345.jpg inside
			// ResourceManager.FILES_ABSOLUTE_PATH, so the picked original is never modified.
			String dest = ResourceManager.FILES_ABSOLUTE_PATH+File.separator+currentTimeMillis+suffix;
			File destFile = new File(dest);
			if(!destFile.exists()){
				try {
					destFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileUtils.fileChannelCopy(new File(path), destFile);
			Bitmap bitmapTo = CommUtils.getBitmapTo2(dest);
			if(bitmapTo == null)
				return ;
			int width = bitmapTo.getWidth();
			int height = bitmapTo.getHeight();
			// An image of exactly 270×342 is used as is. Any other size goes to CropImageActivity
			// with a fixed 270:342 ratio and 270×342 output, and the crop overwrites the same dest
			// file.
			if(width == 270 && height == 342){
				saveAndDisplayCover(dest);				
			}else{
			    Intent intent = new Intent(mActivity, CropImageActivity.class).putExtra("image-source-file", dest).
						putExtra("image-dest-file", dest).putExtra(
								"scale", true).putExtra("scaleUpIfNeeded", false).
								putExtra("aspectX", 270).
								putExtra("aspectY", 342).
								putExtra("outputX", 270).
								putExtra("outputY", 342).
								putExtra("isFixedProportion", true);
				mActivity.startActivityForResult(intent, CROP_COVER);
			}
		}
		// The crop result checks only for data carrying "image-dest-file", not resultCode.
		if (requestCode == CROP_COVER && null != data) {
			String path = data.getStringExtra("image-dest-file");
			if(path != null)
				saveAndDisplayCover(path);
		}
	}
	/**
	 * Renames the file to carry a "cover_" prefix in the same folder, then copies it into
	 * ResourceManager.NOTEBOOK_COVER_PATH. For example, .../12345.jpg becomes .../cover_12345.jpg,
	 * which is copied to NOTEBOOK_COVER_PATH/cover_12345.jpg. The copy is inserted at position 0
	 * as the only selected cover, so the next save picks it.
	 */
	private void saveAndDisplayCover(String path){
		File file = new File(path);
		File realFile = new File(file.getParent()+"/cover_"+file.getName());
		file.renameTo(realFile);
		File saveAsName = new File(ResourceManager.NOTEBOOK_COVER_PATH+"/"+realFile.getName());
		FileUtils.fileChannelCopy(realFile, saveAsName);
		for(int i=0; i<mActivity.mDiaryCoverList.size(); i++){
			DiaryCoverModel item = mActivity.mDiaryCoverList.get(i);
			item.isSelect = false;
		}
		DiaryCoverModel item = new DiaryCoverModel();
		item.isSelect = true;
		item.file = saveAsName;
		item.property = 1;
		mActivity.mDiaryCoverList.add(0, item);
		mCoverAdapter.notifyDataSetChanged();
	}

	/**
	 * Confirming deletes the cover file and removes its entry only when the file exists as a
	 * regular file; otherwise the list stays unchanged.
	 */
	private void showDialog(final DiaryCoverModel cover) {
		mMaterialDialog = new MaterialDialog.Builder(mActivity)
				.title(R.string.notebook_cover_del_title)
				.content(R.string.notebook_cover_del_content)
				.positiveText(R.string.notebook_cover_del)
				.negativeText(R.string.notebook_cover_cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						File file = new File(cover.file.getAbsolutePath());
						if(file.isFile() && file.exists()){
							file.delete();
							mActivity.mDiaryCoverList.remove(cover);
							mCoverAdapter.notifyDataSetChanged();
						}
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dismissDialog();
					}
				}).show();
	}

	/**
	 * Clears the reference only when the dialog is still showing.
	 */
	private void dismissDialog() {
		if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
			mMaterialDialog.dismiss();
			mMaterialDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// Empties the adapter's image LruCache before the base teardown runs.
		mCoverAdapter.mImageCache.mLruCache.evictAll();
		super.onDestroy();
	}
}
