/*
 * A UserMailConfig for the publishing account, built from a MailUserInfo and adding nothing to it.
 */
package com.weldario.mark.common.mail;

/**
 * 发布账号的邮箱配置
 */
public class PublishMailConfig extends UserMailConfig {

    public PublishMailConfig(MailUserInfo user) {
        super(user);
    }
}
