/*
 * Shows the locally stored templates of one theme in a three-column grid and lets the user delete
 * them. initData loads the theme's templates, drops the one that matches the filter name, and
 * posts the list as message 201601. processMainHandleMessage copies it into mTemplateInfoList,
 * passes that list to the adapter, and shows the empty page when the list has no items. Deleting
 * asks for confirmation, removes the template's directory on disk and runs initData again, so the
 * grid reflects a fresh load after each deletion.
 */
package com.weldario.app.unit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.adapter.ThemeAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 模板主题界面
 */
public class ThemeFragment extends BaseFragment {

    /**
     * onCreate overwrites this with the "themeId" argument, so the initial value only matters
     * before then.
     */
    private String themeId = "DiaryTheme";
    /**
     * Protocol name of a template to leave out of the grid; it defaults to "DiaryOne" when the
     * "filter" argument is missing.
     */
    private String mFilterTemplate;

    private RecyclerView container;
    private ThemeAdapter mThemeAdapter; //模板适配器
    private ArrayList<TemplateInfo> mTemplateInfoList = new ArrayList<TemplateInfo>();
    private LinearLayout page_no_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created, because getString is called on
        // them directly.
        themeId = getArguments().getString("themeId");
        if((mFilterTemplate = getArguments().getString("filter")) == null){
            mFilterTemplate = "DiaryOne";
        }
        // The handler fills this list and deletion indexes into it, so adapter positions are read
        // against it.
        mTemplateInfoList = new ArrayList<TemplateInfo>();

        mThemeAdapter = new ThemeAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_theme_manage,container,false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initData();

        initEvent();
    }

    private void initView(View view) {

        container = (RecyclerView) view.findViewById(R.id.container);
        container.setHasFixedSize(true);
        container.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        container.setAdapter(mThemeAdapter);


        page_no_data = (LinearLayout) view.findViewById(R.id.page_no_data);
        TextView data_tips = (TextView) view.findViewById(R.id.data_tips);
        data_tips.setText(getActivity().getResources().getString(R.string.paper_no_data_tips));

    }

    private void initData() {

        ArrayList<TemplateInfo> templateFilter = TemplateManager.getAllNativeThemeTemplates(themeId);
        if(templateFilter == null || templateFilter.size() < 0){
            return;
        }

        // Removes only the first match: if two templates share the filter name, the second stays
        // in the list.
        for(Iterator<TemplateInfo> iter = templateFilter.iterator(); iter.hasNext(); ){

            TemplateInfo template = iter.next();
            if(template.protocol_name.equals(mFilterTemplate)){
                //过滤掉选择的模板
                iter.remove();
                break;
            }
        }
        // Posting to the main handler instead of setting the adapter here keeps every list update
        // inside processMainHandleMessage.
        sendMainHandlerMessage(201601, templateFilter);
    }

    private void initEvent() {
        mThemeAdapter.setOnItemListener(new ThemeAdapter.ItemListener() {
            @Override
            public void OnItemDelete(View view, final int pos) {
                // Settings are read per theme. An item is protected only when its protocol name
                // equals the stored templateName, so a null or empty templateName makes every item
                // deletable.
                SettingInfo mSettingInfo = SettingManager.getInstance(themeId).getAllSetting();
                if (mSettingInfo!=null &&
                        mSettingInfo.templateName!=null && !mSettingInfo.templateName.isEmpty()
                        && mTemplateInfoList.get(pos).protocol_name.equals(mSettingInfo.templateName)){
                    // 默认笔记不允许删除
                    ToastUtil.makeText(getActivity(), R.string.default_note_not_allow_to_del);
                }else {
                    itemDelete(pos);
                }
            }
        });
    }

    private void itemDelete(final int pos) {
        Resources resources = getActivity().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(resources.getString(R.string.delete_remind));
        builder.setMessage(resources.getString(R.string.del_paper_remind));
        builder.setPositiveButton(resources.getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // pos is resolved when Delete is pressed, against mTemplateInfoList as it
                        // stands at that moment.
                        TemplateInfo templateInfo = mTemplateInfoList.get(pos);
                        //从本地删除
                        String filePath = ResourceManager.THEME_PATH + File.separator
                                + templateInfo.theme_id + File.separator + templateInfo.protocol_name;
                        // Removes the template's directory THEME_PATH/theme_id/protocol_name;
                        // initData then reloads so the grid no longer shows the item.
                        TemplateManager.deleteResource(filePath);

                        //刷新一次数据
                        initData();

                    }
                });
        builder.setNegativeButton(
                resources.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        builder.show();

    }

    @Override
    public void onSelected() {

    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        if (msg.what == 201601) {
            //刷新
            mTemplateInfoList.clear();
            // Clears and refills the same list instance rather than replacing it; that instance is
            // also what setAdapterData receives.
            mTemplateInfoList.addAll((ArrayList<TemplateInfo>) msg.obj);
            if (mThemeAdapter != null) {
                mThemeAdapter.setAdapterData(mTemplateInfoList);
            }
            // INVISIBLE hides the empty page but keeps its layout space, whereas VISIBLE shows it
            // over the empty grid.
            if (mTemplateInfoList.size() > 0) {
                setPageNoDataState(false);
            } else {
                setPageNoDataState(true);
            }
        }

    }

    private void setPageNoDataState(boolean isNoData) {
        if (isNoData) {
            page_no_data.setVisibility(View.VISIBLE);
        } else {
            page_no_data.setVisibility(View.INVISIBLE);
        }

    }

}
