/*
 * Runs the user-facing export of notes to an HTML folder and rebuilds that folder's index page.
 * showExportDialog shows how many notes DataManager counts for a fixed category id. Confirming
 * swaps the same dialog to a progress layout and drives an ExportDataReceiver. When the export
 * completes, initExport reads the links from the exported index.html, copies the template and
 * script folders into the export folder, groups the links by year and month into two HTML lists,
 * and writes them into the template's index. A .nomedia file is then created and a success view
 * offers to open the index in LookExportActivity.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.LookExportActivity;
import com.weldario.app.unit.view.MyDialog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExportNoteUtils {
    private Activity activity;
    private MyDialog myDialog;
    /**
     * Set by initExport and read later by the success view's "look" button.
     */
    private String exportTemplatePath = "";
    private String mPath ="";
    private String jsPath ="";
    private String loginname;
    /**
     * Keys are "yyyy/MM" strings. A TreeMap iterates them in ascending string order, so the page
     * lists months oldest first.
     */
    TreeMap<String,ArrayList<String>> hm;
    /**
     * Holds the list currently being filled while initExport groups links.
     */
    ArrayList<String> list;
    private String userid;
    public ExportNoteUtils(Activity activity){
        this.activity = activity;
    }

    public void showExportDialog(){
        // User info is captured when the dialog opens. userid then fixes the export folder and the
        // path shown on success.
        loginname = UserManager.getInstance().getUserInfo().loginname;
        userid = UserManager.getInstance().getUserInfo().userid;
        myDialog = new MyDialog(activity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_export, 0, 0);
        TextView no = (TextView) myDialog.findViewById(R.id.on);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        TextView tv_export_number = (TextView) myDialog.findViewById(R.id.tip);
        ArrayList<String> dataids = new ArrayList<>();
        dataids.add("1001");
        int number = DataManager.getDataCountByCategory(dataids);
        tv_export_number.setText(activity.getResources().getString(R.string.export_data_content,number));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exporting,null);
                // Replaces the content of the same dialog rather than opening a new one, so the
                // cancel and success paths both act on myDialog.
                myDialog.setContentView(view);
                final ProgressBar bar = (ProgressBar) view.findViewById(R.id.export_data_progress);
                final TextView tv = (TextView) view.findViewById(R.id.tv_path);
                final ExportDataReceiver exportDataReceiver = new ExportDataReceiver(activity, bar, tv);
                view.findViewById(R.id.on).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unregistering before dismissing stops later broadcasts from updating
                        // views that are no longer shown.
                        exportDataReceiver.unRegisterReceiver();
                        dismissLoadingmyDialog();
                    }
                });
                exportDataReceiver.exportData(new ExportDataReceiver.OnExportCompleteListener() {
                    @Override
                    public void onExportComplete() {
                        // "HH" is a 24-hour clock. initExport later splits this string at the
                        // space into date and time.
                        String time = CommUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd HH:mm");
                        initExport(time);
                        // mPath is assigned at the start of initExport, before its early return,
                        // so this path is set even when no index.html was found. A .nomedia file
                        // tells the Android media scanner to skip the folder.
                        File nofile = new File(mPath,".nomedia");
                        if(!nofile.exists()){
                            try {
                                nofile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The success view is skipped if the dialog was already dismissed, because
                        // dismissLoadingmyDialog sets myDialog to null.
                        if(myDialog!=null && myDialog.isShowing()){
                            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_export_success,null);
                            myDialog.setContentView(dialogView);
                            TextView path = (TextView) dialogView.findViewById(R.id.path);
                            path.setText(activity.getString(R.string.account_dialog_export_path,userid));
                            dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissLoadingmyDialog();
                                }
                            });
                            dialogView.findViewById(R.id.look).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                    Intent intent  = new Intent(activity, LookExportActivity.class);
                                    intent.putExtra("path",exportTemplatePath);
                                    activity.startActivity(intent);
                                }
                            });
                        }
                    }
                });
            }
        });
    }
    /**
     * Clears myDialog only after dismissing a showing dialog, which the success callback relies on
     * to know the dialog is gone.
     */
    private void dismissLoadingmyDialog() {
        if(myDialog != null && myDialog.isShowing()){
            myDialog.dismiss();
            myDialog = null;
        }
    }

    /**
     * Rebuilds index.html in the user's export folder using the links the export wrote. time must
     * contain a space separating the date from the clock time.
     */
    private void initExport(String time){
        mPath= ResourceManager.YINJINOTE_PATH+ File.separator+userid;
        exportTemplatePath = mPath+ File.separator+"index.html";
        jsPath = mPath+ File.separator+"js";
        File file = new File(exportTemplatePath);
        // Without an exported index there are no links to regroup, so nothing is copied or
        // written.
        if(!file.exists()){
            return;
        }
        Document doc = null;
        String html=null;
        try {
            // Read before the template copy, so these links come from the index as the export left
            // it. doc below is parsed again from the same path after copying.
            html = Jsoup.parse(file,"UTF-8","").toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            CommUtils.copyFolder(new File(ResourceManager.EXPORT_TEMPLATE_PATH+ File.separator+"ExportOne"), new File(mPath));
            SystemClock.sleep(100);
            CommUtils.copyFolder(new File(ResourceManager.SCRIPT_PATH),new File(jsPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Document doc2 = Jsoup.parse(html);
        try {
            doc = Jsoup.parse(new File(exportTemplatePath), "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Placeholders are looked up by element id. Any of them may be absent and is checked
        // before it is filled.
        Element user_name = doc.getElementById("user_name");
        Element latelypublic = doc.getElementById("tab");
        Element notype = doc.getElementById("diary");
        Element date = doc.getElementById("date");
        Element time2 = doc.getElementById("time");
        // Each entry has the form "<link text>-><href>", in document order.
        ArrayList<String> pArrayList = getAllAhref(doc2);

        hm = new TreeMap<String,ArrayList<String>>();
        if(pArrayList != null && pArrayList.size() > 0){
            for(String note : pArrayList){
                // For a link text such as "2023/05/14 09:30 Trip" with href "a.html", year is
                // "2023", month is "05" and text is "14 09:30 Trip->a.html".
                String year = note.substring(0,4);
                String month = note.substring(5,7);
                String text = note.substring(8,note.length());
                // Starts a fresh list the first time a year/month key is seen.
                if(hm.containsKey(year+"/"+month) == false){
                    list = new ArrayList<String>();
                }
                list.add(text);

                hm.put(year+"/"+month,list);
            }
        }

        // ss builds the tab index (year headings with one link per month and its count). sb builds
        // the main list of notes grouped under year-month headings.
        StringBuilder ss = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        if(hm!=null && hm.size() > 0){
            for(String key: hm.keySet()){
                String notey = key.split("/")[0];
                String notem = key.split("/")[1];
                ArrayList<String> a=hm.get(key);
                sb.append("<ul>\n" +
                        "\t\t<h1>"+notey+activity.getString(R.string.account_dialog_export_year)+notem+activity.getString(R.string.account_dialog_export_month)+"</h1>");
                // Reverses the month's list in place, which also reverses the list stored in hm,
                // so notes appear in reverse document order.
                Collections.reverse(a);
                for(String s:a){

                    String[] datetime= s.split("->");
                    // split drops trailing empty strings, so a link whose href is empty yields one
                    // part and is skipped.
                    if(datetime.length<2)continue;
                    String dayMonth = datetime[0];
                    String href = datetime[1];
                    // Continuing the example, "14 09:30 Trip" gives hour "14", yearMonth "09:30"
                    // and day "Trip". The substrings require at least 8 characters.
                    String hour = dayMonth.substring(0,2);
                    String yearMonth = dayMonth.substring(3,8);
                    String dayString = dayMonth.substring(8,dayMonth.length());
                    String day = dayString.trim().toString();
                    // A note with no title text after the first 8 characters is labelled with the
                    // photo string.
                    if(day.trim().isEmpty())
                        day = activity.getString(R.string.account_dialog_export_photo);

                    sb.append("<li><div class=\"time\"><p>"+hour+"</p>"+"<p>"+yearMonth+"</p></div><a href=\""+href+"\" >"+day+"</a></li>");
                }
                sb.append("</ul>");
                // Opens a new year group when the year's text is not yet in ss, closing the
                // previous group's list first.
                if(!ss.toString().contains(notey)){
                    if(ss.toString().length()>0)
                    ss.append("</ul>");
                    ss.append("<ul>\n" +
                            "\t\t<h1>"+notey+"</h1>");
                }
                // Each month entry links to the anchor built from year, year word, month and month
                // word, and shows the count. Three notes in "05" show as "05" plus the month word
                // and "(3)".
                ss.append("<li>\n" +
                        "\t\t\t<a href=\"#"+notey+activity.getString(R.string.account_dialog_export_year)+notem+activity.getString(R.string.account_dialog_export_month)+"\">"+notem+activity.getString(R.string.account_dialog_export_month)+"("+a.size()+")</a>\n" +
                        "\t\t</li>");
            }
            // Closes the last year group, which the loop leaves open.
            ss.append("</ul>");
        }
        if(user_name != null)
            user_name.html(loginname);
        if(latelypublic != null)
            latelypublic.html(ss.toString());
        if(notype != null)
            notype.html(sb.toString());
        // With the completion time "yyyy/MM/dd HH:mm", date gets the part before the space and
        // time2 gets the clock time after it.
        if(time != null) {
            if (date != null)
                date.html(time.split(" ")[0]);
            if (time2 != null)
                time2.html(time.split(" ")[1]);
        }
        String str = doc.toString();
        // Overwrites index.html with the filled template. getBytes() encodes with the platform
        // default charset.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(str.getBytes());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Collects every anchor as "text->href", including anchors with no href attribute, which give
     * an empty href.
     */
    private ArrayList<String> getAllAhref(Document doc){
        ArrayList<String> alist = new ArrayList<String>();
        Elements element = doc.select("a");
        for (Element ll : element) {
            String href = ll.attr("href");
            String time = ll.text();
            alist.add(time+"->"+href);
        }
        return alist;
    }
}
