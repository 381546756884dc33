/*
 * Gathers in one class the factory methods that open each database access object, keyed by an
 * Android context and a user name. Every method builds a new object on each call and keeps
 * nothing, so two calls with the same user name give two distinct objects and nothing is shared
 * between callers through this class. Most of the objects come from the model's database package;
 * the friend, friend data, remind and publish ones come from the service layer's database package.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.model.database.DataDAO;
import com.weldario.mark.model.database.DataTagDAO;
import com.weldario.mark.model.database.DraftDataDao;
import com.weldario.mark.model.database.HintDAO;
import com.weldario.mark.model.database.MarkDao;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.database.NoteBookDAO;
import com.weldario.mark.model.database.PullDAO;
import com.weldario.mark.model.database.PushDao;
import com.weldario.mark.model.database.SettingDAO;
import com.weldario.mark.model.database.SyncDAO;
import com.weldario.mark.model.database.TagDAO;
import com.weldario.mark.model.database.TrashDataDAO;
import com.weldario.mark.model.database.UserDAO;
import com.weldario.mark.model.database.UserTagDAO;

/**
 * 功能描述:
 * 将构建DAO的入口聚合在此，方便管理
 */
public class DBManager {
    public static DataDAO getDataDAO(Context context, String username) {
        // Passing the user name scopes the returned object to that user's data, so callers must
        // pass the current user's name rather than a shared one.
        return new DataDAO(context, username);
    }

    public static DraftDataDao getDraftDataDao(Context context, String username) {
        return new DraftDataDao(context, username);
    }

    //单独回收站
    public static TrashDataDAO getTrashDataDAO(Context context, String userName) {
        // Trash data has its own object, separate from the one getDataDAO returns for live data.
        return new TrashDataDAO(context, userName);
    }

    public static TagDAO getTagDAO(Context context, String userName) {
        return new TagDAO(context, userName);
    }

    public static SyncDAO getSyncDAO(Context context, String username) {
        // Like every method here, no instance is cached, so a caller that needs one object across
        // several steps should keep the reference it gets.
        return new SyncDAO(context, username);
    }

    public static UserDAO getUserDAO(Context context, String username) {
        return new UserDAO(context, username);
    }

    public static NewUserDAO getNewUserDAO(Context context, String username) {
        return new NewUserDAO(context, username);
    }

    public static PullDAO getPullDAO(Context context, String username) {
        return new PullDAO(context, username);
    }

    public static DataTagDAO getDataTagDAO(Context context, String username) {
        return new DataTagDAO(context, username);
    }

    public static UserTagDAO getUserTagDAO(Context context, String username) {
        return new UserTagDAO(context, username);
    }

    public static SettingDAO getSettingDAO(Context context, String userName) {
        return new SettingDAO(context, userName);
    }

    /**
     * 获取一个提示操作数据库
     *
     * @param userName 用户信息
     */
    public static HintDAO getHintDAO(Context context, String userName) {
        // The context is handed straight to the new object along with the user name.
        return new HintDAO(context, userName);
    }

    /**
     * 获取一个笔记本操作数据库
     *
     * @param userName 用户信息
     */
    public static NoteBookDAO getNoteBookDAO(Context context, String userName) {
        return new NoteBookDAO(context, userName);
    }

    public static MarkDao getMarkDataDAO(Context context, String userName) {
        return new MarkDao(context, userName);
    }

    /**
     * push记录的保存与获取
     */
    public static PushDao getPushDao(Context context, String userName) {
        // Push records get their own object, apart from the pull one from getPullDAO.
        return new PushDao(context, userName);
    }

    /**
     * 旧版好友、提醒与发布用户的表，由服务层的DAO读写
     */
    public static com.weldario.mark.service.database.FriendDao getFriendDAO(Context context, String userName) {
        // The return type is written with its full package name because the service-layer classes
        // are not imported at the top of this class.
        return new com.weldario.mark.service.database.FriendDao(context, userName);
    }

    public static com.weldario.mark.service.database.FriendDataDao getFriendDataDAO(Context context, String userName) {
        return new com.weldario.mark.service.database.FriendDataDao(context, userName);
    }

    public static com.weldario.mark.service.database.RemindDao getRemindDAO(Context context, String userName) {
        return new com.weldario.mark.service.database.RemindDao(context, userName);
    }

    public static com.weldario.mark.service.database.PublishDao getPublishDAO(Context context, String userName) {
        return new com.weldario.mark.service.database.PublishDao(context, userName);
    }
}
