/*
 * Serializable holder for one mail message: subject, text, attachment file names, sender,
 * receivers and CC list, all as public fields.
 */
package com.weldario.mark.common.mail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 自定义邮件msg
 */

public class MailInfo implements Serializable {
    private static final long serialVersionUID = 8210790764448924844L;

    //邮件的主题
    public String subject;
    //邮件的文本内容
    public String content;
    //邮件附件的文件名
    public ArrayList<String> attachFileNames;

    public String from;

    public ArrayList<String> receivers;// 收件人

    public ArrayList<String> ccs;   //抄送人

    /**
     * Protected, so code outside this package and its subclasses gets instances from
     * buildMailInfo, which starts all three lists empty. toString relies on that, since it calls
     * toString on attachFileNames and receivers; it leaves out ccs.
     */
    protected MailInfo(){
    }

    public static MailInfo buildMailInfo(){
        MailInfo mailInfo = new MailInfo();
        mailInfo.receivers =  new ArrayList<>();
        mailInfo.ccs =  new ArrayList<>();
        mailInfo.attachFileNames =  new ArrayList<>();
        return mailInfo;
    }

    @Override public String toString() {
        return "MailInfo{" +
                "subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", attachFileNames=" + attachFileNames.toString() +
                ", from='" + from + '\'' +
                ", receivers=" + receivers.toString() +
                '}';
    }
}
