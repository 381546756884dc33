/*
 * Holds the download record for one item built from a TemplateInfo: its id, byte size, bytes
 * received so far, state code, URL, zip path, names and thumbnail. The static create method
 * derives all of these in one pass. It picks the starting state from the lock value and from
 * whether the unpacked info.json is already on disk. It chooses theme or template folders from
 * DownloadManager.isTheme as it stands at the moment of the call. DownloadManager caches the
 * record by id and updates its state and currentLength from the download thread.
 */
package com.weldario.webeditor.downloadmanager;

import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载信息类
 */
public class DownloadInfo {

	/**
	 * Set to protocol_name.hashCode(), the same key DownloadManager uses for its info and task
	 * maps.
	 */
	private int id;// id
	/**
	 * Byte count derived from the listed size in KB; stays 0 when that text does not parse.
	 */
	private long size;// 大小
	/**
	 * Bytes written so far; the download loop adds each chunk and any failure resets it to 0.
	 */
	private long currentLength;// 当前长度

	/**
	 * Holds one of the DownloadManager.STATE_ codes; the download thread reads it to decide
	 * whether to keep going.
	 */
	private int state;// 状态
	private String downloadUrl;// 下载url
	/**
	 * Location of the zip the download writes, set by create.
	 */
	private String path;// 存放路径
	private String templateName;// 模板名字

	private String protocol_name;     // 模板名称 用来做文件夹
	private String theme_id;         // 主题名称 用来做文件夹
	private String down_js; 	  // 主题配置数据
	private String thumbnail_url; // 缩略图地址
	private String lock;         // 加锁场景 1.解锁 2.回复解锁 3.任务解锁(需要用户完成任务才能解锁)
	private TemplateInfo templateInfo;


	/*
	 * 初始化信息类 Model类中的 TemplateInfo
	 */
	public TemplateInfo initTemplateInfo(){
		// Returns the TemplateInfo given to create, which a finished template download writes back
		// to its json cache.
		return templateInfo;
	}


	/*
	 * 通过Model类中的 TemplateInfo 创建下载对象的信息类
	 */
	public static DownloadInfo create(TemplateInfo info){
		DownloadInfo downloadInfo = new DownloadInfo();
		//对象
		downloadInfo.templateInfo = info;
		//id
		downloadInfo.setId(info.protocol_name.hashCode());
		//文件大小
		try {
			// Strips the KB suffix and multiplies by 1024, e.g. "512KB" gives 524288; text such as
			// "1.5KB" or "2MB" throws, the trace is printed, and size stays 0.
			downloadInfo.setSize(Long.parseLong(info.size.replace("KB", "")) * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//下载地址
		downloadInfo.setDownloadUrl(info.down_url);
		//当前文件大小
		downloadInfo.setCurrentLength(0L);
		//模板名
		downloadInfo.setTemplateName(info.template_name);

		downloadInfo.setprotocol_name(info.protocol_name);
		downloadInfo.setBaseName(info.theme_id);
		downloadInfo.setDownJs(info.down_js);

		File file;
		String HomePath;
		String ZipPath;
		// Read once here, so the record keeps the theme or template folders chosen at creation
		// even if isTheme changes later.
		if(DownloadManager.isTheme){
			HomePath = ResourceManager.THEME_PATH + File.separator + info.theme_id + File.separator;
			ZipPath =  ResourceManager.THEME_ZIP_PATH + File.separator + info.theme_id + File.separator;
		}else{
			HomePath = ResourceManager.TEMPLATE_PATH + File.separator;
			ZipPath =  ResourceManager.TEMPLATE_ZIP_PATH + File.separator;
		}
		// The presence of the unpacked info.json marks the item as installed, e.g.
		// TEMPLATE_PATH/name/info.json in template mode.
		file = new File( HomePath + info.protocol_name + File.separator + "info.json" );
		// A lock of 1, 2 or 3 applies only while info.json is missing; a locked item that is
		// already installed falls through to STATE_FINISH.
		if("1".equals(info.lock) && !file.exists()){
			downloadInfo.setState(DownloadManager.STATE_LOCK);
			downloadInfo.setThumbnailUrl(info.thumbnail_url);
		}else if("2".equals(info.lock) && !file.exists()){
			downloadInfo.setState(DownloadManager.STATE_LOCK_NEED_REPLY);
			downloadInfo.setThumbnailUrl(info.thumbnail_url);
			ArrayList<String> reply_unlock_protocoll_name = new ArrayList<String>();
			reply_unlock_protocoll_name.add( "KittenPot" );
			reply_unlock_protocoll_name.add( "TwentyOne" );
			reply_unlock_protocoll_name.add("UpInTheAir");
			// These three protocol names move from the reply lock to the task lock even though
			// their lock value is 2.
			if( reply_unlock_protocoll_name.contains( info.protocol_name )) {
				downloadInfo.setState(DownloadManager.STATE_LOCK_NEED_TASK);
				downloadInfo.setThumbnailUrl(info.thumbnail_url);
			}
		}else if("3".equals(info.lock) && !file.exists()){
			downloadInfo.setState(DownloadManager.STATE_LOCK_NEED_TASK);
			downloadInfo.setThumbnailUrl(info.thumbnail_url);
		}else{
		    // Unlocked or installed items end here: installed ones point the thumbnail at the
		    // local thumbnail.jpg, others keep the remote URL.
		    if(file.exists()){
                downloadInfo.setState(DownloadManager.STATE_FINISH);
                downloadInfo.setThumbnailUrl( HomePath + info.protocol_name + File.separator+"thumbnail.jpg" );
            }else{
                downloadInfo.setState(DownloadManager.STATE_NONE);
                downloadInfo.setThumbnailUrl(info.thumbnail_url);

            }
		}
		downloadInfo.setLock(info.lock);


		//存放路径
		String path = ZipPath + info.protocol_name + ".zip";
		// The zip goes to ZipPath plus protocol_name.zip, e.g. TEMPLATE_ZIP_PATH/name.zip;
		// DownloadManager refuses it later if it resolves outside that folder.
		downloadInfo.setPath(path);
		return downloadInfo;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getprotocol_name() {
		return protocol_name;
	}

	public void setprotocol_name(String protocol_name) {
		this.protocol_name = protocol_name;
	}

	public String getThumbnailUrl() {
		return thumbnail_url;
	}

	public void setThumbnailUrl(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public void setBaseName(String theme_id) {
		this.theme_id = theme_id;
	}
	public String getBaseName() {
		return theme_id;
	}

	public void setDownJs(String down_js) {
		this.down_js = down_js;
	}
	public String getDownJs() {
		return down_js;
	}
}
