/*
 * Loads a notebook cover off the main thread, rounds its corners and shows it in an ImageView.
 * Callers build the task with the target view and a shared ImageLruCache, call setSize, then
 * execute it with one MetaDataCoverInfo. doInBackground decodes the cover file, falling back to
 * the default cover. onPostExecute applies the bitmap only if the view's tag still equals the
 * cover path, so a view rebound to another cover keeps its newer image. The applied bitmap is also
 * stored in the cache under that path.
 */
package com.weldario.app.note.compoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.weldario.app.unit.compoment.ImageLruCache;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.ResourceManager;

public class AsyncTaskNoteBookCover extends AsyncTask<NoteBookInfo.MetaDataCoverInfo, Integer, Object[]> {

	private Context mContext;
	private ImageView imageView;
	private ImageLruCache lruCache;
	private int mCoverWidth;
	private int mCoverHeight;
	private float roundPxScale;
	private float roundPyScale;

	public AsyncTaskNoteBookCover(Context context,ImageView imageview,ImageLruCache lruCache) {
		mContext = context;
		this.imageView = imageview;
		this.lruCache = lruCache;
	}
	
	/**
	 * Must be called before execute, because the decode size and corner radii come from these
	 * fields.
	 */
	public void setSize(int mCoverWidth,int mCoverHeight,float roundPxScale,float roundPyScale){
		this.mCoverWidth = mCoverWidth;
		this.mCoverHeight = mCoverHeight;
		this.roundPxScale = roundPxScale;
		this.roundPyScale = roundPyScale;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}
	@Override
	protected Object[] doInBackground(NoteBookInfo.MetaDataCoverInfo... params) {
		Object[] resultObj = null;
		// Only the first parameter is used.
		NoteBookInfo.MetaDataCoverInfo infos = params[0];
		try {
			String path=infos.fileInfo.filepath+"/"+infos.fileInfo.filename;
			Bitmap bitmap = BitmapUtils.getSampledBitmap(path, mCoverWidth,
					mCoverHeight);
			// If the cover file cannot be decoded, the bundled default cover in the cover
			// directory is used instead.
			if(bitmap==null){
				bitmap = BitmapUtils.getSampledBitmap(ResourceManager.NOTEBOOK_COVER_PATH+"/cover_default.png", mCoverWidth,
						mCoverHeight);
			}
			// Scales both radii by the decoded width over the target width. For example, a 100 px
			// decode for a 200 px target halves the radii.
			float prportion = bitmap.getWidth() * 1.0f / mCoverWidth;
			Bitmap bitmapNew = BitmapUtils.getRoundedCornerBitmap(bitmap,
					roundPxScale * prportion, roundPyScale * prportion);
			resultObj = new Object[] { bitmapNew, infos };
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return resultObj;
	}

	@Override
	protected void onPostExecute(Object[] result) {
		if (result != null) {
			setDataToView(imageView, (Bitmap) result[0],
					(NoteBookInfo.MetaDataCoverInfo) result[1]);
		}
		super.onPostExecute(result);
	}

	private void setDataToView(ImageView imageview, Bitmap bitmap,
			 NoteBookInfo.MetaDataCoverInfo infos) {
		String mPathFilename = infos.fileInfo.getPathFilename();
        // The caller must tag the view with the same path string. If the tag no longer matches,
        // the bitmap is neither shown nor cached.
        String viewTag = (String) imageview.getTag();

        if (mPathFilename.equals(viewTag)) {
			// The bitmap fades in over 300 ms as it is set.
			setAlphaAnimation(imageview);
			imageview.setImageBitmap(bitmap);
			lruCache.setBitmapInLruCache(mPathFilename, bitmap);
		}
	}

	private void setAlphaAnimation(final ImageView textView) {
		AlphaAnimation animation=new AlphaAnimation(0.0f, 1.0f); 
		animation.setDuration(300);
        textView.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {}  
            @Override  
            public void onAnimationRepeat(Animation animation) {}  
            @Override  
            public void onAnimationEnd(Animation animation) {
            	// Makes the view visible when the fade ends, for callers that hid it while
            	// loading.
            	textView.setVisibility(View.VISIBLE);
            }
        });  
	}

}
