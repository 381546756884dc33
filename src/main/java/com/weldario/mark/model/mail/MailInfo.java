/*
 * Serializable holder for one parsed mail, filled by MailParse. Instances come only from
 * buildMailInfo, which starts every collection empty so callers can add to them and toString can
 * print them without null checks.
 */
package com.weldario.mark.model.mail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.mail.Part;

public class MailInfo implements Serializable {
    public String subject;
    public String content;
    public ArrayList<String> attachFileNames;
    /**
     * Transient, so it is null in any instance restored by deserialization; only the attachment
     * names survive.
     */
    public transient HashMap <String, Part> attachFilePart;//Part 不支持序列化
    public String from;
    public ArrayList<String> receivers;
    public ArrayList<String> ccs;

    private MailInfo() {}
    public static MailInfo buildMailInfo() {
        MailInfo mailInfo = new MailInfo();
        mailInfo.receivers = new ArrayList<>();
        mailInfo.ccs = new ArrayList<>();
        mailInfo.attachFileNames = new ArrayList<>();
        mailInfo.attachFilePart = new HashMap<>();
        return mailInfo;
    }

    @Override
    public String toString() {
        return "MailInfo{" +
                "subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", attachFileNames=" + attachFileNames.toString() +
                ", from='" + from + '\'' +
                ", receivers=" + receivers.toString() +
                '}';
    }
}
