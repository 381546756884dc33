/*
 * Static helpers that keep one user's tags in local storage: the global tag list, links from data
 * items to tags, and user tags. Each call gets a DAO from DBManager for a user id, taken from the
 * "userid" preference or from UserManager's current user. A data item's own tags are kept as a
 * JSON array string in DbDataInfo.tags, and addDataTag(DbDataInfo) rebuilds that item's link rows
 * from this list. tagRecovery rebuilds the links for every tagged item once, and
 * asyncGetAllSearchGroupTag runs it before querying groups. The batch add and the group query run
 * through AsyncTaskUtils.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.UserTagInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class TagManager {

    public TagManager() {
    }

    /**
     * add tag
     *
     * @param tagName
     */
    public static void addTag(String tagName) {
        // The user id read from preferences selects whose tag table receives the new name.
        String user_id = CommUtils.getPreference("userid");
        DBManager.getTagDAO(CommUtils.getContext(), user_id).addData(tagName);
    }

    /**
     * 添加tag 到data
     *
     * @param data_id
     * @param tag_name
     */
    private static void addDataTag(String data_id, String tag_name) {
        // The user id comes from UserManager's current user rather than the preference, so
        // getUserInfo must return non-null or the dereference below throws.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        DataTagInfo dataTagInfo = new DataTagInfo();
        dataTagInfo.data_id = data_id;
        dataTagInfo.tag_name = tag_name;

        DBManager.getDataTagDAO(CommUtils.getContext(), userInfo.userid).addDataTag(dataTagInfo);
    }

    /**
     * add datainfo tag
     *
     * @param dbDataInfo
     */
    public static void addDataTag(DbDataInfo dbDataInfo) {

        List<String> tagList = dbDataInfo.getTagList();

        // Existing links are removed first so the rows end up matching tagList exactly. For
        // example, links {a,b} and list [b,c] become {b,c}. A null or empty list therefore just
        // clears the item's links.
        deleteDataTagById(dbDataInfo.dataId);
        if (tagList == null || tagList.size() == 0) {
            return;
        }

        for (String tags : tagList) {
            addDataTag(dbDataInfo.dataId, tags);
        }
    }

    /**
     * update tag
     *
     * @param dataId
     * @param tags
     */
    public static void updateDataTag(String dataId, ArrayList<String> tags) {

        // The stored tags field is replaced wholesale by the given list serialized as a JSON
        // array. The lookup must find the item, since its result is dereferenced at once.
        DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataId);
        dbDataInfo.tags = new JSONArray(tags).toString();
        DataManager.updateMetaInfo(dbDataInfo);
    }

    /**
     * Add the given tags to each of the given data items asynchronously
     *
     * @param dataIds
     * @param tagnames
     */
    public static void asyncAddDataTagBatch(final ArrayList<String> dataIds, final ArrayList<String> tagnames, final ICallBack backManager) {

        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {

                // An empty id list or an empty tag list ends the task without touching storage.
                if (dataIds.size() <= 0 || tagnames.size() <= 0) {
                    return;
                }

                for (String dataId : dataIds) {

                    // 1、更新本地db
                    DbDataInfo dbdata = DataManager.getDbDataInfoById(dataId);
                    // 1.1 合并tags
                    List<String> tagList = dbdata.getTagList();

                    // Merges without duplicating: existing [a,b] plus tagnames [b,c] gives
                    // [a,b,c]. Existing tags keep their order and new ones follow in the given
                    // order.
                    for (String tagName : tagnames) {
                        if (tagList.contains(tagName))
                            continue;
                        tagList.add(tagName);
                    }
                    // The merged list is written back as a JSON array string and saved through
                    // DataManager for each item in turn.
                    dbdata.tags = new JSONArray(tagList).toString();
                    DataManager.updateMetaInfo(dbdata);// update to local

                }
            }
        });
    }

    /**
     * Add user tag
     *
     * @param user_name
     * @param tag_name
     */
    public static void addUserTag(String user_name, String tag_name) {
        UserTagInfo userTag = new UserTagInfo();
        userTag.user_name = user_name;
        userTag.tag_name = tag_name;

        // User tags go to the DAO selected by the preference user id.
        String user_id = CommUtils.getPreference("userid");
        DBManager.getUserTagDAO(CommUtils.getContext(), user_id).addUserTag(userTag);

    }

    /**
     * delete data
     *
     * @param tagName
     */
    public static void deleteTag(String tagName) {
        String user_id = CommUtils.getPreference("userid");
        DBManager.getTagDAO(CommUtils.getContext(), user_id).deleteData(tagName);
    }

    /**
     * 删除 用户数据标签
     *
     * @param data_id
     * @param tag_name
     */
    public static void deleteDataTag(String data_id, String tag_name) {
        DataTagInfo dataTagInfo = new DataTagInfo();
        dataTagInfo.data_id = data_id;
        dataTagInfo.tag_name = tag_name;
        DBManager.getDataTagDAO(CommUtils.getContext(), CommUtils.getPreference("userid")).deleteData(dataTagInfo);
    }

    public static void deleteDataTagById(String data_id) {

        // A null id returns early, so callers may pass an item that has no id yet.
        if (data_id == null) {
            return;
        }

        DBManager.getDataTagDAO(CommUtils.getContext(), CommUtils.getPreference("userid")).deleteDataById(data_id);
    }

    /**
     * 删除 用户标签
     *
     * @param user_name
     * @param tag_name
     */
    public static void deleteUserTag(String user_name, String tag_name) {
        UserTagInfo userTag = new UserTagInfo();
        userTag.user_name = user_name;
        userTag.tag_name = tag_name;
        DBManager.getUserTagDAO(CommUtils.getContext(), CommUtils.getPreference("userid")).deleteUserTag(userTag);
    }

    public static ArrayList<String> getAllTag() {
        String user_id = CommUtils.getPreference("userid");
        ArrayList<String> all = DBManager.getTagDAO(CommUtils.getContext(), user_id).findDataByAll();
        // A null result from the DAO becomes an empty list, so callers can always iterate.
        if (all == null) {
            all = new ArrayList<String>();
        }
        return all;
    }

    /**
     * 获取指定标签群组
     *
     * @param categories
     * @return
     */
    private static ArrayList<DataTagInfo> getAllSearchGroupTag(ArrayList<String> categories, boolean is_encrypt) {
        ArrayList<DataTagInfo> all = null;

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The categories and is_encrypt values pass straight to the DAO query. The result may be
        // null, since nothing here replaces it.
        all = DBManager.getDataTagDAO(CommUtils.getContext(), userInfo.userid).findAllGroupDataTag(categories, is_encrypt);
        return all;
    }

    /**
     * 获取类表上体现的所有标签
     *
     * @return
     */
    public static ArrayList<DataTagInfo> getAllGroupTag() {
        ArrayList<DataTagInfo> all = null;
        // Queries every group with null categories and is_encrypt set to true.
        all = getAllSearchGroupTag(null, true);
        HashMap<String, DataTagInfo> mapInfo = new HashMap<String, DataTagInfo>();
        for (DataTagInfo info : all) {
            mapInfo.put(info.tag_name, info);
        }

        return all;
    }

    public static void asyncGetAllSearchGroupTag(final ArrayList<String> categories, final boolean is_encrypt, final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Recovery runs first on the same background task, so the group query sees rebuilt
                // links. The result is handed to onSuccess on that task's thread.
                tagRecovery();
                ArrayList<DataTagInfo> all = getAllSearchGroupTag(categories, is_encrypt);
                backManager.onSuccess(all);

            }
        });
    }

    /**
     * 用户标签群组
     *
     * @return
     */
    public static ArrayList<UserTagInfo> getAllUserGroupTag() {
        ArrayList<UserTagInfo> all = null;
        // Unlike getAllTag, a null result is returned as is.
        all = DBManager.getUserTagDAO(CommUtils.getContext(), CommUtils.getPreference("userid")).findAllGroupTag();
        return all;
    }

    /**
     * 标签数据恢复
     */
    public static Boolean tagRecovery() {
        Boolean result = true;

        // A missing or empty flag means recovery has not yet run for this install.
        String recoverytag = CommUtils.getPreference("tag_recovery");
        if (recoverytag == null || recoverytag.isEmpty()) {
            // The flag is saved before the loop, so recovery is not retried even if the loop
            // throws partway.
            CommUtils.savePreference("tag_recovery", "true");
            // Each item with a non-null tag field has its link rows rebuilt from its JSON tag
            // list.
            for (DbDataInfo dbDataInfoo : DBManager.getDataDAO(CommUtils.getContext(), CommUtils.getPreference("userid")).findDataByNotNullTag()) {
                addDataTag(dbDataInfoo);
            }
        }

        // The result is true on every path that returns.
        return result;
    }
}
