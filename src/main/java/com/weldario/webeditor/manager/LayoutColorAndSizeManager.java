/*
 * Builds and drives the editor's formatting panel: text-style checkboxes, a font grid, size and
 * color wheels, and an alignment, spacing and line-height sub-panel, with each choice forwarded to
 * HtmlManager. The constructor borrows shared views and managers from LayoutManager.
 * initColorAndSize must run before anything else touches the panels, and setFirstDefaultSet must
 * come before it for the stored size and color to preselect the wheels. The current typeface, size
 * and color live in fields that the click handlers update. clearStyle and its filter helpers
 * reduce HTML to text, line breaks and img tags.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.adapter.ColorGridViewAdapter;
import com.weldario.webeditor.adapter.FontGridViewAdapter;
import com.weldario.webeditor.adapter.SizeGridViewAdapter;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.weldario.webeditor.view.MyDialog;
import com.weldario.webeditor.view.WaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the panel views and the last chosen typeface, size and color, which the listeners read and
 * update when clicked.
 */
public class LayoutColorAndSizeManager {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private TypedValue typedValue;
	/**
	 * A typeface of "def" means the default font; initFontName skips it, and the font grid applies
	 * it without looking for a downloaded file.
	 */
	public String typeFaceName = "def";
	private int fontSize = 0;
	private String fontColor = "";
	/**
	 * Set to true once the user confirms the clear-all-style dialog; nothing in this class resets
	 * it.
	 */
	public boolean isClearStyle = false;
	private HtmlManager htmlManager;
	private FontGridViewAdapter fontGridViewAdapter;//字体适配器

	private View layout_size_and_color;
	private View layout_font_size_and_color;
	private View layout_font_algin;
	private LinearLayout ll_font_size_and_algin;

	private ImageButton rb_size_color;

	private ImageView rb_left;
	private ImageView rb_center;
	private ImageView rb_right;

	private ImageView spacing_normal;
	private ImageView spacing_aa;
	private ImageView spacing_a_a;

	private ImageView icon_small;
	private ImageView icon_normal;
	private ImageView icon_big;

	private DiaryWriteViewer diaryWriteViewer;
	private ImageButton rb_board;
	private ImageView iv_change_template;//切换模板
	private LayoutManager layoutManager;

	/**
	 * While true, the font grid refuses new selections and shows a wait message; the
	 * download-complete callback sets it back to false.
	 */
	private boolean isDowning = false;

	/**
	 * Start positions for the size and color wheels; the click handlers take the position modulo
	 * the list size, so a large start index still maps to a list item.
	 */
	private int sizeSelectPosition = 2100;
	private int colorSelectPosition = 1400;

	/**
	 * Copies references from the given LayoutManager, so that manager's fields must already be
	 * assigned when this runs; later reassignments there are not seen here.
	 */
	public LayoutColorAndSizeManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		this.htmlManager = layoutManager.htmlManager;
		this.mActivity = layoutManager.mActivity;
		this.mInflater = layoutManager.mInflater;
		this.rb_board = layoutManager.rb_board;
		this.rb_size_color = layoutManager.rb_size_color;
		this.diaryWriteViewer = layoutManager.diaryWriteViewer;
		this.iv_change_template = layoutManager.iv_change_template;
	}

	/**
	 * 初始化颜色和字号
	 */
	public void initColorAndSize() {
		// The three panels are inflated without a parent; the size-and-color panel is the outer
		// one, and its container swaps between the other two.
		layout_size_and_color = mInflater.inflate(R.layout.layout_size_color,
				null);
		layout_font_size_and_color = mInflater.inflate(
				R.layout.layout_font_size_and_color, null);
		layout_font_algin = mInflater.inflate(R.layout.layout_font_algin, null);
		ll_font_size_and_algin = (LinearLayout) layout_size_and_color
				.findViewById(R.id.ll_font_size_and_algin);


		// The font, size and color panel is shown first; the fifth checkbox later switches to the
		// alignment panel.
		changeFontLayout(layout_font_size_and_color);


		CheckBox cb_1 = (CheckBox) layout_size_and_color
				.findViewById(R.id.cb_1);
		CheckBox cb_2 = (CheckBox) layout_size_and_color
				.findViewById(R.id.cb_2);
		CheckBox cb_3 = (CheckBox) layout_size_and_color
				.findViewById(R.id.cb_3);
		CheckBox cb_4 = (CheckBox) layout_size_and_color
				.findViewById(R.id.cb_4);
		CheckBox cb_5 = (CheckBox) layout_size_and_color.findViewById(R.id.cb_5);
		ImageView iv_editor_settings = (ImageView) layout_size_and_color
				.findViewById(R.id.iv_editor_settings);
		// With no template switch view available, the editor settings button that opens the
		// clear-style dialog is hidden.
		if (iv_change_template == null) {
			iv_editor_settings.setVisibility(View.GONE);
		}

		rb_left = (ImageView) layout_font_algin.findViewById(R.id.rb_left);
		rb_center = (ImageView) layout_font_algin.findViewById(R.id.rb_center);
		rb_right = (ImageView) layout_font_algin.findViewById(R.id.rb_right);

		spacing_normal = (ImageView) layout_font_algin
				.findViewById(R.id.spacing_normal);

		spacing_aa = (ImageView) layout_font_algin.findViewById(R.id.spacing_aa);
		spacing_a_a = (ImageView) layout_font_algin
				.findViewById(R.id.spacing_a_a);

		icon_small = (ImageView) layout_font_algin.findViewById(R.id.icon_small);
		icon_normal = (ImageView) layout_font_algin
				.findViewById(R.id.icon_normal);
		icon_big = (ImageView) layout_font_algin.findViewById(R.id.icon_big);


		CheckBox cb_number = (CheckBox) layout_font_algin.findViewById(R.id.cb_number);
		CheckBox cb_point = (CheckBox) layout_font_algin.findViewById(R.id.cb_point);
		CheckBox cb_first_line = (CheckBox) layout_font_algin.findViewById(R.id.cb_first_line);

		//获取字体名称
		ArrayList<String> items = new ArrayList<>();
		items.add(mActivity.getResources().getString(R.string.def));
		items.add(mActivity.getResources().getString(R.string.young));
		items.add(mActivity.getResources().getString(R.string.kai));
		items.add(mActivity.getResources().getString(R.string.xingkai));

		initFontData(layout_font_size_and_color,items);
		setListener(cb_1, cb_2, cb_3, cb_4, cb_5, iv_editor_settings);

		// Resolves the theme's highlight drawable for the selected item; the listeners use
		// typedValue.resourceId to mark the active choice in each row.
		TypedValue typedValue = new TypedValue();
		mActivity.getTheme().resolveAttribute(R.attr.web_editor_panel_item_sel,
				typedValue, true);
		this.typedValue = typedValue;
		setAlignListener();
		setSpacingListener();
		setVerticalListener();
		setNumberListener(cb_number, cb_point, cb_first_line);
		// The size and color wheels are set up last, reading fontSize and fontColor as they stand
		// at this moment.
		initSizeData();
		initColorData();
	}

	public void setTypeFace(String typeFaceName) {
		this.typeFaceName = typeFaceName;
	}

	/**
	 * 切换排版面板
	 * @param view
	 */
	private void changeFontLayout(View view){
		ll_font_size_and_algin.removeAllViews();
		ll_font_size_and_algin.addView(view);
	}

	/**
	 * 设置字体
	 */
	public void initFontName(){
		if(typeFaceName != null && !typeFaceName.isEmpty() && !typeFaceName.equals("def")){
			htmlManager.setFontTypeface(typeFaceName);
			fontGridViewAdapter.setSelectPosition(typeFaceName);
		}
	}

	/**
	 * 第一次设置默认值
	 *
	 * @param fontSize
	 * @param fontColor
	 */
	public void setFirstDefaultSet(int fontSize, String fontColor,String typeFaceName) {
		this.fontSize = fontSize;
		this.fontColor = fontColor;
		this.typeFaceName = typeFaceName;
	}

	/**
	 * 字号颜色点击事件
	 */
	public void setOnColorAndSizeClick() {
		if (rb_size_color.getTag() == null) {// 判断是否选中
			layoutManager.hideOthers(rb_size_color);
			layoutManager.showLayout(rb_size_color, layout_size_and_color,
					R.mipmap.btn_format_activation);
		} else {
			layoutManager.hideOthersSaveKeyboard(rb_board);
			if (LayoutManager.webIsFocus) {
				EditorUtils.showKeyBoard(diaryWriteViewer);
				return;
			}
			layoutManager.hideBottom();
		}
	}

	/**
	 * 设置对齐
	 */
	private void setAlignListener() {
		rb_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setAlignListener", "left");
				rb_left.setBackground(mActivity.getResources().getDrawable(
						typedValue.resourceId));
				rb_center.setBackground(null);
				rb_right.setBackground(null);
				htmlManager.setLeft();
			}
		});

		rb_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setAlignListener", "rb_center");
				rb_left.setBackground(null);
				rb_center.setBackground(mActivity.getResources().getDrawable(
						typedValue.resourceId));
				rb_right.setBackground(null);
				htmlManager.setCenter();
			}
		});

		rb_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setAlignListener", "rb_right");
				rb_left.setBackground(null);
				rb_center.setBackground(null);
				rb_right.setBackground(mActivity.getResources().getDrawable(
						typedValue.resourceId));
				htmlManager.setRight();
			}
		});
	}

	/**
	 * The spacing buttons work like the alignment row: spacing_normal sends "0.05rem", spacing_aa
	 * sends "normal" and spacing_a_a sends "0.3rem" as the letter spacing.
	 */
	private void setSpacingListener() {
		spacing_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setSpacingListener", "spacing normal");
				spacing_normal.setBackground(mActivity.getResources()
						.getDrawable(typedValue.resourceId));
				spacing_aa.setBackground(null);
				spacing_a_a.setBackground(null);
				htmlManager.setLetterSpacing("0.05rem");
			}
		});

		spacing_aa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setSpacingListener", "spacing aa");
				spacing_aa.setBackground(mActivity.getResources().getDrawable(
						typedValue.resourceId));
				spacing_normal.setBackground(null);
				spacing_a_a.setBackground(null);
				htmlManager.setLetterSpacing("normal");
			}
		});
		spacing_a_a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setSpacingListener", "spacing a_a");
				spacing_aa.setBackground(null);
				spacing_normal.setBackground(null);
				spacing_a_a.setBackground(mActivity.getResources().getDrawable(
						typedValue.resourceId));
				htmlManager.setLetterSpacing("0.3rem");
			}
		});

	}

	/**
	 * The line-height row maps icon_small to "100%", icon_normal to "normal" and icon_big to
	 * "240%", highlighting only the tapped icon.
	 */
	private void setVerticalListener() {
		icon_small.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setVerticalListener", "icon_small");
				icon_small.setBackground(mActivity.getResources().getDrawable(
						typedValue.resourceId));
				icon_normal.setBackground(null);
				icon_big.setBackground(null);
				htmlManager.setLineHeight("100%");
			}
		});
		icon_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setVerticalListener", "icon_normal");
				icon_normal.setBackground(mActivity.getResources().getDrawable(
						typedValue.resourceId));
				icon_small.setBackground(null);
				icon_big.setBackground(null);
				htmlManager.setLineHeight("normal");
			}
		});
		icon_big.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommLog.e("setVerticalListener", "icon_big");
				icon_normal.setBackground(null);
				icon_small.setBackground(null);
				icon_big.setBackground(mActivity.getResources().getDrawable(
						typedValue.resourceId));
				htmlManager.setLineHeight("240%");
			}
		});

	}

	private void setNumberListener(CheckBox cb_number, CheckBox cb_point,
								   CheckBox cb_first_line) {
		cb_number.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
			}
		});
		// Applies the paragraph class on every change, both checking and unchecking, without
		// reading isChecked.
		cb_point.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				htmlManager.setParagraphClass("yinji_editor_list_disc");
			}
		});
		cb_first_line
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						htmlManager.setParagraphClass("yinji_editor_text_indent");
					}
				});

	}

	/**
	 * Each grid position matches the same index in list, so the name shown in the grid and the
	 * file name looked up agree.
	 */
	private void initFontData(View view, final ArrayList<String> list){
		GridView grid_font = (GridView) view.findViewById(R.id.grid_font);
		grid_font.setAdapter(this.fontGridViewAdapter = new FontGridViewAdapter(mActivity, list));

		grid_font.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {

				final String fontName = list.get(position);

				// A font counts as downloaded when FONT_PATH/<name>.ttf exists and is not empty;
				// e.g. a name "kai" gives FONT_PATH/kai.ttf.
				final String fontPath = ResourceManager.FONT_PATH + File.separator + fontName+".ttf";

				File file = new File(fontPath);

				// A running download blocks all other choices. Since && binds tighter than ||, a
				// name equal to "def" is applied whether or not any file exists.
				if(isDowning){
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.font_loading_wait),Toast.LENGTH_SHORT).show();
				} else if(file.exists() && file.length()>0 || fontName.equals("def")) {
					fontGridViewAdapter.setSelectPosition(fontName);
					htmlManager.setFontTypeface(fontName);
					typeFaceName = fontName;
				} else {
					// The grid marks the font before the user confirms; both cancel paths in the
					// dialog mark typeFaceName again.
					fontGridViewAdapter.setSelectPosition(fontName);
					showDownloadFontDialog(itemView,fontName);
				}
			}

		});
	}

	/**
	 * 是否下载字体提示框
	 * @param view
	 */
	private void showDownloadFontDialog(final View view,final String fontName){
		final WaveView wave_view_font = (WaveView) view.findViewById(R.id.wave_view_font);

		final MyDialog myDialog = new MyDialog(mActivity);

		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.showDialog(R.layout.dialog_test, 0, 0);

		TextView on = (TextView) myDialog.findViewById(R.id.on);
		TextView yes = (TextView) myDialog.findViewById(R.id.yes);

		on.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				fontGridViewAdapter.setSelectPosition(typeFaceName);
				myDialog.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {

				if(!CommUtils.hasInternet()){
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.not_net), Toast.LENGTH_SHORT).show();
					fontGridViewAdapter.setSelectPosition(typeFaceName);
					myDialog.dismiss();
					return;
				}

				// Set before the download starts, so taps on the grid are refused until
				// onDownloadComplete clears it.
				isDowning = true;
				wave_view_font.setVisibility(View.VISIBLE);
				DownLoadFont downLoadFont = new DownLoadFont(mActivity,fontName,wave_view_font);

				downLoadFont.downloadFont(new OnDownloadCompleteListener() {
					@Override
					public void onDownloadComplete() {
						// Applies the font only after the file arrives, then records it as the
						// current typeface so a later cancel restores this one.
						isDowning  = false;
						wave_view_font.setVisibility(View.GONE);
						fontGridViewAdapter.setSelectPosition(fontName);
						htmlManager.setFontTypeface(fontName);
						typeFaceName = fontName;
					}
				});

				myDialog.dismiss();
			}
		});
	}

	/**
	 * The first four checkboxes call their HtmlManager toggle on every change without reading
	 * isChecked; the fifth swaps the container between the alignment panel (checked) and the font,
	 * size and color panel (unchecked).
	 */
	private void setListener(CheckBox cb_1, CheckBox cb_2, CheckBox cb_3,
							 CheckBox cb_4, CheckBox cb_5, ImageView iv_editor_settings) {
		cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				htmlManager.setBold();
			}
		});
		cb_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				htmlManager.setItalic();
			}
		});
		cb_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				htmlManager.setUnderline();
			}
		});
		cb_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				htmlManager.setStrikeThrough();
			}
		});
		cb_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					changeFontLayout(layout_font_algin);
				} else {
					changeFontLayout(layout_font_size_and_color);
				}
			}
		});
		iv_editor_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClearStyleDialog();
			}
		});
	}

	/**
	 * Asks before clearing all styles; cancel only closes the dialog.
	 */
	private void showClearStyleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getResources().getString(R.string.clear_all_style));
		builder.setMessage(mActivity.getResources().getString(R.string.cleared_recover_default_style));
		builder.setPositiveButton(mActivity.getResources().getString(R.string.pickerview_submit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before the panels are hidden and the HTML is requested
						// from the web view.
						isClearStyle = true;
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								layoutManager.hideAllLayout();
								htmlManager.getHtmlAndroid();
							}
						});

					}
				});
		builder.setNegativeButton(mActivity.getResources().getString(R.string.pickerview_close),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 清楚所有样式、标签正则表达式
	 *
	 * @param html
	 * @return
	 */
	public String clearStyle(String html) {
		html = html.replace("<br>", "\r\n");
		html = filterDivHtml(html);
		html = filterPHtml(html);
		html = filterHtml(html);
		html = html.replace("\r\n", "<br>");
		return html;
	}

	public String filterHtml(String str) {
		// The negative lookahead spares only tags that open with "<img"; closing tags and all
		// other tags match. E.g. "<b>x</b><img src=a>" becomes "x<img src=a>".
		String regEx = "<(?!img).*?>"; // 去除除了img标签的其他所有标签
		Pattern pattern = Pattern.compile(regEx);
		Matcher m = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result1 = m.find();
		while (result1) {
			// Appending an empty replacement for each match and then the tail removes every match
			// while keeping the text between matches.
			m.appendReplacement(sb, "");
			result1 = m.find();
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The matcher runs over the original string while content is rewritten, and String.replace
	 * swaps every literal copy of a match at once. The lazy groups stop at the first closing tag,
	 * so for nested divs the inner closing tag ends the outer match.
	 */
	public String filterDivHtml(String content) {
		Pattern pattern = Pattern.compile("<div.*?>([\\s\\S]*?)</div>");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			content = content.replace(matcher.group(),
					matcher.group(1) + "\r\n");
		}
		return content.toString();
	}

	/**
	 * Same unwrapping as filterDivHtml, for elements whose tag starts with "<p".
	 */
	public String filterPHtml(String content) {
		Pattern pattern = Pattern.compile("<p.*?>([\\s\\S]*?)</p>");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			content = content.replace(matcher.group(),
					matcher.group(1) + "\r\n");
		}
		return content.toString();
	}

	/**
	 * 初始化滚轮字号
	 */
	private void initSizeData() {
		Gallery gl_wheel_size = (Gallery) layout_size_and_color
				.findViewById(R.id.gl_wheel_size);
		ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();// 初始化字号列表

		final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(mActivity, sizeList);
		final ArrayList<Integer> values = sizeList;
		gl_wheel_size.setAdapter(sizeGridViewAdapter);
		gl_wheel_size.setSpacing(0);
		// Preselects the wheel from fontSize: a stored size 3 gives 2100 + 2 = 2102, and no stored
		// size (0 or less) gives 2103.
		sizeSelectPosition = 2100;
		// 设置默认大小
		if (fontSize > 0) {
			sizeSelectPosition = 2100 + (fontSize - 1);
		} else {
			sizeSelectPosition = 2100 + 3;
		}
		gl_wheel_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sizeGridViewAdapter.setCilckedPosition(position);
				int size = 0;
				// The tapped position is taken modulo the list length to read the size value,
				// which is then looked up in EditorConst.SIZE_VALUES. The matching index plus one
				// (1 to 7) is sent, and a value missing from the table sends 0.
				int realSize = values.get(position % values.size());
				int[] fontSizeArray = EditorConst.SIZE_VALUES;
				if (realSize == fontSizeArray[0]) {
					size = 1;
				} else if (realSize == fontSizeArray[1]) {
					size = 2;
				} else if (realSize == fontSizeArray[2]) {
					size = 3;
				} else if (realSize == fontSizeArray[3]) {
					size = 4;
				} else if (realSize == fontSizeArray[4]) {
					size = 5;
				} else if (realSize == fontSizeArray[5]) {
					size = 6;
				} else if (realSize == fontSizeArray[6]) {
					size = 7;
				}
				fontSize = size;
				htmlManager.setSize(size);
			}
		});
		// Stops the Gallery from firing item-selected callbacks while a fling is still moving.
		gl_wheel_size.setCallbackDuringFling(false);
		gl_wheel_size.setSelection(sizeSelectPosition);
		// Marks the preselected item in the adapter as well as scrolling to it, so the highlight
		// appears before any tap.
		sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);
	}

	/**
	 * 初始化颜色列表
	 */
	private void initColorData() {
		Gallery gl_wheel_color = (Gallery) layout_size_and_color
				.findViewById(R.id.gl_wheel_color);
		final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();// 初始化颜色列表
		final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(
				mActivity, colorList);
		gl_wheel_color.setAdapter(colorGridViewAdapter);
		gl_wheel_color.setSpacing(0);
		// A stored color starting with "#" shifts the start by its list index, e.g. index 4 gives
		// 1404. An empty or unprefixed color gives 1410.
		colorSelectPosition = 1400;
		if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
			int index = getColorIndex(colorList);
			colorSelectPosition += index;
		} else {
			colorSelectPosition += 10;
		}
		gl_wheel_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				colorGridViewAdapter.setCilckedPosition(position);
				// colorList holds color resource ids, so each tap resolves the id to an ARGB int
				// before formatting it as a hex string.
				int color = mActivity.getResources().getColor(
						colorList.get(position % colorList.size()));
				setInitColor(color);
			}
		});
		gl_wheel_color.setCallbackDuringFling(false);
		gl_wheel_color.setSelection(colorSelectPosition);
		colorGridViewAdapter.setCilckedPosition(colorSelectPosition);
	}

	/**
	 * 当前颜色在列表中的位置
	 *
	 * @param items
	 * @return
	 */
	private int getColorIndex(ArrayList<Integer> items) {
		int n = 0;
		for (int i = 0; i < items.size(); i++) {
			int colorId = items.get(i);
			Resources res = mActivity.getResources();
			int color = res.getColor(colorId);
			String defColor = getInitColor(color);
			if (fontColor.equals(defColor)) {
				n = i;
				break;
			}
		}
		return n;
	}

	/**
	 * 设置字体颜色
	 *
	 * @param color
	 */
	private void setInitColor(int color) {
		// The RGB part as six hex digits, e.g. 0xFFFF8800 gives "#ff8800" and 0xFF0000FF "#0000ff".
		String hex = String.format("%06x", color & 0xFFFFFF);
		StringBuilder colorsb = new StringBuilder("#");
		if (hex.length() < 6) {
			hex = "000000";
		}
		colorsb.append(hex);
		// Keeps the formatted color so a later initColorData can find its index, then applies it
		// to the HTML.
		fontColor = colorsb.toString();
		htmlManager.setColor(fontColor);
	}

	/**
	 * 获取带#的颜色
	 *
	 * @param color
	 * @return
	 */
	private String getInitColor(int color) {
		String hex = String.format("%06x", color & 0xFFFFFF);
		StringBuilder colorsb = new StringBuilder("#");
		if (hex.length() < 6) {
			hex = "000000";
		}
		colorsb.append(hex);
		return colorsb.toString();
	}

}
