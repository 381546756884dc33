/*
 * Toolbar contract: it takes one listener that it calls for font size, color and typeface picks,
 * image pick or capture, clicks and list refreshes.
 */
package com.weldario.mark.yinjieditor;

public interface YJToolbar{
	public void setToolbarListener(YjToolbarListener listener);
	public interface YjToolbarListener{
		public boolean applyFontSize(int position);
		public boolean applyFontColor(int position);
		public void showSelectSizeAndColor(int position);
		public void showSelectFont(int position);
		public void onPickImage();
		public void onCaptureImage();
		public void isClicked();
		public void notifyDataSetChanged();
	}

}
