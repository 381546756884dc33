/*
 * Renames one favorite passed in the "favoriteInfo" extra. On start the field is filled with at
 * most 100 characters of the current title, the cursor goes to the end and the soft keyboard opens
 * after a short delay. Save writes the text back into the same object, passes it to
 * FavoriteManager.editFavoriteDelay, sets static flags so the collection list and note view
 * reload, and closes. Back closes without saving.
 */
package com.weldario.app.note.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.manager.FavoriteManager;

import java.util.Timer;
import java.util.TimerTask;

public class CollectTitleEditActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title_save;
    
    private EditText et_title;
    
    private FavoriteInfo favoriteInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_collect_title_edit);
        
        favoriteInfo = (FavoriteInfo) this.getIntent().getSerializableExtra("favoriteInfo");
        // initView must come before initListener and initData, which both use the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    
    private void initData(){
    	
    	String title="";
    	
    	// A title longer than 100 characters is cut to its first 100; for example, a 150-character
    	// title shows characters 0 to 99, and the cursor is placed after the last one.
    	if(favoriteInfo.dataTitle.length()>100){
    		title = favoriteInfo.dataTitle.substring(0, 100);
    	}else{
    		title = favoriteInfo.dataTitle;
    	}
    	
    	et_title.setText(title);
    	et_title.setSelection(title.length());
    	et_title.setFocusable(true);
    	showKeyboard();
    	
    }


    private void showKeyboard() {
        final Timer timer = new Timer();
        // The task runs once, 208 ms later, on the Timer's own thread, then cancels the timer so
        // that thread ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.showSoftInput(et_title, 0);
               timer.cancel();
            }
        },208);
   }


    private void initListener() {
        tv_title_save.setOnClickListener(this);
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        tv_title_save = (TextView) findViewById(R.id.tv_title_save);
        et_title = (EditText) findViewById(R.id.et_title);
    }


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_title_save){
			String title = et_title.getText().toString();
			// The edited text overwrites the title on the same FavoriteInfo object with no length
			// cut here, even though the field was prefilled with at most 100 characters.
			favoriteInfo.dataTitle = title;
			
			FavoriteManager.editFavoriteDelay(favoriteInfo);
			
			// These static flags make the collection list and the note view reload their data the
			// next time they check them.
			YinjiApplication.should_load_collect_again = true;
			NoteViewFragmentActivity.SHOULD_GET_NOTE_AGIN = true;
			finish();
		}
	}
}
