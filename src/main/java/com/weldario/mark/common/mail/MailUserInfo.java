/*
 * Serializable mail account with public username, password and email; the empty constructor leaves
 * all three null to be set later.
 */
package com.weldario.mark.common.mail;

import java.io.Serializable;

/**
 * 邮箱账号：用户名、密码与邮箱地址
 */
public class MailUserInfo implements Serializable {
    public String username;
    public String password;
    public String email;

    public MailUserInfo() {
    }

    public MailUserInfo(String username, String password, String email) {
        this.username = username;
        this.password = password;
        this.email = email;
    }
}
