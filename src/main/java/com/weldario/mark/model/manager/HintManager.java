/*
 * Reads and updates per-user hint records through DBManager's hint store. Status "0" marks a hint
 * as unhandled, and expiring a hint sets its status to "1". Unread feedback is counted from hints
 * of type NewSystemFeedback with status "0". cleanFeedBackUnreadNum moves those hints to "1", so
 * they drop out of that count.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class HintManager {
    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static HintManager instance = null;

    private HintManager() {

    }

    public static HintManager getInstance() {
        if (instance == null) {
            instance = new HintManager();
        }

        return instance;
    }

    /**
     * 获取用户未处理的提示信息。
     * @param userInfo
     * @return
     */
    public ArrayList<HintInfo> getNewHint(UserInfo userInfo) {
        // Returns an empty list when the user has no userid.
        ArrayList<HintInfo> hintinfos = new ArrayList<HintInfo>();
        if (userInfo.userid != null) {
            hintinfos = DBManager.getHintDAO(CommUtils.getContext(),
                    userInfo.userid).findHintByStatus("0");
        }
        return hintinfos;
    }

    public static int getFeedBackUnreadCount() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Returns 0 when there is no userid. Otherwise it returns the number of unread
        // NewSystemFeedback hints.
        if (userInfo.userid != null) {
            ArrayList<HintInfo> hintInfos = DBManager.getHintDAO(CommUtils.getContext(), userInfo.userid)
                    .findHintByTypeAndStatus("NewSystemFeedback", "0");

            if (hintInfos.size() > 0) {
                return hintInfos.size();
            }
        }
        return 0;
    }

    public static boolean cleanFeedBackUnreadNum() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        return getInstance().expireStatusHintByType(userInfo, "NewSystemFeedback");
    }

    /**
     * Expire hint.
     *
     * @param userInfo    the user info
     * @param hintInfoArr the hint info arr
     * @return the boolean
     */
    public Boolean expireHint(UserInfo userInfo, ArrayList<HintInfo> hintInfoArr) {
        // Each hint is set to status "1" and saved one at a time. The method returns true for any
        // input.
        for (Iterator<HintInfo> iterator = hintInfoArr.iterator(); iterator.hasNext(); ) {
            HintInfo hintInfo = iterator.next();
            hintInfo.status = "1";
            DBManager.getHintDAO(CommUtils.getContext(), userInfo.userid).updateData(hintInfo);
        }

        return true;
    }

    /**
     * 将未读的系统信息设置为已读。
     *
     * @param info
     * @param type
     * @return
     */
    public Boolean expireStatusHintByType(UserInfo info, String type) {
        // Updates every hint of the given type to status "1" in a single store call, and returns
        // true whatever the store does.
        DBManager.getHintDAO(CommUtils.getContext(), info.userid).updateStatusDataByType("1", type);
        return true;
    }

    /**
     * Add hint.
     *
     * @param userinfo the userinfo
     * @param hintInfo the hint info
     * @return the boolean
     */
    public Boolean addHint(UserInfo userinfo, HintInfo hintInfo) {

        // Only a null hint gives false. Any other hint is stored and the method returns true.
        if (hintInfo == null) {
            return false;
        }

        DBManager.getHintDAO(CommUtils.getContext(), userinfo.userid).addData(hintInfo);

        return true;
    }
}
