/*
 * Connects a drag-sortable list of content items to the editor toolbar, the emoji grid, the font
 * and size/colour popups, and the image capture and pick flows. The constructor builds the
 * ListViewAdapter, wires drag-and-drop and keyboard tracking, then fills the emoji grid;
 * registerToolbar must run afterwards, before either popup is shown, because it builds the popup
 * views and seek bars. Most content, style and bitmap calls pass straight to the adapter. The tag
 * on the emoji button records whether the emoji panel is open, and currentFontCheckedId records
 * which font radio should be re-checked when a popup opens or a download is cancelled. Camera and
 * gallery results arrive only through onActivityResult, which the host activity has to forward.
 */
package com.weldario.mark.yinjieditor.listview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.yinjieditor.R;
import com.weldario.mark.yinjieditor.YJToolbar;
import com.weldario.mark.yinjieditor.base.CommonUtils;
import com.weldario.mark.yinjieditor.base.Const;
import com.weldario.mark.yinjieditor.base.Content;
import com.weldario.mark.yinjieditor.base.Utils;
import com.weldario.mark.yinjieditor.draglistview.DragSortListView;
import com.weldario.mark.yinjieditor.selectemoj.ParserBrowXml;
import com.weldario.mark.yinjieditor.selectemoj.Smile;
import com.weldario.mark.yinjieditor.view.CustomSeekBar;
import com.weldario.mark.yinjieditor.view.MyDialog;
import com.weldario.mark.yinjieditor.view.SelectableView;
import com.weldario.multiphoto.ImageItem;
import com.weldario.multiphoto.PhotoMutiSelectActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * DragSortListView 的管理器
 * 用来加载各种功能，拖拽、编辑、设置字体大小、添加表情等
 */
public class ListViewManager implements YJToolbar.YjToolbarListener {
    
    /**
     * Request code matched in onActivityResult; a result with this code and data supplies the
     * cropped image path through the "image-dest-file" extra.
     */
    public static final int CROP_IMAGE = 111; //裁剪图片 

    private DragSortListView listView;
    private ListViewAdapter adapter;
    private RelativeLayout ll_edittext;
    private LinearLayout ll_root;
    private InputMethodManager inputManager;
    private ImageView toolbar_image_capture;
    private ImageView iv_emoj_delete;
    private GridView toolbar_gv_faces;
    /**
     * Parsed from assets/brow.xml by InitGridView and passed with the clicked grid position to the
     * adapter; stays null if parsing fails.
     */
    private List<Smile> smiles = null;
    private Activity mActivity;
    private Context mContext;
    /**
     * Holds either the single camera output path set by setOriginalFile or the paths returned by
     * the multi-select picker, and is handed to the adapter in onActivityResult.
     */
    private ArrayList<String> mediaList;
    public PopupWindow mPopWindow; // 字体选择popwindow
    public PopupWindow mSizeColorPopWindow; // 字体大小和颜色popwindow
    /**
     * Root view height minus the edit area's height, recomputed on every global layout; a value
     * above 250 is read as the soft keyboard being open.
     */
    private int heightDiff;
    private ImageView iv_mic;
    private ImageView iv_pic_bg;
    private boolean isShowSelectFontPop = false;

    // 字体
    private View fontSelectView;
    private RadioGroup rg_font_group;
    private CheckBox cb_set_default_font;
    public String currentFontName = "";
    /**
     * Static, so every ListViewManager instance sees the last font applied through the radio group
     * or a finished download.
     */
    public static Typeface currentFontTypeFace;
    /**
     * Used by showSelectFont to re-check the active radio and by the download dialog's dismiss
     * listener to restore it after a cancelled download.
     */
    private int currentFontCheckedId = 0;  // 当前选中的字体单选按钮的位置索引,新用户默认选中列表中的第一个
    /**
     * Set just before the download dialog is dismissed so its dismiss listener leaves the new
     * radio checked; cleared when the download completes.
     */
    private boolean popNoHide = false; //下载字体对话框先消失
    
    // 字体颜色和字体大小 ps:获取界面布局中的id
    private View content;
    private ImageView iv_edit_panel_color_show; // 设置当前修改颜色
    private CustomSeekBar customSeekBar;  	//修改颜色的seekBar
    private SeekBar fontSizeSeekBar;    	//修改字体大小的seekBar
    private TextView tv_text_size;      	//显示当前拖动的字体尺寸
    
    /**
     * Request code for the picture edit result; onActivityResult reads it only when the result
     * code is neither RESULT_OK nor the picker's item code.
     */
    public int PIC_EDIT_SUCCESS = 110;
    /**
     * Reset to empty on every result outside the OK and picker branches, then filled from the
     * "newPicUrl" extra when the request code is PIC_EDIT_SUCCESS.
     */
    public String newPicUrl = "";
    public String cropPicUrl = ""; //用来接收从裁剪页面返回的图片路径
    
    /** drop listener for DragSortListView: DragSortListView里的监听器 */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The item is read before it is removed, and the removal happens first, so the target
            // index refers to the list after it has shrunk by one.
            Content item = (Content) adapter.getItem(from);
            adapter.remove(from);
            adapter.insert(item, to);
        }
    };

    //DragSortListView 变动监听器
    private DragSortListView.SizeChangeListener onSizeChange = new DragSortListView.SizeChangeListener() {

        @Override
        public void sizeChanged(int width, int height, int oldw, int oldh) {
        }

    };
    
    /**
     * the construction of the ListViewManager
     * @param Context context   activity
     * @param Class  imageCardClass   activity 
     * @param DragSortListView view    listview
     * @param RelativeLayout relativeLayout only to add onGlobalListener
     * @param ImageView iv_mic only to show the mic icon
     */
    public ListViewManager(Context context, Class imageCardActivityClass,
    					   DragSortListView lview, RelativeLayout relativeLayout,
    					   ImageView iv_mic,TextView count,ImageView iv_pic_bg) {
        // The context is cast to Activity, so passing any other Context fails here; the same
        // object is later used for findViewById, runOnUiThread and startActivityForResult.
        this.mActivity = (Activity) context;

        //获取静态Class对象, 如果A.class如果存在的话 直接获取该Class实例
        //在Java中每个类定义完后系统会产生一个Class对象，用于表示该类的类型信息 
        Class imageCardClass = imageCardActivityClass;
        this.listView = lview;
        this.ll_edittext = relativeLayout;
        this.mContext = context;
        this.iv_mic = iv_mic;
        this.iv_pic_bg = iv_pic_bg;

        // The adapter gets this manager and the count view, so it can call back into the manager
        // and update the count itself.
        adapter = new ListViewAdapter(context,this.mActivity,imageCardClass,listView, count,this, iv_pic_bg);      
        mediaList = new ArrayList<String>();
        
        listView.setSizeChangeListener(onSizeChange);
        listView.setDropListener(onDrop);
        listView.setAdapter(adapter);
        listView.setListviewManager(this);
        
        //是否允许拖动，长按之后可以拖动 
        listView.setDragEnabled(true);
        
        // initView must run before InitGridView, because InitGridView fills toolbar_gv_faces,
        // which initView looks up.
        this.initView();
        this.InitGridView();
    }

    /**
     * Sets only the list and adapter; no views, listeners or emoji grid are set up, so only
     * methods that just delegate to the adapter can be used with an instance built this way.
     */
    public ListViewManager(DragSortListView listView, ListViewAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
    }
    
    private void initFont() {
        fontSelectView = LayoutInflater.from(mContext).inflate(
                R.layout.yj_toolbar_font_select, null);
        rg_font_group = (RadioGroup) fontSelectView
                .findViewById(R.id.rg_font_group);
        cb_set_default_font = (CheckBox) fontSelectView
                .findViewById(R.id.cb_set_default_font);

        // The first radio starts checked, matching the default index 0 in currentFontCheckedId.
        SelectableView sd  = (SelectableView)rg_font_group.getChildAt(0);
        sd.setChecked(true);

        rg_font_group
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        SelectableView selectableView = (SelectableView) group
                                .findViewById(checkedId);
                        // Reacts only to a checked radio that is not downloading; a radio whose
                        // typeface has not been loaded yet opens the download dialog instead of
                        // being applied.
                        if (selectableView != null
                                && !selectableView.isDownloading()
                                && selectableView.isChecked()) { // 如果单选按钮不是正在下载，并且已被选择 才具有点击效果
                            Typeface tp = selectableView.getFontType();
                            if (tp != null) {
                                // 如果字体已下载
                                changeTypeface(tp, selectableView.getTag()
                                        .toString());
                                currentFontTypeFace = tp;
                                // The name is the radio tag without ".ttf", so a tag "kai.ttf"
                                // gives "kai", the form setFontTypeFace expects back.
                                currentFontName = selectableView.getTag()
                                        .toString().replace(".ttf", "");
                                // Records the child index of the checked radio button.
                                currentFontCheckedId = group.indexOfChild(selectableView);
                            } else {
                                // 如果字体未下载
                                showDownloadFontDialog("3M", selectableView,
                                        rg_font_group);
                            }
                        }
                    }
                });
    }
    
    /**
     * Checks and applies every radio whose tag equals fontName plus ".ttf" (for "kai", the tag
     * "kai.ttf") and passes an empty font path to the adapter, whereas a user click passes the
     * tag.
     */
    public void setFontTypeFace(String fontName){
    	//如果当修改字号的时候，调用这方法，RadioButton会做一次对号的动画.
    	for(int i=0;i<rg_font_group.getChildCount();i++){
			// Each child of the group must carry a String tag; a non-String tag fails the cast,
			// and a null tag makes equals throw.
			String tag = (String)rg_font_group.getChildAt(i).getTag();
			if(tag.equals(fontName+".ttf")){
				SelectableView sd  = (SelectableView)rg_font_group.getChildAt(i);
		        sd.setChecked(true);	
		        currentFontCheckedId = i;
		        //更改字体
		        Typeface typeface = ((SelectableView) rg_font_group.getChildAt(i)).getTypeface();
		        changeTypeface(typeface, "");
			}
		}
    }

    private void changeTypeface(Typeface tp, String currentFontPath) {
        adapter.changeTypeface(tp, currentFontPath);
    }

    

    // 弹出对话框提示下载字体
    private void showDownloadFontDialog(String needSpace,
            final SelectableView selectableView,
            final RadioGroup rg_font_group) {
        // The dialog layout must contain views with ids on and yes; both are looked up right after
        // showDialog.
        final MyDialog myDialog = new MyDialog(mContext);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_test, 0, 0);
        TextView no = (TextView) myDialog.findViewById(R.id.on);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing without downloading leaves popNoHide false, so the dismiss listener
                // checks the previously active radio again and undoes the tapped selection.
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the dialog closes the same way as "no", so the earlier selection
                // is restored.
                if (!CommonUtils.isNetAvailable(mContext)) {// 没联网，弹出暂无网络连接功能
                    Toast.makeText(mContext, "当前无网络", Toast.LENGTH_SHORT).show();
                    myDialog.dismiss();
                } else {
                    // Must be set before dismiss(), because dismiss triggers the listener below,
                    // which would otherwise revert the radio being downloaded.
                    popNoHide = true;
                    // 开始下载
                    myDialog.dismiss();
                    selectableView
                            .downloadFont(new SelectableView.OnDownloadCompleteListener() {

                                @Override
                                public void onDownloadComplete() {
                                    // Runs when the download finishes; the font is applied only if
                                    // the radio now returns a typeface, and the current index is
                                    // then updated to this radio.
                                    popNoHide = false;

                                    Typeface tp = selectableView.getFontType();
                                    if (tp != null) {
                                        selectableView.invalidate(); // 刷新下制定的ViewGroup
                                        selectableView.initView(); //初始化Checked背景图片
                                        selectableView.setChecked(true); // 选中当前的RadioButton
                                        changeTypeface(tp, selectableView
                                                .getTag().toString());
                                        currentFontTypeFace = tp;

                                        currentFontName = selectableView.getTag()
                                                .toString().replace(".ttf", "");

                                        // Same child-index lookup as in the checked-change
                                        // listener, so the download path and the direct-click path
                                        // record the same index.
                                        currentFontCheckedId = rg_font_group
                                                .indexOfChild(selectableView);
                                    }
                                }
                            });
                }
            }
        });

        // Restores the radio at currentFontCheckedId unless a download has just started, so a
        // declined or failed request never leaves an unloaded font shown as checked.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!popNoHide) {
                    ((SelectableView) rg_font_group
                            .getChildAt(currentFontCheckedId)).setChecked(true);
                }
            }
        });
    }
    
	private AdapterView.OnItemClickListener gridViewFaceItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        	// The grid position is passed with the parsed list, so grid cells and smiles must keep
        	// the same order.
        	adapter.addEmoj(smiles,position);
        }
    };
	
    private void initView() {
    	// All looked-up views live in the activity's own layout, not in the list, and must exist
    	// there or the later setOnClickListener calls fail.
    	inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        toolbar_image_capture = (ImageView) ((Activity) mContext)
                .findViewById(R.id.toolbar_image_capture);
        iv_emoj_delete = (ImageView) ((Activity) mContext)
                .findViewById(R.id.iv_emoj_delete);
        iv_emoj_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.deleteEmoj();
			}
		});
        
        toolbar_gv_faces = (GridView) ((Activity) mContext)
                .findViewById(R.id.toolbar_gv_faces);
        
        // Runs on every layout pass of the edit area, which is how keyboard open and close are
        // noticed here.
        this.ll_edittext.getViewTreeObserver().
        addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                heightDiff = ll_edittext.getRootView().getHeight()
                        - ll_edittext.getHeight();
                // Example: a 1920-pixel root over a 1100-pixel edit area gives 820, above 250, so
                // the mic is hidden and the emoji panel is closed while the keyboard is up.
                if (heightDiff > 250) { //软键盘打开的时候
                    iv_mic.setVisibility(View.GONE);
                    if(iv_pic_bg != null) {
                    	iv_pic_bg.setVisibility(View.GONE);
                    }
                    hideFace();
                } else {
                    // 延时操作
                    final Timer timer = new Timer();
                    // When the keyboard closes, the mic decision waits 50 ms and then runs on the
                    // UI thread, so an emoji panel that has just been made visible keeps the mic
                    // hidden; the timer cancels itself after firing once.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            timer.cancel();
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (toolbar_gv_faces.getVisibility() == View.VISIBLE) {
                                        iv_mic.setVisibility(View.GONE);
                                    } else {
                                        iv_mic.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                    }, 50);

                }
            }
        });
        toolbar_gv_faces.setOnItemClickListener(gridViewFaceItemClickListener);
    }
    
    public void flushEdit() {
        adapter.notifyDataSetChanged();
    }
    
    public DragSortListView getListView() {
        return listView;
    }
    
    public Boolean loadResource(ResourceManager rm) {
        return adapter.loadResource(rm);
    }
    
    public String getStringContent() {
        String s =  adapter.getStringContent();
        return s;
    }
    
    public String getFirstStringContent(){
    	String s  = adapter.getFirstStringContent();
    	return s;
    }
    
    public String getNextStringContent(){
    	String s  = adapter.getNextStringContent();
    	return s;
    }
    
    public SpannableStringBuilder getSpannableStringContent(){
    	SpannableStringBuilder s  = adapter.getSpannableStringContent();
    	return s;
    }
    
    public String getHtmlContent() {
    	// Wraps the adapter's HTML in one div, so getPHtmlContent searches the wrapped string.
    	String text = "<div>" + adapter.getHtmlContent() + "</div>";
        return text;
    }
    
    /**
     * Returns the trimmed text captured between <p> and </p> for each match; as the dot does not
     * cross line breaks, each match stays within one line.
     */
    public ArrayList getPHtmlContent(){
    	String endContent = this.getHtmlContent().toString();
       
        //提取<p>标签里的文本
        String regex = "<p>(.*)</p>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(endContent);
        String firstDesc = "";
       
        ArrayList<String> descLists = new ArrayList<String>();
        
        while(matcher.find()){
        	
        	firstDesc = matcher.group(1);
        	
        	// Matches that are empty after trimming are dropped, so an empty paragraph adds
        	// nothing to the list.
        	if(!firstDesc.trim().isEmpty()){
        		descLists.add(firstDesc.trim().toString());
        	}
        }
        
        return descLists;
    }
    
    public Boolean loadStringContent(String text) {
            // Refreshes the list right after loading so the new items are drawn.
            adapter.loadStringContent(text);
            adapter.notifyDataSetChanged();
            return true;
    }

    public Boolean loadHtmlContent(String htmlstr) {
        adapter.loadHtmlContent(htmlstr);
        return true;
    }

    @Override
    public boolean applyFontSize(int size) {
        return adapter.applyFontSize(size);
    }

    @Override
    public boolean applyFontColor(int color) {
        return adapter.applyFontColor(color);
    }
    
    /**
     * mPopWindow is created only by showSelectFont, so that popup must have been shown before this
     * is called.
     */
    public boolean applyFontTypeFace(Typeface typeFace) {
    	mPopWindow.dismiss(); // 关闭改变字体pop  
        return adapter.applyFontTypeFace(typeFace);
    }

    public boolean hasPic() {
        return adapter.hasPic();
    }

    /**
     * 
     * 显示字体选择弹出窗口
     * @param flashStyle 字体按钮的id
     */
    @Override
    public void showSelectFont(int flashStyle) {
        // Closes the keyboard first, so the popup is placed against the toolbar and not over the
        // keyboard.
        inputManager.hideSoftInputFromWindow(toolbar_image_capture.getWindowToken(), 0);
    	// If registerToolbar has not run, rg_font_group is null, and the method returns without
    	// showing anything.
    	try {
    		// 选中当前字体，以便保持同步    		
    		SelectableView sd  = (SelectableView)this.rg_font_group.getChildAt(currentFontCheckedId);
    		sd.setChecked(true);
		} catch (NullPointerException e) {
		    return;
		}
        // Measured before showing, because the popup's height is needed to offset it above the
        // button.
        fontSelectView.measure(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        mPopWindow = new PopupWindow(fontSelectView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopWindow.setOutsideTouchable(true); //点击Pop外面关闭Pop
        
        final ImageButton fontButton = ((ImageButton) mActivity.findViewById(flashStyle));
        int windowPos[] = new int[2];      
        fontButton.getLocationInWindow(windowPos);
        // The negative offset lifts the popup by its own height plus the button height, then down
        // 2 pixels; a 300-pixel popup over a 96-pixel button gives -394.
        mPopWindow.showAsDropDown(fontButton, 0, -fontSelectView.getMeasuredHeight() - fontButton.getHeight() + 2);
        fontButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_yj_font_pressed));
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
            @Override
            public void onDismiss() {
                fontButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_yj_font_normal));
            }
        });
    }
    
    //初始化字体尺寸和颜色界面
    private void initColorSeekBar(){
    	// Built once in registerToolbar and reused by every showSelectSizeAndColor call, which
    	// creates a new PopupWindow around it each time.
    	content = LayoutInflater.from(mContext).inflate(R.layout.yj_toolbar_fontsize_fontcolor_select, null);
        iv_edit_panel_color_show = (ImageView) content.findViewById(R.id.iv_edit_panel_color_show);
        customSeekBar = (CustomSeekBar) content.findViewById(R.id.csb_edit_panel_font_color);
        tv_text_size = (TextView) content.findViewById(R.id.tv_text_size);
        customSeekBar.setPadding(0, 0, 0, 0);
        customSeekBar.setThumbOffset(5);
        fontSizeSeekBar = (SeekBar) content.findViewById(R.id.sb_edit_panel_font_size);
        fontSizeSeekBar.setPadding(0, 0, 0, 0);
        fontSizeSeekBar.setThumbOffset(0);
        SystemClock.sleep(100); //延时100毫秒
        // The seek bar's colour bands come from the same colorValues array that the progress
        // listener indexes, so the drawn band and the applied colour match.
        customSeekBar.initData(CommonUtils.getProgressItemList(colorValues));//根据颜色值初始化SeekBar的渐变
        customSeekBar.invalidate();//重新绘制SeekBar
    }

    /**
     * Field initializers run before the constructor body, so this array is set before
     * registerToolbar calls initColorSeekBar.
     */
    private int[] colorValues = Const.COLOR_VALUES;
    /**
     * 字体大小&颜色选择
     * @param flashStyle 字体大小和颜色按钮的id
     */
    @Override
    public void showSelectSizeAndColor(int flashStyle) {
    	// Like showSelectFont, this needs registerToolbar to have built content; otherwise the
    	// measure call fails.
    	inputManager.hideSoftInputFromWindow(toolbar_image_capture.getWindowToken(), 0);
		
		//将自定义的UI弹到相应的位置
		content.measure(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mSizeColorPopWindow = new PopupWindow(content,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        mSizeColorPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mSizeColorPopWindow.setOutsideTouchable(true); //点击Pop外面关闭Pop
        final ImageButton sizeColorButton = ((ImageButton) mActivity.findViewById(flashStyle));
        int windowPos[] = new int[2];      
        sizeColorButton.getLocationInWindow(windowPos);
        // Here the offset is the popup's measured height plus the button's measured height, with
        // no 2-pixel shift, so the popup's bottom lines up with the button's top.
        mSizeColorPopWindow.showAsDropDown(sizeColorButton, 0, -content.getMeasuredHeight()-sizeColorButton.getMeasuredHeight());
        sizeColorButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_fontstyle_pressed));
        adapter.notifyDataSetChanged();
        mSizeColorPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                sizeColorButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_fontstyle_normal));
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void isClicked() {
        adapter.isClicked();
    }

    public Boolean addMediaList(ArrayList<String> meidas) {
        return adapter.addMediaList(meidas);
    }

    /**
     * Returns true for any RESULT_OK result and for picker results that carry data, and false
     * otherwise, after resetting newPicUrl.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = true;

        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == Const.MediaAction.CAPTURE_PICTURE.requestCode()) {
                // For a camera result, mediaList already holds the output path stored by
                // takePicture, so only a non-empty list is passed on.
                if (mediaList != null && mediaList.size() > 0) {
                    this.addMediaList(mediaList);
                }
            }
            
            // The crop path is checked separately from the capture code, so one OK result can take
            // either branch.
            if(data!=null && requestCode == CROP_IMAGE){
            	//裁剪图片成功，获取剪切后的图片路径
            	String path = data.getStringExtra("image-dest-file");
            	if(path!=null){
            		cropPicUrl = path;
            	}
            }
            
        }else if(resultCode == PhotoMutiSelectActivity.RESULT_CODE_ITEMS && data!=null){
        		// A picker result code without data falls through to the final branch and returns
        		// false.
        		if(requestCode == Const.MediaAction.PICK_PICTURE.requestCode()){
	        		//这个是添加多张图片
		        	ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
		        	if(mediaList!=null){
		        		mediaList.clear();
		        		// Reverses the picker's list in place before copying the paths, so the
		        		// adapter receives them in the opposite order from the one the picker
		        		// returned.
		        		Collections.reverse(imageList);
		        		for(ImageItem item : imageList){
		        			mediaList.add(item.path);
		        		}
		        		this.addMediaList(mediaList);
		        	}
        		}
        }else{
        	newPicUrl = "";
        	
        	if(data!=null && requestCode == PIC_EDIT_SUCCESS){
	        	newPicUrl = data.getStringExtra("newPicUrl"); //图片编辑完成后返回的新图片的url
        	}
        	ret = false;
        }
        
        return ret;
    }


    @Override
    public void onCaptureImage() {
        try {
            this.showOrHideIMM();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recycles and clears the adapter's temp and bitmap fields only when each is present and not
     * yet recycled, so calling this twice is harmless, then asks for garbage collection.
     */
    public void reslseBitmap(){
    	if(adapter.temp != null && !adapter.temp.isRecycled()){   		 
    		adapter.temp.recycle();   		
    		adapter.temp=null;
    	}
    	
    	if(adapter.bitmap != null && !adapter.bitmap.isRecycled()){   		
    		adapter.bitmap.recycle();    		
    		adapter.bitmap=null;
    	}    	 
    	System.gc();
    }

    public void showIMM() {
        // Setting the tag first sends showOrHideIMM into its hide branch, so this closes the emoji
        // panel and clears the tag; it does not open the keyboard itself.
        toolbar_image_capture.setTag(1);
        showOrHideIMM();
    }

    /**
     * The non-null tag marks the panel as open for checkFace and showOrHideIMM.
     */
    private void showFace() {
        toolbar_image_capture.setTag(1);
        toolbar_gv_faces.setVisibility(View.VISIBLE);
        iv_emoj_delete.setVisibility(View.VISIBLE);
        if(iv_pic_bg != null) {
        	iv_pic_bg.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the tag is what later calls read as "panel closed"; the button icon returns to its
     * normal state here.
     */
    private void hideFace() {
        toolbar_image_capture.setTag(null);
        toolbar_gv_faces.setVisibility(View.GONE);
        iv_emoj_delete.setVisibility(View.GONE);
        toolbar_image_capture.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_expression_normal));
    }

    /**
     * Hides the panel and returns true only if the tag says it is open, so a back-key handler can
     * consume the press.
     */
    public boolean checkFace(Activity activity) {
        boolean ret = false;
        if (toolbar_image_capture.getTag() != null) {
            this.hideFace();
            ret = true;
        }

        return ret;
    }

    /**
     * Opening hides the keyboard and shows the panel 100 ms later on the UI thread, so the
     * keyboard is not still on screen when the grid appears; the tag is set only when showFace
     * runs.
     */
    private void showOrHideIMM() {
        if (toolbar_image_capture.getTag() == null) {
        		toolbar_image_capture.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_expression_pressed));
                inputManager.hideSoftInputFromWindow(toolbar_image_capture.getWindowToken(), 0); 
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showFace();
                                }
                            });
                        }

                    }, 100);
        } else {
            hideFace();
        }
    }
    
    /**
     * Any failure in reading or parsing brow.xml is printed and leaves the grid without an
     * adapter.
     */
    private void InitGridView() {
        try {
            InputStream inputStream = mContext.getResources().getAssets().
                    open("brow.xml");
            smiles = ParserBrowXml.getInfo(inputStream);
            addexpression(mContext, smiles, toolbar_gv_faces);
        } catch (Exception e) {
           e.printStackTrace();
        } 
    }
    
    /**
     * Builds one map per non-null smile, keyed by "ItemImage" to match the SimpleAdapter's from
     * array.
     */
    public void addexpression(Context context, List<Smile> smiles, GridView emojgv) throws Exception {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        
        for (int i = 0; i < smiles.size(); i++) {
            Smile smile = smiles.get(i);
            
            if (smile != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                
                // The smile's name must exactly match a drawable field name; a missing name throws
                // NoSuchFieldException and stops the whole method before the adapter is set.
                Field f = R.drawable.class.getDeclaredField(smile.getName());
                map.put("ItemImage", f.getInt(R.drawable.class));//添加图像资源的ID
                lstImageItem.add(map);
            }
        }
        //生成适配器的ImageItem 与动态数组的元素相对应
        SimpleAdapter saImageItems = new SimpleAdapter(context,
                lstImageItem,// 数据来源
                R.layout.brow_item,//item的XML实现
                //动态数组与ImageItem对应的子项
                new String[]{"ItemImage"},
                //brow_item里面ImageView的ID
                new int[]{R.id.iv_brow});
        //添加并且显示
        emojgv.setSelector(new ColorDrawable(0));
        // The transparent selector set just before this removes the default highlight on tapped
        // emoji.
        emojgv.setAdapter(saImageItems);
    }
    
    @Override
    public void onPickImage() {
    	onPickCaptureImage(Const.MediaAction.PICK_PICTURE);
    }
    
    /**
     * @Description: 根据MediaAction拍照或从图库选择图片
     * @param capturePicture
     */
    private void onPickCaptureImage(Const.MediaAction capturePicture) {
    	// Starts the camera or the multi-select picker depending on the action; an action other
    	// than these two does nothing.
    	Const.MediaAction mdAction = capturePicture;
    	if (mdAction.name() == Const.MediaAction.CAPTURE_PICTURE.name()) {
           takePicture();
       } else if(mdAction.name() == Const.MediaAction.PICK_PICTURE.name()) {
           pickPicture();
       }
   }

    
    /**
     * The picker's result comes back with PICK_PICTURE's request code and the picker's own result
     * code, which onActivityResult checks for.
     */
    private boolean pickPicture(){
    	Intent intent = new Intent(mActivity, PhotoMutiSelectActivity.class);
		mActivity.startActivityForResult(intent, Const.MediaAction.PICK_PICTURE.requestCode());
        return true;
    }
    
    /**
     * @Description: 开启camera来拍照片 
     */
    private boolean takePicture() {
    	
        try {
            File image;
    		File fileDir = Environment
    				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    		// The unique name is chosen before the directory is created, and the file itself is
    		// created only after mkdirs.
    		image =Utils.createUniqueFile(fileDir, "CAPTURED_IMAGE.jpeg",false);
    		fileDir.mkdirs();
    		
			// Gives up with a toast when the Pictures directory cannot be created or the file
			// already exists; nothing is recorded and no camera is started.
			if (!fileDir.exists() || !image.createNewFile()) {
				Toast.makeText(mActivity,
						"Can't take picture without an sdcard",
						Toast.LENGTH_SHORT).show();
				return false;
			}
        	
        	// Stores the path before the camera starts, because the camera result carries no path
        	// and onActivityResult reads it from mediaList.
        	this.setOriginalFile(image.getAbsolutePath());
        	
        	// EXTRA_OUTPUT makes the camera write straight into the file just created.
        	Intent captureIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
        	
        	mActivity.startActivityForResult(captureIntent, Const.MediaAction.CAPTURE_PICTURE.requestCode());
		} catch (Exception e) {
			// Any exception is logged, yet the method still returns true.
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
		}
    	
    	return true;
    }
    
    /**
     * Replaces the list's contents with this single path, dropping any paths left from an earlier
     * pick.
     */
    private void setOriginalFile(String path) {
    	if (mediaList != null) {
    		mediaList.clear();
        	mediaList.add(path);
    	}
    }
    
    /**
     * Must run after the constructor and before either popup is shown; setSeekBarListener needs
     * the seek bars that initColorSeekBar creates.
     */
    public void registerToolbar(YJToolbar toolbar){
    	toolbar.setToolbarListener(this);
    	
    	//这是设置字体样式的
    	initFont();
    	
    	//这是设置字体大小与颜色的
    	this.initColorSeekBar();
    	
    	this.setSeekBarListener();
    	
    }

    private void setSeekBarListener(){
    	  // Turns the colour bar's progress into an index into colorValues through
    	  // CommonUtils.matchedColor, then shows the colour and applies it right away.
    	  customSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
    	    	@Override
    	    	public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
    	    		//当seeekbar变化时，获取对应颜色值，并显示
    	            int color = mContext.getResources().getColor(colorValues[CommonUtils.matchedColor(progress)]);
    	            iv_edit_panel_color_show.setBackgroundColor(color);
    	            
    	            applyFontColor(color);
    	    	}

    			@Override
    			public void onStartTrackingTouch(SeekBar seekBar) {
    				
    			}

    			@Override
    			public void onStopTrackingTouch(SeekBar seekBar) {
    				
    			}
    	    });
    	    
    	    fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    			
    			//当seekbar变化时，获取拖动的值并设置给edittext
    			@Override
    			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    				// Sizes start at 10: progress 30 applies 40, and because the sum is worked out
    				// before the string is joined, the label reads "40px".
    				applyFontSize(progress + 10);
    				tv_text_size.setText(progress + 10 + "px");
    			}
    			
    			@Override
    			public void onStartTrackingTouch(SeekBar seekBar) {}
    			
    			@Override
    			public void onStopTrackingTouch(SeekBar seekBar) {}
    		});
    }
    
    /**
     * 
     * @Description: 插入小喇叭图标
     * @param activity
     * @param mediaPlayer
     * @param voicePathName
     */
	public void insertVoiceIcon(Activity activity, MediaPlayer mediaPlayer,
			String voicePathName) {
		 // Delegates to the adapter, which receives the player and the recording's path.
		 adapter.insertVoiceIcon(activity,mediaPlayer, voicePathName);
	}
}
