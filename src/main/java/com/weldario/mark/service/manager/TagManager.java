/*
 * Static helpers that write the tag, data-tag and user-tag tables through the given DBManager,
 * each scoped to the user id read from the "userid" preference rather than passed in. The batch
 * addDataTag replaces a record's tag links: it deletes the existing links and then adds one link
 * per non-empty tag name.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserTagInfo;
import com.weldario.mark.service.common.ServiceContextUtils;

import java.util.List;

/**
 * 标签处理类
 */
public class TagManager {

    /**
     * 新增一个标签记录
     */
    public static void addTag(DBManager mDBManager, String tag_name) {
        // The user id comes from the stored preference, so writes go to whichever user that
        // preference names at call time.
        mDBManager.getTagDAO(ServiceContextUtils.getPreference("userid")).addData(tag_name);
    }

    /**
     * 新增一个标签记录
     */
    public static void addDataTag(DBManager mDBManager, String data_id, String tag_name) {
        // Null or empty names are skipped silently, which lets the batch overload pass its list
        // through without filtering blanks.
        if (tag_name == null || tag_name.isEmpty()) {
            return;
        }
        DataTagInfo dataTagInfo = new DataTagInfo();
        dataTagInfo.data_id = data_id;
        dataTagInfo.tag_name = tag_name;
        mDBManager.getDataTagDAO(ServiceContextUtils.getPreference("userid")).addDataTag(dataTagInfo);
    }

    /**
     * 批量新增标签记录
     */
    public static void addDataTag(DBManager mDBManager, DbDataInfo dbDataInfo) {

        List<String> tagList = dbDataInfo.getTagList();
        // An empty tag list returns before the delete, so a record saved with no tags keeps its
        // old tag links.
        if (tagList == null || tagList.size() == 0) {
            return;
        }
        // Clears the old links first, so saving the same record twice does not add duplicate
        // links.
        TagManager.deleteDataTagById(mDBManager, dbDataInfo.dataId); //删除原有的标签关系
        for (String tag_name : tagList) {
            TagManager.addDataTag(mDBManager, dbDataInfo.dataId, tag_name);
        }
    }

    /**
     * 删除数据的所有标签记录
     */
    public static void deleteDataTagById(DBManager mDBManager, String data_id) {
        // A null id returns without deleting, so it can never reach the DAO's delete.
        if (data_id == null) {
            return;
        }
        mDBManager.getDataTagDAO(ServiceContextUtils.getPreference("userid")).deleteDataById(data_id);
    }

    /**
     * 新增一个用户标签记录
     */
    public static void addUserTag(DBManager mDBManager, String user_name, String tag_name) {
        UserTagInfo userTagInfo = new UserTagInfo();
        userTagInfo.user_name = user_name;
        userTagInfo.tag_name = tag_name;
        mDBManager.getUserTagDAO(ServiceContextUtils.getPreference("userid")).addUserTag(userTagInfo);
    }

    /**
     * 删除一个标签类型
     */
    public static void deleteTag(DBManager mDBManager, String tag_name) {
        mDBManager.getTagDAO(ServiceContextUtils.getPreference("userid")).deleteData(tag_name);
    }

    /**
     * 删除一个标签记录
     */
    public static void deleteDataTag(DBManager mDBManager, String data_id, String tag_name) {
        DataTagInfo dataTagInfo = new DataTagInfo();
        dataTagInfo.data_id = data_id;
        dataTagInfo.tag_name = tag_name;
        // Removes only the one data/tag pair, whereas deleteDataTagById removes all of a record's
        // links.
        mDBManager.getDataTagDAO(ServiceContextUtils.getPreference("userid")).deleteData(dataTagInfo);
    }

}
