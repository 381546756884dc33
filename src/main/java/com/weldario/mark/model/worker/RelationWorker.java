/*
 * Adds a fixed feedback address to the mail's receiver list and always returns true.
 */
package com.weldario.mark.model.worker;

import com.weldario.mark.common.mail.SendMailInfo;

public class RelationWorker {

    public static Boolean setRecieivers(SendMailInfo sendMailInfo){
        // 反馈邮件的接收者（固定地址）
        sendMailInfo.receivers.add("feedback@notes.example");
        return true;
    }
}
