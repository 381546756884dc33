/*
 * Holds the account's profile, credentials and sync bookkeeping as public fields, which
 * NetManager.session fills by matching JSON keys to field names. The two helpers build mail login
 * details: one from this user's name, password and email, the other from a fixed feedback account
 * whose password comes from MailConfig.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailUserInfo;

import java.io.Serializable;

/**
 * 用户信息(NewUser表)
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String userid = "";
    public String username = "";
    public String loginname = "";
    public String password = "";
    /**
     * newPassword is the value sent as the replacement by modifyPassword and setPasswordBySms,
     * while password carries the current one.
     */
    public String newPassword = "";
    public String nickname = "";
    public String email = "";
    public String intro = "";
    public String headImg = "";
    public String secKey = "";
    public String phoneNumber = "";
    public String useremail = "";
    public String userwx = "";
    public String userqq = "";
    public String userfb = "";
    public int registerType = 0;
    public int isVip = 0;
    public String vipExpireDate = "";
    public String expireVip = "";
    public String gesture = "";
    public String gestureType = "";
    public long friendUpdateTime = 0;
    public long minVersion = 0;
    public long maxVersion = 0;
    public String syncTime = "";
    /**
     * NetManager.post writes the server's msg here whenever a call with this user is refused, so
     * read it right after a false or null result.
     */
    public String errorMsg = "";

    /**
     * 数据邮箱的登录信息
     */
    public MailUserInfo getMailUserInfo() {
        // Builds a new MailUserInfo on each call, so changing the returned object does not touch
        // this user.
        MailUserInfo mailUserInfo = new MailUserInfo();
        mailUserInfo.username = username;
        mailUserInfo.password = password;
        mailUserInfo.email = email;
        return mailUserInfo;
    }

    /**
     * 设备用户的反馈邮件使用公共反馈邮箱发送
     */
    public MailUserInfo getDefaultFeedBackUser() {
        MailUserInfo mailUserInfo = new MailUserInfo();
        mailUserInfo.username = "feedback";
        mailUserInfo.password = MailConfig.feedbackPassword;
        mailUserInfo.email = "feedback@service.example";
        return mailUserInfo;
    }
}
