/*
 * Lists the paths of gallery images, newest first, in a grid and lets the user tick up to
 * maxSelect of them. onCreate applies the theme and wires the grid and buttons. It then loads
 * images straight away, or after the storage permission is granted. paths holds every listed image
 * and selected holds the ticked ones in tick order; the adapter reads both when it draws. Each tap
 * goes through toggle, which refreshes the grid and the done button. done turns selected into
 * ImageItems, either opens the theme editor or returns them to the caller, and then finishes.
 */
package com.weldario.multiphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.R;

import java.util.ArrayList;

/**
 * Picks pictures from the device's gallery. Extras: systemTheme (theme to use), moreSelect (a
 * picture story: up to 50 instead of 9), maxSelect (limit). The picks go back as
 * extra_result_items (ArrayList of ImageItem) with result code 1004; with isStory they are handed,
 * with every extra received, to the theme editor (action com.weldario.app.EDITTHEME) instead.
 */
public class PhotoMutiSelectActivity extends Activity {
    /**
     * Result code that done sets for the non-story return, used in place of RESULT_OK.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    private static final int REQUEST_PERMISSION = 1;

    /**
     * Every image path from the last gallery query, in descending DATE_ADDED order; grid positions
     * index straight into it.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Ticked paths in tick order, with no duplicates because toggle removes a path that is already
     * present instead of adding it again; this order becomes the order of the returned items.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Set once in onCreate; toggle refuses further ticks once selected has this many entries.
     */
    private int maxSelect;
    private TextView tvDone;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView, or the inflated layout
        // would not use it; 0 keeps the theme the activity already has.
        int theme = getIntent().getIntExtra("systemTheme", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_muti_select);
        GlideImageLoader.init(this);
        // An explicit maxSelect wins; otherwise moreSelect chooses 50 and its absence chooses 9.
        // For example, moreSelect true with no maxSelect gives 50.
        maxSelect = getIntent().getIntExtra("maxSelect", getIntent().getBooleanExtra("moreSelect", false) ? 50 : 9);
        tvDone = (TextView) findViewById(R.id.tv_photo_done);
        GridView grid = (GridView) findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });
        findViewById(R.id.tv_photo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Before anything is ticked this shows 0 out of the maximum and leaves the done button
        // disabled.
        updateDone();
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Runtime permission checks exist only from API 23; below that the install-time grant is
        // enough, so images load at once.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result such as a dismissed dialog, leaves the grid empty and shows
        // nothing else.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        // Clearing first stops a repeated load from doubling the list.
        paths.clear();
        // Only the DATA column is requested, so getString(0) in the loop below is that column.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Redraws the grid from paths; this also runs when the query returned null, which leaves
        // an empty grid.
        adapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        // A tap on a ticked picture always unticks it, even at the limit; a new tick at the limit
        // only shows the toast, and the early return skips the refresh.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxSelect) {
            Toast.makeText(this, getString(R.string.multiphoto_select_max, maxSelect), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        tvDone.setText(getString(R.string.multiphoto_select_done, selected.size(), maxSelect));
        // Because the button is disabled while nothing is ticked, done cannot be reached through
        // it with an empty selection.
        tvDone.setEnabled(!selected.isEmpty());
    }

    private void done() {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : selected) {
            items.add(new ImageItem(path));
        }
        // With isStory, the picks go to the editor in this same package along with every extra
        // this activity received. No result is set on that path, so the caller gets the default
        // RESULT_CANCELED when this finishes.
        if (getIntent().getBooleanExtra("isStory", false)) {
            Intent editor = new Intent("com.weldario.app.EDITTHEME");
            editor.setPackage(getPackageName());
            editor.putExtras(getIntent());
            editor.putExtra("extra_result_items", items);
            startActivity(editor);
        } else {
            // Ordinary pick: the items go back to the caller under RESULT_CODE_ITEMS.
            setResult(RESULT_CODE_ITEMS, new Intent().putExtra("extra_result_items", items));
        }
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when there is one, so scrolling does not inflate a new layout
            // for each row.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(PhotoMutiSelectActivity.this).inflate(R.layout.item_photo_select, parent, false);
            String path = paths.get(position);
            GlideImageLoader.displayImage("file://" + path, (ImageView) view.findViewById(R.id.iv_photo));
            ((CheckBox) view.findViewById(R.id.cb_photo)).setChecked(selected.contains(path));
            return view;
        }
    }
}
