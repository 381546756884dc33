/*
 * Lists songs as single-choice radio rows for a reminder and writes the chosen song into
 * currentDataInfo's remindInfo, also showing its title in the music_name view. The states map,
 * keyed by position as a string, records which row is checked. A row click clears that map, marks
 * its own position, rebinds every row and posts MUSIC_LIST_ITEM_CLICKED to the handler.
 * setCurrentIndex preselects a row and must follow setMusicNames, since it reads musicNames at
 * that index.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.RemindAddBaseController;
import com.weldario.mark.common.base.BaseMarkAdapter;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.Mp3Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicListAdapter extends BaseMarkAdapter {

    /**
     * An absent or false entry means unchecked; getView stores false for each unchecked row it
     * binds.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    public int mCurrentIndex = 0;
    private List<Mp3Info> musicNames = new ArrayList<>();
    DataInfo currentDataInfo;
    private TextView music_name;
    private MaterialDialog md;

    public MusicListAdapter(Context context, Handler handler, DataInfo currDataInfo, TextView m) {
        super(context, handler);
        currentDataInfo = currDataInfo;
        music_name = m;
    }

    public void setMusicNames(List<Mp3Info> musicNames) {
        this.musicNames = musicNames;
        notifyDataSetChanged();
    }

    public List<Mp3Info> getMusicNames() {
        return musicNames;
    }


    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getCount() {
        return musicNames.size();
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music_list, null, false);
        }

        final TextView tv_music_name = (TextView) convertView.findViewById(R.id.tv_music_name);
        tv_music_name.setText(musicNames.get(i).title);


        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio_btn);
        // Attached before setChecked(res) below, so binding a row whose state changes fires it. A
        // checked bind writes the title, url and remindSongType 1 into remindInfo and colours the
        // title red; an unchecked bind greys the title.
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                currentDataInfo.metaDataNewNoteInfo.remindInfo.songName = musicNames.get(i).title;
                currentDataInfo.metaDataNewNoteInfo.remindInfo.uri = musicNames.get(i).url;
                currentDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 1;
                music_name.setText(musicNames.get(i).title);
                tv_music_name.setTextColor(context.getResources().getColor(R.color.common_red_light));}else{
                    tv_music_name.setTextColor(Color.parseColor("#888888"));
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking an already checked row does nothing. Otherwise every entry goes false
                // before this position goes true, and notifyDataSetChanged rebinds the rows so the
                // others read false and uncheck.
                if (!radio.isChecked()) {
                    radio.setChecked(true);
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put(String.valueOf(i), true);
                    MusicListAdapter.this.notifyDataSetChanged();
                    Message msg = handler.obtainMessage(RemindAddBaseController.MUSIC_LIST_ITEM_CLICKED);
                    handler.sendMessage(msg);
                }
            }
        });
        boolean res = false;
        if (states.get(String.valueOf(i)) == null || states.get(String.valueOf(i)) == false) {
            res = false;
            states.put(String.valueOf(i), false);
        } else
            res = true;
        radio.setChecked(res);
        return convertView;
    }

    /**
     * Sets songName and uri but not remindSongType; an index outside musicNames throws.
     */
    public void setCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
        states.put(String.valueOf(mCurrentIndex), true);
        currentDataInfo.metaDataNewNoteInfo.remindInfo.songName = musicNames.get(currentIndex).title;
        currentDataInfo.metaDataNewNoteInfo.remindInfo.uri = musicNames.get(currentIndex).url;
    }

}
