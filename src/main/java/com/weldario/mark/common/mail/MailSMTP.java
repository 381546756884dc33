/*
 * Builds, saves and sends outgoing mail with JavaMail. One buildMessage overload makes a message
 * for a MailInfo that sendTextMail sends at once over an authenticated SMTP session; the other
 * makes one for a SendMailInfo that saveMailToFile writes to an .eml file, using a session with no
 * server settings. sendMailFromFile later reads that file back through getMailMessageFromFile
 * under an authenticated SMTP session, resets From to the configured sender if it differs,
 * rewrites the file and hands the message to Transport.send. Each built message has one text or
 * HTML body part followed by one part per attachment file. Messaging failures are reported as
 * null, false or a MAIL_SEND_STEP code.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSMTP {
    /**
     * Results of sendMailFromFile: 1 means sent, and each negative value names the stage that
     * failed.
     */
    public static final int MAIL_SEND_STEP_OK =                 1;
    public static final int MAIL_SEND_STEP_COMMON_ERROR =     -10;
    public static final int MAIL_SEND_STEP_MAILMESSAGE_ERROR =  -11;
    public static final int MAIL_SEND_STEP_MAILADRESS_ERROR =   -12;
    public static final int MAIL_SEND_STEP_SEND_ERROR =         -13;


    /**
     * The Session's authenticator supplies the configured user name and password when
     * Transport.send connects.
     */
    private static Message buildMessage(final MailInfo mailInfo, final MailConfig mailConfig) {
        if (mailInfo == null) {
            CommLog.e("buildMessage mailInfo is null");
            return null;
        }
        Session session;
        Message mailMessage = null;

        session = Session.getInstance(mailConfig.getSSLSmtpProperties(),
                new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(
                                mailConfig.userName, mailConfig.password);
                    }
                });
        try {
            mailMessage = new MimeMessage(session);

            InternetAddress fromAddress = new InternetAddress(mailConfig.fromAddress);
            InternetAddress[] receives;
            mailMessage.setFrom(fromAddress);
            // mailConfig.toAddress always comes first in TO, e.g. receivers [a, b] gives TO =
            // toAddress, a, b, and an empty list gives only toAddress.
            if (mailInfo.receivers.size() > 0) {
                int count = 0;
                // The extra slot holds toAddress at index 0.
                receives = new InternetAddress[mailInfo.receivers.size() + 1];
                receives[count] = new InternetAddress(mailConfig.toAddress);
                count++;
                for(String to : mailInfo.receivers) {
                    receives[count] = new InternetAddress(to);
                    count ++;
                }
            }else{
                receives = new InternetAddress[1];
                receives[0] = new InternetAddress(mailConfig.toAddress);
            }
            mailMessage.setRecipients(Message.RecipientType.TO, receives);

            mailMessage.setSubject(mailInfo.subject);
            mailMessage.setSentDate(new Date());

            //创建和一个"文本+图片+附件"的MimeMultipart对象
            Multipart mp = new MimeMultipart();
            BodyPart textpart = new MimeBodyPart();
            // This overload sends the body as plain UTF-8 text whatever the content holds.
            textpart.setContent(mailInfo.content,"text/plain; charset=utf-8");
            mp.addBodyPart(textpart);

            CommLog.d("mailInfo.attachFileNames.size() " + mailInfo.attachFileNames.size());
            if (mailInfo.attachFileNames.size() > 0){
                for (String attachFile : mailInfo.attachFileNames) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    // FileDataSource does not open the file here; it is read when the message is
                    // written or sent, so a missing file only fails at that point.
                    FileDataSource fds = new FileDataSource(attachFile);
                    CommLog.d("fileName " + attachFile);
                    attachment.setDataHandler(new DataHandler(fds));
                    // The attachment name is the last path element, e.g. /sdcard/x/report.pdf is
                    // attached as report.pdf.
                    attachment.setFileName(fds.getName());
                    mp.addBodyPart(attachment);
                }
            }
            mailMessage.setContent(mp);
        } catch (MessagingException ex) {
            ex.printStackTrace();
            CommLog.d("getMailMessage ex:" + ex.toString());
            return null;
        }
        return mailMessage;
    }


    private static Message buildMessage(final SendMailInfo mailInfo, final MailConfig mailConfig) {
        if (mailInfo == null) {
            CommLog.e("buildMessage mailInfo is null");
            return null;
        }
        Session session;
        Message mailMessage = null;

        Properties pros=new Properties();
        // No Authenticator or SMTP settings are needed because this message is only written to a
        // file; getDefaultInstance returns the process-wide default Session, created on first use.
        session = Session.getDefaultInstance(pros,
                null);
        try {
            mailMessage = new MimeMessage(session);

            InternetAddress fromAddress = new InternetAddress(mailConfig.fromAddress);
            mailMessage.setFrom(fromAddress);
            InternetAddress[] receivers;
            // Unlike the MailInfo overload, toAddress is used only as a fallback and not added in
            // front.
            if (mailInfo.receivers.size() > 0) {
                receivers = new InternetAddress[mailInfo.receivers.size()];
                int i = 0;
                while (i < mailInfo.receivers.size()) {
                    String mailaddress = mailInfo.receivers.get(i);
                    // Null or empty entries are replaced in place, so the array length matches the
                    // list, e.g. ["", b] gives TO = toAddress, b.
                    if (mailaddress == null || mailaddress.equals("")) mailaddress = mailConfig.toAddress;
                    receivers[i] = new InternetAddress(mailaddress);
                    i ++;
                }
            }else{
                receivers = new InternetAddress[1];
                receivers[0] = new InternetAddress(mailConfig.toAddress);
            }
            mailMessage.setRecipients(Message.RecipientType.TO, receivers);
            mailMessage.setSubject(mailInfo.subject);
            mailMessage.setSentDate(new Date());
            // deviceId and container travel as custom headers inside the saved .eml file.
            mailMessage.addHeader("deviceId",mailInfo.deviceId);
            mailMessage.addHeader("container",mailInfo.container);

            //创建和一个"文本+图片+附件"的MimeMultipart对象
            Multipart mp = new MimeMultipart();
            BodyPart textpart = new MimeBodyPart();
            // 设置邮件的文本内容
            if (mailInfo.contentType.equals("text")) {
                textpart.setContent(mailInfo.content,"text/plain; charset=utf-8");
            }else{
                textpart.setContent(mailInfo.content,"text/html; charset=utf-8");
            }
            mp.addBodyPart(textpart);
            CommLog.d("mailInfo.attachFileNames.size() " + mailInfo.attachFileNames.size());
            if (mailInfo.attachFileNames.size() > 0){
                for (String attachFile : mailInfo.attachFileNames) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    FileDataSource fds = new FileDataSource(attachFile);
                    CommLog.d("fileName " + attachFile);
                    attachment.setDataHandler(new DataHandler(fds));
                    attachment.setFileName(fds.getName());
                    mp.addBodyPart(attachment);
                }
            }
            // 将我们创建的Multipart对象设置成邮件内容
            mailMessage.setContent(mp);
        } catch (MessagingException ex) {
            ex.printStackTrace();
            // The error is reported with the sender address through MobclickAgent.reportError
            // instead of the debug log.
            MobclickAgent.reportError(CommUtils.getContext(), "buildMessage:" + mailConfig.fromAddress + ":" + ex.toString());
            return null;
        }
        return mailMessage;
    }

    /**
     * 创建邮件，并保持到文件
     * @param emlFile
     * @param mailInfo
     * @return
     */
    public static boolean saveMailToFile(final File emlFile, final SendMailInfo mailInfo, final MailConfig mailConfig){
        // Returns false when either argument is null, when the message cannot be built and when
        // writing fails.
        if (emlFile == null || mailInfo == null) {
            CommLog.e("saveMailToFile is null");
            return false;
        }

        Message mailMessage = buildMessage(mailInfo, mailConfig);
        if (mailMessage == null) return  false;

        return saveMailToFileByMailMessage(emlFile, mailMessage);
    }

    /**
     * Creates emlFile if it is absent, otherwise truncates and overwrites it. Returns true only after
     * writeTo and flush succeed; close errors are only printed.
     */
    private static boolean saveMailToFileByMailMessage(File emlFile, Message mailMessage){
        if (mailMessage == null) return false;

        FileOutputStream os = null;
        try {
            if (!emlFile.exists()) {
                if(!emlFile.createNewFile() ){
                    return false;
                }
            }
            // A read-only file gives false before any stream is opened.
            if (!emlFile.canWrite()) return false;

            os = new FileOutputStream(emlFile);
            // writeTo serialises headers and all parts in MIME format, which is when the
            // attachment files are actually read.
            mailMessage.writeTo(os);
            os.flush();
            CommLog.d("mail size : " + emlFile.length());
        } catch (Exception ex) {
            CommLog.e("saveMailToFile write  io " + ex.toString());
            MobclickAgent.reportError(CommUtils.getContext(), "saveMailToFileByMailMessage:" + ex.toString());
            return false;
        }finally {
            try {
                if (os != null) os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns null when the file cannot be opened or parsed, including when parsing runs out of
     * memory.
     */
    public static Message getMailMessageFromFile(File emlFile, final MailConfig mc){
        Session session = null;
        Message mailMessage = null;

        InputStream is = null;
        try{
            is = new FileInputStream(emlFile);
            CommLog.d(Thread.currentThread().getName()+":read file "+emlFile.getAbsolutePath()+" length："+ emlFile.length());

            // An authenticated SMTP session is attached here because Transport.send in
            // sendMailFromFile takes its server settings and credentials from the message's
            // session.
            session = Session.getInstance(mc.getSSLSmtpProperties(),
                    new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(mc.userName, mc.password);
                        }
                    });
            // 用指定的文件生成一个mail消息目标
            mailMessage = new MimeMessage(session, is);
            is.close();

        }catch (Exception ex){
            ex.printStackTrace();
            CommLog.d("getMailFromFile Exception " + ex.toString());
        }catch(OutOfMemoryError err){
            err.printStackTrace();
            CommLog.d("getMailFromFile OutOfMemoryError " + err.toString());
        }finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mailMessage;
    }

    /**
     * 从文件中读取邮件，并发送
     * @param emlFile
     * @param mc
     * @return 成功返回MAIL_SEND_STEP_OK,其他为失败，
     */
    public static int sendMailFromFile(File emlFile, final MailConfig mc){
        // 当前所处步骤，出错时作为返回值
        int step = MAIL_SEND_STEP_MAILMESSAGE_ERROR;
        try {
            Message mailMessage = getMailMessageFromFile(emlFile, mc);
            if (mailMessage == null) return MAIL_SEND_STEP_MAILMESSAGE_ERROR;

            step = MAIL_SEND_STEP_MAILADRESS_ERROR;
            // 下面修改发件人
            Address[] froms = mailMessage.getFrom();
            Address[] receives = mailMessage.getAllRecipients();
            InternetAddress address = null;
            boolean modifyFrom = false;
            try {
                // A null or empty From array or a non-Internet address throws here and is treated
                // as having no sender.
                address = (InternetAddress) froms[0];
                CommLog.d("sendTextMailFromFile 发件人 from地址:" + address.getAddress());

            } catch (Exception ex) {
                address = null;
            }
            // From is rewritten when it is missing or differs from mc.fromAddress; a matching
            // sender leaves the file untouched.
            if (address == null || address.getAddress().equals(mc.fromAddress) == false) {
                modifyFrom = true;
            }
            if (modifyFrom) {
                mailMessage.setFrom(new InternetAddress(mc.fromAddress));
                CommLog.d("sendTextMailFromFile 重新设置　发件人 from地址:" + mc.fromAddress);
                // TO is set again from the recipients read before the sender was changed.
                mailMessage.setRecipients(Message.RecipientType.TO, receives);
                // 重新保存邮件到文件
                CommLog.d("sendTextMailFromFile 重新　saveMailToFileByMailMessage:");
                // Saving again keeps the file in line with what is sent; the result of this save
                // does not affect the return value.
                saveMailToFileByMailMessage(emlFile, mailMessage);
            }

            CommLog.d("sendTextMailFromFile Transport.send(mailMessage)");
            CommLog.d("Transport.send : fromAddress:"+mc.fromAddress);
            CommLog.d("Transport.send : toAddress:"+mc.toAddress);
            step = MAIL_SEND_STEP_SEND_ERROR;
            // Transport.send saves changes, connects with the session's SMTP properties and
            // authenticator, and sends to every recipient in the message.
            Transport.send(mailMessage);

        } catch (MessagingException ex) {
            ex.printStackTrace();
            CommLog.d("sendTextMailFromFile ex:" + ex.toString());
            return step;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any non-messaging exception gives MAIL_SEND_STEP_COMMON_ERROR regardless of the step
            // reached.
            return MAIL_SEND_STEP_COMMON_ERROR;
        }
        return MAIL_SEND_STEP_OK;
    }
    /**
     * 根据文本内容以及邮件信息发送邮件
     *
     * @param mailInfo
     * @return
     */
    public static boolean sendTextMail(final MailInfo mailInfo, final MailConfig mailConfig) {

        // Returns false when the message cannot be built or when sending throws a
        // MessagingException; other exceptions reach the caller.
        try {
            Message mailMessage = buildMessage(mailInfo, mailConfig);
            if (mailMessage != null) {
                CommLog.d("Transport.send start: "+"fromAddress:"+mailConfig.fromAddress);
                Transport.send(mailMessage);
                CommLog.d("Transport.send ok:"+"toAddress:"+mailConfig.toAddress);
            }else{
                return false;
            }
        } catch (MessagingException ex) {
            ex.printStackTrace();
            CommLog.d("sendTextMail ex:" + ex.toString());
            return false;
        }
        return true;
    }

}
