/*
 * Static helpers for the web editor. One pair shows and hides the soft keyboard through
 * InputMethodManager. Another path copies picked pictures into GlobalFileAccessor's file folder
 * under fresh names: a GIF is copied byte for byte, and any other picture goes through
 * ImageProcessor. The rest turn fixed tables (the font sizes, a colour list, emoji code points and
 * sticker drawables) into lists for the editor's pickers.
 */
package com.weldario.webeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.multiphoto.ImageItem;
import com.weldario.webeditor.R;

import java.io.File;
import java.util.ArrayList;

public class EditorUtils {

    public static void showKeyBoard(View view) {
        // showSoftInput acts on the view that has input focus, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Copies the bytes unchanged (used for GIFs, whose frames a re-encode would lose). */
    public static void fileChannelCopy(File source, File target) {
        FileUtils.fileChannelCopy(source, target);
    }

    /** Copies a picture, compressing it when it is large. */
    public static void copyFileToFile(Activity activity, File source, File target) {
        ImageProcessor.copyFileToFile(source, target);
    }

    /** Copies the picked pictures into the app's file folder and returns the copies' paths. */
    public static ArrayList<String> getImagePathListAndCopyFile(Activity activity, ArrayList<ImageItem> items) {
        // A null list of items gives an empty list, not an exception.
        ArrayList<String> paths = new ArrayList<>();
        if (items == null) {
            return paths;
        }
        for (int i = 0; i < items.size(); i++) {
            File source = new File(items.get(i).path);
            String name = source.getName();
            // The suffix runs from the last dot, so "trip.final.GIF" gives ".GIF", while a name
            // with no dot falls back to ".jpg".
            String suffix = name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";
            // The loop index follows the millisecond stamp, so two pictures copied in the same
            // millisecond still get distinct names such as "…_0.jpg" and "…_1.jpg".
            File target = new File(GlobalFileAccessor.getInstance().fileDir, System.currentTimeMillis() + "_" + i + suffix);
            // The check ignores case, so ".GIF" and ".gif" both take the byte-for-byte copy.
            if (suffix.equalsIgnoreCase(".gif")) {
                fileChannelCopy(source, target);
            } else {
                copyFileToFile(activity, source, target);
            }
            // The paths come back in the same order as the picked items.
            paths.add(target.getAbsolutePath());
        }
        return paths;
    }

    public static ArrayList<Integer> getValuesFormSize() {
        ArrayList<Integer> list = new ArrayList<>();
        // The levels keep their order, so list position + 1 is still the size level.
        for (int size : EditorConst.SIZE_VALUES) {
            list.add(size);
        }
        return list;
    }

    /** Colour resource ids of the colour wheel (20 entries, so the wheel's offset 1400 lands on entry 0). */
    public static ArrayList<Integer> getValuesFormColor() {
        int[] colors = {R.color.colorful_black, R.color.colorful_grey, R.color.colorful_logo_red, R.color.colorful_red,
                R.color.colorful_orange_red, R.color.colorful_orange, R.color.colorful_orange_yellow, R.color.colorful_yellow,
                R.color.colorful_yellow_green, R.color.colorful_green, R.color.colorful_cyan, R.color.colorful_light_blue,
                R.color.colorful_blue, R.color.colorful_deep_blue, R.color.colorful_blue_purple, R.color.colorful_purple,
                R.color.colorful_purple_pink, R.color.colorful_magenta, R.color.colorful_pink, R.color.colorful_grey_second};
        ArrayList<Integer> list = new ArrayList<>();
        for (int color : colors) {
            list.add(color);
        }
        return list;
    }

    public static ArrayList<String> getEmojItemList(int[] codePoints) {
        ArrayList<String> list = new ArrayList<>();
        for (int codePoint : codePoints) {
            // Each code point becomes its own string, and it can be two chars long.
            list.add(newString(codePoint));
        }
        return list;
    }

    public static ArrayList<Integer> getEmojItemListPlus(int[] drawables) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int drawable : drawables) {
            list.add(drawable);
        }
        return list;
    }

    public static String newString(int codePoint) {
        // Character.toChars turns a code point above 0xFFFF into a surrogate pair, so 0x1F600
        // gives a two-char string; an invalid code point makes it throw IllegalArgumentException.
        return new String(Character.toChars(codePoint));
    }
}
