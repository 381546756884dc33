/*
 * Runs download requests on the IntentService worker thread, one intent at a time. onHandleIntent
 * maps the intent action to a download kind, reads that kind's extras and calls the matching
 * download method. Each method opens an HTTP GET and resolves its target file under a fixed
 * resource folder, using checkInside to confirm the path stays there. It streams the body in 4 KB
 * chunks into a RandomAccessFile and broadcasts a percentage, 100 on completion or -2 on any
 * failure. Every download method sets the shared fileSize, and onHandleIntent zeroes completeSize
 * before dispatching.
 */
package com.weldario.mark.service;

import android.app.IntentService;
import android.content.Intent;

import com.weldario.mark.R;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.worker.TemplateWorker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

	/**
	 * Running count of bytes written in the current request; the progress percentage and the
	 * "complete" test both assume it started at 0, which only the reset in onHandleIntent
	 * guarantees.
	 */
	private int completeSize = 0;
	/**
	 * Content-Length of the current response, or -1 when the server sends none; a negative value
	 * sends each method down its unknown-length path after the read loop.
	 */
	private int fileSize = 0;

	/**
	 * super.onCreate must run because IntentService starts its worker thread there.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * The system instantiates services through this public no-argument constructor.
	 */
	public DownloadService() {
		super("");
	}

	public DownloadService(String name) {
		super(name);
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved before the test; e.g.
	 * dir "/r/themes" and file "/r/themes/../x" resolve to "/r/themes" and "/r/x", which is
	 * neither equal nor prefixed, so it throws. The trailing separator on the prefix keeps a
	 * sibling such as "/r/themes2" from passing. Callers catch the IOException in their catch-all,
	 * so a rejected path ends as a -2 broadcast, or just a stack trace in downloadThemeJs.
	 */
	private static void checkInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Path outside of " + base + ": " + path);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Must be zeroed here because no download method resets it, and the field outlives each
		// request.
		completeSize = 0;
		// A null action makes the String switch below throw NullPointerException, so senders must
		// always set one.
		String action = intent.getAction();
		int code;
		// Any action not listed maps to -1 and falls to the default branch, which picks a download
		// by which extras are present.
		switch (action) {
			case "com.weldario.mark.app.template.download":
				code = 0;
				break;
			case "com.weldario.mark.app.favtemplate.download":
				code = 1;
				break;
			case "com.weldario.mark.app.theme_js.download":
				code = 2;
				break;
			case "com.weldario.mark.app.theme.download":
				code = 3;
				break;
			default:
				code = -1;
		}
		switch (code) {
			case 0:
				TemplateInfo templateInfo = (TemplateInfo) intent.getSerializableExtra("templateInfo");
				downLoadTemplate(templateInfo);
				break;
			case 1:
				String collectionName = intent.getStringExtra("FavoriteTemplateName");
				String fileName = intent.getStringExtra("FavoriteTemplateFile");
				String url = intent
						.getStringExtra("FavoriteTemplateUrl");
				downLoadFavoriteTemplate(collectionName, fileName, url);
				break;
			case 2:
				String baseJsName = intent.getStringExtra("BaseJsName");
				String themeJsName = intent.getStringExtra("ThemeJsName");
				String themeJsUrl = intent.getStringExtra("ThemeJsUrl");
				downloadThemeJs(baseJsName, themeJsName, themeJsUrl);
				break;
			case 3:
				String baseName = intent.getStringExtra("BaseName");
				String themeName = intent.getStringExtra("ThemeName");
				String themeUrl = intent.getStringExtra("ThemeUrl");
				downloadTheme(baseName, themeName, themeUrl);
				break;
			// Tries font, then plugin, then reminder template; the first pair with both values
			// non-empty wins, and if none qualifies the intent does nothing.
			default:
				String fontName = intent.getStringExtra("fontName");

				// Built before the checks; because it is a concatenation it is never null or
				// empty, so only fontName decides the font branch.
				String fontUrl = NetManager.pageUrl(CommUtils.getContext().getResources().getString(R.string.font_download_url)) + File.separator + fontName;
				String pluginName = intent.getStringExtra("pluginName");
				String pluginUrl = intent.getStringExtra("pluginUrl");
				String templateName = intent.getStringExtra("remindTemplateName");
				String templateurl = intent.getStringExtra("remindTemplateUrl");
				if (fontName != null && !"".equals(fontName) && fontUrl != null && !"".equals(fontUrl)) {
					downLoadFont(fontName, fontUrl);
				} else if (pluginName != null && !"".equals(pluginName) && pluginUrl != null && !"".equals(pluginUrl)) {
					downLoadplugin(pluginName, pluginUrl);
				} else if (templateName != null && !"".equals(templateName) && templateurl != null && !"".equals(templateurl)) {
					downloadRemindTemplate(templateName, templateurl);
				}
		}

	}

	/**
	 * Saves a script as THEME_PATH/basePath/jsName with no progress broadcast; returns silently if
	 * any argument is null or empty.
	 */
	private void downloadThemeJs(String basePath,String jsName,String jsUrl){
		if (basePath == null || jsName == null || jsUrl == null
				|| basePath.equals("") || jsName.equals("")
				|| jsUrl.equals("")) {
			return;
		}
		File file = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(jsUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// HttpURLConnection reports -1 here when the length is unknown.
			fileSize = conn.getContentLength();
			File rootPath = new File(ResourceManager.THEME_PATH +File.separator+basePath );
			// Rejects a basePath that resolves outside THEME_PATH, e.g. "../other".
			checkInside(new File(ResourceManager.THEME_PATH + File.separator), rootPath);
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
			File jsFile = new File(rootPath.getPath(), jsName);
			checkInside(rootPath, jsFile);
			// Set only once the path is known to be inside the theme folder, so the catch below
			// deletes nothing else.
			file = jsFile;
			// Deleting then creating gives an empty file, so no bytes from an older copy survive
			// past the new content.
			if (file.exists())
				file.delete();
			file.createNewFile();
			// "rwd" mode makes each write reach storage synchronously.
			raf = new RandomAccessFile(file, "rwd");
			// Preallocates only for a known length; setLength with -1 would throw.
			if (fileSize >= 0)
				raf.setLength(fileSize);
			// 读取数据
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			// read returns -1 only at end of stream; any shorter count is written as is.
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
			}
		} catch (Exception e) {
			// Only a file that passed both path checks can be non-null here, so the cleanup never
			// deletes outside the theme folder.
			e.printStackTrace();
			if (file != null && file.exists())
				file.delete();
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves THEME_ZIP_PATH/basePath/themeName.zip, broadcasting progress in the "theme" extra, and
	 * installs the theme through TemplateWorker once every byte has arrived.
	 */
	private void downloadTheme(String basePath, String themeName, String themeUrl) {
		if (basePath == null || themeName == null || themeUrl == null
				|| basePath.equals("") || themeName.equals("")
				|| themeUrl.equals("")) {
			return;
		}
		Intent brIntent = new Intent();
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(themeUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File rootPath = new File(ResourceManager.THEME_ZIP_PATH+File.separator+basePath );
			// Same containment rule for basePath, checked before any directory is created.
			checkInside(new File(ResourceManager.THEME_ZIP_PATH + File.separator), rootPath);
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
			File file = new File(rootPath.getPath(), themeName + ".zip");
			checkInside(rootPath, file);
			if (file.exists())
				file.delete();
			file.createNewFile();
			raf = new RandomAccessFile(file, "rwd");
			if (fileSize >= 0)
				raf.setLength(fileSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			// Action and name are set once; only the percentage extra changes per chunk, and the
			// same Intent is re-sent each time.
			brIntent.setAction("com.weldario.mark.app.download_progress_theme");
			brIntent.putExtra("themeName", themeName);
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				completeSize += len;
				// With fileSize 10000 and full 4096-byte reads, progress goes 40, 81, then 100 at
				// 10000 bytes, and installation runs before that last broadcast.
				if (fileSize == completeSize) {
					brIntent.putExtra("theme",100);
					/**资源模板安装*/
					TemplateWorker.installThemeTemplate(basePath, themeName);
				} else if (fileSize > 0) {
					// The long cast keeps completeSize * 100 from overflowing int for files above
					// about 21 MB (2^31 / 100 bytes).
					brIntent.putExtra("theme",(int) ((long) completeSize * 100 / fileSize));
				}
				sendBroadcast(brIntent);
			}
			// Unknown length: install after the stream ends and send a single 100; a zero
			// Content-Length with an empty body sends nothing and installs nothing.
			if (fileSize < 0) {
				brIntent.putExtra("theme",100);
				TemplateWorker.installThemeTemplate(basePath, themeName);
				sendBroadcast(brIntent);
			}
		} catch (Exception e) {
			// -2 covers any failure, including a rejected path or an exception thrown by the
			// install step.
			brIntent.putExtra("theme",-2);
			sendBroadcast(brIntent);
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves TEMPLATE_ZIP_PATH/protocol_name.zip and hands the TemplateInfo to
	 * TemplateWorker.installNoteTemplate when complete; progress goes out under
	 * "progress_template".
	 */
	private void downLoadTemplate(TemplateInfo info) {

		// Returns early for a null info or an empty name or URL.
		if (info == null || info.protocol_name.equals("") || info.down_url.equals("")) {
			return;
		}
		Intent brIntent = new Intent();
		String tempFileName =  info.protocol_name  + ".zip";
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(info.down_url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File rootPath = new File(ResourceManager.TEMPLATE_ZIP_PATH);
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
			File file = new File(rootPath.getPath(), tempFileName);
			// A protocol_name containing separators that leave TEMPLATE_ZIP_PATH is rejected
			// before the file is created.
			checkInside(rootPath, file);
			if (file.exists())
				file.delete();
			file.createNewFile();
			raf = new RandomAccessFile(file, "rwd");
			if (fileSize >= 0)
				raf.setLength(fileSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			brIntent.setAction("com.weldario.mark.app.download_progress_template");
			brIntent.putExtra("templateName", info.protocol_name);
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				completeSize += len;
				if (fileSize == completeSize) {
					brIntent.putExtra("progress_template",100);
					/**资源模板安装*/
					TemplateWorker.installNoteTemplate(info);
				} else if (fileSize > 0) {
					brIntent.putExtra("progress_template",(int) ((long) completeSize * 100 / fileSize));
				}
				sendBroadcast(brIntent);
			}
			if (fileSize < 0) {
				brIntent.putExtra("progress_template",100);
				TemplateWorker.installNoteTemplate(info);
				sendBroadcast(brIntent);
			}
		} catch (Exception e) {
			brIntent.putExtra("progress_template",-2);
			sendBroadcast(brIntent);
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 下载收藏资源
	 **/
	private void downLoadFavoriteTemplate(String tempName, String tempFileName,
			String url) {
		// Returns silently if any argument is null or empty.
		if (tempName == null || tempFileName == null || url == null
				|| tempName.equals("") || tempFileName.equals("")
				|| url.equals("")) {
			return;
		}
		// Writes the archive as TEMPLATE_ZIP_PATH/tempFileName and unzips it into
		// COLLECTION_TEMPLATE_PATH/tempName when complete, broadcasting under
		// "progress_favorite_template".
		Intent brIntent = new Intent();
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL downUrl = new URL(url);
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File rootPath = new File(ResourceManager.TEMPLATE_ZIP_PATH);
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
			File file = new File(rootPath.getPath(), tempFileName);
			checkInside(rootPath, file);
			// Validates the unzip destination up front, so a bad tempName fails with -2 before any
			// bytes are downloaded.
			checkInside(new File(ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator),
					new File(ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + tempName));
			if (file.exists())
				file.delete();
			file.createNewFile();
			raf = new RandomAccessFile(file, "rwd");
			if (fileSize >= 0)
				raf.setLength(fileSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			brIntent.setAction("com.weldario.mark.app.download_progress_favorite_template");
			brIntent.putExtra("templateName", tempName);
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				completeSize += len;
				if (fileSize == completeSize) {
					brIntent.putExtra("progress_favorite_template",
							100);
					// Unzips from the same file the RandomAccessFile is still writing to; every
					// byte has been written by this point.
					ZipFileProcess.unZip(file, ResourceManager.COLLECTION_TEMPLATE_PATH
							+ File.separator + tempName);
				} else if (fileSize > 0) {
					brIntent.putExtra("progress_favorite_template",
							(int) ((long) completeSize * 100 / fileSize));
				}
				sendBroadcast(brIntent);
			}
			if (fileSize < 0) {
				brIntent.putExtra("progress_favorite_template", 100);
				ZipFileProcess.unZip(file, ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + tempName);
				sendBroadcast(brIntent);
			}
		} catch (Exception e) {
			brIntent.putExtra("progress_favorite_template", -2);
			sendBroadcast(brIntent);
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only a null fontName is rejected; the font is saved as FONT_PATH/fontName with progress
	 * under "progress".
	 */
	private void downLoadFont(String fontName,String url) {

		if (fontName == null) {
			return;
		}
		Intent brIntent = new Intent();
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL downUrl = new URL(url);
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File ttfFile = new File(ResourceManager.FONT_PATH);
			if (!ttfFile.exists()) {
				ttfFile.mkdirs();
			}
			File file = new File(ttfFile.getPath(), fontName);
			checkInside(ttfFile, file);
			if (file.exists())
				file.delete();
			file.createNewFile();
			raf = new RandomAccessFile(file, "rwd");
			if (fileSize >= 0)
				raf.setLength(fileSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			brIntent.setAction("com.weldario.mark.app.download_progress");
			// replace changes every "zip" in the name, not just the extension: "Sans.zip" becomes
			// "Sans.ttf" and "zipfont.zip" becomes "ttffont.ttf".
			brIntent.putExtra("tag", fontName.replace("zip", "ttf"));
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				completeSize += len;
				if (fileSize == completeSize) {
					brIntent.putExtra("progress",100);
				} else if (fileSize > 0) {
					brIntent.putExtra("progress",(int) ((long) completeSize * 100 / fileSize));
				}
				sendBroadcast(brIntent);
			}
			if (fileSize < 0) {
				brIntent.putExtra("progress",100);
				sendBroadcast(brIntent);
			}
		} catch (Exception e) {
			brIntent.putExtra("progress", -2);
			sendBroadcast(brIntent);
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves PluginManager.PLUGIN_PATH/pluginName with progress in "progress_plugin"; only a null
	 * name is rejected, and a null or malformed URL ends in the -2 broadcast.
	 */
	private void downLoadplugin(String pluginName, String pluginUrl) {
		if (pluginName == null) {
			return;
		}
		Intent brIntent = new Intent();
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(pluginUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File pluginDir = new File(PluginManager.PLUGIN_PATH);
			if (!pluginDir.exists()) {
				pluginDir.mkdirs();
			}
			File file = new File(pluginDir.getPath(), pluginName);
			checkInside(pluginDir, file);
			if (file.exists())
				file.delete();
			file.createNewFile();
			raf = new RandomAccessFile(file, "rwd");
			if (fileSize >= 0)
				raf.setLength(fileSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			brIntent.setAction("com.weldario.mark.app.download_progress_plugin");
			brIntent.putExtra("pluginName", pluginName);
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				completeSize += len;
				if (fileSize == completeSize) {
					brIntent.putExtra("progress_plugin", 100);
				} else if (fileSize > 0) {
					brIntent.putExtra("progress_plugin", (int) ((long) completeSize * 100 / fileSize));
				}
				sendBroadcast(brIntent);
			}
			if (fileSize < 0) {
				brIntent.putExtra("progress_plugin", 100);
				sendBroadcast(brIntent);
			}
		} catch (Exception e) {
			brIntent.putExtra("progress_plugin", -2);
			sendBroadcast(brIntent);
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same file handling as downLoadplugin but broadcasts under the plugin-manager action, so each
	 * receiver only sees its own downloads.
	 */
	private void downLoadpluginManager(String pluginName,String url) {

		if (pluginName == null) {
			return;
		}
		Intent brIntent = new Intent();
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL downUrl = new URL(url);
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File pluginDir = new File(PluginManager.PLUGIN_PATH);
			if (!pluginDir.exists()) {
				pluginDir.mkdirs();
			}
			File file = new File(pluginDir.getPath(), pluginName);
			checkInside(pluginDir, file);
			if (file.exists())
				file.delete();
			file.createNewFile();
			raf = new RandomAccessFile(file, "rwd");
			if (fileSize >= 0)
				raf.setLength(fileSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			brIntent.setAction("com.weldario.mark.app.download_progress_plugin_manager");
			brIntent.putExtra("pluginName", pluginName);
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				completeSize += len;
				if (fileSize == completeSize) {
					brIntent.putExtra("progress_plugin", 100);
				} else if (fileSize > 0) {
					brIntent.putExtra("progress_plugin", (int) ((long) completeSize * 100 / fileSize));
				}
				sendBroadcast(brIntent);
			}
			if (fileSize < 0) {
				brIntent.putExtra("progress_plugin", 100);
				sendBroadcast(brIntent);
			}
		} catch (Exception e) {
			brIntent.putExtra("progress_plugin", -2);
			sendBroadcast(brIntent);
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves REMIND_TEMPLATE_PATH/templateName; it shares the "progress_template" key with
	 * downLoadTemplate, so receivers tell them apart by action.
	 */
	private void downloadRemindTemplate(String templateName, String templateurl) {
		if (templateName == null) {
			return;
		}
		Intent brIntent = new Intent();
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL downUrl = new URL(templateurl);
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File rootPath = new File(ResourceManager.REMIND_TEMPLATE_PATH);
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
			File file = new File(rootPath.getPath(), templateName);
			checkInside(rootPath, file);
			if (file.exists())
				file.delete();
			file.createNewFile();
			raf = new RandomAccessFile(file, "rwd");
			if (fileSize >= 0)
				raf.setLength(fileSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			brIntent.setAction("com.weldario.mark.app.download_progress_remind");
			brIntent.putExtra("templateName", templateName);
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				completeSize += len;
				if (fileSize == completeSize) {
					brIntent.putExtra("progress_template", 100);
				} else if (fileSize > 0) {
					brIntent.putExtra("progress_template", (int) ((long) completeSize * 100 / fileSize));
				}
				sendBroadcast(brIntent);
			}
			if (fileSize < 0) {
				brIntent.putExtra("progress_template", 100);
				sendBroadcast(brIntent);
			}
		} catch (Exception e) {
			brIntent.putExtra("progress_template", -2);
			sendBroadcast(brIntent);
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null){
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves into the GlobalFileAccessor cache directory under the head-image action, reusing the
	 * "templateName" and "progress_template" extra keys.
	 */
	private void downloadHeadImg(String imgName, String imgUrl){

		if (imgName == null) {
			return;
		}
		Intent brIntent = new Intent();
		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		try {
			URL downUrl = new URL(imgUrl);
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File rootPath = new File(GlobalFileAccessor.getInstance().cacheDir+File.separator);
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
			File file = new File(rootPath.getPath(), imgName);
			checkInside(rootPath, file);
			if (file.exists())
				file.delete();
			file.createNewFile();
			raf = new RandomAccessFile(file, "rwd");
			if (fileSize >= 0)
				raf.setLength(fileSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			brIntent.setAction("com.weldario.mark.app.service.download.headimg");
			brIntent.putExtra("templateName", imgName);
			int len;
			while ((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				completeSize += len;
				if (fileSize == completeSize) {
					brIntent.putExtra("progress_template", 100);
				} else if (fileSize > 0) {
					brIntent.putExtra("progress_template", (int) ((long) completeSize * 100 / fileSize));
				}
				sendBroadcast(brIntent);
			}
			if (fileSize < 0) {
				brIntent.putExtra("progress_template", 100);
				sendBroadcast(brIntent);
			}
		} catch (Exception e) {
			brIntent.putExtra("progress_template", -2);
			sendBroadcast(brIntent);
		} finally {
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
				if (conn != null){
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Delegating is required because IntentService.onStart queues the intent for onHandleIntent.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * super.onDestroy stops the worker thread's looper.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
