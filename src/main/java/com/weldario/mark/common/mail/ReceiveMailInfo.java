/*
 * A MailInfo for a fetched message. The constructor starts the receiver, cc and attachment-name
 * lists empty, and Java serialization skips the transient attachment parts and shared stream.
 */
package com.weldario.mark.common.mail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Part;
import javax.mail.util.SharedFileInputStream;

/**
 * 解析收到的邮件：附件以文件名为键保存其 Part
 */
public class ReceiveMailInfo extends MailInfo {
    public transient Map<String, Part> attachFilePart = new HashMap<String, Part>();
    public transient SharedFileInputStream fInputStream;
    public int size;

    public ReceiveMailInfo() {
        receivers = new ArrayList<String>();
        ccs = new ArrayList<String>();
        attachFileNames = new ArrayList<String>();
    }
}
