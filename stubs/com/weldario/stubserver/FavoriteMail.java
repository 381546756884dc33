/*
 * Part of the app server stand-in (AppServer): mails a favourite that the server fetched by URL into
 * the user's mailbox (SMTP on loopback), in the form the app's pull reads: subject = dataId, the
 * data's "<dataId>.json" and the page as attachments.
 */
package com.weldario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

class FavoriteMail {
    private final Session session;

    FavoriteMail(int smtpPort) {
        Properties props = new Properties();
        props.put("mail.smtp.host", "127.0.0.1");
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        session = Session.getInstance(props);
    }

    void deliverFavorite(String email, String dataId, long time, String title, String url, String category, String html) throws AppServer.Refusal {
        JsonObject favorite = new JsonObject();
        favorite.addProperty("url", url);
        favorite.addProperty("cached", "index.html");
        favorite.addProperty("from", category);
        JsonObject sub = new JsonObject();
        sub.add("metaDataFavorite", favorite);
        JsonObject ext = new JsonObject();
        ext.add("subMetaData", sub);
        JsonObject data = new JsonObject();
        data.addProperty("dataId", dataId);
        data.addProperty("dataCategory", "1006");
        data.addProperty("dataTitle", title);
        data.addProperty("describe", url);
        data.addProperty("createTime", time);
        data.addProperty("editTime", time);
        data.add("dataTags", new JsonArray());
        data.add("extMetaData", ext);
        try {
            MimeMessage m = new MimeMessage(session);
            m.setFrom(new InternetAddress(email));
            m.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(email));
            m.setSubject(dataId, "UTF-8");
            MimeMultipart parts = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(title, "UTF-8");
            parts.addBodyPart(text);
            parts.addBodyPart(attachment(dataId + ".json", data.toString(), "application/json"));
            parts.addBodyPart(attachment("index.html", html, "text/html"));
            m.setContent(parts);
            Transport.send(m);
        } catch (MessagingException e) {
            throw new AppServer.Refusal(1, "the favourite could not be mailed");
        }
    }

    private static MimeBodyPart attachment(String name, String content, String type) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setText(content, "UTF-8");
        part.setHeader("Content-Type", type + "; charset=UTF-8");
        part.setFileName(name);
        part.setDisposition(MimeBodyPart.ATTACHMENT);
        return part;
    }
}
