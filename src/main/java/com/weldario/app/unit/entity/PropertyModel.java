/*
 * Holds one row of a settings-style list: a label, a tag key, an icon resource, night-mode and
 * visibility flags, and unread-message and feedback badge data. Several list tables are also
 * defined as JSON-like text. Each entry in them is an object with 'name', 'tag' and 'icon'; name
 * and icon are Android resource ids concatenated in as decimal numbers, so a reader must parse
 * them as ints and resolve them through resources. The counting constructor fills the badge
 * fields. Being Serializable lets a row travel in an Intent or Bundle.
 */
package com.weldario.app.unit.entity;

import com.weldario.app.unit.R;

import java.io.Serializable;

public class PropertyModel implements Serializable{
    /**
     * The tables carry this as a string resource id written as text, not as the label itself.
     */
    public String name;
    /**
     * Key for the row. The same entry uses the same tag in every table, e.g. 'settings' or
     * 'recycleBin', so code keyed on the tag works whichever table the row came from.
     */
    public String tag;
    /**
     * A drawable resource id. The tables take these from R.mipmap.
     */
    public int icon;
    public boolean isNight;
    public boolean isItemNightMode;

    public boolean focusable;
    public boolean visiable;
    public boolean hasNotice;
    public boolean hasMessage;    // 是否有未读消息
    /**
     * Stored as text, like the message and feedback counts.
     */
    public String noticeCount;
    public boolean hasFeedback;
    /**
     * Set only by the counting constructor when customMessages is positive, e.g. 3 becomes "3". It
     * is null otherwise.
     */
    public String messageCount;
    /**
     * Filled from sysMessages in the same way as messageCount. It is null when that count is zero
     * or negative.
     */
    public String feedbackCount;

    //我
    public static final String SYSTEM_ITEM_JSON = "{'data':[{'name':'"+R.string.scoop_bottle+"',                 'tag':'scoopBottle',      'icon':'"+R.mipmap.sys_scoop_bottle+"'},{'name':'"+R.string.my_messages+"',           'tag':'myMessages',           'icon':'"+R.mipmap.icon_my_message+"'},{'name':'"+R.string.account_settings+"',           'tag':'settings',           'icon':'"+R.mipmap.sys_settings+"'},{'name':'"+R.string.collection_assistant+"',       'tag':'favorite',           'icon':'"+R.mipmap.sys_favorite_method+"'},{'name':'"+R.string.recycle_bin+"',                'tag':'recycleBin',            'icon':'"+R.mipmap.sys_recycle_bin+"'},{'name':'"+R.string.software_password+"',          'tag':'softwarePassword',   'icon':'"+R.mipmap.sys_gesture+"'},{'name':'"+R.string.notebook_password+"',          'tag':'notebookPassword',   'icon':'"+R.mipmap.sys_notebook_password+"'},{'name':'"+R.string.main_style+"',                 'tag':'palaces',            'icon':'"+R.mipmap.sys_palaces_style+"'},{'name':'"+R.string.editor_default_settings+"',    'tag':'editorSetup',        'icon':'"+R.mipmap.sys_notebook_default_style+"'},{'name':'"+R.string.diary_editor_default_settings+"',    'tag':'diaryEditorSetup',        'icon':'"+R.mipmap.sys_diary_default_style+"'},{'name':'"+R.string.notebook_default_settings+"',  'tag':'notebookSetup',      'icon':'"+R.mipmap.sys_default_notebook+"'},{'name':'"+R.string.night_mode+"',                 'tag':'nightStyle',              'icon':'"+R.mipmap.sys_night+"'},{'name':'"+R.string.download_management+"',        'tag':'downloadManager',     'icon':'"+R.mipmap.sys_download_manage+"'},{'name':'"+R.string.plugin_management+"',          'tag':'pluginManager',       'icon':'"+R.mipmap.sys_plugin_manage+"'},{'name':'"+R.string.batches_export+"',             'tag':'batchesExport',      'icon':'"+R.mipmap.sys_batches_export+"'},{'name':'"+R.string.water_mark+"',                 'tag':'waterMark',      'icon':'"+R.mipmap.sys_water_mark+"'},{'name':'"+R.string.remind_write+"',                 'tag':'remindWrite',      'icon':'"+R.mipmap.sys_wx_remind+"'},{'name':'"+R.string.task_center+"',                 'tag':'taskCenter',      'icon':'"+R.mipmap.icon_task_center+"'}]}";
    /**
     * Seven entries, from 'feedback' to 'opinions'. Strings are single-quoted, which strict JSON
     * does not allow, so whatever parses these tables must accept single quotes. The padding
     * spaces between fields are ordinary whitespace to a JSON parser. The space before ']' is also
     * harmless.
     */
    public static final String SYSTEM_ITEM_TWO_JSON = "{'data':[{'name':'"+R.string.feedback+"',                   'tag':'feedback',           'icon':'"+R.mipmap.sys_feedback+"'},{'name':'"+R.string.helper+"',                     'tag':'helper',             'icon':'"+R.mipmap.sys_helper+"'},{'name':'"+R.string.activities+"',                 'tag':'activities',         'icon':'"+R.mipmap.sys_activities+"'},{'name':'"+R.string.wechat_public+"',              'tag':'wechatPublic',       'icon':'"+R.mipmap.sys_wechat_public+"'},{'name':'"+R.string.share_diary+"',                'tag':'share',              'icon':'"+R.mipmap.sys_share+"'},{'name':'"+R.string.about_us+"',                   'tag':'aboutUs',            'icon':'"+R.mipmap.sys_about_us+"'},{'name':'"+R.string.opinions+"',                   'tag':'opinions',           'icon':'"+R.mipmap.sys_opinions+"'} ]}";

    /**
     * Fifteen entries in a single list that mixes rows the other tables keep in separate groups,
     * such as 'feedback' and 'aboutUs'. It adds 'upgrade' and leaves out 'myMessages', 'favorite',
     * 'editorSetup', 'nightStyle' and 'taskCenter'.
     */
    public static final String SYSTEM_ITEM_JSON_ARTICLE = "{'data':[{'name':'"+R.string.scoop_bottle+"',                 'tag':'scoopBottle',      'icon':'"+R.mipmap.sys_scoop_bottle+"'},{'name':'"+R.string.account_settings+"',           'tag':'settings',           'icon':'"+R.mipmap.sys_settings+"'},{'name':'"+R.string.recycle_bin+"',                'tag':'recycleBin',            'icon':'"+R.mipmap.sys_recycle_bin+"'},{'name':'"+R.string.main_style+"',                 'tag':'palaces',            'icon':'"+R.mipmap.sys_palaces_style+"'},{'name':'"+R.string.water_mark+"',                 'tag':'waterMark',      'icon':'"+R.mipmap.sys_water_mark+"'},{'name':'"+R.string.software_password+"',          'tag':'softwarePassword',   'icon':'"+R.mipmap.sys_gesture+"'},{'name':'"+R.string.notebook_password+"',          'tag':'notebookPassword',   'icon':'"+R.mipmap.sys_notebook_password+"'},{'name':'"+R.string.plugin_management+"',          'tag':'pluginManager',       'icon':'"+R.mipmap.sys_plugin_manage+"'},{'name':'"+R.string.download_management+"',        'tag':'downloadManager',     'icon':'"+R.mipmap.sys_download_manage+"'},{'name':'"+R.string.batches_export+"',             'tag':'batchesExport',      'icon':'"+R.mipmap.sys_batches_export+"'},{'name':'"+R.string.notebook_default_settings+"',  'tag':'notebookSetup',      'icon':'"+R.mipmap.sys_default_notebook+"'},{'name':'"+R.string.wechat_public+"',              'tag':'wechatPublic',       'icon':'"+R.mipmap.sys_wechat_public+"'},{'name':'"+R.string.feedback+"',                   'tag':'feedback',           'icon':'"+R.mipmap.sys_feedback+"'},{'name':'"+R.string.about_us+"',                   'tag':'aboutUs',            'icon':'"+R.mipmap.sys_about_us+"'}, {'name':'"+R.string.upgrade+"',                 'tag':'upgrade',      'icon':'"+R.mipmap.sys_upgrade+"'}]}";

    /**
     * Seventeen entries. Compared with SYSTEM_ITEM_JSON it leaves out 'favorite' and 'editorSetup'
     * and inserts 'upgrade' just before 'taskCenter'. The order of the shared entries is otherwise
     * the same.
     */
    public static final String SYSTEM_ITEM_JSON_DIARY = "{'data':[{'name':'"+R.string.scoop_bottle+"',                 'tag':'scoopBottle',      'icon':'"+R.mipmap.sys_scoop_bottle+"'},{'name':'"+R.string.my_messages+"',                 'tag':'myMessages',      'icon':'"+R.mipmap.icon_my_message+"'},{'name':'"+R.string.account_settings+"',           'tag':'settings',           'icon':'"+R.mipmap.sys_settings+"'},{'name':'"+R.string.recycle_bin+"',                'tag':'recycleBin',            'icon':'"+R.mipmap.sys_recycle_bin+"'},{'name':'"+R.string.software_password+"',          'tag':'softwarePassword',   'icon':'"+R.mipmap.sys_gesture+"'},{'name':'"+R.string.notebook_password+"',          'tag':'notebookPassword',   'icon':'"+R.mipmap.sys_notebook_password+"'},{'name':'"+R.string.main_style+"',                 'tag':'palaces',            'icon':'"+R.mipmap.sys_palaces_style+"'},{'name':'"+R.string.diary_editor_default_settings+"',    'tag':'diaryEditorSetup',        'icon':'"+R.mipmap.sys_diary_default_style+"'},{'name':'"+R.string.notebook_default_settings+"',  'tag':'notebookSetup',      'icon':'"+R.mipmap.sys_default_notebook+"'},{'name':'"+R.string.night_mode+"',                 'tag':'nightStyle',              'icon':'"+R.mipmap.sys_night+"'},{'name':'"+R.string.download_management+"',        'tag':'downloadManager',     'icon':'"+R.mipmap.sys_download_manage+"'},{'name':'"+R.string.plugin_management+"',          'tag':'pluginManager',       'icon':'"+R.mipmap.sys_plugin_manage+"'},{'name':'"+R.string.batches_export+"',             'tag':'batchesExport',      'icon':'"+R.mipmap.sys_batches_export+"'},{'name':'"+R.string.water_mark+"',                 'tag':'waterMark',      'icon':'"+R.mipmap.sys_water_mark+"'},{'name':'"+R.string.remind_write+"',                 'tag':'remindWrite',      'icon':'"+R.mipmap.sys_wx_remind+"'},{'name':'"+R.string.upgrade+"',                 'tag':'upgrade',      'icon':'"+R.mipmap.sys_upgrade+"'},{'name':'"+R.string.task_center+"',                 'tag':'taskCenter',      'icon':'"+R.mipmap.icon_task_center+"'}]}";

    /**
     * Three entries, 'feedback', 'wechatPublic' and 'aboutUs', taken in the same order from
     * SYSTEM_ITEM_TWO_JSON.
     */
    public static final String SYSTEM_ITEM_JSON_DIARY_TWO = "{'data':[{'name':'"+R.string.feedback+"',                   'tag':'feedback',           'icon':'"+R.mipmap.sys_feedback+"'},{'name':'"+R.string.wechat_public+"',              'tag':'wechatPublic',       'icon':'"+R.mipmap.sys_wechat_public+"'},{'name':'"+R.string.about_us+"',                   'tag':'aboutUs',            'icon':'"+R.mipmap.sys_about_us+"'}]}";

    /**
     * First of four grouped tables, with 2, 6, 4 and 2 entries, 14 rows in all. Together they omit
     * rows such as 'scoopBottle', 'myMessages', 'pluginManager', 'remindWrite' and 'taskCenter'.
     */
    public static final String INTERNATIONAL_FIRST = "{'data':[{'name':'"+R.string.account_settings+"',           'tag':'settings',           'icon':'"+R.mipmap.sys_settings+"'},{'name':'"+R.string.recycle_bin+"',                'tag':'recycleBin',            'icon':'"+R.mipmap.sys_recycle_bin+"'}]}";
    /**
     * Lists 'notebookPassword' before 'softwarePassword', the reverse of the order in the other
     * tables.
     */
    public static final String INTERNATIONAL_SECOND = "{'data':[{'name':'"+R.string.main_style+"',                 'tag':'palaces',            'icon':'"+R.mipmap.sys_palaces_style+"'},{'name':'"+R.string.notebook_password+"',          'tag':'notebookPassword',   'icon':'"+R.mipmap.sys_notebook_password+"'},{'name':'"+R.string.software_password+"',          'tag':'softwarePassword',   'icon':'"+R.mipmap.sys_gesture+"'},{'name':'"+R.string.editor_default_settings+"',    'tag':'editorSetup',        'icon':'"+R.mipmap.sys_notebook_default_style+"'},{'name':'"+R.string.diary_editor_default_settings+"',    'tag':'diaryEditorSetup',        'icon':'"+R.mipmap.sys_diary_default_style+"'},{'name':'"+R.string.notebook_default_settings+"',  'tag':'notebookSetup',      'icon':'"+R.mipmap.sys_default_notebook+"'}]}";
    public static final String INTERNATIONAL_THIRD = "{'data':[{'name':'"+R.string.night_mode+"',                 'tag':'nightStyle',              'icon':'"+R.mipmap.sys_night+"'},{'name':'"+R.string.download_management+"',        'tag':'downloadManager',     'icon':'"+R.mipmap.sys_download_manage+"'},{'name':'"+R.string.batches_export+"',             'tag':'batchesExport',      'icon':'"+R.mipmap.sys_batches_export+"'},{'name':'"+R.string.water_mark+"',                 'tag':'waterMark',      'icon':'"+R.mipmap.sys_water_mark+"'}]}";
    public static final String INTERNATIONAL_FOURTH = "{'data':[{'name':'"+R.string.feedback+"',                   'tag':'feedback',           'icon':'"+R.mipmap.sys_feedback+"'},{'name':'"+R.string.about_us+"',                   'tag':'aboutUs',            'icon':'"+R.mipmap.sys_about_us+"'}]}";

    public PropertyModel() {}

    /**
     * A positive count turns on its badge and stores the count as text. Zero or negative leaves
     * the flag false and the count null. Example: (3, 0) gives hasMessage true, messageCount "3",
     * hasFeedback false, feedbackCount null.
     */
    public PropertyModel(int customMessages, int sysMessages) {
        if (customMessages > 0) {
            this.hasMessage = true;
            this.messageCount = customMessages + "";
        }
        if (sysMessages > 0) {
            this.hasFeedback = true;
            this.feedbackCount = sysMessages + "";
        }
    }

    public void setIcon(int icon) {

    }

    /**
     * Delegates to Object.toString, so the result is the class name and hash code, not the field
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
