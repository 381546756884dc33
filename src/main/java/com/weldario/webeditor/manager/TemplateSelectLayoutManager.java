/*
 * Builds and drives a paged template picker inside a supplied layout: a ViewPager whose pages are
 * GridViews of TemplateInfo entries, with a ViewPagerTemplateIndicator showing the page titles.
 * The constructor loads the native template list right away, and initTemplateFragment must be
 * called afterwards to find the views, build the pages and attach the adapter. Outside theme mode,
 * when a properties file exists, pages are grouped by a template_id read from it; otherwise one
 * page holds the whole list. Tapping a grid item updates the current names, notifies the
 * ChangeTemplateListener and moves the selection mark so that only the tapped grid shows it.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.adapter.TemplateGridViewAdapter;
import com.weldario.webeditor.adapter.ViewPagerAdapter;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.view.ViewPagerTemplateIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class TemplateSelectLayoutManager {
    private Activity context;
    private View templateLayout;
    /**
     * Chooses theme mode: which list is loaded, which listener overload fires on a tap, and which
     * extras and request code the "more" intent carries.
     */
    private boolean isTheme = false;
    /**
     * May be null, in which case initTemplateFragment shows a toast and builds nothing.
     */
    private ArrayList<TemplateInfo> nativeTemplateList;
    //模板滚动条
    private ViewPagerTemplateIndicator ll_template_type;
    //模板切换容器
    private ViewPager template_type_viewpager;
    //适配器
    private ViewPagerAdapter mTemplateAdapter;
    //数据源
    private Vector<String> mDatas = new Vector<>();
    //数据内容源
    private List<View> mTabContents = new ArrayList<>();
    /**
     * Holds one adapter per page, in page order, so that a selection in one grid can clear the
     * marks in the others.
     */
    private ArrayList<TemplateGridViewAdapter> adapterList = new ArrayList<>();
    /**
     * Current theme set and template name; mThemeName is compared with protocol_name to mark the
     * selected item and to pick the page that holds it.
     */
    private String mBaseThemeName = "";
    private String mThemeName = "";
    private int mSysTheme = 0;
    private ChangeTemplateListener changeTemplateListener;

    public TemplateSelectLayoutManager(Builder builder) {
        context = builder.activity;
        isTheme = builder.isTheme;
        mSysTheme = builder.systemThemeValue;
        templateLayout = builder.template_layout;
        // Goes through setSomeSetName rather than plain assignment so the template list is loaded
        // as soon as the manager is built.
        setSomeSetName(builder.mBaseThemeName, builder.mThemeName);
    }


    public void setTemplateName(String themeSetName, String templateName) {
        this.mBaseThemeName = themeSetName;
        this.mThemeName = templateName;
    }

    /**
     * Stores both names, then reloads the list. In theme mode the list comes from the given set
     * name; otherwise all native templates are loaded whatever the names are. The old list is
     * emptied before the reference is replaced.
     */
    public void setSomeSetName(String someSetName, String setName) {
        setTemplateName(someSetName, setName);
        if (nativeTemplateList != null) {
            nativeTemplateList.clear();
        }
        if (isTheme)
            nativeTemplateList = TemplateManager.getAllNativeThemeTemplates(someSetName);
        else
            nativeTemplateList = TemplateManager.getAllNativeTemplateList(null);
    }

    /**
     * Same as the two-argument form, but keeps the current base theme name and reloads from it.
     */
    public void setSomeSetName(String setName) {
        setTemplateName(mBaseThemeName, setName);
        if (nativeTemplateList != null) {
            nativeTemplateList.clear();
        }
        if (isTheme)
            nativeTemplateList = TemplateManager.getAllNativeThemeTemplates(mBaseThemeName);
        else
            nativeTemplateList = TemplateManager.getAllNativeTemplateList(null);
    }

    /**
     * Needs the layout given through Builder.setTemplateLayout, since every view is looked up
     * inside templateLayout.
     */
    public void initTemplateFragment() {
        if (nativeTemplateList == null) {
            CommUtils.showToast(context.getResources().getString(R.string.template_no_user));
            return;
        }
        TextView iv_show_more_template = (TextView) templateLayout.findViewById(R.id.iv_show_more_template);
        // Hides the button if there is no connection at build time; the click handler checks again
        // because connectivity can change after the page is built.
        if (!CommUtils.hasInternet())
            iv_show_more_template.setVisibility(View.GONE);
        iv_show_more_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommUtils.hasInternet()) {
                    CommUtils.showToast(context.getResources().getString(R.string.not_net));
                    return;
                }
                Intent composeIntent = new Intent();
                composeIntent.setPackage(context.getPackageName());
                // The intent is limited to this app's package; request code 1121 in theme mode and
                // 1120 otherwise lets the activity tell the results apart.
                composeIntent.setAction("com.weldario.app.template");
                composeIntent.putExtra("theme", mSysTheme);
                if (isTheme) {
                    composeIntent.putExtra("mBaseTheme", mBaseThemeName);
                    composeIntent.putExtra("templateName", mThemeName);
                    context.startActivityForResult(composeIntent, 1121);
                } else {
                    composeIntent.putExtra("templateName", mThemeName);
                    context.startActivityForResult(composeIntent, 1120);
                }
            }
        });
        template_type_viewpager = (ViewPager) templateLayout.findViewById(R.id.template_type_viewpager);
        ll_template_type = (ViewPagerTemplateIndicator) templateLayout.findViewById(R.id.ll_template_indicator);
        // Must run before the adapter is made, because it fills mTabContents and mDatas; the
        // titles are set on the indicator before it is bound to the pager at page 0.
        initTemplateDatas();
        mTemplateAdapter = new ViewPagerAdapter(mTabContents);
        ll_template_type.setTabItemTitles(mDatas);
        template_type_viewpager.setAdapter(mTemplateAdapter);
        ll_template_type.setViewPager(template_type_viewpager, 0);
    }

    /**
     * 模板数据源
     */
    private void initTemplateDatas() {
        // Clearing first makes a repeated call rebuild the pages instead of appending to the old
        // ones.
        if (mDatas.size() > 0) {
            mDatas.clear();
        }
        if (adapterList.size() > 0) {
            adapterList.clear();
        }
        if (mTabContents.size() != 0) {
            mTabContents.clear();
        }
        // Theme mode always gets a single page; otherwise the properties file decides between
        // grouped pages and one page.
        if (isTheme)
            getAllNativeTemplate();
        else if (new File(EditorConst.TEMPLATE_PROPERTY_PATH).exists()) {
            getAllTemplateName();
        } else {
            getAllNativeTemplate();
        }
    }

    //获取模板对应的名称
    private void getAllTemplateName() {
        // If loading throws, the properties stay empty or partly filled, so fewer templates match
        // and fewer pages are built.
        Properties mProperties = new Properties();
        try {
            BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(EditorConst.TEMPLATE_PROPERTY_PATH), "UTF-8"));
            mProperties.load(mBufferedReader);
            mBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // First pass: sets template_id from the property keyed by protocol_name and collects each
        // distinct id in first-seen order as a page title. For example, a=X, b=Y, c=X gives titles
        // [X, Y]; templates without a key keep their existing template_id.
        for (TemplateInfo mTemplateInfo : nativeTemplateList) {
            if (mProperties.containsKey(mTemplateInfo.protocol_name)) {
                mTemplateInfo.template_id = mProperties.getProperty(mTemplateInfo.protocol_name);
                if (!mDatas.contains(mTemplateInfo.template_id)) {
                    mDatas.add(mTemplateInfo.template_id);
                }
            } else {
                continue;
            }
        }
        // Second pass: one page per title, holding the templates whose template_id equals the
        // title and whose info.json exists under TEMPLATE_PATH/protocol_name; a page can end up
        // empty.
        for (int i = 0; i < mDatas.size(); i++) {
            ArrayList<TemplateInfo> dataList = new ArrayList<>();
            for (TemplateInfo mTemplateInfo : nativeTemplateList) {
                if (!new File(ResourceManager.TEMPLATE_PATH + File.separator + mTemplateInfo.protocol_name + File.separator + "info.json").exists()) {
                    continue;
                } else {
                    if (mDatas.get(i).equals(mTemplateInfo.template_id)) {
                        dataList.add(mTemplateInfo);
                    }
                }
            }
            View mTabContent = LayoutInflater.from(context).inflate(R.layout.layout_template_viewpager, null);
            initTemplateData(mTabContent, dataList);

            // Stores the index of the page holding the current template in the static
            // currtAdapter; if no page holds it, the value left from earlier stays.
            for (TemplateInfo mTemplateInfo : dataList) {
                if (mTemplateInfo.protocol_name.equals(mThemeName)) {
                    ViewPagerTemplateIndicator.currtAdapter = i;
                }
            }
            mTabContents.add(mTabContent);
        }
        // Every grid marked mThemeName in initTemplateData, so all marks except the one on the
        // current page are cleared; adapter index i matches page i because one adapter is added
        // per page in order.
        for (int i = 0; i < adapterList.size(); i++) {
            if (i != ViewPagerTemplateIndicator.currtAdapter)
                adapterList.get(i).setSelectPosition("");
        }
    }

    /**
     * A single page titled with the "downloaded" string that shows the whole list; mDatas was just
     * cleared, so the loop runs once.
     */
    private void getAllNativeTemplate() {
        mDatas.add(context.getResources().getString(R.string.downloaded));
        for (int i = 0; i < mDatas.size(); i++) {
            View mTabContent = LayoutInflater.from(context).inflate(R.layout.layout_template_viewpager, null);
            initTemplateData(mTabContent, nativeTemplateList);
            mTabContents.add(mTabContent);
        }
    }

    /**
     * Lays the grid out as one row: the column count equals the list size and the width is
     * (columnWidth + 25) * count pixels. For example, at density 2 a column is 220 px, so 4
     * templates give 4 columns and 980 px; an empty list gives 0 columns and width 0.
     */
    private void initTemplateData(View mTabContent, final ArrayList<TemplateInfo> list) {
        GridView gridView = (GridView) mTabContent.findViewById(R.id.grid);
        int nColumn = list.size();
        // 获取屏幕宽度
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int columnWidth = (int) (110 * mDisplayMetrics.density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((columnWidth + 25) * nColumn, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(layoutParams);
        // Both branches set the same values, so every count gets a 110 dp column and 20 px
        // spacing.
        switch (nColumn) {
            // 调整GridView中每一item的宽多和行间距
            case 1:
            case 2:
                gridView.setColumnWidth(columnWidth);
                gridView.setHorizontalSpacing(20);
                break;
            default:
                gridView.setColumnWidth(columnWidth);
                gridView.setHorizontalSpacing(20);
                break;
        }
        // NO_STRETCH keeps each column at the fixed width, so the computed row width holds.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(nColumn);
        final TemplateGridViewAdapter templateGridViewAdapter = new TemplateGridViewAdapter(context, list, isTheme);
        adapterList.add(templateGridViewAdapter);
        gridView.setAdapter(templateGridViewAdapter);
        // Marks the current template in this grid; getAllTemplateName later clears the mark on the
        // other pages.
        templateGridViewAdapter.setSelectPosition(mThemeName);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps for which CommUtils.isCheckClickTime(500) returns false are ignored.
                if (!CommUtils.isCheckClickTime(500)) {
                    return;
                }
                TemplateInfo info = list.get(position);
                // Theme mode updates both names and fires the two-argument callback; otherwise
                // only the template name changes and the one-argument callback fires.
                if (isTheme) {
                    mBaseThemeName = info.theme_id;
                    mThemeName = info.protocol_name;
                    if (changeTemplateListener != null) {
                        changeTemplateListener.changeTemplate(mBaseThemeName, mThemeName);
                    }
                } else {
                    mThemeName = info.protocol_name;
                    if (changeTemplateListener != null) {
                        changeTemplateListener.changeTemplate(mThemeName);
                    }
                }
                // Clears every grid, then marks the tapped one, so only one selection shows across
                // all pages.
                for (int i = 0; i < adapterList.size(); i++) {
                    adapterList.get(i).setSelectPosition("");
                }
                templateGridViewAdapter.setSelectPosition(mThemeName);
            }
        });
    }


    /**
     * The activity and theme mode are required; the other fields default to empty names, theme
     * value 0 and a null layout.
     */
    public static class Builder {
        private String mBaseThemeName = "";
        private String mThemeName = "";
        private Activity activity;
        private boolean isTheme;
        private int systemThemeValue;
        private View template_layout;

        public Builder(Activity activity, boolean isTheme) {
            this.activity = activity;
            this.isTheme = isTheme;
        }

        public Builder setTemplateLayout(View top_layout) {
            this.template_layout = top_layout;
            return this;
        }

        public Builder setBaseThemeName(String themeName) {
            this.mBaseThemeName = themeName;
            return this;
        }

        public Builder setTemplateName(String mThemeName) {
            this.mThemeName = mThemeName;
            return this;
        }

        public Builder setSystemThemeValue(int systemThemeValue) {
            this.systemThemeValue = systemThemeValue;
            return this;
        }


        /**
         * Building loads the template list at once, through the constructor.
         */
        public TemplateSelectLayoutManager build() {
            return new TemplateSelectLayoutManager(this);
        }
    }

    /**
     * Registers the tap callback; with none set, taps only update the names and the selection
     * mark.
     */
    public void ChangeTemplateListener(ChangeTemplateListener listener) {
        this.changeTemplateListener = listener;
    }

    /**
     * The one-argument form is called outside theme mode and the two-argument form in theme mode.
     */
    public interface ChangeTemplateListener {
        void changeTemplate(String themeName);

        void changeTemplate(String baseThemeName, String themeName);
    }
}
