/*
 * Backs a drag-sortable editor list in which each row is either a text block or an image block,
 * kept in order in contentList. It loads blocks from a plain string or from HTML, and each loader
 * finishes by making sure the list ends with a text block. getView builds the rows. Text rows use
 * the view supplied by the content object. Image rows are sized to the screen and, when
 * clickPosition matches, show an animated tool strip whose delete, edit, crop and new-line buttons
 * change the list or start activities. currentContent marks the focused block that insertion,
 * emoji and styling calls act on, while mCopyList is a scratch copy that drag reordering fills
 * with copyList, rearranges with exchangeCopy and writes back with pastList.
 */
package com.weldario.mark.yinjieditor.listview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.imageeditor.crop.CropImageActivity;
import com.weldario.mark.yinjieditor.R;
import com.weldario.mark.yinjieditor.base.CommonUtils;
import com.weldario.mark.yinjieditor.base.Const;
import com.weldario.mark.yinjieditor.base.Content;
import com.weldario.mark.yinjieditor.base.GlobalFileAccessor;
import com.weldario.mark.yinjieditor.base.Utils;
import com.weldario.mark.yinjieditor.content.EditTextContent;
import com.weldario.mark.yinjieditor.content.ImageViewContent;
import com.weldario.mark.yinjieditor.draglistview.DragSortListView;
import com.weldario.mark.yinjieditor.effect.AbsoluteSizeEffect;
import com.weldario.mark.yinjieditor.effect.Effect;
import com.weldario.mark.yinjieditor.effect.ForegroundColorEffect;
import com.weldario.mark.yinjieditor.effect.TypeFaceEffect;
import com.weldario.mark.yinjieditor.html.BigImageTypeSpan;
import com.weldario.mark.yinjieditor.html.EditorHtml;
import com.weldario.mark.yinjieditor.html.EditorImageGetter;
import com.weldario.mark.yinjieditor.html.PartSpan;
import com.weldario.mark.yinjieditor.item.ItemEditText;
import com.weldario.mark.yinjieditor.item.ItemImageView;
import com.weldario.mark.yinjieditor.selectemoj.Smile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Adapter with two row kinds, text and image, whose row position is always the index into
 * contentList.
 */
public class ListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by loadResource; its imageList supplies image names, in order, to
	 * loadStringContent.
	 */
	private ResourceManager resourceManager = new ResourceManager();
	/**
	 * Many methods change this list directly without notifying, so callers must call
	 * notifyDataSetChanged before the ListView redraws.
	 */
	private LinkedList<Content> contentList = new LinkedList<Content>();
	/**
	 * Block that addNextContent, addMediaList, emoji and font calls act on; while it is null or
	 * not in the list those calls do nothing or return false.
	 */
	public Content currentContent;
	/**
	 * Values returned by getItemViewType; TYPE_COUNT must equal the number of kinds so the
	 * ListView keeps a separate recycle pool for each.
	 */
	private final int TYPE_EDITTEXT = 0;
	private final int TYPE_IMAGEVIEW = 1;
	private final int TYPE_COUNT = 2;
	/**
	 * Row position whose text view should request focus on the next getView, or -1; getView resets
	 * it to -1 once used, and insertions and merges shift it by one.
	 */
	private int index = -1;
	/**
	 * Last font size in dip chosen through applyFontSize, passed to addEmoj so emoji match the
	 * text; -1 until a size is chosen.
	 */
	private int emojSize = -1;
	private DragSortListView editorListView;
	public TextView count;
	private boolean isClick = false;
	/**
	 * Row whose image tool strip toggles on the next getView; getView sets it back to -1 after
	 * drawing that row, and while it is negative every image row is drawn plain.
	 */
	private int clickPosition = -1;
	
	
	public static int mStart=-1;
	public static int mEnd = -1;
	//编辑图片时的原路径，编辑返回后据此换成新图片
	private String mUrl = "";
	/**
	 * URL of the image sent to cropping; getView compares it with each image row to swap in
	 * listViewManager.cropPicUrl.
	 */
	private String mCropUrl = "";
	private ListViewManager listViewManager;
	/**
	 * Holds the latest effect of each kind under the keys fontsize, fontcolor and fonttypeface; a
	 * new call of the same kind replaces the entry.
	 */
	private HashMap<String, Effect<?>> currentEffectMap = new HashMap<String, Effect<?>>();
	
	interface ContentSizeHeightListener {
		public void start();
		public void end();
		public void setContentSizeHeightListener(ContentSizeHeightListener mContentSizeHeightListener);
	}
	/**
	 * Most recent tool-strip animator; each showTool call overwrites it.
	 */
	private ValueAnimator animator;
	/**
	 * Holders of the row being bound; they are fields shared by every getView call, so the image
	 * holder from an earlier call stays set until replaced.
	 */
	ViewHolderEdit viewHolderEdit = null;
	ViewHolderImage viewHolderImage = null;
	/**
	 * Activity class started by the edit button of an image row.
	 */
	private Class imageCardActivity;
	/**
	 * Framed copy of an image shown while its tool strip is open; it is recycled before a new one
	 * replaces it.
	 */
	public Bitmap temp = null;
	public Bitmap bitmap = null;
	public Activity mActivity;
	
	/**
	 * Only stores references; contentList stays empty until loadStringContent, loadHtmlContent or
	 * insert fills it.
	 */
	public ListViewAdapter(Context context, Activity mActivity,Class activityClass,
			DragSortListView editorListView, TextView count,ListViewManager listViewManager,ImageView iv_pic_bg) {
		super();
		this.context = context;
		this.imageCardActivity = activityClass;
		this.mActivity = mActivity;
		this.editorListView = editorListView;
		this.count = count;
		this.listViewManager = listViewManager;
		this.iv_pic_bg = iv_pic_bg;
	}

	public ListViewManager getListViewManager() {
		return listViewManager;
	}
	public void isClicked(){
		isClick = true;
	}
	public void setClicked(boolean isClick){
		this.isClick = isClick;
	}
	public boolean getClicked(){
		return isClick;
	}
	public Activity getmActivity() {
		return mActivity;
	}

	@Override
	public int getCount() {
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end, which lets checkNextContentIsEditText treat the last row as
		// having no text block after it.
		return position >= contentList.size() ? null : contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Returns -1 for a position past the end or for a Content that is neither text nor image;
	 * getView then skips both switches and returns convertView as given.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		if (position < getCount()) {
			Content conItem = contentList.get(position);
			if (conItem instanceof EditTextContent) {
				type = TYPE_EDITTEXT;
			} else if (conItem instanceof ImageViewContent) {
				type = TYPE_IMAGEVIEW;
			}
		}
		return type;
	}

	/**
	 * A position outside the list throws from LinkedList.remove; on success the list redraws at
	 * once.
	 */
	public void remove(int position) {
		contentList.remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * Position may range from 0 to the current size, where size appends.
	 */
	public void insert(Content content, int position) {
		contentList.add(position, content);
		this.notifyDataSetChanged();
	}

	public LinkedList<Content> getContentList() {
		return contentList;
	}
	
	public void setClickPosition(int clickPosition){
		this.clickPosition = clickPosition;
	}
	
	/**
	 * Walks neighbouring pairs and, where both are text blocks, appends a newline plus the second
	 * text to the first and empties the second. Example: "a" and "b" become "a\nb" and "". The
	 * emptied block stays in the list and no redraw is requested.
	 */
	public void takeMerge(){
		for (int x = 0; x < contentList.size(); x++) {
			Content curcontent = contentList.get(x);
			Content nextcontent = null;
			if (x + 1 < contentList.size()) {
				nextcontent = contentList.get(x + 1);
			}
			if (!(curcontent instanceof EditTextContent)
					|| nextcontent == null
					|| !(nextcontent instanceof EditTextContent)) {
				continue;
			}

			EditTextContent curtxt = (EditTextContent) curcontent;
			// getText returns the EditText's own Editable, so insert changes it in place before
			// setText applies it again.
			Editable txt = curtxt.itemEditText.getText();

			EditTextContent nexttect = (EditTextContent) nextcontent;
			// An empty following block adds nothing, not even a newline.
			if (nexttect.itemEditText.getText().length() != 0) {
				txt.insert(curtxt.itemEditText.getText().length(),"\n" + nexttect.itemEditText.getText()); // 需要合并的内容
			}
			curtxt.itemEditText.setText(txt);
			nexttect.itemEditText.setText("");
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Guards against a redraw that asks for a row after the list has shrunk.
		if (position >= getCount()) {
			return null;
		}
		View mlistView = null;
		int type = getItemViewType(position);
		// A fresh row is inflated for its kind, and its holder is stored as the tag so a recycled
		// view can reuse the looked-up children.
		if (convertView == null) {
			switch (type) {
				case TYPE_EDITTEXT:
					viewHolderEdit = new ViewHolderEdit();
					convertView = View.inflate(context, R.layout.item_edittext,
							null);
					viewHolderEdit.ed_item = (ItemEditText) convertView
							.findViewById(R.id.it_edittext);
					convertView.setTag(viewHolderEdit);
					break;
				case TYPE_IMAGEVIEW:
					viewHolderImage = new ViewHolderImage();
					convertView = View.inflate(context, R.layout.item_imageview,
							null);
					viewHolderImage.iv_item = (ItemImageView) convertView
							.findViewById(R.id.iv_item_imageview);
					viewHolderImage.drag_handle = (ImageView) convertView
							.findViewById(R.id.drag_handle);
					viewHolderImage.ll_pic_tool = (LinearLayout) convertView
							.findViewById(R.id.ll_pic_tool);
					viewHolderImage.iv_yj_delete = (ImageView) convertView
							.findViewById(R.id.iv_yj_delete);
					viewHolderImage.iv_yj_edit = (ImageView) convertView
							.findViewById(R.id.iv_yj_edit);
					viewHolderImage.iv_yj_crop = (ImageView) convertView
							.findViewById(R.id.iv_yj_crop);
					viewHolderImage.iv_change_line = (ImageView) convertView
							.findViewById(R.id.iv_change_line);
					convertView.setTag(viewHolderImage);
					break;
			}

		} else {
			// For a recycled view the holder's class overrides the type from getItemViewType, so
			// the tag decides which branch binds the row.
			Object tag = convertView.getTag();
			if(tag instanceof ViewHolderEdit)type = 0;
			if(tag instanceof ViewHolderImage)type = 1;
			switch (type) {
				case TYPE_EDITTEXT:
					viewHolderEdit = (ViewHolderEdit) tag;
					break;
				case TYPE_IMAGEVIEW:
					viewHolderImage = (ViewHolderImage) tag;
					break;
			}
		}
		final Content content = contentList.get(position);
		mlistView = convertView;
		switch (type) {
			case TYPE_EDITTEXT:
				if (content instanceof EditTextContent) {
					// Text rows show the view returned by the content's getNewView, not
					// convertView, so the content object owns its EditText.
					mlistView = ((EditTextContent) content).getNewView(mActivity);
					// A pending index takes focus once and is then cleared; otherwise the block
					// equal to currentContent gets focus on every redraw.
					if (index != -1 && index == position) {
						mlistView.requestFocus();
						index = -1;
					} else if(currentContent != null && content == currentContent){
						mlistView.requestFocus();
					}
				}
				break;
			case TYPE_IMAGEVIEW:
				if (content instanceof ImageViewContent) {
					// Screen size in pixels bounds both the decode size and the row size below.
					int screenWidth = 0;
					int screenHeight = 0;
					DisplayMetrics dm = new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					screenWidth = dm.widthPixels;
					screenHeight = dm.heightPixels;
					// After returning from the edit activity, newPicUrl holds the new file and
					// mUrl the old one; each image row whose URL equals the old one is repointed
					// when it is next drawn.
					if (!listViewManager.newPicUrl.isEmpty()) {
						//图片编辑后换成新路径
						if (!mUrl.isEmpty()) {
							if (mUrl.equals(((ImageViewContent) content).getUrl())) {
								((ImageViewContent) content).setUrl(listViewManager.newPicUrl);
							}
						}
					}
					
					if (!listViewManager.cropPicUrl.isEmpty()) {
						//图片裁剪后换成新路径
						if (!mCropUrl.isEmpty()) {
							if (mCropUrl.equals(((ImageViewContent) content).getUrl())) {
								((ImageViewContent) content).setUrl(listViewManager.cropPicUrl);
							}
						}
					}
								
					// Decodes the image scaled down against the screen size, so large files are
					// not loaded at full resolution.
					bitmap = ((ImageViewContent) content).getSampledBitmap2
																(((ImageViewContent) content).getUrl(), 
																		screenWidth, screenHeight, screenWidth);
					// Sizing rules: an image that fits the screen, or that is taller but not
					// wider, is shown at its own pixel size. Otherwise the height is scaled to the
					// screen width. Example: on a 1080x1920 screen, a 2160x1000 bitmap gets height
					// 1000*1080/2160 = 500, and its width stays as the layout sets it.
					if (viewHolderImage != null && bitmap != null) {
						//改变图片的大小
						if (bitmap.getWidth() <= screenWidth && bitmap.getHeight() <= screenHeight) {
							//宽高都不超过屏幕尺寸
							RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) 
									viewHolderImage.iv_item.getLayoutParams();
							linearParams.height = bitmap.getHeight();
							linearParams.width = bitmap.getWidth();
							viewHolderImage.iv_item.setLayoutParams(linearParams); 
						}else if (bitmap.getHeight() > screenHeight && bitmap.getWidth() <= screenWidth) {
							RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) 
									viewHolderImage.iv_item.getLayoutParams();
							linearParams.height = bitmap.getHeight();
							linearParams.width = bitmap.getWidth();
							viewHolderImage.iv_item.setLayoutParams(linearParams); 
						}else {
							RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) 
									viewHolderImage.iv_item.getLayoutParams();
							linearParams.height = bitmap.getHeight() * screenWidth / bitmap.getWidth();
							viewHolderImage.iv_item.setLayoutParams(linearParams); 
						}
						//改变图片的大小
						//LinearLayout 必须要测量一下否则它的宽高会显示成0,LinearLayout的作用是得出它的正确宽度
						viewHolderImage.ll_pic_tool.measure(0, 0);
						// No pending click means the row is reset to the plain bitmap with its
						// tools hidden.
						if (clickPosition < 0) {
							//让它重置
							viewHolderImage.iv_item.setImageBitmap(bitmap);
							viewHolderImage.ll_pic_tool.setVisibility(View.GONE);
							viewHolderImage.iv_change_line.setVisibility(View.GONE);
						}else {
							if (clickPosition == position) {
								// Toggle: a hidden strip opens, showing a framed bitmap, the
								// new-line button when the next row is not text, and a width
								// animation from 0. A visible strip animates back to 0, then hides
								// and restores the plain bitmap when the animation ends.
								if(viewHolderImage.ll_pic_tool.getVisibility() == View.GONE){						
									// The previous framed bitmap is recycled before being
									// replaced, so only one exists at a time.
									if(temp != null && !temp.isRecycled()){
										temp.recycle();
										temp = null;
									}
									temp = CommonUtils.drawCupBitmap(mActivity, bitmap);
									viewHolderImage.iv_item.setImageBitmap(temp);
									viewHolderImage.ll_pic_tool.setVisibility(View.VISIBLE);
									if (!checkNextContentIsEditText(position )) {
										viewHolderImage.iv_change_line.setVisibility(View.VISIBLE);
									}
									showTool(viewHolderImage.ll_pic_tool,viewHolderImage.iv_item,0,
											viewHolderImage.ll_pic_tool.getMeasuredWidth(),null);
								}else {
									viewHolderImage.iv_change_line.setVisibility(View.GONE);
									showTool(viewHolderImage.ll_pic_tool, viewHolderImage.iv_item,
											viewHolderImage.ll_pic_tool.getMeasuredWidth(), 0,bitmap);
								}
								// The listeners are set again each time this row toggles and
								// capture this bind's position and content.
								viewHolderImage.iv_yj_delete.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										remove(position);
									}
								});
								viewHolderImage.iv_yj_edit.setOnClickListener(new View.OnClickListener() {
						
									@Override
									public void onClick(View v) {
										//使用在编辑图片后返回的需要用到的数据
										Intent intent = new Intent(mActivity,imageCardActivity);
										intent.putExtra("imageEditType", "editNotePic");
										// Remembering the old URL lets getView replace it with
										// newPicUrl once the edit activity returns.
										mUrl = ((ImageViewContent) content).getUrl();
										intent.putExtra("singlePicUrl", mUrl);
										mActivity.startActivityForResult(intent, listViewManager.PIC_EDIT_SUCCESS);
									}
								});
								viewHolderImage.iv_yj_crop.setOnClickListener(new View.OnClickListener() {
							
									@Override
									public void onClick(View v) {
										// Crop writes into a new empty file in the cache directory
										// named after the current milliseconds, and getView swaps
										// the image via cropPicUrl afterwards.
										mCropUrl = ((ImageViewContent) content).getUrl();
										
										File newPic = new File(GlobalFileAccessor.getInstance(mActivity).cacheDir + File.separator +  
												System.currentTimeMillis() + ".jpg");  
										// If the file cannot be created the error is only printed
										// and the crop activity is still started.
										if (!newPic.exists()) {
											try {
												newPic.createNewFile();
											} catch (IOException e) {
												e.printStackTrace();
											} 
										}
										Intent intent = new Intent(mActivity,CropImageActivity.class)
										.putExtra("image-source-file", mCropUrl)
										.putExtra("image-dest-file", newPic.getAbsolutePath())
										.putExtra("scale", true)
										.putExtra("scaleUpIfNeeded", false)
										.putExtra("aspectX", 0)
										.putExtra("aspectY", 0);
										mActivity.startActivityForResult(intent, ListViewManager.CROP_IMAGE);
									}
								});
								viewHolderImage.iv_change_line.setOnClickListener(new View.OnClickListener() {
								
									@Override
									public void onClick(View v) {
										// Making this image the current block lets addNextContent
										// insert an empty text block directly after it, with the
										// cursor at 0.
										currentContent = content;
										addNextContent(new SpannableStringBuilder(""), 0);
									}
								});
								// Consumed here, so later redraws draw every image row plain until
								// another click sets a position.
								clickPosition = -1;
							}else{
								viewHolderImage.iv_item.setImageBitmap(bitmap);
								viewHolderImage.ll_pic_tool.setVisibility(View.GONE);
								viewHolderImage.iv_change_line.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
		}
		return mlistView;
	}
	
	/**
	 * Builds a square 300x300 crop request for the system crop action and returns the data in the
	 * result.
	 */
	private void doCrop(Activity context,String path) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        context.startActivityForResult(intent, ListViewManager.CROP_IMAGE);
    }
	
	/**
	 * True only when a next row exists and is a text block; for the last row getItem gives null.
	 */
	private boolean checkNextContentIsEditText(int position){
		Object item = getItem(position + 1);
		if (item instanceof EditTextContent) {
			return true;
		}
		return false;
	}
	
	/**
	 * Animates the strip's width from start to end over 250 ms. Passing a bitmap marks a closing
	 * run, which at the end hides the strip and shows that bitmap. A null bitmap leaves the strip
	 * visible.
	 */
	private void showTool(final LinearLayout ll,final ImageView imageView, int start, int end,final Bitmap bitmap) {
		animator = ValueAnimator.ofInt(start,end);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int curValue = (Integer) animator.getAnimatedValue();
				ll.getLayoutParams().width = curValue;
				ll.requestLayout();
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (bitmap != null) {
					ll.setVisibility(View.GONE);
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.setDuration(250);
		animator.start();
	}
	
	private boolean isChanged = true;

	/**
	 * Moves one item inside mCopyList so it ends at endPosition. Example forward: [A,B,C,D], 1 to
	 * 3, adds B at 4 giving [A,B,C,D,B], then removes index 1 giving [A,C,D,B]. Backward: 3 to 1
	 * adds D at 1 giving [A,D,B,C,D], then removes index 4 giving [A,D,B,C]. Both indices must be
	 * valid in mCopyList.
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
		System.out.println(startPosition+"--"+endPosition);
		Object startObject = getCopyItem(startPosition);
		System.out.println(startPosition+"========"+endPosition);
		Log.d("ON", "startPostion ==== " + startPosition);
		Log.d("ON", "endPosition ==== " + endPosition);
		
		if (startPosition < endPosition) {
			mCopyList.add(endPosition + 1, (Content) startObject);
			mCopyList.remove(startPosition);
		} else {
			mCopyList.add(endPosition, (Content) startObject);
			mCopyList.remove(startPosition + 1);
		}
		
		isChanged = true;
	}

	/**
	 * Reads mCopyList, not contentList, and throws for a position past its end.
	 */
	public Object getCopyItem(int position){
		return mCopyList.get(position);
	}
	
	/**
	 * Scratch order used during a drag, so reordering does not disturb contentList until pastList.
	 */
	private ArrayList<Content> mCopyList = new ArrayList<Content>();
	private boolean ShowItem = false;
	public void showDropItem(boolean showItme) {
		this.ShowItem = showItme;
	}
	
	private int invisilePosition = -1;
	public void setInvisiblePosition(int position) {
		invisilePosition = position;
	}
	
	/**
	 * Copies the references, so both lists hold the same Content objects.
	 */
	public void copyList() {
		mCopyList.clear();
		for (Content content : contentList) {
			mCopyList.add(content);
		}
	}
	/**
	 * Overwrites contentList with the scratch order; it does not notify, so the caller must
	 * redraw.
	 */
	public void pastList() {
		contentList.clear();
		for (Content content : mCopyList) {
			contentList.add(content);
		}
	}
	private boolean isSameDragDirection = true;
	public void setIsSameDragDirection(boolean isSameDragDirection) {
		this.isSameDragDirection = isSameDragDirection;
	}
	
	private int lastFlag = -1;
	public void setLastFlag(int lastFlag) {
		this.lastFlag = lastFlag;
	}
	private int height;
	public void setHeight(int h) {
		height = h;
	}
	
	/**
	 * Slides a view by x and y pixels from where it is and keeps it there (fillAfter) over 100 ms;
	 * the accelerate interpolator set last is the one that takes effect.
	 */
	public Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.ABSOLUTE, x, TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}
	
	/**
	 * Applies the flag to every block and always returns true.
	 */
	public Boolean setFocusAble(Boolean b) {
		for(Content content : contentList) {
			content.setFocusable(b);
		}
		return true;
	}

	/**
	 * True as soon as any block is an image.
	 */
	public boolean hasPic()
	{
		boolean has_pic=false;
		if(contentList!=null)
		{
		 for(Content content:contentList)
		  {
			if(content  instanceof ImageViewContent)
			{
				has_pic=true;
				break;
			}
		  }
		}
		return has_pic;
	}
	public DragSortListView getEditorListView() {
		return editorListView;
	}

	/**
	 * Must be called before loadStringContent, which draws image names from this manager.
	 */
	public Boolean loadResource(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
		return true;
	}

	/**
	 * Rebuilds the list from a parsed string. Each image marker takes the next name from
	 * resourceManager.imageList, and markers left over after the names run out are dropped. Each
	 * text piece is split into as many text blocks as needed, because setContent returns how many
	 * characters one block took. Every call must take at least one character for the loop to
	 * advance.
	 */
	public Boolean loadStringContent(String source) {
		contentList.clear();
		List<String> strlist = ContentParser.getInstance().parseContentType(source);
		Iterator<String> imgitor = resourceManager.imageList.iterator();
		for (String str : strlist) {
			if (str.equals(Const.CONTENT_TYPE_IMAGE)) {
				if (!imgitor.hasNext())
					continue;
				String imgname = imgitor.next();
				ImageViewContent imgContent = new ImageViewContent(context,this);
				imgContent.loadImage(imgname);
				contentList.add(imgContent);
			} else {
				int length = 0;
				int cnt = 0;
				while (str.length() != 0) {
					EditTextContent editContent = new EditTextContent(context,
						this);
					length = editContent.setContent(str);
					str = str.substring(length);
					contentList.add(editContent);
					cnt++;
				}
			}
		}
		checkContentList();

		return true;
	}

	/**
	 * Rebuilds the list from HTML, first converting old markup without paragraphs. Each PartSpan
	 * is one paragraph. A paragraph holding exactly one BigImageTypeSpan with almost no text
	 * becomes an image block, and runs of other paragraphs are appended into one text block.
	 * Example: text1, image, text2, text3 gives [text1], image, [text2 text3].
	 */
	public Boolean loadHtmlContent(String strsource) {
		if (isOldData(strsource)) {
			strsource = doOldDataProcess(strsource);
		}
		contentList.clear();
		
		EditorImageGetter imageGetter = new EditorImageGetter();
			// 这一步最主要的就对html标签进行转换成自定义span数组(由于之前在自定义span有标示，所以不用重写handler了。)   
	        Spanned spanned = EditorHtml.getInstance(context)
					.fromHtml(strsource, imageGetter, null);  
	        
	       PartSpan[] partSpans = spanned.getSpans(0, strsource.length(), PartSpan.class);  
	       EditTextContent contentEdit = null;
	       for (PartSpan partSpan : partSpans) {  
	           if(partSpan instanceof PartSpan) {  
	               /**
	               	1.首先partSpan是分段标签，所以 因判断该分段是否包含图片，如果包含的情况，在再对图片进行进一步判断。
	               */
	               int start = spanned.getSpanStart(partSpan);  
	               int end = spanned.getSpanEnd(partSpan);  
	               int flags = spanned.getSpanFlags(partSpan);
	               BigImageTypeSpan[] imgSpans = spanned.getSpans(start , end,BigImageTypeSpan.class);
	               String content = spanned.subSequence(start, end).toString();
	   			  // Tabs and newlines are ignored, and up to two other characters still count as
	   			  // an image-only paragraph; three or more keep it as text.
	   			  if (imgSpans.length == 1 && content.replace("\t", "").replace("\n", "").length() <= 2) {
	   				// Any pending text block is added before the image so the blocks keep their
	   				// document order.
	   				if (contentEdit != null) {
						contentList.add(contentEdit);
						contentEdit = null;
					}
	   				ImageViewContent imgContent = new ImageViewContent(context, this);
					imgContent.setUrl(imgSpans[0].uri);
					imgContent.onFocus();
					contentList.add(imgContent);
	   				continue;
				}
	   			  // A text block is created only when needed and then collects every following
	   			  // text paragraph until the next image.
	   			  if (contentEdit == null) {
	   				  contentEdit = new EditTextContent(context, this);
				}
	   			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned.subSequence(start, end));
	   			contentEdit.appendContent(stringBuilder);
	   			contentEdit.onFocus();
	           }  
	       }
	       // Text after the last image would otherwise be lost.
	       if (contentEdit != null) {
	    	contentList.add(contentEdit);
	   	  }
		checkContentList();
		return true;
	}

	/**
	 * Joins the plain text of every block and drops U+FFFC, the object replacement character
	 * standing for embedded images.
	 */
	public String getStringContent() {
		String curcontent = "";
		for (Content content : contentList) {
			curcontent = curcontent + content.getStringContent();
		}
		return curcontent.replace("\uFFFC", "");
	}

	/**
	 * Returns the first non-blank trimmed line in block order. When every block is blank the final
	 * trim yields an empty string.
	 */
	public String getFirstStringContent() {
		String curcontent = "";
		for (Content content : contentList) {
			curcontent = content.getStringContent().replace("\uFFFC", "");
			if (!curcontent.trim().isEmpty()) {
				String[] curcontent_array = curcontent.trim().split("\n");
				for (int i = 0; i < curcontent_array.length; i++) {
					String curcontent_str = curcontent_array[i].trim();
					if (!curcontent_str.trim().isEmpty()){
						return curcontent_str.trim();
					}
				}
			}
		}
		return curcontent.trim();
	}
	
	/**
	 * Only the first non-blank block is examined. It returns that block's second non-blank line,
	 * or "" when the block has one line. Example: "Title\n\nBody" gives "Body".
	 */
	public String getNextStringContent() {
		String curcontent = "";
		int line_index =0;
		for (Content content : contentList) {
			curcontent = content.getStringContent().replace("\uFFFC", "");
			if (!curcontent.trim().isEmpty()) {
				String[] curcontent_array = curcontent.trim().split("\n");
				if (curcontent_array.length < 2) {
					return "";
				}
				for (int i = 0; i < curcontent_array.length; i++) {
					String curcontent_str = curcontent_array[i].trim();
					if (!curcontent_str.trim().isEmpty()){				
						line_index++;
						if (line_index == 2) {
							return curcontent_str.trim();
						}
					}
				}
			}
		}
		return "";
	}
	/**
	 * Unlike getStringContent, keeps the spans and any U+FFFC characters.
	 */
	public SpannableStringBuilder getSpannableStringContent() {
		SpannableStringBuilder content = new SpannableStringBuilder();
		for (Content tcontent : contentList) {
			content.append(tcontent.getSpannableStringContent());
		}
		return content;
	}

	/**
	 * Each block writes its own HTML, so the result is their concatenation in list order.
	 */
	public String getHtmlContent() {
		String html = "";
		for (Content tcontent : contentList) {
			html += tcontent.getHtmlContent() ;
		}
		return html;
	}
	
	/**
	 * Places the cursor at the end of the inserted text.
	 */
	public Boolean addNextContent(SpannableStringBuilder str) {
		return addNextContent(str, str.length());
	}
	/**
	 * Inserts a new text block directly after currentContent. listIterator(indexi).next() steps
	 * over the current block so add lands after it. It then focuses the new block, redraws and
	 * scrolls the list to position indexi + 2. offset is the cursor position inside the new text.
	 */
	public Boolean addNextContent(SpannableStringBuilder str, int offset) {
		if (currentContent == null)
			return false;
		int indexi = contentList.indexOf(currentContent);
		if (indexi == -1)
			return false;

		EditTextContent newcontent = new EditTextContent(context ,this);
		ListIterator<Content> lit = contentList.listIterator(indexi);

		if (lit.hasNext()) {
			lit.next();
			lit.add(newcontent);
		}
		newcontent.setContent(str, offset);

		newcontent.onFocus();
		if (index != -1) {
			index++;
		}
		this.notifyDataSetChanged();
		editorListView.setSelection(indexi + 2);
		return true;
	}

	/**
	 * Passes emojSize so emoji follow the last chosen font size, or -1 when none was chosen.
	 */
	public void addEmoj(List<Smile> emojis, int fontsize) {
		if (currentContent instanceof EditTextContent) {
			((EditTextContent) currentContent).addEmoj(emojis, fontsize, emojSize);
		}
	}

	public void deleteEmoj(){
		if (currentContent instanceof EditTextContent) {
			((EditTextContent) currentContent).deleteEmoj();
		}
	}
	
	public void insertVoiceIcon(Activity activity, MediaPlayer mPlayer,String voicePathName) {
		if (currentContent instanceof EditTextContent) {
			((EditTextContent) currentContent).insertVoiceIcon(activity, mPlayer,voicePathName);
		}
	}
	/**
	 * Handles deleting at the start of a text block. After a text block, both texts are joined
	 * with the cursor at the seam (for example "abc" plus "de" gives "abcde" with the cursor at
	 * 3), and the deleted block is removed. After an image, the block is removed only if it is
	 * empty, so text on the two sides of an image is never joined. The first block returns false.
	 */
	public Boolean backDelContent(EditTextContent delContent) {
		if (delContent == null)
			return false;
		int indexi = contentList.indexOf(delContent);
		if (indexi == -1 || indexi == 0)
			return false;

		SpannableStringBuilder appstr = delContent.getSpannableStringContent();
		ListIterator<Content> lit = contentList.listIterator(indexi);		
		if (lit.hasPrevious()) {
			delContent.getSpannableStringContent();
			Content content = lit.previous();
			
			if (content instanceof EditTextContent) {
				SpannableStringBuilder prestr = content.getSpannableStringContent();
				int selection = prestr.length();
				((EditTextContent) content).setContent(prestr.append(appstr), selection);
				contentList.remove(delContent);
				content.onFocus();
				if (index >= 0) {
					index--;
				}
			}
			if (content instanceof ImageViewContent) {
				//如果删除图片和有关的EditText是空的那么就不保存以前的文字
				//否则出现以前图片如果删除后会将图片前后用户的输入合并的现象
				if (delContent.itemEditText.getText().length() == 0) {
					contentList.remove(delContent);
				}
			}
			this.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * Reapplies the stored size and color effects to the current selection using the value already
	 * there; currentContent must be a text block or the cast fails.
	 */
	private Boolean applyCurrentEffect() {
		if (currentEffectMap.containsKey("fontsize")) {
			@SuppressWarnings("unchecked")
			Effect<Integer> effect = (Effect<Integer>) currentEffectMap
					.get("fontsize");
			if (effect != null) {
				EditText editText = ((EditTextContent) currentContent).itemEditText;
				effect.applyToSelection(editText,
						effect.valueInSelection(editText));
			}
		}
		if (currentEffectMap.containsKey("fontcolor")) {
			@SuppressWarnings("unchecked")
			Effect<Integer> effect = (Effect<Integer>) currentEffectMap
					.get("fontcolor");
			if (effect != null) {
				EditText editText = ((EditTextContent) currentContent).itemEditText;
				effect.applyToSelection(editText,
						effect.valueInSelection(editText));
			}
		}
		return true;
	}
	
	/**
	 * Converts dip to pixels for the span but keeps the dip value in emojSize for emoji sizing.
	 */
	public Boolean applyFontSize(int size) {
		if (currentContent instanceof EditTextContent) {
			int px = Utils.dip2px(context, size);
			Effect<Integer> effect = new AbsoluteSizeEffect();
			effect.applyToSelection(
					((EditTextContent) currentContent).itemEditText, px);
			emojSize = size;
			currentEffectMap.put("fontsize", effect);
		}
		return true;
	}

	/**
	 * Colors the current selection and records the effect under fontcolor.
	 */
	public Boolean applyFontColor(int color) {
		if (currentContent instanceof EditTextContent) {
			Effect<Integer> effect = new ForegroundColorEffect();
			effect.applyToSelection(
					((EditTextContent) currentContent).itemEditText, color);
			currentEffectMap.put("fontcolor", effect);
		}
		return true;
	}
	
	/**
	 * Recorded under fonttypeface, a key that applyCurrentEffect does not reapply.
	 */
	public boolean applyFontTypeFace(Typeface typeface){
		if (currentContent instanceof EditTextContent) {
			Effect<Typeface> effect = new TypeFaceEffect();
			effect.applyToSelection(((EditTextContent) currentContent).itemEditText, typeface);
			currentEffectMap.put("fonttypeface", effect);
		}
		return true;
	}
	
	/**
	 * 更改所有EditText的字体
	 * 
	 * @param typeface
	 */
	public void changeTypeface(Typeface typeface,String TypefaceStr) {
		if (contentList != null && contentList.size() > 0) {
			for (Content content : contentList) {
				if (content instanceof EditTextContent) {
					((EditTextContent) content).itemEditText.setTypeface(typeface);
				}

			}
		}
	}
	
	
	/**
	 * For each path, a text block is split at its cursor when the cursor is before the end: the
	 * head stays, and the tail moves into a new block after it. The image block is then inserted
	 * right after the current block. Because currentContent does not move, each later image lands
	 * ahead of those added before it.
	 */
	public Boolean addMediaList(ArrayList<String> mlist) {

		for (String imgpath : mlist) {
			int indexi = contentList.indexOf(currentContent);
			// Returning here skips checkContentList and the redraw for images already inserted.
			if (indexi == -1)
				return false;

			if (currentContent instanceof EditTextContent) {
				CharSequence cur = ((EditTextContent) currentContent).itemEditText.getText();
				int pos = ((EditTextContent) currentContent).itemEditText.getSelectionStart();
				int len = cur.length();
				if (len > pos) {
					SpannableStringBuilder head_half = new SpannableStringBuilder(cur.subSequence(0, pos));
					SpannableStringBuilder bottom_half = new SpannableStringBuilder(cur.subSequence(pos, cur.length()));
					((EditTextContent) currentContent).setContent(head_half);
					EditTextContent newcontent = new EditTextContent(context ,this);
					ListIterator<Content> lit = contentList.listIterator(indexi);
					if (lit.hasNext()) {
						lit.next();
						lit.add(newcontent);
					}
					newcontent.setContent(bottom_half);
					if (index != -1) {
						index++;
					}
				}
			}

			ImageViewContent imgcontent = new ImageViewContent(context ,this);
			ListIterator<Content> lit = contentList.listIterator(indexi);
			if (lit.hasNext()) {
				lit.next();
				lit.add(imgcontent);

				// Picks an unused name in the files directory, counting up from the current
				// milliseconds. Example: if 1000.jpg exists, 1001.jpg is tried.
				long time = System.currentTimeMillis();
				while (new File(GlobalFileAccessor.getInstance(context).fileDir + File.separator
						+ time + ".jpg").exists()) {
					time++;
				}
				String path = GlobalFileAccessor.getInstance(context).fileDir + File.separator
						+ time + ".jpg";
				File tmpFile = new File(path);
				File srcFile = new File(imgpath);
				// The URL is set only when the copy succeeds; otherwise the image block stays in
				// the list without a URL.
				if (Utils.copyFileToFile(mActivity, srcFile, tmpFile)) {
					imgcontent.setUrl(path);
				}
			}
		}

		checkContentList();
		this.notifyDataSetChanged();
		return true;
	}

	/**
	 * Ensures the list ends with a text block, so the user can type after a final image; an empty
	 * list gets one empty block.
	 */
	public Boolean checkContentList() {
		Content lastcontent = null;
		if (contentList.size() > 0) {
			lastcontent = contentList.getLast();
		}
		if (lastcontent == null || !(lastcontent instanceof EditTextContent)) {
			Content content = new EditTextContent(context ,this);
			contentList.add(content);
			content.onFocus();
		}
		return true;
	}

	
	/**
	 * 判断是否为旧版本的数据 返回true就是旧版
	 * @param html 
	 */
	public Boolean isOldData(String html) {
		if (html.trim().isEmpty()) {
			return false;
		}
		Document doc = Jsoup.parse(html);
		Elements attachs = doc.select("p");
		if (attachs.isEmpty()) {
			return true;
		}
		return false;
	}
	/**
	 * 旧的数据转换成有段落标签的字符串
	 * @param html
	 */
	public String doOldDataProcess(String html){
		Document doc = Jsoup.parse(html);
		Elements attachs = doc.select("img");
			for (Element attachElement : attachs) {
				String src_path =attachElement.attr("src");
				if(src_path.indexOf("btn_luy_a.png")<0)
				{
				attachElement.before("<br>");
				attachElement.after("<br>");
				}
			 }
		Element body = doc.body();
		String[] br_array = body.html().split("<br>");
		ArrayList<String> partList = new ArrayList<String>();
		for (String br_str : br_array) {
			
			String[] br2_array = br_str.split("<br/>");
			for (String br2_str : br2_array) {
				partList.add(br2_str);
			}
		}
		String trans_str = "";
		for (String par_str : partList) {
			trans_str += "<p>\n" + par_str + " </p>\n";
		}
		body.html(trans_str);
		return doc.toString();
	}
	
	/**
	 * Holds the row's EditText once found in the inflated layout.
	 */
	static class ViewHolderEdit {
		ItemEditText ed_item;
	}

	/**
	 * Caches the image row's children so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolderImage {
		ItemImageView iv_item;
		ImageView iv_change_line;
		ImageView drag_handle;
		LinearLayout ll_pic_tool;
		ImageView iv_yj_delete;
		ImageView iv_yj_edit;
		ImageView iv_yj_crop;
	}

	/**
	 * Background image view handed to the constructor and kept public for other code to reach.
	 */
	public ImageView iv_pic_bg;
}
