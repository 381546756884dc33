/*
 * Fills a MailConfig from a user record, using the user's email as login, sender and toAddress; an
 * empty email is first set on the user object as username plus mailDomain.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.utils.CommLog;

import java.io.Serializable;

/**
 * User send Email config
 */
public class UserMailConfig extends MailConfig implements Serializable{

    public UserMailConfig(MailUserInfo user){
        if(user.email == null || "".equals(user.email)){
            user.email = user.username+mailDomain;
        }
        userName = user.email;
        password = user.password;
        fromAddress = user.email;
        currUserName = user.username;
        toAddress = user.email;//设置自动接收
        CommLog.d("MailServer:"+ sendMailServerHost);
    }

}
