/*
 * Searches notes, collections and marks by keyword and shows each result group as a page in a tab
 * pager. A search from the button or the keyboard's search action starts
 * DataManager.asyncGetDataByKeyword off the UI thread. Its callback posts GET_SEARCH_OK to the
 * main handler, where initData rebuilds the pages, selectHaveDataPage picks a page with results
 * and the progress dialog is closed. onResume repeats the current query through getData when
 * global reload flags are set, posting REFLUSH_SEARCH_OK without a dialog. mTabContents, mDatas
 * and sizes are read together by page index and are rebuilt on every result.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.fragment.SearchFragment;
import com.weldario.app.note.view.springindicator.viewpager.ScrollerViewPager;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.indicator.SearchTabViewPagerIndicator;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.webeditor.utils.EditorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Message codes handled in processMainHandleMessage: the first follows a user search and also
	 * closes the progress dialog, the second follows a silent reload from onResume.
	 */
	private static final int				GET_SEARCH_OK		= 10011;
	private static final int				REFLUSH_SEARCH_OK	= 10012;
	private static final String			TAG					= "SearchActivity";

	public EditText						et_search;			// 搜索内容输入框
	private TextView					tv_search;			// 搜索按钮
	private ImageView					iv_clear;			// 清除内容按钮

	public SearchTabViewPagerIndicator	search_indicator;	//标题导航
	public ScrollerViewPager						search_pager;		//内容

	private SearchFragment				fragment;			// 搜索结果界面
	/**
	 * Pages of the pager, rebuilt by initData; index i here pairs with index i of sizes for the
	 * count shown in that page's title.
	 */
	private Vector<Fragment>			mTabContents		= new Vector<Fragment>();

	private ProgressDialog				mTaskDialog;

	private Vector<String>				mDatas				= new Vector<String>(); // tab的文字
	private ArrayList<Integer>				sizes				= new ArrayList<Integer>(); //每个tab下查询到的列表的数据剧
	public RelativeLayout 					rl_content_bg;

	public LinearLayout  					encrypted_tips_container;
	private View mViewEncryption;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());// 设置夜间模式
		setContentView(R.layout.act_search);
		initView();
		initListener();
		// The 200 ms wait runs on a worker thread so onCreate is not blocked; the keyboard is then
		// opened for the search box back on the UI thread.
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(200);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommUtils.showKeyboard(et_search);
					}
				});
			}
		});
		String preNameSpace = getPackageName(); 
		if (!preNameSpace.equals("")) {
			// The controller class is looked up by name under the running package and built with
			// this activity as its only constructor argument; any failure is printed and
			// baseController is not set here.
			try {
				baseController = (BaseController) Class.forName(
						preNameSpace + ".controller.SearchController")
						.getConstructor(SearchActivity.class).newInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					onBack();	
			}
		});
		search_indicator = (SearchTabViewPagerIndicator) findViewById(R.id.search_indicator);
		search_pager = (ScrollerViewPager) findViewById(R.id.search_pager);
		rl_content_bg = (RelativeLayout)	findViewById(R.id.rl_content_bg);

		encrypted_tips_container = (LinearLayout)	findViewById(R.id.encrypted_tips_container);
	}

	private void initListener() {
		et_search.setOnEditorActionListener(new MyOnEditorActionListener());// 键盘搜索按钮监听
		et_search.addTextChangedListener(new MyTextWatcher());

		tv_search.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		
	}

	private void showLoadSearchDialog() {
		mTaskDialog = new ProgressDialog(this);
		// Back dismisses the dialog but a touch outside it does not; a new dialog object is built
		// for every search.
		mTaskDialog.setCancelable(true);
		mTaskDialog.setCanceledOnTouchOutside(false);
		mTaskDialog.setMessage(getResources().getString(R.string.searching));
		mTaskDialog.show();
	}

	private void dismissLoadSearchDialog() {
		// The null check covers the reload path from onResume, where no dialog was ever created.
		if (mTaskDialog != null && mTaskDialog.isShowing()) {
			mTaskDialog.dismiss();
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_search) { // 搜索按钮
			String keyword = et_search.getText().toString().trim();
			searchNote(keyword); // 搜索笔记、收藏、标签
		} else if (id == R.id.iv_clear) {
			et_search.setText("");
		}
		// The clear icon in the search bar and the one inside the encryption tip view share this
		// id and this listener, so either one empties the text and also removes the tip.
		if(v.getId() == R.id.iv_clear ) {
			encrypted_tips_container.removeAllViews();

		}
		
	}
	


	// 从阅读或修改笔记界面返回，需要重新搜索以显示新的结果
	@Override
	protected void onResume() {
		super.onResume();
		// Each flag that is set triggers its own reload and is then reset, so two set flags run
		// two separate queries.
		if (YinjiApplication.should_load_note_again) {
			getData();
			YinjiApplication.should_load_note_again = false;
		}
		
		if (YinjiApplication.should_load_collect_again) {
			getData();
			YinjiApplication.should_load_collect_again = false;
		}
		if(CollectMarkListActivity.shoud_load_agin_mark_list) {
			getData();
			CollectMarkListActivity.shoud_load_agin_mark_list = false;
		}
		
		
	}


	/**
	 * 搜索
	 */
	private void searchNote(final String s) {
		// The keyboard is hidden before the empty check, so it closes even when only the
		// empty-input toast is shown; callers trim the text, so whitespace-only input counts as
		// empty.
		EditorUtils.hideKeyBoard(et_search);
		// 搜索内容为空时提示
		if (s.length() == 0) {
			CommUtils.showToast(getResources().getString(R.string.search_content_not_null));
		} else {// 搜索内容不能为空，其他进行实时搜索
			new AsyncTask<String, Void, ArrayList<BaseDataInfo>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadSearchDialog();
				}

				@Override
				protected ArrayList<BaseDataInfo> doInBackground(String... params) {
					CommLog.e(TAG, "搜索:" + params[0]);
					SystemClock.sleep(100);
					// needEncrypted is true only when no notebook password is set.
					boolean needEncrypted = !NotebookManager.isPasswordSet();
					// The result arrives through this callback rather than through the task's
					// return value: success hands the map to the main handler, which is why
					// doInBackground returns null and onPostExecute does nothing.
					DataManager.asyncGetDataByKeyword(needEncrypted,params[0], new ICallBack() {
						@Override
						public void onSuccess(Object... params) {
							HashMap<String, ArrayList> result = (HashMap<String, ArrayList>) params[0];
							sendMainHandlerMessage(GET_SEARCH_OK, result);
						}

						// On failure the progress dialog is dismissed and a short message is shown.
						@Override
						public void onFailed(Object... params) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissLoadSearchDialog();
									ToastUtil.makeText(SearchActivity.this, "搜索失败");
								}
							});
						}
					});

					return null;
				}

				protected void onPostExecute(java.util.ArrayList<BaseDataInfo> result) {
					super.onPostExecute(result);

				}
			}.execute(s);
		}
	}

	//根据搜索结果构建各tab
	private void initData(HashMap<String,ArrayList> result ){
		// The three parallel lists are emptied first so pages, labels and counts from an earlier
		// search are not carried into the new adapter.
		if(mTabContents.size() != 0 ){
			mTabContents.clear();
		}
		if(mDatas.size()>0){
			mDatas.clear();
		}
		if(sizes.size()>0){
			sizes.clear();
		}
		Iterator<Map.Entry<String, ArrayList>> iter=result.entrySet().iterator();
	
		// An empty map gives a toast, a dark indicator background and an adapter with zero pages;
		// otherwise the indicator turns white and the encrypted-content tip may be added.
		if(result.isEmpty()){
			CommUtils.showToast(getResources().getString(R.string.search_not_note_about));
			search_indicator.setBackgroundColor(getResources().getColor(R.color.light_black));
		}else{
			search_indicator.setBackgroundColor(getResources().getColor(R.color.white));
			checkEncryptNotice();
		}

		while (iter.hasNext()) {
			Map.Entry<String, ArrayList> entry = iter.next();
			String key = entry.getKey();
			ArrayList list = entry.getValue();

			// Three labels are appended for each entry while only one page and one count are, so
			// mDatas grows three at a time; getPageTitle reads it by page index, giving pages 0, 1
			// and 2 the note, collect and mark labels.
			mDatas.add(getResources().getString(R.string.search_note));
			mDatas.add(getResources().getString(R.string.search_collect));
			mDatas.add(getResources().getString(R.string.search_mark));
			ArrayList<BaseDataInfo> noteIDList=new ArrayList<BaseDataInfo>();
			// Caps each page at 50 items: a list of 120 keeps its first 50, shows the limit toast
			// and records 50 in sizes, so that page's title ends in (50).
			if(list.size()>50){
				noteIDList.addAll(list.subList(0, 50));
				ToastUtil.makeText(SearchActivity.this,"最多显示50个结果,请精确搜索");
			}else{
				noteIDList.addAll(list);
			}
			// The list held in the result map is emptied after copying; the fragment keeps only
			// the separate noteIDList.
			list.clear();

			fragment = SearchFragment.newInstance(key, noteIDList);
			mTabContents.add(fragment);
			sizes.add(noteIDList.size());
		}

		FragmentStatePagerAdapter mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager() )
		{
			@Override
			public int getCount()
			{
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				return mTabContents.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {

				// The title joins the label and the item count, for example a page holding 12
				// results shows its label followed by (12).
				return mDatas.get(position)+"("+sizes.get(position)+")";
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}

		};
		// Any exception from setAdapter is swallowed, leaving the pager as it was.
		try{
			search_pager.setAdapter(mAdapter);
		}catch(Exception e){
		}
		
	}

	private void sort(){
		Collections.reverse(mDatas);
		Collections.reverse(sizes);
		Collections.reverse(mTabContents);
	}

	//重新读取数据
	private void getData() {
		// Same query as a user search but using the current trimmed text and no dialog; failures
		// are ignored, so the previous pages stay on screen.
		boolean needEncrypted = !NotebookManager.isPasswordSet();
		DataManager.asyncGetDataByKeyword(needEncrypted,et_search.getText().toString().trim(), new ICallBack() {
			@Override
			public void onSuccess(Object... params) {
				HashMap<String, ArrayList> result = (HashMap<String, ArrayList>) params[0];
				sendMainHandlerMessage(REFLUSH_SEARCH_OK, result);
			}

			@Override
			public void onFailed(Object... params) {

			}
		});
	}


	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		// Order matters: initData installs the new adapter before selectHaveDataPage moves to a
		// page, and the indicator is bound to the pager only after both.
		switch (msg.what) {
			case GET_SEARCH_OK:
				initData((HashMap<String,ArrayList>)msg.obj);
				selectHaveDataPage();
				search_indicator.setViewPager(search_pager);
				dismissLoadSearchDialog();
				break;
			case REFLUSH_SEARCH_OK:
				initData((HashMap<String,ArrayList>)msg.obj);
				selectHaveDataPage();
				search_indicator.setViewPager(search_pager);
				break;
			default:
				break;
		}
	}

	/**
	 * 选择有数据的tab
     */
	private void selectHaveDataPage(){
		//当笔记和收藏都没有，直接选择标签
		if(sizes.size() > 1 && sizes.get(0) == 0 && sizes.get(1) == 0 && sizes.get(2) > 0  ){
			// With sizes [0, 0, 7] page 2 is chosen; with [0, 4, 3] page 1; when the first page
			// has results the pager keeps the page the new adapter opened on.
			search_indicator.setPosition(2);
			search_pager.setCurrentItem(2);
		} else if (sizes.size() > 1 && sizes.get(0) == 0  && sizes.get(1) > 0) {//当笔记没有时，选择收藏
			search_indicator.setPosition(1);
			search_pager.setCurrentItem(1);
		}
	}



	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to onBack, so it leaves with the same fade transition as the
		// back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBack();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	
	public void onBack(){
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	/**
	 * 实时搜索监听内容变化
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {// 文本改变
			if (s.length() > 0) {// 显示清除内容按钮
				iv_clear.setVisibility(View.VISIBLE);
			} else {// 隐藏清除内容按钮
				iv_clear.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}


	/**
	 * 设置搜索按钮响应
	 * 
	 */
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action runs a search and consumes the event; other
			// actions return false so their default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String content = v.getText().toString().trim();
				searchNote(content);
				return true;
			}
			return false;
		}
	}


	/**
	 * 检查加密笔记里是否存在关键字文本内容
	 */
	private void checkEncryptNotice() {
		// The tip appears only when a notebook password is set, the case in which searches run
		// with needEncrypted false; any earlier tip is removed first, so repeated results never
		// stack it.
		if (NotebookManager.isPasswordSet()) {
			mViewEncryption = View.inflate(this, R.layout.view_encrypted_content_tips,null);
			ImageView iv_clear = (ImageView)mViewEncryption.findViewById(R.id.iv_clear);
			iv_clear.setOnClickListener(this);
			encrypted_tips_container.removeAllViews();
			encrypted_tips_container.addView(mViewEncryption);
		}
	}

}
