/*
 * Shows a dropdown of cached account names under a host view and, when one is tapped, writes it
 * into a username field. Names persist in the "accounts_list" preference as a JSON array of
 * objects with an "account" key. getAccountList reads that array, and saveAccountIntoCache moves
 * or adds one name to its front. The constructor loads the list and builds the popup.
 * setUsefulView must be called before showView, because showView sizes the popup from the anchor
 * view and the item click writes into the EditText. The isShowing flag is cleared both by
 * dismissView and by the popup's own dismiss listener.
 */
package com.weldario.app.unit.compoment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsView {
    private Context mContext;
    private RecyclerView mRecycleView;
    private MyAdapter mAdapter;
    private PopupWindow mPopWindow;
    private ArrayList<String> mList;
    private boolean isShowing;
    private RelativeLayout mView;
    private EditText et_username;

    public AccountsView(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();
        // The list is read once here, so accounts saved later do not appear until a new instance
        // is made.
        mList = getAccountList();
        initView();
    }

    /**
     * 获取账号缓存列表
     */
    public static ArrayList<String> getAccountList() {
        // The "[]" default makes a missing preference parse to an empty array, so the method
        // returns an empty list rather than failing.
        String jsonString = CommUtils.getPreference("accounts_list", "[]");
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = (JSONObject) array.get(i);
                // Entries without an "account" key are skipped. A JSONException stops the loop in
                // the catch, and the names collected up to that point are still returned.
                if (json.has("account")) {
                    list.add(json.getString("account"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    private void initView() {
        View customView = LayoutInflater.from(mContext).inflate(R.layout.layout_accounts, null);
        mRecycleView = (RecyclerView) customView.findViewById(R.id.rv_container);
        mRecycleView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecycleView.setLayoutManager(manager);
        mAdapter = new MyAdapter();
        mRecycleView.setAdapter(mAdapter);

        // WRAP_CONTENT is only the initial width; showView resets the width to match the anchor
        // each time it shows the popup.
        mPopWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background gives the popup a non-null background, which older Android
        // versions need before outside touches will dismiss it.
        mPopWindow.setBackgroundDrawable(getDrawable());
        mPopWindow.setOutsideTouchable(true);
        // The popup is not focusable, so the username EditText keeps focus and the keyboard while
        // the list is open.
        mPopWindow.setFocusable(false);
        // Keeps isShowing in step when the popup closes by an outside touch rather than through
        // dismissView.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowing = false;
            }
        });
    }

    public void setUsefulView(RelativeLayout view, EditText et_username) {
        this.mView = view;
        this.et_username = et_username;
    }

    public void showView() {
        // Resets the adapter to the full cached list, replacing any subset set earlier through
        // temporaryAdapter.
        mAdapter.setAdapterData(mList);
        // Uses the anchor's current width, so the anchor must already be laid out, or the width
        // will be 0.
        mPopWindow.setWidth(mView.getWidth());
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        mPopWindow.showAsDropDown(mView);
        isShowing = true;
    }

    public boolean isShowing() {
        return this.isShowing;
    }

    public void dismissView() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            isShowing = false;
            mPopWindow.dismiss();
        }
    }

    public Drawable getDrawable() {
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.getPaint()
                .setColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        return shape;
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<String> adapterList = new ArrayList<>();

        /**
         * Shows only the entries of mList at the given indexes, in the given order. For example,
         * [2, 0] shows the third account and then the first. An index outside mList throws
         * IndexOutOfBoundsException.
         */
        public void temporaryAdapter(ArrayList<Integer> indexList) {
            ArrayList<String> newList = new ArrayList<>();
            for (int index : indexList) {
                newList.add(mList.get(index));
            }
            setAdapterData(newList);
        }

        /**
         * 设置适配器数据
         */
        public void setAdapterData(ArrayList<String> customData) {
            // The caller's list is kept by reference, and notifyDataSetChanged redraws every row.
            adapterList = customData;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_accounts_list, null);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;
            final String account = adapterList.get(position);
            myHolder.tv_account_name.setText(account);
            // Tapping a row fills the username field, puts the cursor after the last character,
            // and closes the popup.
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et_username.setText(account);
                    et_username.setSelection(account.length());
                    dismissView();
                }
            });
        }


        @Override
        public int getItemCount() {
            return adapterList.size();
        }
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        public TextView tv_account_name;

        public MyHolder(View itemView) {
            super(itemView);
            tv_account_name = (TextView) itemView.findViewById(R.id.tv_account_name);
        }
    }

    /**
     * 缓存账号列表
     */
    public static void saveAccountIntoCache(String account) {
        ArrayList<String> accountsCache = AccountsView.getAccountList();
        if (accountsCache.contains(account.replace("._", "@"))) {
            accountsCache.remove(account.replace("._", "@"));
        }
        if (!accountsCache.contains(account.replace("._", "@")))
            accountsCache.add(0, account.replace("._", "@"));
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < accountsCache.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("account", accountsCache.get(i));
                array.put(i, json);
            }
            // Rewrites the whole array each time, with the normalized name first.
            CommUtils.savePreference("accounts_list", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
