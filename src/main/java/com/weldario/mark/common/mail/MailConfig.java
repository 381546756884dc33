/*
 * Keeps mail server settings in static fields and builds JavaMail Properties for SSL SMTP sending
 * and IMAP reading. init(region) reloads the host, both ports, the domain and the feedback
 * password from system properties named after the region. Each falls back to the field's initial
 * value, and Integer.getInteger also falls back when a port property is not a number. Each
 * instance copies host and domain when it is constructed, so init must run before the MailConfig
 * that should use them is created; the ports are read on every properties call.
 */
package com.weldario.mark.common.mail;

import java.util.Properties;

/**
 * 邮件服务器配置（SSL 的 SMTP 发信与 IMAP 收信）。init(region) 从设置 mark.mail.&lt;region&gt;.host /
 * .smtp.port / .imap.port / .domain 读取服务器，默认指向本机；公共反馈邮箱的密码读自 .feedback.password。
 */
public class MailConfig {
    private static String sHost = "127.0.0.1";
    public static int smtpPort = 3465;
    public static int imapPort = 3993;
    private static String sDomain = "@mail.example";
    public static String feedbackPassword = "feedback";

    public String userName;
    public String password;
    public String fromAddress;
    public String toAddress;
    public String currUserName;
    public String mailDomain = sDomain;
    public String sendMailServerHost = sHost;

    public static void init(String region) {
        String prefix = "mark.mail." + region + ".";
        sHost = System.getProperty(prefix + "host", "127.0.0.1");
        smtpPort = Integer.getInteger(prefix + "smtp.port", 3465);
        imapPort = Integer.getInteger(prefix + "imap.port", 3993);
        sDomain = System.getProperty(prefix + "domain", "@mail.example");
        feedbackPassword = System.getProperty(prefix + "feedback.password", "feedback");
    }

    public Properties getSSLSmtpProperties() {
        Properties props = sslProperties("smtp", smtpPort);
        props.put("mail.transport.protocol", "smtp");
        // Authentication is switched on only for SMTP; the IMAP properties leave it unset.
        props.put("mail.smtp.auth", "true");
        return props;
    }

    public Properties getSSLImapProperties() {
        Properties props = sslProperties("imap", imapPort);
        props.put("mail.store.protocol", "imap");
        return props;
    }

    /**
     * Both protocols share these keys under the mail.<protocol>. prefix, e.g. mail.imap.port. The
     * port is stored as text, and the timeouts are 15 s to connect and 30 s per read.
     */
    private Properties sslProperties(String protocol, int port) {
        Properties props = new Properties();
        String p = "mail." + protocol + ".";
        props.put(p + "host", sendMailServerHost);
        props.put(p + "port", String.valueOf(port));
        props.put(p + "ssl.enable", "true");
        props.put(p + "ssl.trust", sendMailServerHost);
        props.put(p + "connectiontimeout", "15000");
        props.put(p + "timeout", "30000");
        return props;
    }
}
