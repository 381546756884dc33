/*
 * Settings screen where the user picks a top-bar color from a grid and switches the home layout
 * between a 4 style and a 9 style, both stored as preferences. onCreate records the color
 * preference as it was on entry. A grid tap saves a new color key and repaints the title bar and
 * status bar at once. The two style images flip the "main_style" integer and raise two change
 * flags. On back, a color that differs from the entry value makes the screen start AccountActivity
 * and finish, along with the activity held in the static field.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.adapter.MainSkyGridViewAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.util.ColorConst;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;

/**
 * 
 * @Description:首页样式设置
 */
public class MainStyleSetupActivity extends BaseFragmentActivity implements android.view.View.OnClickListener {
	
	/**
	 * When non-null, onBackPressed switches this activity to day mode and finishes it after a
	 * color change; nothing in this class assigns it.
	 */
	public static BaseFragmentActivity activity;
	private RelativeLayout common_top_container;
	private ImageView iv_style_four, iv_style_nine;
	private GridView gridview_main_sky;
	/**
	 * Last style read by renderView; onClick compares against it, so renderView must run after
	 * every save to keep it current.
	 */
	private int mStyle;
	/**
	 * Snapshot of the color preference taken at creation, compared in onBackPressed to detect a
	 * change.
	 */
	private String oldTheme = "";

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// The theme is set before setContentView so the layout's theme attributes resolve against
		// it during inflation.
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_main_style_setup);
		// Read before initGridView attaches the click listener, so no grid tap can overwrite the
		// value first.
		oldTheme = CommUtils.getPreference("current_theme_color_a", "");
		initView();
		initGridView();
	}

	private void initView() {
		common_top_container = (RelativeLayout) findViewById(R.id.common_top_container);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.title_main_style);
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_style_four = (ImageView) findViewById(R.id.iv_style_four);
		iv_style_nine = (ImageView) findViewById(R.id.iv_style_nine);
		gridview_main_sky = (GridView) findViewById(R.id.gridview_main_sky);
		
		iv_style_four.setOnClickListener(this);
		iv_style_nine.setOnClickListener(this);
	}

	private void initGridView() {
		final MainSkyGridViewAdapter adapter = new MainSkyGridViewAdapter(this);

		//根据存储的背景色初始化默认选中项
		String colorName = CommUtils.getPreference("current_theme_color_a", "");
		// With no saved color, the selection is found by matching the current theme's top color,
		// and getCurrentPos gives -1 when nothing matches. Otherwise the saved name is mapped to a
		// grid position.
		int clickedPosition = (TextUtils.isEmpty(colorName) ? getCurrentPos() : NightModeToggle.getSaveColorValue(colorName));
		adapter.setClickedPosition(clickedPosition);

		gridview_main_sky.setAdapter(adapter);
		gridview_main_sky.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				adapter.setClickedPosition(position);
				// The new key is stored before setTheme runs again, so the theme lookup happens
				// after the preference changes.
				CommUtils.savePreference("current_theme_color_a", NightModeToggle.getNeedSaveColorValue(position));
				int color = adapter.getClickedColor();
				// Calling setTheme here does not restyle views already inflated, so the bar is
				// repainted directly by setDataUpBackgoundColor.
				setTheme(NightModeToggle.getCurrentSystemTheme());
				setDataUpBackgoundColor(color);
			}
		});
	}

	/**
	 * Resolves the theme's all_top_color attribute to a resource and compares its color value, not
	 * its id, with each ColorConst.COLOR_VALUES entry. If the theme color equals the color of
	 * entry 2, this returns 2; with no match it returns -1.
	 */
	private int getCurrentPos() {
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.all_top_color, typedValue, true);
		int colorId = getResources().getColor(typedValue.resourceId);
		for (int i = 0; i < ColorConst.COLOR_VALUES.length; i++) {
			int colorItemId = getResources().getColor(ColorConst.COLOR_VALUES[i]);
			if(colorId == colorItemId){
				return i;
			}
		}
		return -1;
	}

	/**
	 * color is a color resource id, not an ARGB value, because it is passed both to
	 * getResources().getColor and to setBackgroundResource.
	 */
	private void setDataUpBackgoundColor(int color) {
		try {
			// setStatusBarColor exists from API 21, and the window draws the status bar background
			// only with this flag. An exception is printed, and the title bar below is still
			// recolored.
			if(Build.VERSION.SDK_INT >= 21){
				Window window = MainStyleSetupActivity.this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		common_top_container.setBackgroundResource(color);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key takes the same path as the iv_back button.
			this.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回键
	 */
	public void onBackPressed() {
		super.onBackPressed();

		String newTheme = CommUtils.getPreference("current_theme_color_a", "");
		// An empty or unchanged value skips the restart. Entering with "" and tapping nothing
		// simply closes the screen.
		if(!TextUtils.isEmpty(newTheme) && !newTheme.equals(oldTheme)){
			YinjiApplication.isModeChanged = true;
			Intent intent = new Intent(MainStyleSetupActivity.this, AccountActivity.class);
			intent.setPackage(getPackageName());
			startActivity(intent);
			if(MainStyleSetupActivity.activity!=null){
				MainStyleSetupActivity.activity.changeToDay();
				MainStyleSetupActivity.activity.finish();
			}
			finish();
		}

		// The fade transition is applied whether or not the restart path ran.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		renderView();
	}

	private void renderView() {
		// Defaults to 4 when nothing is saved; any stored value other than 4 shows the nine image
		// as selected.
		mStyle = CommUtils.getPreferenceInt("main_style", 4);
		if (mStyle == 4) {
			iv_style_four.setImageResource(R.mipmap.pic_main_style_four_sel);
			iv_style_nine.setImageResource(R.mipmap.pic_main_style_nine);
		} else {
			iv_style_four.setImageResource(R.mipmap.pic_main_style_four);
			iv_style_nine.setImageResource(R.mipmap.pic_main_style_nine_sel);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			onBackPressed();
		}
		// Each image toggles rather than selects: tapping four while 4 is stored saves 9. Both
		// change flags are set true on every tap.
		if (v.getId() == R.id.iv_style_four) {
			// switch style
			if (mStyle == 4) {
				CommUtils.savePreference("main_style", 9);
			} else {
				CommUtils.savePreference("main_style", 4);
			}
			CommUtils.savePreference("main_style_changed", true);
			CommUtils.savePreference("main_style_changed_coll", true);
			renderView();
		}
		if (v.getId() == R.id.iv_style_nine) {
			// switch style
			if (mStyle == 9) {
				CommUtils.savePreference("main_style", 4);
			} else {
				CommUtils.savePreference("main_style", 9);
			}
			CommUtils.savePreference("main_style_changed", true);
			CommUtils.savePreference("main_style_changed_coll", true);
			renderView();
		}
	}

}
