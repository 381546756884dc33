/*
 * Drives a JavaScript rich-text editor page inside a DiaryWriteViewer by building "javascript:"
 * URLs and handing them to the viewer's loadUrl, so formatting, insertion, undo and content
 * queries are all script calls into the page objects zss_editor, cj_editor or window.local_obj.
 * The only shared state is the viewer reference given to the constructor. Where a method sends two
 * commands, prepareInsert always goes first and the commands run in the order sent. cropPic is the
 * one method that talks to an Activity instead of the page: it launches CropImageActivity for a
 * result.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.multiphoto.crop.CropImageActivity;
import com.weldario.webeditor.R;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 执行HTML命令管理器
 * 
 */
public class HtmlManager {
	/**
	 * Target of every script command in this class; assigned once in the constructor and never
	 * replaced.
	 */
	private DiaryWriteViewer diaryWriteViewer;
	/**
	 * Value of cropPic's type argument that selects request code 1003 for an unconstrained crop;
	 * any other type gets 10013.
	 */
	public static final String TYPE_CUT_METHOD = "diary";

	public HtmlManager(DiaryWriteViewer diaryWriteViewer2) {
		this.diaryWriteViewer = diaryWriteViewer2;
	}

	public void backToLastOperate() {// backToLastOperate 撤销
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.redo()");
	}

	public void goToNextOperate() {
		// 取消撤销
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.undo()");
	}

	/**
	 * Sends prepareInsert and then setTextColor as two separate loadUrl calls in that order;
	 * setBackgroundColor and setSize use the same pair.
	 */
	public void setColor(String color) {
		// 调用执行Js方法更改字体颜色
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setTextColor('"
				+ color + "')");
	}

	public void setFontTypeface(String typeface) {
		// 更改字体后的的字体类型。
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setFontFaMily('"
				+ typeface + "')");
	}

	public void setBackgroundColor(String color) {
		// 设置字体的背景颜色
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.setBackgroundColor('" + color
						+ "')");
	}

	public void setSize(int size) {
		// 设置文字的大小.
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.insertFontSize(" + size + ")");
	}

	/**
	 * Sends the same colour command as setColor but without the preceding prepareInsert call;
	 * setLookSize does the same for insertFontSize.
	 */
	public void setLookColor(String color) {
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.setTextColor('" + color + "')");
	}

	public void setLookFontTypeface(String typeface) {
		// 更改字体后的的字体类型。
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setFontFaMily('"
				+ typeface + "')");
	}

	public void setLookSize(int size) {
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.insertFontSize(" + size + ")");
	}

	public void setBold() {
		// 字体加粗
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setBold()");
	}

	public void setItalic() {
		// 字体斜体
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setItalic()");
	}

	public void setUnderline() {
		// 字体下划线
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setUnderline()");
	}

	public void setStrikeThrough() {
		// 设置中划线
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.setStrikeThrough()");
	}

	public void setLeft() {
		// 横向居左
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setJustifyLeft()");
	}

	public void setCenter() {
		// 横向居中
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.setJustifyCenter()");
	}

	public void setRight() {
		// 横向居右
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.setJustifyRight()");
	}

	public void addEmoj(Context context, Integer drawable) {
		// 自定义表情的插入
		InputStream inputStream = context.getResources().openRawResource(
				drawable);
		File file = new File(
				GlobalFileAccessor.getInstance().fileDir,
				System.currentTimeMillis() + ".png");
		// A millisecond-based name is normally unused, so the copy almost always runs; an existing
		// file is kept as is.
		if (!file.exists()) {
			try {
				file.createNewFile();
				FileUtils.saveStreamToFile(inputStream, file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.insertEmojiImage('" + "file://"
						+ file.getAbsolutePath() + "','')");
	}

	/**
	 * Inserts each path as its own image, with its own prepareInsert, then requests the page
	 * source once after the loop; an empty list inserts nothing but still calls getHtmlContent.
	 */
	public void addMediaList(ArrayList<String> imagePaths) {
		for (String path : imagePaths) {
			this.diaryWriteViewer.loadUrl("javascript:zss_editor.prepareInsert()");
			this.diaryWriteViewer
					.loadUrl("javascript:zss_editor.insertImage('" + "file://"
							+ path + "','')");
		}
		getHtmlContent();
	}

	public void addPic(String imagePath) {
		// 添加一张图片
		this.diaryWriteViewer
				.loadUrl("javascript:cj_editor.img_tool_reload('" + "file://"
						+ imagePath + "','')");
	}

	public void addMorePic(String absolutePath) {
		this.diaryWriteViewer
				.loadUrl("javascript:cj_editor.img_tool_reload('" + absolutePath
						+ "','')");
	}

	/**
	 * Equal non-zero aspects are reduced to 1:1, so 4:4 becomes 1:1 while 4:3 stays. Only when
	 * both values are zero is a free crop with scale true started. Any other pair, including one
	 * zero, goes to the fixed-proportion branch with scale false.
	 */
	public void cropPic(Activity activity, String imagePath, int aspectX,
			int aspectY, String type) {
		if (aspectX != 0 && aspectY != 0) {
			if (aspectX == aspectY) {
				aspectX = aspectY = 1;
			}
		}
		// The crop result is written to this new "<millis>.png" file, whose absolute path travels
		// as the image-dest-file extra.
		File outputFile = new File(GlobalFileAccessor.getInstance().fileDir,
				System.currentTimeMillis() + ".png");
		if(aspectX == 0 && aspectY == 0){
			if (TYPE_CUT_METHOD.equals(type)) {
				activity.startActivityForResult(
						new Intent(activity, CropImageActivity.class)
								.putExtra("image-source-file", imagePath)
								.putExtra("image-dest-file",
										outputFile.getAbsolutePath())
								.putExtra("scale", true)
								.putExtra("scaleUpIfNeeded", false)
								.putExtra("aspectX", aspectX)
								.putExtra("aspectY", aspectY),
						1003);
			} else {
				activity.startActivityForResult(
						new Intent(activity, CropImageActivity.class)
								.putExtra("image-source-file", imagePath)
								.putExtra("image-dest-file",
										outputFile.getAbsolutePath())
								.putExtra("scale", true)
								.putExtra("scaleUpIfNeeded", false)
								.putExtra("aspectX", aspectX)
								.putExtra("aspectY", aspectY),
						10013);
			}
		}else{
			activity.startActivityForResult(
					new Intent(activity, CropImageActivity.class)
							.putExtra("image-source-file", imagePath)
							.putExtra("image-dest-file",
									outputFile.getAbsolutePath())
							.putExtra("scale", false)
							.putExtra("scaleUpIfNeeded", false)
							.putExtra("aspectX", aspectX)
							.putExtra("aspectY", aspectY)
							.putExtra("isFixedProportion", true),
					10013);
		}
	}

	/**
	 * Only localPath goes through EditorMarkManager.escapeJsString; voicePath is placed between
	 * the quotes as given.
	 */
	public void insertVoiceIcon(String voicePath, String localPath) {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.insertVideoImage('"
				+ voicePath + "','','" + EditorMarkManager.escapeJsString(localPath) + "')");
	}

	/**
	 * The text goes through escapeJsString before it is wrapped in single quotes; the text-emoji
	 * grid in LayoutEmojiManager inserts its characters through this method.
	 */
	public void insertText(String contentText) {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.insertText('"
				+ EditorMarkManager.escapeJsString(contentText) + "')");
	}

	public void copyExit() {
		this.diaryWriteViewer
				.loadUrl("javascript:cj_editor.img_tool_clear_newpic()");
	}

	public void completionPlay() {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.stopvideo()");

	}

	public void setTextSpacingStyle(String textspacingstyle) {
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.setParagraphStyle('"
						+ textspacingstyle + "')");
	}

	public void setLetterSpacing(String letterspacing) {
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.setLetterSpacing('"
						+ letterspacing + "')");
	}

	public void setLineHeight(String lineheight) {
		this.diaryWriteViewer
				.loadUrl("javascript:zss_editor.setLineHeight('" + lineheight
						+ "')");
	}

	public void setParagraphClass(String paragraphclass) {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setParagraphClass('"
				+ paragraphclass + "')");
	}

	/**
	 * Passes four double-quoted arguments: the template_title string resource, the escaped title,
	 * and text and date as given.
	 */
	public void loadTitleValue(Context context, String title, String text,
			String date) {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.init_title(\""
				+ context.getResources().getString(R.string.template_title)
				+ "\",\"" + EditorMarkManager.escapeJsString(title) + "\", \"" + text + "\", \"" + date + "\")");
	}

	public void loadWhoTouchFocus() {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.getEditorConfig()");
	}

	public void getHtml() {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.getHTML()");
	}
	
	/**
	 * Reads the html element's innerHTML inside the page, wraps it in head tags and passes it to
	 * window.local_obj.showSource. The call therefore depends on an object exposed to the page
	 * under the name local_obj.
	 */
	public void getHtmlContent(){
		this.diaryWriteViewer.loadUrl("javascript:window.local_obj.showSource("
						+ "'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	}


	public void getHtmlAndroid() {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.getHTMLAndroid()");
	}

	public void getHtmlForEditor() {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.getAndroidAllData()");
	}

	public void focusEditor() {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.focusEditor()");
	}

	/**
	 * Places content between single quotes as given, unlike insertText, which escapes its argument
	 * first.
	 */
	public void loadHtml(String content) {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.setHTML('"
				+ content + "')");
	}

	public void scrollToEnd() {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.scrollToEnd()");
	}
	
	public void countAll(){
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.countAll()");
	}
	
	/**
	 * Calls the page-level function yjreloadtime rather than a zss_editor method, and passes the
	 * long as a quoted string.
	 */
	public void reloadTime(long replaceTime){
		this.diaryWriteViewer.loadUrl("javascript:yjreloadtime('" + replaceTime + "')");
	}

	/**
	 * Uses zss_editor.img_tool_reload with a second path argument, while addPic and addMorePic
	 * call cj_editor.img_tool_reload with an empty second argument.
	 */
	public void reloadImg(String path, String localPath) {
		this.diaryWriteViewer.loadUrl("javascript:zss_editor.img_tool_reload('"
				+ path + "','" + localPath + "')");
	}
}
