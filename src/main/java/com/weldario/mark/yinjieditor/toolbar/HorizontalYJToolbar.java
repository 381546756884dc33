/*
 * Horizontal toolbar layout that turns taps on its image and font buttons into calls on a single
 * YjToolbarListener. Buttons are found and wired in onFinishInflate, once the inflated children
 * exist, and onClick routes each tap by view id. It also holds helpers that fill spinners from
 * resource arrays for font sizes and colors. Those helpers forward user selections to a
 * DropDownNavListener, skipping the spinner's initial callback.
 */
package com.weldario.mark.yinjieditor.toolbar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.weldario.mark.yinjieditor.R;
import com.weldario.mark.yinjieditor.YJToolbar;
import com.weldario.mark.yinjieditor.spinner.FontColorSpinnerItem;
import com.weldario.mark.yinjieditor.spinner.FontSizeSpinnerItem;
import com.weldario.mark.yinjieditor.spinner.SpinnerItem;
import com.weldario.mark.yinjieditor.spinner.SpinnerItemAdapter;
import com.weldario.mark.yinjieditor.spinner.SpinnerItems;

import java.util.concurrent.atomic.AtomicBoolean;

public class HorizontalYJToolbar extends LinearLayout implements YJToolbar, View.OnClickListener {

    /**
     * Null until setToolbarListener is called; onClick drops taps while it is null.
     */
    private YjToolbarListener mListener;

    public HorizontalYJToolbar(Context context) {
        this(context, null);
    }

    public HorizontalYJToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalYJToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            int id = v.getId();
            // Each button maps to one listener method; the font and size/color calls receive the
            // button's id, and unknown ids are ignored.
            if (id == R.id.toolbar_image_capture) {
                mListener.onCaptureImage();
            } else if (id == R.id.toolbar_image) {
                mListener.onPickImage();
            } else if (id == R.id.iv_edit_font_select) {
                mListener.showSelectFont(R.id.iv_edit_font_select);
            } else if (id == R.id.iv_edit_size_and_color_select) {
                mListener.showSelectSizeAndColor(R.id.iv_edit_size_and_color_select);
            }
        }
    }

    @Override
    public void setToolbarListener(YjToolbarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initImageButton(R.id.toolbar_image_capture);
        initImageButton(R.id.iv_edit_font_select);
        initImageButton(R.id.iv_edit_size_and_color_select);

        // The toolbar_image button, which onClick routes to onPickImage, is wired only when the
        // device reports a camera and is hidden otherwise.
        if (getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            initImageButton(R.id.toolbar_image);
        } else {
            View vImageCapture = findViewById(R.id.toolbar_image);
            if (vImageCapture != null) {
                vImageCapture.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches this toolbar as click listener; a layout without the id gives null and nothing is
     * wired.
     */
    private ImageButton initImageButton(int id) {
        ImageButton button = ((ImageButton) findViewById(id));
        if (button != null) {
            button.setOnClickListener(this);
        }
        return button;
    }

    /**
     * Binds a SpinnerItemAdapter over items to the spinner, removes its vertical padding, selects
     * the items' preset entry and returns the adapter, or returns null with nothing done when the
     * spinner is null.
     */
    private <T extends SpinnerItem> SpinnerItemAdapter<T> createDropDownNav(Spinner spinner,
                                                                            int spinnerTag, int dropdownTag, SpinnerItems<T> items, final DropDownNavListener<T> listener) {
        final SpinnerItemAdapter<T> dropDownNavAdapter;
        if (spinner != null) {
            final Context context = getContext();
            dropDownNavAdapter = new SpinnerItemAdapter<T>(context, items,
                    spinnerTag, dropdownTag);
            spinner.setPadding(spinner.getPaddingLeft(), 0,
                    spinner.getPaddingRight(), 0);
            spinner.setAdapter(dropDownNavAdapter);
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press the toolbar listener is refreshed and told of the click before the
                    // list opens; returning false lets the spinner handle the touch normally, and
                    // mListener must be set by then.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mListener.notifyDataSetChanged();
                        mListener.isClicked();
                    }
                    return false;
                }
            });
            spinner.setSelection(items.getSelectedItem());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // 忽略设置适配器后的首次回调
                private AtomicBoolean mFirstCall = new AtomicBoolean(true);

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    // getAndSet returns true only once, so the callback fired after setSelection
                    // is skipped. Later calls are forwarded only when the position differs from
                    // the adapter's stored one: with 4 stored, picking 2 calls onItemSelected(item
                    // 2, 2), while picking 4 again does nothing.
                    if (!mFirstCall.getAndSet(false)) {
                        if (dropDownNavAdapter.getSelectedItem() != position) {
                            listener.onItemSelected(
                                    dropDownNavAdapter.getItem(position), position);
                        }
                    }
                    // Recorded on every call, including the skipped first one, so the next
                    // comparison uses the latest position.
                    dropDownNavAdapter.setSelectedItem(position);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            dropDownNavAdapter = null;
        }
        return dropDownNavAdapter;
    }


    private SpinnerItems<FontSizeSpinnerItem> getTextSizeItems() {
        final SpinnerItems<FontSizeSpinnerItem> results = new SpinnerItems<FontSizeSpinnerItem>();
        Resources res = getResources();
        final String[] fontSizeArray = res
                .getStringArray(R.array.yj_toolbar_fontsizes_entries);
        final int[] fontSizeValues = res
                .getIntArray(R.array.yj_toolbar_fontsizes_values);
        // Entries and values are paired by index, so the values array needs at least as many
        // elements as the entries array.
        for (int i = 0; i < fontSizeArray.length; i++) {
            FontSizeSpinnerItem item = new FontSizeSpinnerItem(fontSizeValues[i],
                    fontSizeArray[i], false);
            results.add(item);
        }
        // Index 4, the fifth entry, becomes the preset selection.
        results.setSelectedItem(4);
        return results;
    }

    private SpinnerItems<FontColorSpinnerItem> getFontColorItems() {
        final SpinnerItems<FontColorSpinnerItem> items = new SpinnerItems<FontColorSpinnerItem>();

        final Context context = getContext();

        String fontText = "Abc";
        int fontColor = 0;

        String[] fontColorArray = getResources().getStringArray(
                R.array.yj_toolbar_fontcolors_values);

        for (String colorstr : fontColorArray) {
            // 颜色值以十六进制字符串保存
            fontColor = Integer.parseInt(colorstr, 16);
            // Every color item shows the same sample text Abc.
            FontColorSpinnerItem item = new FontColorSpinnerItem(fontColor,
                    fontText, false, false);
            items.add(item);
        }
        return items;
    }

    /**
     * Receives the chosen item and its position when a spinner selection changes.
     */
    interface DropDownNavListener<T extends SpinnerItem> {
        public void onItemSelected(T item, int position);
    }
}
