/*
 * Builds the "Me" page. onViewCreated binds the views into public fields, fills the item lists
 * from JSON and then creates the controller, which works with those fields and lists. The English
 * version fills all four lists, while other versions fill only the first two and leave the third
 * and fourth empty. onResume refreshes the profile header each time the page comes back, and
 * logOut and updateTheme are public for outside callers.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.adapter.AccountAdapter;
import com.weldario.app.unit.compoment.ExportNoteUtils;
import com.weldario.app.unit.compoment.JudgementLanguages;
import com.weldario.app.unit.controller.AccountFragmentController;
import com.weldario.app.unit.entity.PropertyModel;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The "Me" hub: the profile header and four grids of items built from PropertyModel's lists (the
 * international ones for the English version). AccountFragmentController binds and dispatches
 * them by tag.
 */
public class AccountFragment extends BaseFragment {
    /**
     * The item lists start empty and are filled in onViewCreated; the adapters are not created in
     * this class.
     */
    public AccountAdapter partOneAdapter, partTwoAdapter, partThirdAdapter, partFourthAdapter;
    public ArrayList<PropertyModel> partFirstItemList = new ArrayList<>();
    public ArrayList<PropertyModel> partSecondItemList = new ArrayList<>();
    public ArrayList<PropertyModel> partThirdItemList = new ArrayList<>();
    public ArrayList<PropertyModel> partFourthItemList = new ArrayList<>();
    public RecyclerView rv_part_one_container, rv_part_two_container, rv_part_third, rv_part_fourth;
    public NestedScrollView mScrollView;
    public LinearLayout ll_profile, left_menu_part_one, ll_ad;
    public ImageView iv_back, iv_integration, iv_traffic_statistics;
    public TextView tv_logout;
    public ExportNoteUtils exportNoteUtils;
    private ImageView iv_user_head;
    private TextView tv_user_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = (NestedScrollView) view.findViewById(R.id.sv_account);
        ll_profile = (LinearLayout) view.findViewById(R.id.ll_profile);
        left_menu_part_one = (LinearLayout) view.findViewById(R.id.left_menu_part_one);
        ll_ad = (LinearLayout) view.findViewById(R.id.ll_ad);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_integration = (ImageView) view.findViewById(R.id.iv_integration);
        iv_traffic_statistics = (ImageView) view.findViewById(R.id.iv_traffic_statistics);
        iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_logout = (TextView) view.findViewById(R.id.tv_logout);
        rv_part_one_container = (RecyclerView) view.findViewById(R.id.rv_part_one_container);
        rv_part_two_container = (RecyclerView) view.findViewById(R.id.rv_part_two_container);
        rv_part_third = (RecyclerView) view.findViewById(R.id.rv_part_third);
        rv_part_fourth = (RecyclerView) view.findViewById(R.id.rv_part_fourth);
        exportNoteUtils = new ExportNoteUtils(getActivity());
        if (JudgementLanguages.getInstance().isEnVersion()) {
            initItemData(PropertyModel.INTERNATIONAL_FIRST, partFirstItemList);
            initItemData(PropertyModel.INTERNATIONAL_SECOND, partSecondItemList);
            initItemData(PropertyModel.INTERNATIONAL_THIRD, partThirdItemList);
            initItemData(PropertyModel.INTERNATIONAL_FOURTH, partFourthItemList);
        } else {
            initItemData(PropertyModel.SYSTEM_ITEM_JSON, partFirstItemList);
            initItemData(PropertyModel.SYSTEM_ITEM_TWO_JSON, partSecondItemList);
        }
        // The controller is created last, after every view field and item list is set. The cast
        // means this fragment must be hosted by AccountActivity.
        baseController = new AccountFragmentController((AccountActivity) getActivity(), this, view);
    }

    /**
     * Each item's name and icon are resource ids written as strings. The feedback item carries the
     * count of unread replies.
     */
    private void initItemData(String json, ArrayList<PropertyModel> models) {
        // A JSONException stops the list at the failing item, and the items added before it stay.
        try {
            JSONArray items = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String tag = item.getString("tag");
                // Only the "feedback" item gets the unread reply count; with 3 unread replies that
                // model is built with 3, and every other model with 0.
                PropertyModel model = new PropertyModel(0, "feedback".equals(tag) ? HintManager.getFeedBackUnreadCount() : 0);
                model.tag = tag;
                // The "name" string is parsed to an int and looked up with getString, so it must
                // hold a string resource id; "icon" is likewise parsed and kept as an integer id.
                model.name = getString(Integer.parseInt(item.getString("name")));
                model.icon = Integer.parseInt(item.getString("icon"));
                // Only the item tagged "nightStyle" gets isItemNightMode set.
                model.isItemNightMode = "nightStyle".equals(tag);
                models.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the header follows sign-in or profile changes made while
        // the page was away.
        showProfile();
    }

    /**
     * Fills the header from the current user. Signed out, it shows the login prompt and the
     * default face. Signed in, it shows the nickname or user name and the stored head image. The
     * logout text is visible only when signed in.
     */
    private void showProfile() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The device-id account counts as signed out; logOut switches to that same id, so after
        // signing out the header shows the login prompt.
        boolean login = userInfo != null && !userInfo.userid.equals(CommUtils.getDeviceId());
        tv_logout.setVisibility(login ? View.VISIBLE : View.GONE);
        // The default face is set first, so a user without a usable head image never keeps a
        // previous picture.
        iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
        if (!login) {
            tv_user_name.setText(R.string.click_to_login);
            return;
        }
        ProfileInfo profileInfo = ProfileManager.getProfile(userInfo.userid);
        // A null or empty nickname falls back to the user name.
        tv_user_name.setText(profileInfo.nickName != null && !profileInfo.nickName.isEmpty() ? profileInfo.nickName : userInfo.username);
        // The head image is loaded only when the stored path is an existing file.
        if (profileInfo.headImg != null && new File(profileInfo.headImg).isFile()) {
            GlideImageLoader.displayImage("file://" + profileInfo.headImg, iv_user_head);
        }
    }

    /**
     * After a confirmation, signs out to the device user and opens the login screen.
     */
    public void logOut() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.logout_confirm)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        YinjiApplication.initUnbindPush();
                        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
                        // These application-wide flags are raised so that code reading them
                        // reloads its data for the device user.
                        YinjiApplication.should_load_note_book_again = true;
                        YinjiApplication.should_load_story_again = true;
                        YinjiApplication.should_load_collect_book_again = true;
                        YinjiApplication.should_load_short_cut_again = true;
                        YinjiApplication.should_change_background = true;
                        YinjiApplication.should_load_me_profile_again = true;
                        // The login screen is started and this activity finished, so Back from the
                        // login screen does not return to the signed-out page.
                        startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
                        getActivity().finish();
                    }
                }).show();
    }

    /**
     * Repaints the header and page with the colours of the theme now set on the activity.
     */
    public void updateTheme() {
        TypedValue value = new TypedValue();
        // One TypedValue is reused, and each resolveAttribute call overwrites it, so each colour
        // must be applied before the next lookup.
        getActivity().getTheme().resolveAttribute(R.attr.all_top_color, value, true);
        ll_profile.setBackgroundColor(value.data);
        getActivity().getTheme().resolveAttribute(R.attr.commons_text_color, value, true);
        tv_user_name.setTextColor(value.data);
        tv_logout.setTextColor(value.data);
    }
}
