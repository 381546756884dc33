/*
 * Caches one SettingInfo for the current user and theme, loaded from the key/value rows of the
 * settings DAO, and writes each change back as one row. Both getInstance overloads call init on
 * every call. init reloads only when the user id, the theme id or the cache itself has changed.
 * Setters first change the cached field and then persist it under the theme id recorded by the
 * last reload. getSetting reads any field of the cache by name through reflection.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbSettingInfo;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.lang.reflect.Field;

/*
 * 设置参数管理器
 */
public class SettingManager {

	private static SettingManager _sm      = null;
	private SettingInfo settingInfo        = null;
	/**
	 * _userInfo and _themeId record whose settings settingInfo holds; init replaces all three
	 * together.
	 */
	private UserInfo  _userInfo            = null;
	private String _themeId                = "";
	
	private SettingManager() {
		super();
	}
	
	public static SettingManager getInstance() {
        if (_sm == null) {
        	_sm = new SettingManager();
        }
        // Passes an empty theme id. So after getInstance("t1"), this call reloads the settings for
        // theme "" rather than reusing those for "t1".
        _sm.init(UserManager.getInstance().getUserInfo(),"");
        return _sm;
    }
	
	public static SettingManager getInstance(String themeId) {
        if (_sm == null) {
        	synchronized (SettingManager.class) {
				if(_sm == null){
					_sm = new SettingManager();
				}
			}
        }
       
        // 该方法调用初始化，需要跟随用户userInfo变化而变化
        _sm.init(UserManager.getInstance().getUserInfo(),themeId);
        return _sm;
    }
	
	/**
	 * Returns false only for a null user, which leaves any earlier cache in place; every other
	 * path returns true. A reload happens when there is no previous user, the user id differs, the
	 * cache is null, or the theme id differs. For example, init(u1,"t1") twice reads the database
	 * only once.
	 */
	public Boolean init(UserInfo userInfo,String themeId) {
		if(userInfo == null) return false;
		Boolean isInit = false;
		
		if(_userInfo == null) isInit = true;
		else if(!_userInfo.userid.equals(userInfo.userid)) isInit = true;
		else if(settingInfo == null) isInit = true;
		else if (!_themeId.equals(themeId)) isInit = true;
	
		if(!isInit) return true;
		// The identity fields and a fresh SettingInfo are set before the rows are read. A
		// non-numeric lastPullTime or fontSize throws NumberFormatException out of init after this
		// replacement has already happened.
		_themeId = themeId;  
		_userInfo = userInfo;
		settingInfo = new SettingInfo();
		
		// Keys not listed keep SettingInfo's defaults. If a key appears twice, the later row wins.
		for (DbSettingInfo record : DBManager.getSettingDAO(CommUtils.getContext(),userInfo.userid).findAllSetting(themeId)) {  
        	switch (record.key) {
            case "currentVersion":  
            	settingInfo.currentVersion = record.value;
                break;  
            case "lastPullTime":  
            	settingInfo.lastPullTime = Long.parseLong(record.value);
                break;  
            case "gestureOpen":  
            	settingInfo.gestureOpen = Boolean.parseBoolean(record.value);
                break;   
            case "pullNetWorkType":  
            	settingInfo.pullNetWorkType = record.value;
                break;   
            case "fontColor":  
            	settingInfo.fontColor = record.value;
                break;  
            case "fontFamily":  
            	settingInfo.fontFamily = record.value;
                break;  
            case "fontSize":  
            	settingInfo.fontSize = Integer.parseInt(record.value);
                break;  
            case "templateName":  
            	settingInfo.templateName = record.value;
                break;  
            case "waterMarkStatus":
            	settingInfo.waterMarkStatus = record.value;
            	break;
            case "waterMarkText": 
            	settingInfo.waterMarkText = record.value;
            	break;
            case "waterMarkStyle":
            	settingInfo.waterMarkStyle = record.value;
            	break;
            } 
        }    
		return true;
	}
	
	public SettingInfo getAllSetting() {
		// Returns the cached object itself, so edits made through it change what the getters see
		// but are never written to the database.
		return settingInfo;
	}
	
	 
	
	/**
	 * key must name a field declared directly on SettingInfo; inherited fields are not found. An
	 * unknown name gives "". Primitive fields come back boxed, so fontSize returns an Integer.
	 */
	public Object getSetting(String key) {
		Object value = "";
		try { 
			Field field = settingInfo.getClass().getDeclaredField(key); 
			field.setAccessible(true); // 私有访问受限，设置成true，属性可以直接访问  
			value = field.get(settingInfo); 
		}catch (NoSuchFieldException  e) {
			value = "";
		} catch (IllegalAccessException e) {
			value = "";
		}  
		return value;
	}
	
	public String getWaterMarkStatus() {
		return settingInfo.waterMarkStatus;
	}

	public String getWaterMarkText() {
	    // An empty watermark text falls back to the nickname of the user that the cache was loaded
	    // for.
	    if (settingInfo.waterMarkText.equals("")){
	 	   return _userInfo.nickname;
	    }
		return settingInfo.waterMarkText;
	}

	public String getWaterMarkStyle() {
		return settingInfo.waterMarkStyle;
	}
	
	public Boolean setPullNetWorkType(String pullNetWorkType) {
		// Each setter follows the same pattern: reject a null or empty value, change the cache,
		// then return the DAO result. The cache is changed even when the database write fails.
		if(pullNetWorkType == null || pullNetWorkType.isEmpty()) return false;
		settingInfo.pullNetWorkType = pullNetWorkType;
		return DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"pullNetWorkType", pullNetWorkType);
	}
	
	public Boolean setLastPullTime(long lastPullTime) {
		// Zero is treated as "no value" and rejected, as fontSize is in setFontSize.
		if(lastPullTime == 0) return false;
		settingInfo.lastPullTime = lastPullTime;
		return DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"lastPullTime", Long.valueOf(lastPullTime).toString());
	}
	
	public Boolean setGestureOpen(Boolean gestureOpen) {
		if(gestureOpen == null) return false;
		settingInfo.gestureOpen = gestureOpen;
		return DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"gestureOpen", Boolean.valueOf(gestureOpen.booleanValue()).toString());
	}
	
	public Boolean setCurrentVersion(String currentVersion) {
		if(currentVersion == null || currentVersion.isEmpty()) return false;
		settingInfo.currentVersion = currentVersion;
		return DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"currentVersion", currentVersion);
	}

	public void setEditorDefaultSetting(SettingInfo info) {
		// Zero, null or empty fields are skipped, so this cannot clear a setting. Each accepted
		// field goes through its own setter, one database write each.
		if(info.fontSize !=0 ) setFontSize(info.fontSize);
		
		if(info.fontFamily != null && !info.fontFamily.isEmpty()) setFontFamily(info.fontFamily);
	
		if(info.fontColor != null && !info.fontColor.isEmpty()) setFontColor(info.fontColor);
		
		if(info.templateName != null && !info.templateName.isEmpty()) setTemplateName(info.templateName);
	}
	
	public Boolean setFontFamily(String fontFamily) {
		if(fontFamily == null || fontFamily.isEmpty()) return false;
		settingInfo.fontFamily = fontFamily;
		return DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"fontFamily", fontFamily);
	}
	
	public Boolean setFontSize(int fontSize) {
		if(fontSize ==0 ) return false;
		settingInfo.fontSize = fontSize;
		return DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"fontSize", ""+fontSize);
	}
	
	public Boolean setFontColor(String fontColor) {
		if(fontColor == null || fontColor.isEmpty()) return false;
		settingInfo.fontColor = fontColor;
		return DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"fontColor", fontColor);
	}
	
	public Boolean setTemplateName(String templateName) {
		if(templateName == null || templateName.isEmpty()) return false;
		settingInfo.templateName = templateName;
		return DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"templateName", templateName);
	}
	
	public void setWaterMarkSetting(SettingInfo info) {
		if (info == null) return;
		
		// Only fields that differ from the cache are written, and the DAO results are ignored.
		// Each of info's three watermark fields must be non-null because equals is called on them.
		if(!info.waterMarkText.equals(settingInfo.waterMarkText)) {
			settingInfo.waterMarkText = info.waterMarkText;
			DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"waterMarkText", info.waterMarkText);
		}
		if(!info.waterMarkStyle.equals(settingInfo.waterMarkStyle)) {
			settingInfo.waterMarkStyle = info.waterMarkStyle;
			DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"waterMarkStyle", info.waterMarkStyle);
		}
		if(!info.waterMarkStatus.equals(settingInfo.waterMarkStatus)) {
			settingInfo.waterMarkStatus = info.waterMarkStatus;
			DBManager.getSettingDAO(CommUtils.getContext(),_userInfo.userid).updateSetting(_themeId,"waterMarkStatus", info.waterMarkStatus);
		}
	 
	}
}
