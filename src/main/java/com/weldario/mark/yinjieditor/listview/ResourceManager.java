/*
 * Holds a public list of image strings that starts empty.
 */
package com.weldario.mark.yinjieditor.listview;

import java.util.LinkedList;

public class ResourceManager {

	public LinkedList<String> imageList;

	public ResourceManager() {
		imageList = new LinkedList<String>();
	}
}
