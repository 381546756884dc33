/*
 * Shows a swipeable pager of DiaryViewFragment pages built from a list of DataInfo records passed
 * in through the static Storage fields, and asks DataManager for more records when the user
 * reaches the last page. onCreate takes the list, a 1-based start position and an optional tag
 * from the intent. With no tag it calls initViewPager, which keeps only the entries whose
 * dataCategory equals the opened record's; with a tag it calls initViewPagerByTag, which shows
 * every entry. Each fetch callback appends to the shared datainfo list, builds a fragment list and
 * swaps it into the single DiaryFragmentPagerAdapter on the UI thread.
 */
package com.weldario.mark.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.mark.app.fragment.DiaryViewFragment;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.DataManager;

import java.util.ArrayList;

/**
 * Holds one pager whose adapter is fed, depending on mode, by flist, pflist or
 * mTagListDiaryFragment; every fetch path mutates datainfo and then replaces or extends one of
 * those lists.
 */
public class DiaryViewWithViewPagerActivity extends FragmentActivity {
    //根据传进来的info builder对应的fragment，设置数据

    private ArrayList<DataInfo> datainfo;
    /**
     * Record the activity was opened on; its dataCategory becomes _thisType, which decides whether
     * the "1001" list or the "1003" list is shown.
     */
    private DataInfo info;
    private ViewPager view_pager;
    private DiaryFragmentPagerAdapter dfadapter;
    /**
     * Category code compared by equals in initViewPager and the page listener; it is only set when
     * Storage.info was non-null.
     */
    private String _thisType;
    /**
     * Pages for the "1001" entries of datainfo, in list order; each fetch builds a new list from
     * all of datainfo rather than adding to this one.
     */
    public ArrayList<DiaryViewFragment> flist;
    /**
     * Same as flist for the "1003" entries, paired with pp.
     */
    public ArrayList<DiaryViewFragment> pflist;
    /**
     * position is the 1-based start index from the intent, with 0 as default. pd and pp are the
     * 0-based start pages within flist and pflist; they are fixed after initViewPager and are not
     * updated by swipes.
     */
    private int pd,pp,position;
    /**
     * Tag from the intent; when non-null the pager shows all entries and more are fetched with
     * asyncGetDataByTag for this tag.
     */
    private String mTag;
    /**
     * 0-based start page in tag mode (position - 1); getDataByTag keeps fetching while this page
     * is still the last one.
     */
    private int pTag;
    /**
     * Tag-mode pages, one per datainfo entry, so page i shows datainfo.get(i).
     */
    private ArrayList<DiaryViewFragment> mTagListDiaryFragment;
    public static boolean isShowTempalteTip = true; // 提醒使用模板是否显示过
    /**
     * Non-cancellable progress dialog opened at the start of onCreate; it stays up until
     * dismissLoadTemplateDialog runs, which onDestroy also calls.
     */
    private ProgressDialog mLoadTemplateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before the layout is set, so it covers the whole setup, including the case where
        // no list was handed over.
        showLoadTemplateDialog();
        setContentView(R.layout.activity_diary_view_with_view_pager);
        view_pager = (ViewPager)findViewById(R.id.diary_view_pager);
        // Storage.info and Storage.list are read and then cleared, so each handoff is used by one
        // activity only and a later open cannot pick up stale data.
        info = Storage.info;
        Storage.info = null;
        if (info!= null)
        {
            _thisType = info.dataCategory;
        }
        // From here on this activity owns datainfo and appends fetched batches to it.
        datainfo = Storage.list;
        Storage.list = null;
        // Read as a 1-based index: every mode subtracts one before using it as a page index.
        position = this.getIntent().getIntExtra("position", 0);
        mTag = this.getIntent().getStringExtra("tag");
        // Without a handed-over list no adapter is set and the pager stays empty.
        if(datainfo != null){
            if (mTag == null) {
                initViewPager();
            } else {
                initViewPagerByTag();
            }
       }
    }

    /**
     * Fetches more records for the "1003" pager, passing the current list size, 5 and the current
     * time to DataManager.asyncGetData. A non-empty batch rebuilds pflist from all of datainfo. If
     * the start page pp is still the last page, the method calls itself again. Example: pp = 2
     * with 3 pages, and a batch of five "1001" records leaves pflist at 3 pages, so 2 + 1 == 3 and
     * another request goes out. The chain stops when a "1003" entry arrives or a batch comes back
     * empty.
     */
    private void getPData() {
        // List size at request time; the callback drops its batch when datainfo has grown since,
        // so two requests for the same offset do not both append.
        final int offset = datainfo.size();
        DataManager.asyncGetData(new DataManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... messages) {
                if (offset != datainfo.size()) return;
                // messages[0] is cast without a check to a list of DataInfo; any other type would
                // throw here.
                final ArrayList<DataInfo> newlygetDatainfo = (ArrayList<DataInfo>) messages[0];
                if(newlygetDatainfo.size() != 0)
                {
                    datainfo.addAll(newlygetDatainfo);
                    pflist = new ArrayList<>();
                    // Fragments are built again for every entry, including old ones, so each
                    // pflist element is a new instance.
                    for (int i=0;i<datainfo.size();i++)
                    {
                        if (datainfo.get(i).dataCategory.equals("1003"))
                        {
                            DiaryViewFragment frag = new DiaryViewFragment();
                            setData(frag, i);
                            frag.setContext(DiaryViewWithViewPagerActivity.this);
                            pflist.add( frag );
                        }
                    }
                    // Adapter changes are posted to the UI thread, where ViewPager requires them
                    // to happen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dfadapter.updateData(pflist);
                            dfadapter.notifyDataSetChanged();
                            // Compares against the fixed start page pp, not the page now shown.
                            if (pp+1==pflist.size())
                            {
                                getPData();
                            }
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DiaryViewWithViewPagerActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }, datainfo.size(), 5, System.currentTimeMillis());
    }

    /**
     * Mirror of getPData for the "1001" pager: it rebuilds flist, and it repeats while the start
     * page pd is still the last page of flist.
     */
    private void getDData() {
        final int offset = datainfo.size();
        DataManager.asyncGetData(new DataManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... messages) {
                // Same stale-batch guard as in getPData, keyed on the size captured just before
                // the request.
                if (offset != datainfo.size()) return;
                final ArrayList<DataInfo> newlygetDatainfo = (ArrayList<DataInfo>) messages[0];
                if(newlygetDatainfo.size() != 0)
                {
                    datainfo.addAll(newlygetDatainfo);
                    flist = new ArrayList<>();
                    for (int i=0;i<datainfo.size();i++)
                    {
                        if (datainfo.get(i).dataCategory.equals("1001"))
                        {
                            DiaryViewFragment frag = new DiaryViewFragment();
                            setData(frag, i);
                            frag.setContext(DiaryViewWithViewPagerActivity.this);
                            flist.add( frag );
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dfadapter.updateData(flist);
                            dfadapter.notifyDataSetChanged();
                            if (pd+1==flist.size())
                            {
                                getDData();
                            }
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeText( DiaryViewWithViewPagerActivity.this,"没有更多了");
                        }
                    });
                }
            }
        }, datainfo.size(), 5, System.currentTimeMillis());
    }

    /**
     * Not cancellable, so the back key cannot close it; it only goes away through
     * dismissLoadTemplateDialog.
     */
    private void showLoadTemplateDialog()
    {
        mLoadTemplateDialog = new ProgressDialog(this);
        mLoadTemplateDialog.setCancelable(false);
        mLoadTemplateDialog.setMessage("模板加载中...");
        mLoadTemplateDialog.show();
    }

    /**
     * Dismisses only a dialog that is currently showing and then drops the reference, so a second
     * call does nothing.
     */
    public void dismissLoadTemplateDialog()
    {
        if (mLoadTemplateDialog != null && mLoadTemplateDialog.isShowing())
        {
            mLoadTemplateDialog.dismiss();
            mLoadTemplateDialog = null;
        }
    }

    /**
     * Builds both category lists in one pass over datainfo, shows the one matching _thisType at
     * its start page, fetches at once if that page is the last, and attaches a listener that
     * fetches whenever the last page is selected. Entries of any other category get no page in
     * either list.
     */
    private void initViewPager()
    {
        flist = new ArrayList<DiaryViewFragment>();
        pflist = new ArrayList<>();
        // Both start at the list index and lose one for each earlier entry of a different category.
        // For example, with categories [1001, 1003, 1001, 1003, 1001] and position 5, two "1003"
        // entries come before index 4, so pd = 4 - 2 = 2, which is the third page in flist.
        pd=position-1;
        pp=position-1;
        for (int i=0;i<datainfo.size();i++)
        {
            if (datainfo.get(i).dataCategory.equals("1001"))
            {
                // Only entries before the start index (i < position - 1) shift the start page;
                // later entries do not move it.
                if (i<position-1) {pp--;}
                DiaryViewFragment frag = new DiaryViewFragment();
                setData(frag, i);
                frag.setContext( this );
                flist.add(frag);
            }
            else if (datainfo.get(i).dataCategory.equals("1003"))
            {
                if (i<position-1) pd--;
                DiaryViewFragment frag = new DiaryViewFragment();
                setData(frag, i);
                frag.setContext( this );
                pflist.add( frag );
            }
            else if (i<position-1) {pd--; pp--;}
        }
        // If _thisType is neither code, no adapter is set here, though the listener below is still
        // attached.
        if (_thisType.equals("1001"))
        {
            dfadapter = new DiaryFragmentPagerAdapter(  getSupportFragmentManager() ,flist);
            view_pager.setAdapter(dfadapter);
            view_pager.setCurrentItem(pd);
            // Opening on the last "1001" page triggers an immediate fetch; if the start page is
            // still last after that batch, getDData continues the chain.
            if(pd + 1 == flist.size()){
                final int offset = datainfo.size();
                DataManager.asyncGetData(new DataManager.ICallBackManager() {
                    @Override
                    public void onSuccess(Object... messages) {
                        // Skips the batch if datainfo has already grown since the request was
                        // made.
                        if (offset != datainfo.size()) return;
                        final ArrayList<DataInfo> newlygetDatainfo = (ArrayList<DataInfo>) messages[0];
                        if(newlygetDatainfo.size() != 0){
                            datainfo.addAll(newlygetDatainfo);
                            flist = new ArrayList<>();
                            for (int i=0;i<datainfo.size();i++)
                            {
                                if (datainfo.get(i).dataCategory.equals("1001"))
                                {
                                    DiaryViewFragment frag = new DiaryViewFragment();
                                    setData(frag, i);
                                    frag.setContext(DiaryViewWithViewPagerActivity.this);
                                    flist.add(frag);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dfadapter.updateData(flist);
                                    dfadapter.notifyDataSetChanged();
                                    // pd is the fixed start page, so this checks whether the
                                    // opened record is still the last page.
                                    if (pd+1==flist.size())
                                    {
                                        getDData();
                                    }
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.makeText( DiaryViewWithViewPagerActivity.this,"没有更多了");
                                }
                            });
                        }
                    }
                }, datainfo.size(), 5, System.currentTimeMillis());
            }
       }else if (_thisType.equals("1003")){
            // Same flow as the "1001" branch, using pflist, pp and getPData.
            dfadapter = new DiaryFragmentPagerAdapter(  getSupportFragmentManager() ,pflist);
            view_pager.setAdapter(dfadapter);
            view_pager.setCurrentItem(pp);
            // Opening on the last "1003" page fetches at once so a next page can appear.
            if(pp + 1 == pflist.size()){
                final int offset = datainfo.size();
                DataManager.asyncGetData(new DataManager.ICallBackManager() {
                    @Override
                    public void onSuccess(Object... messages) {
                        if (offset != datainfo.size()) return;
                        final ArrayList<DataInfo> newlygetDatainfo = (ArrayList<DataInfo>) messages[0];
                        if(newlygetDatainfo.size() != 0){
                            datainfo.addAll(newlygetDatainfo);
                            pflist = new ArrayList<>();
                            for (int i=0;i<datainfo.size();i++)
                            {
                                if (datainfo.get(i).dataCategory.equals("1003"))
                                {
                                    DiaryViewFragment frag = new DiaryViewFragment();
                                    setData(frag, i);

                                    frag.setContext(DiaryViewWithViewPagerActivity.this);
                                    pflist.add(frag);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dfadapter.updateData(pflist);
                                    dfadapter.notifyDataSetChanged();
                                    if (pp+1==pflist.size())
                                    {
                                        getPData();
                                    }
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.makeText( DiaryViewWithViewPagerActivity.this,"没有更多了");
                                }
                            });
                        }
                    }
                }, datainfo.size(), 5, System.currentTimeMillis());
            }
        }
                // Selecting the last page of the active list starts a fetch. If that page is still
                // last after the batch, onPageSelected is called again with the same position, so
                // fetching repeats until a page is added after it or a batch comes back empty.
                view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(final int position) {
                if (_thisType.equals("1001"))
                {
                    // position here is the selected page passed by ViewPager, which shadows the
                    // activity field of the same name.
                    if (position + 1 == flist.size())
                    {
                        final int offset = datainfo.size();
                        DataManager.asyncGetData(new DataManager.ICallBackManager() {
                            @Override
                            public void onSuccess(Object... messages) {
                                // A batch for an offset the list has already moved past is in it.
                                if (offset != datainfo.size()) return;
                                final ArrayList<DataInfo> newlygetDatainfo = (ArrayList<DataInfo>) messages[0];
                                if(newlygetDatainfo.size() != 0)
                                {
                                    datainfo.addAll(newlygetDatainfo);
                                    flist = new ArrayList<>();
                                    for (int i=0;i<datainfo.size();i++)
                                    {
                                        if (datainfo.get(i).dataCategory.equals("1001"))
                                        {
                                            DiaryViewFragment frag = new DiaryViewFragment();
                                            setData(frag, i);
                                            frag.setContext(DiaryViewWithViewPagerActivity.this);
                                            flist.add(frag);
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dfadapter.updateData(flist);
                                            dfadapter.notifyDataSetChanged();
                                            // Re-entering onPageSelected starts the next fetch for
                                            // the same page; the captured final position keeps the
                                            // check tied to the page that was selected.
                                            if (position+1==flist.size())
                                            {
                                                onPageSelected(position);
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.makeText( DiaryViewWithViewPagerActivity.this,"没有更多了");
                                        }
                                    });
                                }
                            }
                        }, datainfo.size(), 5, System.currentTimeMillis());
                    }
                }
                else if (_thisType.equals("1003"))
                {
                    // The "1003" branch repeats the "1001" logic with pflist.
                    if (position + 1 == pflist.size())
                    {
                        final int offset = datainfo.size();
                        DataManager.asyncGetData(new DataManager.ICallBackManager() {
                            @Override
                            public void onSuccess(Object... messages) {
                                // Stale-batch check as in the "1001" branch.
                                if (offset != datainfo.size()) return;
                                final ArrayList<DataInfo> newlygetDatainfo = (ArrayList<DataInfo>) messages[0];
                                if(newlygetDatainfo.size() != 0)
                                {
                                    datainfo.addAll(newlygetDatainfo);
                                    pflist = new ArrayList<>();
                                    for (int i=0;i<datainfo.size();i++)
                                    {
                                        if (datainfo.get(i).dataCategory.equals("1003"))
                                        {
                                            DiaryViewFragment frag = new DiaryViewFragment();
                                            setData(frag, i);
                                            frag.setContext(DiaryViewWithViewPagerActivity.this);
                                            pflist.add(frag);
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dfadapter.updateData(pflist);
                                            dfadapter.notifyDataSetChanged();
                                            if (position+1==pflist.size())
                                            {
                                                onPageSelected(position);
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.makeText( DiaryViewWithViewPagerActivity.this,"没有更多了");
                                        }
                                    });
                                }
                            }
                        }, datainfo.size(), 5, System.currentTimeMillis());
                   }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * i must be a valid index into datainfo; in category mode it is the record's index in the full
     * list, not its page index.
     */
    private void setData(DiaryViewFragment frag, int i) {
        frag.setInfo(datainfo.get(i),DiaryViewWithViewPagerActivity.this);
    }

    /**
     * Shows every entry of datainfo as its own page, so page i and datainfo index i always match.
     * It starts at pTag, fetches at once if that page is last, and attaches a listener that
     * fetches on reaching the last page, passing mTag, the current list size and 5 to
     * asyncGetDataByTag.
     */
    private void initViewPagerByTag() {
        pTag = position - 1;

        mTagListDiaryFragment = new ArrayList<>();
        for (int i=0;i<datainfo.size();i++)
        {
            DiaryViewFragment frag = new DiaryViewFragment();
            setData(frag, i);
            frag.setContext( this );
            mTagListDiaryFragment.add(frag);
        }

        dfadapter = new DiaryFragmentPagerAdapter(  getSupportFragmentManager() ,mTagListDiaryFragment);
        view_pager.setAdapter(dfadapter);
        view_pager.setCurrentItem(pTag);

        // When the start page is the last one, a fetch is sent before any swipe happens.
        if(pTag + 1 == mTagListDiaryFragment.size()){
            DataManager.asyncGetDataByTag(new DataManager.ICallBackManager() {
                @Override
                public void onSuccess(Object... msg) {
                    final ArrayList<DataInfo> dataInfoListByTag = (ArrayList<DataInfo>) msg[0];
                    if(dataInfoListByTag.size() != 0){
                        // new items are appended after the ones already loaded
                        int start = datainfo.size();
                        datainfo.addAll(dataInfoListByTag);
                        // The existing fragments are kept and only the new records get fragments;
                        // this works because page and list indices are equal in this mode.
                        for (int i = 0; i < dataInfoListByTag.size(); i++){
                            DiaryViewFragment frag = new DiaryViewFragment();
                            setData(frag, start + i);
                            frag.setContext( DiaryViewWithViewPagerActivity.this );
                            mTagListDiaryFragment.add(frag);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dfadapter.updateData(mTagListDiaryFragment);
                                dfadapter.notifyDataSetChanged();
                                // If pTag is still the last page, getDataByTag keeps the chain
                                // going.
                                if(pTag + 1 == mTagListDiaryFragment.size()){
                                    getDataByTag();
                                }
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.makeText(DiaryViewWithViewPagerActivity.this,"没有更多了");
                            }
                        });
                    }
                }
            }, mTag, datainfo.size(), 5);
        }

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // This path rebuilds mTagListDiaryFragment from all of datainfo instead of
                // extending it.
                if(position + 1 == mTagListDiaryFragment.size()){
                DataManager.asyncGetDataByTag(new DataManager.ICallBackManager() {
                    @Override
                    public void onSuccess(Object... messages) {
                        final ArrayList<DataInfo> dataInfoListByTag = (ArrayList<DataInfo>)messages[0];
                        if( dataInfoListByTag.size() != 0 ){
                            datainfo.addAll(dataInfoListByTag);
                            mTagListDiaryFragment = new ArrayList<>();
                            for (int i = 0; i < datainfo.size(); i++){
                                DiaryViewFragment frag = new DiaryViewFragment();
                                setData(frag, i);
                                frag.setContext(DiaryViewWithViewPagerActivity.this);
                                mTagListDiaryFragment.add(frag);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dfadapter.updateData(mTagListDiaryFragment);
                                    dfadapter.notifyDataSetChanged();
                                    if (position + 1 == mTagListDiaryFragment.size()){
                                        // Calls onPageSelected again, which fetches again while
                                        // the selected page is still the last one.
                                        onPageSelected(position);
                                    }
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.makeText( DiaryViewWithViewPagerActivity.this,"没有更多了");
                                }
                            });
                        }
                    }
                }, mTag, datainfo.size(), 5);
               }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Fetches the next tag batch, rebuilds the tag list from all of datainfo and calls itself
     * again while the start page pTag is still the last page, stopping on an empty batch.
     */
    private void getDataByTag(){
        DataManager.asyncGetDataByTag(new DataManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                final ArrayList<DataInfo> dataInfoListByTag = (ArrayList<DataInfo>) msg[0];
                if(dataInfoListByTag.size() != 0){
                    datainfo.addAll(dataInfoListByTag);
                    mTagListDiaryFragment = new ArrayList<>();
                    for (int i = 0; i < datainfo.size(); i++){
                        DiaryViewFragment frag = new DiaryViewFragment();
                        setData(frag, i);
                        frag.setContext( DiaryViewWithViewPagerActivity.this );
                        mTagListDiaryFragment.add(frag);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dfadapter.updateData(mTagListDiaryFragment);
                            dfadapter.notifyDataSetChanged();
                            if(pTag + 1 == mTagListDiaryFragment.size()){
                                getDataByTag();
                            }
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeText( DiaryViewWithViewPagerActivity.this,"没有更多了");
                        }
                    });
                }
            }
        }, mTag, datainfo.size(), 5);
    }

    /**
     * Serves pre-built fragments from whichever list it currently holds. getItemPosition is not
     * overridden, so it keeps the default POSITION_UNCHANGED, and notifyDataSetChanged mainly
     * changes the page count: pages already created keep their fragment instances.
     */
    private class DiaryFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<DiaryViewFragment> adapterList;

        public DiaryFragmentPagerAdapter(FragmentManager fm, ArrayList<DiaryViewFragment> fragments) {
            super(fm);
            // Holds the caller's list itself, so the adapter sees later changes made to that list.
            adapterList = fragments;
        }
        /**
         * Only swaps the list reference; callers must follow with notifyDataSetChanged so
         * ViewPager rereads getCount.
         */
        public void updateData(ArrayList<DiaryViewFragment> fragments)
        {
            adapterList = fragments;
        }
        @Override
        public Fragment getItem(int i) {
            // Returns the stored instance instead of creating one, so each index maps to the
            // fragment built in the current list.
            return adapterList.get( i );
        }
        @Override
        public int getCount() {
            return adapterList.size();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the activity's own loading dialog if it is still showing, so it does not outlive
        // the window.
        dismissLoadTemplateDialog();
        // The dialog is a static field in DiaryViewFragment, so it is closed and cleared here so
        // that it is not left showing on, or holding, a finished activity's window.
        if (DiaryViewFragment.dialogTemplate != null) {
            if (DiaryViewFragment.dialogTemplate.isShowing()) {
                DiaryViewFragment.dialogTemplate.dismiss();
            }
            DiaryViewFragment.dialogTemplate = null;
        }

    }
}
