/*
 * A screen with two invite buttons that share a friend package, one through WeChat and one to
 * friends. A click starts a background fetch of the FriendPackageInfo with AsyncTaskUtils. On
 * success the result goes to the main handler as a message whose what code names the channel.
 * processMainHandleMessage then calls ShareFriendPackageUtils.ShareContent with the matching
 * ShareType.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.ShareFriendPackageUtils;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.model.entity.FriendPackageInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.UserManager;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener{

    private ImageView from_wx_invite;
    private ImageView from_friend_invite;
    private FriendPackageInfo friendPackageInfo;
    private String mShareUrl;
    /**
     * These codes serve both as message what values and as the choice of share channel: 200 shares
     * to friends, 201 to WeChat.
     */
    private final static int INVITE_FRIEND_SUCCESS = 200;
    private final static int INVITE_WX_SUCCESS = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initView();
        initListener();
    }

    private void initView() {
        from_wx_invite = (ImageView)findViewById(R.id.from_wx_invite);
        from_friend_invite = (ImageView)findViewById(R.id.from_friend_invite);
    }
    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        from_wx_invite.setOnClickListener(this);
        from_friend_invite.setOnClickListener(this);
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // msg.obj is the FriendPackageInfo that getFriendShareUrl posted, so the cast holds only
        // for these two codes.
        switch (msg.what){
            case INVITE_FRIEND_SUCCESS :
                ShareFriendPackageUtils.ShareContent(this, ShareFriendPackageUtils.ShareType.FRIEND, (FriendPackageInfo) msg.obj, true);
                break;
            case INVITE_WX_SUCCESS :
                ShareFriendPackageUtils.ShareContent(this, ShareFriendPackageUtils.ShareType.WEIX, (FriendPackageInfo) msg.obj, true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back :
                finish();
                break;
            case R.id.from_wx_invite :
                getFriendShareUrl(INVITE_WX_SUCCESS);
                break;
            case R.id.from_friend_invite :
                getFriendShareUrl(INVITE_FRIEND_SUCCESS);
                break;
        }

    }

    //请求好友包的分享URL
    private void getFriendShareUrl(final int tag) {
        // Runs the request off the main thread; the share UI starts only after the message reaches
        // the main handler.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {

                UserManager um = UserManager.getInstance();

                FriendPackageInfo info = FriendManager.getFriendPackageUrl(um.getUserInfo(), true);
                // Kept in a field even when null, so a failed fetch replaces an earlier package.
                friendPackageInfo = info;

                // A null result, meaning no package came back, shows an invite-failed toast and no
                // share.
                if (info != null) {
                    sendMainHandlerMessage(tag, info);
                } else {
                    toast("邀请失败");
                }
            }

        });

    }

}
