/*
 * Hands out DAO objects for one user's databases, built from the context and UserInfo given at
 * construction. Most getters construct a new DAO on each call, and only the pull DAO comes from
 * its own getInstance. Callers pass a database name, usually the user id, as the draft and hint
 * managers do.
 */
package com.weldario.mark.service.manager;

import android.content.Context;

import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.database.DataTagDao;
import com.weldario.mark.service.database.DraftDataDao;
import com.weldario.mark.service.database.FriendDao;
import com.weldario.mark.service.database.FriendDataDao;
import com.weldario.mark.service.database.HintDao;
import com.weldario.mark.service.database.MarkDao;
import com.weldario.mark.service.database.NewUserDao;
import com.weldario.mark.service.database.NoteBookDAO;
import com.weldario.mark.service.database.PublishDao;
import com.weldario.mark.service.database.PublishPullDao;
import com.weldario.mark.service.database.PullDao;
import com.weldario.mark.service.database.RemindDao;
import com.weldario.mark.service.database.SyncDao;
import com.weldario.mark.service.database.TagDao;
import com.weldario.mark.service.database.TrashDataDao;
import com.weldario.mark.service.database.UserDao;
import com.weldario.mark.service.database.UserTagDao;

public class DBManager {
    private UserInfo userInfo;
    private Context context;
    /**
     * Neither argument is checked, and the getters that read userInfo.userid need a non-null
     * userInfo.
     */
    public DBManager(Context context, UserInfo userInfo) {
        this.context = context;
        this.userInfo = userInfo;
    }

    /**
     * The dbname argument is not used; the DAO is always keyed by the user id stored in this
     * manager.
     */
    public DataDao getDataDAO(String dbname) {
        return new DataDao(context, userInfo.userid);
    }

    public PullDao getPullDAO(String dbname) {
        // Unlike the other getters, this one goes through PullDao.getInstance, so whether a new
        // object is built is up to that class.
        return PullDao.getInstance(context, dbname);
    }

    public FriendDataDao getFriendDataDAO(String dbname) {
        return new FriendDataDao(context, dbname);
    }
    public SyncDao getSyncDAO(String dbname) {
        return new SyncDao(context, dbname);
    }

    public RemindDao getRemindDAO(String dbname) {
        return  new RemindDao(context, dbname);
    }

    public UserDao getUserDAO(String dbname) {
        return  new UserDao(context, dbname);
    }

    public NewUserDao getNewUserDAO(String dbname) {
        return new NewUserDao(context, dbname);
    }

    public HintDao getHintDAO(String dbname) {
        return new HintDao(context, dbname);
    }

    /**
     * Like getDataDAO, this getter and the other tag getters ignore dbName and pass the stored
     * user id.
     */
    public TagDao getTagDAO(String dbName) {
        return new TagDao(context, userInfo.userid);
    }

    public DataTagDao getDataTagDAO(String dbName) {
        return new DataTagDao(context, userInfo.userid);
    }

    public UserTagDao getUserTagDAO(String dbName) {
        return new UserTagDao(context, userInfo.userid);
    }

    public FriendDao getFriendDAO(String dbName) {
        return new FriendDao(context, dbName);
    }

    public PublishDao getPublishDAO(String dbName) {
        return new PublishDao(context, dbName);
    }

    public PublishPullDao getPublishPullDAO(String dbName) {
        return new PublishPullDao(context, dbName);
    }

    public TrashDataDao getTrashDataDao(String dbName) {
        return new TrashDataDao(context, dbName);
    }

    public DraftDataDao getDraftDataDao(String dbName) {
        return new DraftDataDao(context, dbName);
    }

    /**
     * The dbName argument is ignored here as well, and the stored user id is used.
     */
    public NoteBookDAO getNoteBookDAO(String dbName) {
        return new NoteBookDAO(context, userInfo.userid);
    }

    /**
     * Takes no name at all, and is always bound to the stored user id.
     */
    public MarkDao getMarkDataDAO() {
        return new MarkDao(context, userInfo.userid);
    }
}
