/*
 * Outgoing mail built only through init, which creates empty receiver, cc and attachment lists so
 * buildMessage can read their sizes; adds a body type, HTML by default, and two custom header
 * values.
 */
package com.weldario.mark.common.mail;

import java.util.ArrayList;

/**
 * 发送邮件信息类
 */
public class SendMailInfo extends MailInfo {

    public String contentType = "html";
    public String deviceId;
    public String container;

    private SendMailInfo() {}

    public static SendMailInfo init() {
        SendMailInfo mailInfo = new SendMailInfo();
        mailInfo.receivers = new ArrayList<String>();
        mailInfo.ccs = new ArrayList<String>();
        mailInfo.attachFileNames = new ArrayList<String>();

        return mailInfo;
    }

    /**
     * Rewrites content in place and returns true.
     */
    public Boolean replaceAttachFileLink() {
        content = MailParse.replaceAttachFileLink(content, attachFileNames);
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
