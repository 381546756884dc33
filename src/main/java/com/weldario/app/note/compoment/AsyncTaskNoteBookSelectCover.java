/*
 * Decodes a diary cover file off the main thread at the size given by setSize, falling back to the
 * default cover, then rounds its corners. onPostExecute sets the bitmap only when the ImageView's
 * tag equals the file's absolute path, and then caches it under that path. setSize must be called
 * before execute, because the decode size and radius come from those fields.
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
import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.model.manager.ResourceManager;

public class AsyncTaskNoteBookSelectCover extends AsyncTask<DiaryCoverModel, Integer, Object[]> {

	private Context mContext;
	private ImageView imageView;
	private ImageLruCache lruCache;
	private int mCoverWidth;
	private int mCoverHeight;
	private float roundPxScale;
	private float roundPyScale;

	public AsyncTaskNoteBookSelectCover(Context context,ImageView imageview,ImageLruCache lruCache) {
		mContext = context;
		this.imageView = imageview;
		this.lruCache = lruCache;
	}
	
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
	protected Object[] doInBackground(DiaryCoverModel... params) {
		Object[] resultObj = null;
		// Only the first model is used.
		DiaryCoverModel infos = params[0];
		try {
			// A model without a file yields a null result, so the view is left unchanged.
			if(infos.file!=null){
				Bitmap bitmap = BitmapUtils.getSampledBitmap(infos.file.getAbsolutePath(), mCoverWidth,
						mCoverHeight);
				// If the chosen file cannot be decoded, the bundled default cover is used.
				if(bitmap==null){
					bitmap = BitmapUtils.getSampledBitmap(ResourceManager.NOTEBOOK_COVER_PATH+"/cover_default.png", mCoverWidth,
							mCoverHeight);
				}
				// For example, a target width of 200 and a decoded width of 100 give a proportion
				// of 0.5, so a radius of 8 becomes 4. roundPxScale supplies both corner radii.
				float prportion = bitmap.getWidth() * 1.0f / mCoverWidth;
				Bitmap bitmapNew = BitmapUtils.getRoundedCornerBitmap(bitmap,
						roundPxScale * prportion, roundPxScale * prportion);
				resultObj = new Object[] { bitmapNew, infos };
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObj;
	}

	@Override
	protected void onPostExecute(Object[] result) {
		if (result != null) {
			setDataToView(imageView, (Bitmap) result[0],
					(DiaryCoverModel) result[1]);
		}
		super.onPostExecute(result);
	}

	private void setDataToView(ImageView imageview, Bitmap bitmap,
			 DiaryCoverModel infos) {
		// The absolute path is the key for both the tag check and the cache, so callers must tag
		// the view with exactly this string.
		String mPathFilename = infos.file.getAbsolutePath();
        String viewTag = (String) imageview.getTag();
        if (mPathFilename.equals(viewTag)) {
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
            	textView.setVisibility(View.VISIBLE);
            }
        });  
	}

}
