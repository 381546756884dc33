package com.weldario.mark.common.mail;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.util.SharedFileInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Has no fields, so every method works only on its arguments and one instance can be reused for
 * many mails.
 */
public class MailParse implements Serializable{

    /**
     * 解析邮件系统邮件
     * @param mailMessage
     * @return 解析的邮件, mailMessage为null时返回null
     * @throws Exception
     */
    public ReceiveMailInfo mailParse(Message mailMessage) throws Exception {
        ReceiveMailInfo receiveMailInfo = new ReceiveMailInfo();
        if (mailMessage == null) return null;

        // getFrom and getAllRecipients return null when the headers are absent, hence the null
        // checks below.
        Address[] from = mailMessage.getFrom();
        Address[] receives =  mailMessage.getAllRecipients();

        if (from != null) {
            // Only the first From address is kept, e.g. a header listing a@x and b@x yields a@x.
            InternetAddress address = (InternetAddress)from[0];
            receiveMailInfo.from = address.getAddress();
            CommLog.d("发件人 from地址:" + address.getAddress());
        }
        if (receives != null) {
            // getAllRecipients merges To, Cc and Bcc, so all three end up in receivers in that
            // order.
            for (Address ad : receives) {
                InternetAddress address = (InternetAddress)ad;
                receiveMailInfo.receivers.add(address.getAddress());
                CommLog.d("收件人 to地址:" + address.getAddress());
            }
        }
        String textSubject = mailMessage.getSubject();
        CommLog.d("邮件主题:" +  textSubject);
        receiveMailInfo.subject = mailMessage.getSubject();

        Object content = mailMessage.getContent();
        if (content instanceof Multipart) {
            Multipart multipart = (Multipart) content;
            CommLog.d("Multipart");
            reMultipart(receiveMailInfo, multipart);
        } else if (content instanceof Part) {
            Part part = (Part) content;
            CommLog.d("Part");
            rePart(receiveMailInfo, part);
        }else {
            CommLog.d("other part");
            CommLog.d("类型" + mailMessage.getContentType());
            CommLog.d("内容" + mailMessage.getContent());
            receiveMailInfo.content = mailMessage.getContent().toString();
        }
        return receiveMailInfo;
    }

    /**
     * 解析接收的邮件
     * @param emlFile 文件存放路径
     * @param mc 邮件密码配置
     * @return 解析的邮件
     * @throws Exception
     */
    public ReceiveMailInfo mailParse(File emlFile, MailConfig mc) throws Exception {
        // Unlike the Message overload, every exception is caught and logged here, so the caller
        // gets a partly filled ReceiveMailInfo instead of an exception and never gets null.
        ReceiveMailInfo receiveMailInfo = new ReceiveMailInfo();
        try{
            receiveMailInfo.fInputStream = new SharedFileInputStream(emlFile);
            Properties props = new Properties();

            props = mc.getSSLImapProperties();

            Session session = Session.getInstance(props);

            // The stream the MimeMessage is parsed from is stored in the result and not closed in
            // this method.
            Message mailMessage = new MimeMessage(session, receiveMailInfo.fInputStream);

            Address[] from = mailMessage.getFrom();
            Address[] receives =  mailMessage.getAllRecipients();

            if (from != null) {
                InternetAddress address = (InternetAddress)from[0];
                receiveMailInfo.from = address.getAddress();
                CommLog.d("发件人 from地址:" + address.getAddress());
            }
            if (receives != null) {
                for (Address ad : receives) {
                    InternetAddress address = (InternetAddress)ad;
                    receiveMailInfo.receivers.add(address.getAddress());
                    CommLog.d("收件人 to地址:" + address.getAddress());
                }
            }
            String textSubject = mailMessage.getSubject();
            CommLog.d("邮件主题:" +  textSubject);
            receiveMailInfo.subject = mailMessage.getSubject();

            Object content = mailMessage.getContent();
            if (content instanceof Multipart) {
                Multipart multipart = (Multipart) content;
                CommLog.d("Multipart");
                reMultipart(receiveMailInfo, multipart);
            } else if (content instanceof Part) {
                Part part = (Part) content;
                CommLog.d("Part");
                rePart(receiveMailInfo, part);
            }else {
                CommLog.d("other part");
                CommLog.d("类型" + mailMessage.getContentType());
                CommLog.d("内容" + mailMessage.getContent());
                receiveMailInfo.content = mailMessage.getContent().toString();
            }
            // getSize is the content size in bytes, or -1 when unknown; it is set last, so it
            // stays unset when any earlier step fails.
            receiveMailInfo.size = mailMessage.getSize();
        }catch (Exception ex){
            ex.printStackTrace();
            CommLog.d("mailParse Exception " + ex.toString());
        }

        return receiveMailInfo;
    }

    // 邮件内容部分
    private void rePart(ReceiveMailInfo receiveMailInfo, Part part) throws MessagingException, IOException {
        // Only parts with a Content-Disposition header and a file name are recorded as attachments,
        // keyed by their MIME-decoded file name; a nameless part is skipped.
        String disp = part.getDisposition();
        if (disp != null && part.getFileName() != null) {
            // 邮件附件
            String fileName = MimeUtility.decodeText(part.getFileName());
            // Names go both into the ordered list and into the map, so two attachments with the
            // same decoded name add two list entries while the map keeps only the later part.
            receiveMailInfo.attachFileNames.add(fileName);
            receiveMailInfo.attachFilePart.put(fileName, part);
            CommLog.d("rePart 发现附件: " + MimeUtility.decodeText(part.getFileName()));
            CommLog.d("rePart 内容类型: " + MimeUtility.decodeText(part.getContentType()));
            CommLog.d("rePart 附件内容:" + part.getContent());
        }
    }

    // 邮件多部分
    private void reMultipart(ReceiveMailInfo receiveMailInfo, Multipart multipart) throws Exception {
        CommLog.d("邮件共有" + multipart.getCount() + "部分组成");
        // The part count is read once before the loop starts.
        for (int j = 0, n = multipart.getCount(); j < n; j++) {
            CommLog.d("处理第" + j + "部分");
            Part part = multipart.getBodyPart(j);
            String disp = part.getDisposition();
            // Only parts with no disposition or an inline one can become body text; a text part
            // marked as attachment falls through to rePart and is recorded as a file.
            if (disp == null || disp.equals(Part.INLINE)) {
                // isMimeType ignores case and parameters, e.g. "Text/Plain; charset=utf-8".
                if (part.isMimeType("text/plain")) {
                    // plain
                    CommLog.d("part 文本内容：" + part.getContent());
                    receiveMailInfo.content = part.getContent().toString();
                    // continue skips the rePart call below, so body text is not also recorded as
                    // an attachment.
                    continue;
                }else if (part.isMimeType("text/html")){
                    // html
                    receiveMailInfo.content = part.getContent().toString();
                    continue;
                }
                // 其它部分内容 Multipart or Part
            }
            // Nested multiparts are walked recursively; any other part goes to rePart, which keeps
            // it only if it has a disposition and a file name.
            if (part.getContent() instanceof Multipart) {
                // Recursion covers nested structures such as multipart/alternative inside
                // multipart/mixed, with one level per nesting.
                Multipart p = (Multipart) part.getContent();// 再次解析
                // 遍历子内容
                reMultipart(receiveMailInfo, p);
            } else {
                // Part
                rePart(receiveMailInfo, part);
            }
        }// 遍历一部分结束
    }

    /**
     * 替换HTML邮件文件
     * @param html
     * @return
     */
    public static String filterHtml(String html) {
        // The space before "/>" keeps the slash out of unquoted attribute values, e.g.
        // path=a.jpg/> would otherwise give path the value "a.jpg/"; the replace applies to every
        // "/>" in the text.
        Document htmlDoc =  Jsoup.parse(html.replace("/>", " />"));
        // 过滤html

        // attach
        Elements attachs = htmlDoc.select("attach");
        for (Element attach : attachs) {
            if (attach.attr("type").equals("image")) {
                attach.wrap("<img src=\"file://" + attach.attr("path") + "\" /><br>");
                attach.remove();
            }
        }
        CommLog.d("filterHtml " + htmlDoc.toString());
        return htmlDoc.toString();
    }

    /**
     * 替换HTML邮件文件成本地文件
     * @param html
     * @return
     */
    public static String filterHtml(String html, List<FileInfo> fileInfos) {

        Document htmlDoc =  Jsoup.parse(html.replace("/>", " />"));
        // 过滤html

        // attach
        Elements attachs = htmlDoc.select("attach");
        // Image attach elements are paired with fileInfos by position: the nth image gets the nth
        // file, and with three images and two files only the first two are replaced.
        int attUrlcount = fileInfos.size();
        int num = 0;
        for (Element attach : attachs) {
            if (attach.attr("type").equals("image")) {
                String key = attach.attr("path");
                if (num < attUrlcount) {
                    FileInfo pathfileInfo = new FileInfo();
                    attach.wrap("<img width=\"100%\" height=\"auto\" src=\"file://" + fileInfos.get(num).getPathFilename() + "\" /><br>");
                    attach.remove();
                }
                // num counts every image attach, replaced or not, so the pairing stays strictly
                // positional.
                num ++;
            }
        }

        CommLog.d("filterHtml " + htmlDoc.toString());
        return htmlDoc.toString();
    }

    public static String filterMailToHtmlFileName(String html, String cid, String filename) {
        return html.replace("cid:" + cid, "file://" + filename);
    }

    /**
     * 替换邮件发送时的附件位置
     * @param html
     * @param attachFileNames
     * @return
     */
    public static String replaceAttachFileLink(String html, ArrayList<String> attachFileNames) {
        for(String attFile : attachFileNames ) {
            html = html.replace(attFile, FileInfo.getFileName(attFile));
        }
        return html.replace("file://", "cid:");
    }

}
