/*
 * Reads the current user's pull records and, for feedback, appends them to pull.log in the log
 * folder as one JSON string per line, returning that file, or null when there is nothing to write.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.io.File;
import java.util.ArrayList;

public class PullManager {
    public static ArrayList<PullInfo> getPullDataList() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        return DBManager.getPullDAO(CommUtils.getContext(), user.userid).findDataByAll();
    }
    
    public static File debugForFeedback() {
        ArrayList<PullInfo> pullDataList = getPullDataList();
        String contentList = "";
        for (PullInfo pullInfo : pullDataList) {
            contentList += pullInfo.buildJSONString() + "\n";
        }
        
        // Each call appends, so repeated calls write the same records again.
        if (!contentList.equals("")) {
            File debugFile = new File(LocalLogManager.getLogPath(), "pull.log");
            FileUtils.appendContentToFile(contentList, debugFile);
            return debugFile;
        }
        return null;
    }
}
