/*
 * Shows the locally stored templates in a three-column grid and lets the user delete them after a
 * confirmation dialog. Loading goes through the main handler: initData fetches the list and posts
 * it as message 201601. processMainHandleMessage then refills mTemplateInfoList, hands it to the
 * adapter and switches the no-data page. Positions from the adapter index into mTemplateInfoList,
 * so the list and the adapter must hold the same data. Deletion removes the template's directory
 * and runs the same load path again.
 */
package com.weldario.app.unit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.adapter.PaperAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.mark.model.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;

public class PaperFragment extends BaseFragment {

	private RecyclerView container;
	private PaperAdapter mPaperAdapter;
	/**
	 * Template names passed to TemplateManager.getAllNativeTemplateList as its filter argument.
	 */
	private ArrayList<String> mFilterTemplate = new ArrayList<>();
	/**
	 * Backing list for the grid. It is replaced in place on each 201601 message, and OnItemDelete
	 * and itemDelete read entries from it by adapter position.
	 */
	private ArrayList<TemplateInfo> mTemplateInfoList = new ArrayList<>();
	private LinearLayout page_no_data;
	private TextView data_tips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		mFilterTemplate = new ArrayList<>();
		mFilterTemplate.add("TheOne");
		mFilterTemplate.add("TheWhite");
		mFilterTemplate.add("TheClassic");

		mTemplateInfoList = new ArrayList<TemplateInfo>();

		// Created in onCreate, before any view exists, so initView can attach it to the
		// RecyclerView.
		mPaperAdapter = new PaperAdapter(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_paper_manage, parent, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first: it attaches the adapter and finds page_no_data, which the
		// handler branch for the posted list uses. initEvent then installs the delete listener on
		// that adapter.
		initView(view);

		initData();

		initEvent();
	}

	private void initView(View view) {
		container = (RecyclerView) view.findViewById(R.id.container);
		container.setHasFixedSize(true);
		container.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		container.setAdapter(mPaperAdapter);

		page_no_data = (LinearLayout) view.findViewById(R.id.page_no_data);
		data_tips = (TextView) view.findViewById(R.id.data_tips);
		data_tips.setText(getActivity().getResources().getString(R.string.paper_no_data_tips));
	}

	private void initData() {
		// A null result returns early, so the grid keeps whatever it showed before.
		ArrayList<TemplateInfo> templateList = TemplateManager.getAllNativeTemplateList(mFilterTemplate);
		if (templateList == null || templateList.size() < 0) {
			return;
		}

		// Hands the list to the main handler. The same code selects the refill branch in
		// processMainHandleMessage.
		sendMainHandlerMessage(201601,templateList);
	}

	private void initEvent() {
		mPaperAdapter.setOnItemListener(new PaperAdapter.ItemListener() {
			@Override
			public void OnItemDelete(View view, int position) {
				// Refuses to delete the template whose protocol_name equals the templateName in
				// the current settings, and shows a toast instead. The check is skipped when there
				// are no settings or templateName is null or empty.
				SettingInfo setting = SettingManager.getInstance("").getAllSetting();
				if(setting !=null && setting.templateName !=null && !setting.templateName.isEmpty() &&
						mTemplateInfoList.get(position).protocol_name.equals(setting.templateName)){

					ToastUtil.makeText(getActivity(),R.string.default_note_not_allow_to_del);
					return;
				}

				itemDelete(position);
			}
		});
	}


	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		if(msg.what==201601){
			// Clear then addAll keeps the same list object, which the adapter and the delete
			// handlers already point at.
			mTemplateInfoList.clear();
			mTemplateInfoList.addAll((ArrayList<TemplateInfo>)msg.obj);

			if(mPaperAdapter!=null){
				mPaperAdapter.setAdapterData(mTemplateInfoList);
			}

			// An empty result shows page_no_data, and any templates hide it.
			if (mTemplateInfoList.size() > 0) {
				setPageNoDataState(false);
			} else {
				setPageNoDataState(true);
			}
		}
	}

	/**
	 * pos is final so the confirm handler can use it later. On confirm, the directory at
	 * TEMPLATE_PATH plus separator plus protocol_name is deleted. For protocol_name "X" on Android
	 * that is TEMPLATE_PATH + "/X". initData then reloads the grid. Cancel only closes the dialog.
	 */
	private void itemDelete(final int pos) {

		Resources resources = getActivity().getResources();
		new AlertDialog.Builder(getActivity())
		.setTitle(resources.getString(R.string.delete_remind))
		.setMessage(resources.getString(R.string.del_paper_remind))
		.setPositiveButton(resources.getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				TemplateInfo templateInfo = mTemplateInfoList.get(pos);
				String path = ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name;
				TemplateManager.deleteResource(path);

				initData();
			}
		})
		.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setCancelable(true)
		.show();
	}

	private void setPageNoDataState(boolean isShow) {
		if (isShow) {
			page_no_data.setVisibility(View.VISIBLE);
		} else {
			page_no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelected() {

	}
}
