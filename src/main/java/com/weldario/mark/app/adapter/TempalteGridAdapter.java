/*
 * Supplies a GridView with one cell per TemplateInfo, building each cell's view once and keeping
 * it per position in viewMap instead of recycling convertView. A template whose info.json exists
 * under TEMPLATE_PATH/<protocol_name> counts as local: its cell reads template_nick_name from that
 * JSON and loads thumbnail.jpg from the same folder. Other templates show templateName as faded
 * italic text and load thumbnail_url with a background overlay. A single cell gets the mark icon,
 * chosen by mPosition or position 0 and guarded by the static isShow flag.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TempalteGridAdapter extends BaseAdapter {
    private Context activity;
    private GridView gridView;
    /**
     * Static, so shared by every adapter instance; each constructor resets it to false, and it
     * turns true when the marked cell is first filled.
     */
    private static boolean isShow = false;
    private ArrayList<TemplateInfo> templateList;
    /**
     * Index of the cell to mark; the -1 left by the three-argument constructor means the first
     * cell.
     */
    private int mPosition = -1;
    private long itemId = -1;
    /**
     * Position-to-view cache that is never cleared, so each position always gets back the view
     * first built for it.
     */
    private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

    public TempalteGridAdapter(Context activity, ArrayList<TemplateInfo> templateList, int position, GridView gridView) {
        isShow = false;
        this.templateList = templateList;
        this.activity = activity;
        this.mPosition = position;
        this.gridView = gridView;
    }

    public TempalteGridAdapter(Context activity, ArrayList<TemplateInfo> templateList, GridView gridView) {
        isShow = false;
        this.templateList = templateList;
        this.activity = activity;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return templateList == null ? 0 : templateList.size();
    }

    @Override
    public Object getItem(int position) {
        return templateList == null ? null : templateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View convertView1;
        // 每个位置缓存自己的视图，不复用 convertView
        if (viewMap.containsKey(position) && viewMap.get(position) != null) {
            convertView1 = viewMap.get(position);
            // A cached view is refilled below with the template at the same position, so its text,
            // images and mark stay consistent.
            holder = (ViewHolder) convertView1.getTag();
        } else {
            holder = new ViewHolder();
            convertView1 = LayoutInflater.from(activity).inflate(R.layout.item_tempalte_grid, null);
            holder.gridImage = (ImageView) convertView1.findViewById(R.id.iv_grid_pic);
            holder.iv_grid_pic_bg = (ImageView) convertView1.findViewById(R.id.iv_grid_pic_bg);
            holder.iv_pic_mark_ico = (ImageView) convertView1.findViewById(R.id.iv_pic_mark_ico);
            holder.tv_tempalte_name = (TextView) convertView1.findViewById(R.id.tv_tempalte_name);
            convertView1.setTag(holder);

            viewMap.put(position, convertView1);
        }

        if (templateList != null) {
            TemplateInfo templateInfo = templateList.get(position);
            File json_file = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name
                    + File.separator + "info.json");
            if (json_file.exists()) {
                synchronized (this) {
                    long id = getItemId(position);
                    Log.e("tplgrid", "id:" + id + ",,position:" + position + "convertView.getId()" + convertView1.getId());
                    // Marks mPosition when it is zero or more, otherwise position 0, and only
                    // while isShow is false. For example, with mPosition 3 the cell at 3 gets the
                    // icon on its first build. Nothing here hides the icon again, so it stays on
                    // that cached view.
                    if (((mPosition >= 0 && mPosition == position) && !isShow)
                            || (mPosition < 0 && position == 0 && !isShow)) {

                        CommLog.e("标记mPosition:" + mPosition + "    position" + position);
                        holder.iv_pic_mark_ico.setVisibility(View.VISIBLE);
                        isShow = true;
                    }
                    String info = FileUtils.getJsonFromSD(json_file);
                    JSONObject jb = null;
                    try {
                        // If the JSON is invalid or lacks template_nick_name, the stack trace is
                        // printed and the name text keeps its previous value.
                        jb = new JSONObject(info);
                        String name = jb.getString("template_nick_name");
                        holder.tv_tempalte_name.setText(name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String path = "file://" + ResourceManager.TEMPLATE_PATH + File.separator
                            + templateInfo.protocol_name + File.separator + "thumbnail.jpg";
                    if (!path.isEmpty()) {

                        ImageLoader.getInstance().displayImage(path, holder.gridImage,
                                AppApplication.getInstance().getTempalteOptions());
                    }
                    // Local templates hide the background overlay; remote ones in the branch below
                    // show it.
                    holder.iv_grid_pic_bg.setVisibility(View.GONE);
                }
            } else {
                // Remote templates show templateName in italic monospace at 60% opacity and load
                // their image from thumbnail_url.
                holder.tv_tempalte_name.setText(templateInfo.templateName);
                holder.tv_tempalte_name.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                holder.tv_tempalte_name.setAlpha(0.6f);
                ImageLoader.getInstance().displayImage(templateInfo.thumbnail_url, holder.gridImage,
                        AppApplication.getInstance().getTempalteOptions());
                holder.iv_grid_pic_bg.setVisibility(View.VISIBLE);
            }
        }
        return convertView1;
    }

    static class ViewHolder {
        public ImageView gridImage;
        public TextView tv_tempalte_name;
        public ImageView iv_pic_mark_ico;
        public ImageView iv_grid_pic_bg;
    }
}
