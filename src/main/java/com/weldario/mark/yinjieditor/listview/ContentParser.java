/*
 * Singleton that splits stored editor text into an ordered list of text pieces and image markers.
 */
package com.weldario.mark.yinjieditor.listview;

import com.weldario.mark.yinjieditor.base.Const;

import java.util.LinkedList;

public class ContentParser {
	private static ContentParser _p;

	private ContentParser() {

	}

	public static ContentParser getInstance() {
		if (_p == null) {
			_p = new ContentParser();
		}
		return _p;
	}

	/**
	 * 按图片标记拆分内容，图片位置以图片类型标识代替
	 */
	public LinkedList<String> parseContentType(String content) {
		LinkedList<String> segs = new LinkedList<String>();

		String tmp = content;

		int i = 0;

		// Each pass takes one image stamp, the text before the next stamp, or the rest of the
		// string, so text + CONTENT_IMAGE_STAMP + CONTENT_IMAGE_STAMP + more becomes [text,
		// CONTENT_TYPE_IMAGE, CONTENT_TYPE_IMAGE, more]; empty input gives an empty list.
		while (tmp.length() != 0) {
			int index = tmp.indexOf(Const.CONTENT_IMAGE_STAMP);

			if (index == 0) {
				segs.add(Const.CONTENT_TYPE_IMAGE);
				tmp = tmp.substring(String.valueOf(Const.CONTENT_IMAGE_STAMP)
						.length());
			} else if(index > 0){
				segs.add(tmp.substring(0, index));
				tmp = tmp.substring(index);
			}else{
				segs.add(tmp);
				tmp = "";
			}

			++i;
		}

		return segs;
	}
}
