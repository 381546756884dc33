/*
 * Wraps one ItemEditText row of the list-based editor as a Content. It loads text into the field,
 * exports it as plain, spannable or HTML text, and inserts emoji images and playable voice icons
 * as spans on the object replacement character. ListViewAdapter owns the rows, and this class
 * calls back into it to add a following row, remove itself on back-delete at the start, and become
 * currentContent. initView must run for each new itemEditText, because it attaches the watcher,
 * the key, touch and focus listeners, and the quick-action menu to that view.
 */
package com.weldario.mark.yinjieditor.content;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.weldario.mark.yinjieditor.R;
import com.weldario.mark.yinjieditor.actionmenu.ActionItem;
import com.weldario.mark.yinjieditor.actionmenu.QuickAction;
import com.weldario.mark.yinjieditor.base.Const;
import com.weldario.mark.yinjieditor.base.Content;
import com.weldario.mark.yinjieditor.base.GlobalFileAccessor;
import com.weldario.mark.yinjieditor.base.Utils;
import com.weldario.mark.yinjieditor.compoment.EditorMovementMethod;
import com.weldario.mark.yinjieditor.effect.AbsoluteSizeEffect;
import com.weldario.mark.yinjieditor.html.EditorHtml;
import com.weldario.mark.yinjieditor.html.ImageTypeSpan;
import com.weldario.mark.yinjieditor.html.VoiceTypeSpan;
import com.weldario.mark.yinjieditor.item.EditTextWatcher;
import com.weldario.mark.yinjieditor.item.ItemEditText;
import com.weldario.mark.yinjieditor.listview.ListViewAdapter;
import com.weldario.mark.yinjieditor.selectemoj.Smile;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class EditTextContent extends Content implements PopupMenu.OnMenuItemClickListener{
	
	public ItemEditText itemEditText;
	private AbsoluteSizeEffect absoluteSizeEffect = new AbsoluteSizeEffect();
	private ClipboardManager clipboardManager;
	private QuickAction mQuickAction;
	private ActionMode mActionMode;
	private ListViewAdapter adapter;
	private Context context;
	/**
	 * End offset of the last voice span with a non-empty source that setSpanClickable visited;
	 * insertVoiceIcon puts a newline there.
	 */
	private int spanEnd;
	
	public  EditTextWatcher editTextWatcher;
	
	  /** ID of the select all menu item. */
    public static final int ID_SELECT_ALL = 1;
	
    /**
     * IDs 1 to 4 are the items that initView adds to the QuickAction menu.
     */
    private static final int ID_COPY = 2;
    private static final int ID_PASTE = 3;
    private static final int ID_CUT = 4;
    private static final int ID_UPLOAD = 5;
	
	public EditTextContent(Context context, ListViewAdapter adapter) {
		super();
		this.context = context;
		this.adapter = adapter;
		// Inflated with no parent, keeping only the inner field, which is registered for the
		// adapter activity's context menu before initView attaches its listeners.
		itemEditText = (ItemEditText) LayoutInflater.from(context).inflate(R.layout.item_edittext, null).findViewById(R.id.it_edittext);
		adapter.mActivity.registerForContextMenu(itemEditText);
		initView();
	}
	
	public int setContent(String text) {
		// The returned value is the length of the prefix taken, not the length shown: for
		// "abc\ndefgh" with len 6, the field shows "abcde" and 6 is returned.
		int len = itemEditText.getMatchLenth(text);
		String contentString = text.substring(0, len).replace("\n", "");
		itemEditText.setText(contentString);
		itemEditText.setSelection(contentString.length());
		return len;
	}

	/**
	 * Same as above, but the cursor goes to selection, which must fall within the stripped text or
	 * setSelection throws.
	 */
	public int setContent(String text, int selection) {
		int len = itemEditText.getMatchLenth(text);
		String contentString = text.substring(0, len).replace("\n", "");
		
		itemEditText.setText(contentString);
		itemEditText.setSelection(selection);
		return len;
	}
	
	public ListViewAdapter getListviewAdapter(){
		return adapter;
	}
	
    /**
     * Appending keeps the builder's spans; the cursor moves to the end, and the new total length
     * is returned.
     */
    public int appendContent(SpannableStringBuilder text) {
    	itemEditText.append(text);
    	itemEditText.setSelection(itemEditText.length()); 	
        return itemEditText.length();
    }
    
    public int setContent(SpannableStringBuilder text){
    	itemEditText.setText(text);
    	itemEditText.setSelection(itemEditText.length()); 	
        return itemEditText.length();
    }
    
    /**
     * The cursor is first put at the end, then moved to selection; the return value is the length
     * of text.
     */
    public int setContent(SpannableStringBuilder text, int selection){
    	itemEditText.setText(text);
    	itemEditText.setSelection(itemEditText.length()); 	
		itemEditText.setSelection(selection);
        return text.length();
    }
    
    /**
     * Replaces the field with a freshly inflated one holding text; unlike getNewView, it does not
     * call initView, so this class attaches no listeners to the new field.
     */
    public int setNewContent(SpannableStringBuilder text, int selection){
    	itemEditText = (ItemEditText) View.inflate(context, R.layout.item_edittext, null).findViewById(R.id.it_edittext);
    	itemEditText.setText(text);
    	itemEditText.setSelection(itemEditText.length()); 	
		itemEditText.setSelection(selection);
        return text.length();
    }
    
	@Override
	public String getStringContent() {
		return itemEditText.getText().toString();
	}
	
	public SpannableStringBuilder getSpannableStringContent() {
		Editable editable =  itemEditText.getText();
		// Returns a copy, so changes to the result do not reach the field's Editable.
		return new SpannableStringBuilder(editable);
	}
	
	public String getHtmlContent() {
		String html = "";
		try {
			html = EditorHtml.getInstance(context).toHtml(itemEditText.getText());
			// Blank output is wrapped, so "" becomes "<p></p><br>"; if toHtml throws, the
			// exception is dropped and "" is returned.
			if (html.trim().isEmpty()) html = "<p>" + html + "</p><br>";
		} catch (Exception e) {
		
		}
		return html;
	}
	
	public Boolean addNextContent(SpannableStringBuilder text) {
		return adapter.addNextContent(text);
	}

	public Boolean addNextContent(SpannableStringBuilder text, int index) {
		return adapter.addNextContent(text, index);
	}

	
	@Override
	public Boolean backDelContent() {
		return adapter.backDelContent(this);
	}

	@Override
	public Boolean setFocusable(Boolean state) {
		itemEditText.setFocusable(state);
		return true;
	}


	@Override
	public Boolean onFocus() {
		// Focus only records this row as the adapter's current target for later edits.
		adapter.currentContent = this;
		return true;
	}
    private Boolean initView() {
    	ActionItem selectAllItem = new ActionItem(ID_SELECT_ALL, "全选", null);
    	ActionItem copyItem = new ActionItem(ID_COPY, "复制", null);
    	ActionItem cutItem = new ActionItem(ID_CUT, "剪切", null);
    	ActionItem pasteItem = new ActionItem(ID_PASTE, "粘帖", null);
    	
        mQuickAction = new QuickAction(context);
        mQuickAction.addActionItem(selectAllItem);
        mQuickAction.addActionItem(copyItem);
        mQuickAction.addActionItem(cutItem);
        mQuickAction.addActionItem(pasteItem);
        // Each quick-action id is forwarded to the matching EditText context action; select-all
        // first requests focus so the selection shows.
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(final QuickAction source, final int pos, final int actionId) {
				ActionItem actionItem = source.getActionItem(pos);				
				// click default quickaction item
	            if(actionId == ID_SELECT_ALL){
	            	itemEditText.requestFocus();
	            	itemEditText.setSelected(true);
	            	itemEditText.onTextContextMenuItem(android.R.id.selectAll);
	           } else if(actionId == ID_COPY) {
	        	   itemEditText.onTextContextMenuItem(android.R.id.copy);
	           } else if(actionId == ID_PASTE) { 
	        	   itemEditText.onTextContextMenuItem(android.R.id.paste);
	           } else if(actionId == ID_CUT) {
	        	   itemEditText.onTextContextMenuItem(android.R.id.cut);
	           } 
			}

		});
    
    	// The key listener below reads and clears this watcher's changeflag.
    	editTextWatcher = new EditTextWatcher(this, adapter);
    	itemEditText.addTextChangedListener(editTextWatcher);
    	ItemEditText.ItemEditTextOnFocusChangeListener changeListener = itemEditText.new ItemEditTextOnFocusChangeListener(this);
    	itemEditText.setOnFocusChangeListener(changeListener);
		
		itemEditText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a Delete key release counts. With the cursor at 0 and changeflag clear, the
				// adapter removes or merges this row and the event is consumed. Otherwise the flag
				// is cleared and the key passes on.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
					if (itemEditText.getSelectionStart() == 0 && !editTextWatcher.changeflag) {
						backDelContent();
						return true;
					}
					editTextWatcher.changeflag = false;
					return false;
				} else {
					return false;
				}
			}
			
		});
		
		itemEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();

                // On finger up, the adapter's shared selection range is reset to -1/-1, its
                // clicked state is cleared, and this row becomes current.
                switch (action) {
                case MotionEvent.ACTION_UP:
					ListViewAdapter.mStart = -1;
					ListViewAdapter.mEnd   = -1;
					adapter.setClicked(false);
                	onFocus();
                    break;
                }
				// Returning false leaves the EditText to handle the touch itself, placing the
				// cursor and opening the keyboard.
				return false;
            }
			
		});
		
        return true;
    }
    
    private void showSettingPop(View v) {
		// The popup is built on the application context taken from the adapter's activity.
		PopupMenu popup = new PopupMenu(adapter.mActivity.getApplicationContext(), v);
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.main);
		popup.show();
    }
    
    @Override
	public View getNewView(Activity activity) {
    	// Text and selection are read before itemEditText is replaced, because the old field is no
    	// longer reachable afterwards.
    	Editable editable =  itemEditText.getText();
    	int start = itemEditText.getSelectionStart();
    	int end = itemEditText.getSelectionEnd();

		itemEditText = (ItemEditText) View.inflate(context, R.layout.item_edittext, null).findViewById(R.id.it_edittext);
		itemEditText.setMovementMethod(EditorMovementMethod.getInstance());
		
		itemEditText.setText(editable);
		// A negative selection offset, which is reported when there is no selection, is clamped to
		// 0.
		itemEditText.setSelection(start >= 0 ? start : 0, end >= 0 ? end : 0);
		
        // The new field needs its own watcher, listeners and quick-action menu.
        initView();
		
		return itemEditText;
	}
    
    public void deleteEmoj() {
    	Editable editable =  itemEditText.getText();
    	// Removes the last character of the whole text, not the one at the cursor; with empty text
    	// the row is back-deleted instead.
    	if (editable.length() > 0) {
			editable.delete(editable.length()-1, editable.length());
		} else {
			backDelContent();
		}
		// The text is set again so that the cursor can be put back at the end.
		itemEditText.setText(editable);
		itemEditText.setSelection(editable.length());    	
	}
    
    public void addEmoj(List<Smile> smiles, int position, int emojSize) {
        Smile smile = smiles.get(position);
		int cursor = itemEditText.getSelectionStart();
		try {
			// The drawable id is looked up by reflection from the smile's name; an unknown name
			// throws, and the exception is caught below, so nothing is inserted.
			Field field = R.drawable.class.getDeclaredField(smile.getName());
			int resId = field.getInt(R.drawable.class);
			Drawable drawable = context.getResources().getDrawable(resId);
			if (emojSize != -1) {
				// Bounds scale with 18 mapped to 70 px, using integer math: emojSize 18 gives 70,
				// and 12 gives 840/18 = 46.
				drawable.setBounds(0, 0, (emojSize * 70/18),(emojSize * 70/18 ));
			} else {
				drawable.setBounds(0, 0, 70, 70);
			}

			String placeholder = "\uFFFC";
			SpannableString spannable = new SpannableString(placeholder);
			File file = new File(GlobalFileAccessor.getInstance(context).fileDir, smile.getName() + ".png");
			if (!file.exists()) {
				file.createNewFile();
				Utils.saveMyBitmap(file, Utils.drawableToBitamp(drawable));
			}

			ImageTypeSpan imageTypeSpan = new ImageTypeSpan(drawable, "file://" + file.getAbsolutePath());
			if(emojSize!=-1){
				imageTypeSpan.size = (emojSize * 70/18);
			}else{
				imageTypeSpan.size = 70;
			}
			spannable.setSpan(imageTypeSpan, 0, placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			
			// The one-character placeholder carrying the image span is inserted at the cursor.
			itemEditText.getText().insert(cursor, spannable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void insertVoiceIcon(Activity activity,MediaPlayer mediaplayer,String voicePathName){
    	 
    	// The voice icon is a span on one placeholder character and keeps the audio path in
    	// voiceSrc.
    	SpannableString spannable = new SpannableString("\uFFFC");
    	VoiceTypeSpan voiceTypeSpan = new VoiceTypeSpan(activity, Utils.createFileUri(Const.AUDIO_PIC_SRC)); 
    	voiceTypeSpan.voiceSrc = voicePathName;
   		spannable.setSpan(voiceTypeSpan,0 , spannable.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	int nowLocation =  itemEditText.getSelectionStart();
	    itemEditText.getText().insert(nowLocation, spannable);
	    // Makes every voice span with a path clickable and sets spanEnd.
	    setSpanClickable("",mediaplayer);
		// A newline is added after the voice span, at the offset stored in spanEnd.
		itemEditText.getText().insert(spanEnd, "\n");
	 }
    
 public void setSpanClickable(String dataContent,final MediaPlayer mediaPlayer){
	 
	 	Spanned text = itemEditText.getText();
		final VoiceTypeSpan[] voiceTypeSpans = text.getSpans(0, text.length(), VoiceTypeSpan.class);
		
		for (final VoiceTypeSpan span : voiceTypeSpans) {
			
			// Voice spans with an empty path get no click handler.
			if(span.voiceSrc.isEmpty())
				continue;
			
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			spanEnd = end;
			// Attached below with SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not
			// covered.
			ClickableSpan clickSpan = new ClickableSpan(){
				@Override
				public void onClick(View widget) {
					itemEditText.setCursorVisible(true);
					try {
						// reset() returns the shared player to its idle state, so it can take a
						// new data source on every click.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(span.voiceSrc);
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// remove existing spans of this class from this range
			ClickableSpan[] clickSpans = text.getSpans(start, end, ClickableSpan.class);
			// Any ClickableSpan already on the range is removed first, so a repeated call leaves
			// one handler per voice span; the cast works because the field's text is Editable.
			if (clickSpans.length != 0) {
				for (ClickableSpan cSpan : clickSpans) {
					((Spannable)text).removeSpan(cSpan);
				}
			}
			((Spannable)text).setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	 
 }
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Popup menu ids map to EditText context actions; any other id returns false so the menu
		// is not treated as handled.
		boolean isSuccess = true;
		int itemId = item.getItemId();
		if (itemId == R.id.action_select) {
			itemEditText.onTextContextMenuItem(android.R.id.startSelectingText);
		} else if (itemId == R.id.action_selectall) {
			itemEditText.onTextContextMenuItem(android.R.id.selectAll);
		} else if (itemId == R.id.action_copy) {
			itemEditText.onTextContextMenuItem(android.R.id.copy);
		} else if (itemId == R.id.action_paste) {
			itemEditText.onTextContextMenuItem(android.R.id.paste);
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}
	
    private void copyFromEditText1(){
		if(clipboardManager == null){
			clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		}
        // Copies the whole text, not the current selection, as plain text.
        ClipData clip = ClipData.newPlainText("simple text", itemEditText.getText());
        clipboardManager.setPrimaryClip(clip);
        itemEditText.setSelectAllOnFocus(true);
	}
    
	private void pasteToResult(){
		if(clipboardManager == null){
			clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		String resultString = "";
		if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            int count = clipData.getItemCount();
            for(int i = 0; i < count; ++i) {
                ClipData.Item item = clipData.getItemAt(i);
                CharSequence str = item.coerceToText(adapter.mActivity);
                resultString +=str;
            }
        }
		// Replaces the entire field with every clip item joined as text; an empty clipboard clears
		// the field.
		itemEditText.setText(resultString);
	}
}
