/*
 * Base type for one editor item: subclasses give its plain, HTML and spannable text, handle
 * back-delete and focus, and build a new view for an Activity.
 */
package com.weldario.mark.yinjieditor.base;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;

public abstract class Content {
	public abstract String getStringContent();
	
	public abstract String getHtmlContent();
	
	public abstract SpannableStringBuilder getSpannableStringContent();

	public abstract Boolean backDelContent();
	
	public abstract Boolean setFocusable(Boolean state);
	
	public abstract Boolean onFocus();
	
	public abstract View getNewView(Activity activity);
}
