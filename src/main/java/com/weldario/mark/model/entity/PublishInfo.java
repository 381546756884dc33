/*
 * Holds one publishing account. getMailUserInfo copies its username, password and email into a new
 * MailUserInfo and leaves the other fields out.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.mail.MailUserInfo;

/**
 * 发布用户，Publish表
 */
public class PublishInfo {
    public String username = "";
    public String password = "";
    public String nickname = "";
    public String email = "";
    public String icon = "";
    public String intro = "";
    public String secKey = "";
    public String syncTime = "";
    public long minVersion = 0;
    public long maxVersion = 0;

    public MailUserInfo getMailUserInfo() {
        MailUserInfo mailUserInfo = new MailUserInfo();
        mailUserInfo.username = username;
        mailUserInfo.password = password;
        mailUserInfo.email = email;
        return mailUserInfo;
    }
}
