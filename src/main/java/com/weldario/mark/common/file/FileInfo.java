package com.weldario.mark.common.file;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo implements Serializable {
	public String filename = ""; // 不带路径
	public String filepath = ""; // 路径，oss路径为 oss://bucketname/objectname
	public String filetype = ""; // 不带.eg txt bmp gif

	public FileInfo() {
	}

	public FileInfo(FileInfo file) {
		this.filename = file.filename;
		this.filepath = file.filepath;
		this.filetype = file.filetype;
	}
	public FileInfo(String file) {
		this.filename = FileInfo.getFileName(file);
		this.filepath = FileInfo.getFilePath(file);
		this.filetype = FileInfo.getFileType(this.filename);
	}

	public Boolean setFile(String path) {
		this.filename = FileInfo.getFileName(path);
		this.filepath = FileInfo.getFilePath(path);
		this.filetype = FileInfo.getFileType(this.filename);
		return true;
	}

	/**
	 * For example, "/a/b.txt" gives "b.txt", "b.txt" gives itself, and "/a/" gives "" because
	 * nothing follows the last slash.
	 */
	public static String getFileName(String path) {
		String fn = "";
		if ((null != path) && (path.length() > 0)) {
			int i = path.lastIndexOf('/');
			if (i < 0) {
				fn = path;
			} else if (i < (path.length() - 1)) {
				int j = path.lastIndexOf('/');
				fn = path.substring(j + 1);
			}
		}
		return fn;
	}

	/**
	 * For example, "b.tar.gz" gives "gz", while "b." and "b" give "".
	 */
	public static String getFileType(String path) {
		String ft = "";
		if ((null != path) && (path.length() > 0)) {
			int i = path.lastIndexOf('.');
			if (i > -1 && i < (path.length() - 1)) {
				int j = path.lastIndexOf('.');
				ft = path.substring(j + 1);
			}
		}
		return ft;
	}

	/**
	 * For example, "a.txt" with "png" keeps the dot and gives "a.png". "a" with "png" gives
	 * "a.png", and "a" with "" stays "a".
	 */
	public Boolean setFileType(String ft) {
		String _ft = FileInfo.getFileType(this.filename);
		if (_ft.isEmpty()) {
			this.filename += ft.isEmpty() ? "" : "." + ft;
		} else {
			this.filename = this.filename.substring(0, this.filename.length() - _ft.length()) + ft;
		}
		this.filetype = ft;
		return true;
	}

	public static String getFilePath(String path) {
		String fp = "";
		if ((null != path) && (path.length() > 0)) {
			path = FileInfo.trim(path);
			int i = path.lastIndexOf('/');
			if (i > -1 && i < (path.length() - 1)) {
				int j = path.lastIndexOf('/');
				fp = path.substring(0, j);
			}
		}
		return fp;
	}

	public String getPathFilename() {
		return FileInfo.trim(this.filepath) + "/" + this.filename;
	}

	public String getOssBucket() {
		Uri uri = Uri.parse(this.filepath);
		if (!"oss".equals(uri.getScheme()))
			return null;
		return uri.getHost();
	}

	public boolean isOssFile() {
		if (filepath.startsWith("oss://"))
			return true;
		else
			return false;
	}

	public String buildJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public JSONObject buildJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("filename", this.filename);
			// The path is trimmed here, unlike buildJSONString, which writes filepath as stored.
			obj.put("filepath", FileInfo.trim(this.filepath));
			obj.put("filetype", this.filetype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Returns false when filename or filepath is missing. In that case fields already read stay
	 * overwritten, such as filename when only filepath is absent. filetype is optional. A
	 * JSONException is printed and the method still returns true.
	 */
	public Boolean parseJSONObject(JSONObject obj) {
		try {
			if (!obj.has("filename")) return false;
			this.filename = obj.getString("filename");
			if (!obj.has("filepath")) return false;
			this.filepath = obj.getString("filepath");
			if (obj.has("filetype"))
				this.filetype = obj.getString("filetype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	static public FileInfo parseJsonString(String jsonString) {
		FileInfo fi = null;
		Gson gson = new Gson();
		try {
			fi = gson.fromJson(jsonString, FileInfo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
		return fi;
	}

	public static String trim(String path) {
		String local_prefix = "file://";
		path = path.replace(local_prefix, "");
		return path;
	}

	public Boolean isExist() {
		File f = this.getFile();
		return f.exists();
	}

	public File getFile() {
		return new File(this.filepath, this.filename);
	}
}
