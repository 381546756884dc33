/*
 * Turns a javax.mail Message into the MailInfo it owns: mailParse fills in sender, recipients and
 * subject, then walks the content. Multipart bodies go through reMultipart, which recurses into
 * nested multiparts and hands each leaf part to rePart to record attachments. Repeated calls add
 * to the same MailInfo.
 */
package com.weldario.mark.model.mail;

import com.weldario.mark.common.utils.CommLog;

import java.io.IOException;
import java.io.Serializable;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

public class MailParse implements Serializable {
    private MailInfo mailInfo;

    public MailParse()
    {
        mailInfo = MailInfo.buildMailInfo();
    }

    public MailInfo getMailInfo()
    {
        return mailInfo;
    }

    /**
     * 解析邮件
     * @param msg 要解析的邮件
     * @throws Exception
     */
    public void mailParse(Message msg) throws Exception {
        // Only the first From address is kept, while getAllRecipients covers To, Cc and Bcc, and
        // all of them go into receivers; each address is cast to InternetAddress.
        Address[] froms = msg.getFrom(), tos = msg.getAllRecipients();

        if (froms != null) {
            InternetAddress addr = (InternetAddress) froms[0];
            mailInfo.from = addr.getAddress();
            CommLog.d("发件人 from地址:" + addr.getAddress());
        }

        if (tos != null) {
            for (Address a : tos) {
                InternetAddress addr = (InternetAddress) a;
                mailInfo.receivers.add(addr.getAddress());
                CommLog.d("收件人 to地址:" + ((InternetAddress) a).getAddress());
            }
        }

        CommLog.d("邮件主题:" + msg.getSubject());
        mailInfo.subject = msg.getSubject();

        Object content = msg.getContent();
        // A single-part text body falls through to the last branch, where its content becomes
        // mailInfo.content as a string.
        if (content instanceof Multipart) {
            CommLog.d("Multipart");
            Multipart multipart = (Multipart) content;
            reMultipart(multipart);
        } else if (content instanceof Part) {
            Part part = (Part) content;
            CommLog.d("Part");
            rePart(part);
        } else {
            CommLog.d("other part");
            CommLog.d("类型" + msg.getContentType());
            CommLog.d("内容" + msg.getContent());
            mailInfo.content = msg.getContent().toString();
        }
    }

    /**
     * 记录附件
     * @param part 内容部分
     * @throws MessagingException
     * @throws IOException
     */
    private void rePart(Part part) throws MessagingException, IOException {
        // A part counts as an attachment only when it has both a disposition and a file name.
        // Names are MIME-decoded, and the list keeps duplicates while the map keeps the last part
        // for each name.
        if (part.getDisposition() != null && part.getFileName() != null) {
            String strFileNmae = MimeUtility.decodeText(part.getFileName());
            mailInfo.attachFileNames.add(strFileNmae);
            mailInfo.attachFilePart.put(strFileNmae, part);
            CommLog.d("rePart 发现附件: " + MimeUtility.decodeText(part.getFileName()));
            CommLog.d("rePart 内容类型: " + MimeUtility.decodeText(part.getContentType()));
            CommLog.d("rePart 附件内容:" + part.getContent());
        }
    }

    /**
     * 解析多重数据
     * @param multipart 多重数据
     * @throws Exception
     */
    private void reMultipart(Multipart multipart) throws Exception {
        CommLog.d("邮件共有" + multipart.getCount() + "部分组成");
        int count = multipart.getCount();
        //依次处理各个部分
        for (int i = 0; i < count; i++) {
            CommLog.d("处理第" + i + "部分");
            Part part = multipart.getBodyPart(i);//解包, 取出 BodyPart部分
            if (part.isMimeType("text/plain")) {//纯文本
                CommLog.d("part 文本内容：" + part.getContent());
                mailInfo.content = part.getContent().toString();
            }

            if (part.getContent() instanceof Multipart) {
                Multipart p = (Multipart) part.getContent();    // 递归分析邮件
                reMultipart(p);
            } else {
                rePart(part);
            }
        }
    }
}
