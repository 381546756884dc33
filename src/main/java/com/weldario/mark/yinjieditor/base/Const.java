/*
 * Holds the editor's shared constants: storage paths under the external storage root, intent
 * actions, font size and color choices, span effect keys, media request codes, and the placeholder
 * and HTML attribute names used when images and voice clips are kept as spans in the text.
 */
package com.weldario.mark.yinjieditor.base;

import android.os.Environment;

import com.weldario.mark.yinjieditor.R;

import java.io.File;

public class Const {
	    
	public static final String FONT_DOWNLOAD_URL = "http://www.fonts.example/font_down";
	
	/**
	 * Evaluated once when the class loads and ends with a separator, so the paths below append a
	 * name directly; EMOJ_PATH becomes <storage root>/weldario/resource/emoj.
	 */
	public static final String APP_RESOURCE = Environment.getExternalStorageDirectory().getAbsolutePath() 
											  + File.separator 
											  + "weldario" 
											  + File.separator 
											  + "resource" 
											  + File.separator;
   public static final String EMOJ_PATH = APP_RESOURCE + "emoj";
   public static final String IMAGE_PATH = APP_RESOURCE + "img";
   public static final String FONT_PATH = APP_RESOURCE + "font";
   public static final String AUDIO_PIC_SRC = IMAGE_PATH + File.separator + "btn_luy_a.png";
   public static final String DIARY_TEMP_DIR = "" + APP_RESOURCE;
   public static final int TOTAL_SPAN = 22;
    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath();
    /**
     * Declared without static, so unlike the constants around it this is an instance field and is
     * only reachable through a Const object.
     */
    String SAVE_DIR = SDCARD_ROOT + "/YinJiNote/";
	
	public  static final String FILE_PREFIX = "file://";
	
	public static final String INTENT_ACTION_REFRESH_DATA = "com.weldario.mark.app.REFRESH_DATA";
	
	public static final String INTENT_ACTION_FONT_DOWNLOAD = "com.weldario.mark.app.font.download";
		
    public static final String TYPE_FACE_LAST_NAME = ".ttf";
    
    /**
     * Six text sizes offered by the editor.
     */
    public static final int[] FONT_SIZE_ARRAY = {12, 14, 18, 24, 30, 36};
    
    /**
     * Six colors stored as packed ARGB ints, the form Android uses for color values.
     */
    public static final int[] FONT_COLOR_ARRAY = {-16777216, -1, -65536, -16711936, -16776961, -256};
    
    /**
     * Twenty-two color resource ids, the same count as TOTAL_SPAN and as the entries in COLOR_SPAN
     * below, where every entry is 1.0f.
     */
    public static final int[] COLOR_VALUES = {R.color.colorful_black,R.color.colorful_white,R.color.colorful_grey,R.color.colorful_grey_second,
    			R.color.colorful_logo_red,R.color.colorful_red,R.color.colorful_orange_red,R.color.colorful_orange,R.color.colorful_orange_yellow,R.color.colorful_yellow,R.color.colorful_yellow_green,R.color.colorful_green,
    			R.color.colorful_cyan,R.color.colorful_light_blue,R.color.colorful_blue,R.color.colorful_deep_blue,R.color.colorful_blue_purple,R.color.colorful_purple,R.color.colorful_purple_pink,R.color.colorful_purple_pink_magenta,
    			R.color.colorful_magenta,R.color.colorful_pink};
    
    public static final float[] COLOR_SPAN = {1.0f,1.0f,1.0f,1.0f,
    			1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,
    			1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f};
    
    public static final String EFFECT_FONT_SIZE = "fontsize";
    
    public static final String EFFECT_FONT_COLOR = "fontcolor";
    
    public static final String EFFECT_FONT_TYPE_FACE = "fonttypeface";
    
    public static final String VOICE_LINK_IMAGE_FILE = "btn_luy_a.png";
    
    public static final String CAPTURED_IMAGE_TEMPLATE = "CAPTURED_IMAGE.jpeg";
    /** Action code for media actions.  Really just request code. */
    public static enum MediaAction {
    	/** Pick picture. */
    	PICK_PICTURE(101),
    	/** Pick video. */
    	PICK_VIDEO(102),
    	/** Pick audio. */
    	PICK_AUDIO(103),
    	/** Capture picture. */
    	CAPTURE_PICTURE(104),
    	/** Capture video. */
    	CAPTURE_VIDEO(105),
    	/** Capture audio. */
    	CAPTURE_AUDIO(106);

    	/**
    	 * Request codes run from 101 to 106, one per action, so a returned result can be matched
    	 * to its action through requestCode().
    	 */
    	private int mRequestCode;

    	/** Constructor */
    	private MediaAction(int requestCode) {
    		mRequestCode = requestCode;
    	}

    	/** Get the request code. */
    	public int requestCode() {
    		return mRequestCode;
    	}
    }
    
    /**
     * U+FFFC, the object replacement character; EditTextContent puts emoji and voice spans on this
     * one character.
     */
    public static String CONTENT_IMAGE_STAMP = "\uFFFC";
    
    public static String CONTENT_TYPE_IMAGE = "img";
    
    public static String HTML_CONTENT_TYPE = "type";
    
    public static String HTML_CONTENT_IMG_TYPE = "imgType";
    
    public static String HTML_ATTRIBUTE_BIG_PICTURE = "bigpicture";
    
    public static String HTML_ATTRIBUTE_EMOJ_PICTURE = "emojpicture";
	
	/**
	 * Also instance fields; with the two arrays below they form three parallel arrays of seven
	 * entries that are read by the same index.
	 */
	String[] STICKERS_NAME = new String[]{
			"\u6668", "\u5e0c\u671b", "\u60ca", "\u5486\u54ee", "\u95ea\u4eae", "\u56fe\u8bb0", "\u6715\u5df2\u9605"				
	};
	
	String[] STICKERS_NAME_EN = new String[]{
			"morning", "hope", "surprise", "roar", "blink", "graphics", "majesty_read"				
	};
	
	String[] STICKER_FILE_ABS_PATH = new String[]{
			"11","22","33","44","55","66","77"
	};
}
