/*
 * Part of the app server stand-in (AppServer): mails a favourite that the server fetched by URL into
 * the user's mailbox (plain SMTP on loopback), in the form the app's pull reads: subject = dataId, the
 * page as the text body (as the app's own favourite mails carry it), the data's "<dataId>.json" attached.
 */
package com.weldario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class FavoriteMail {
    private final int smtpPort;

    FavoriteMail(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    void deliverFavorite(String email, String dataId, long time, String title, String url, String category, String html) throws AppServer.Refusal {
        JsonObject favorite = new JsonObject();
        favorite.addProperty("url", url);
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
        String boundary = "favorite_" + dataId;
        StringBuilder m = new StringBuilder("From: <" + email + ">\r\nTo: <" + email + ">\r\nSubject: " + dataId
                + "\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n\r\n");
        part(m, boundary, "text/plain", null, html);
        part(m, boundary, "application/json", dataId + ".json", data.toString());
        m.append("--").append(boundary).append("--\r\n.\r\n");
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), smtpPort)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
            reply(in, "220");
            command(in, out, "HELO localhost", "250");
            command(in, out, "MAIL FROM:<" + email + ">", "250");
            command(in, out, "RCPT TO:<" + email + ">", "250");
            command(in, out, "DATA", "354");
            command(in, out, m.toString(), "250");
            command(in, out, "QUIT", "221");
        } catch (IOException e) {
            throw new AppServer.Refusal(1, "the favourite could not be mailed");
        }
    }

    private static void part(StringBuilder m, String boundary, String type, String name, String content) {
        m.append("--").append(boundary).append("\r\nContent-Type: ").append(type).append("; charset=UTF-8\r\n");
        if (name != null) m.append("Content-Disposition: attachment; filename=\"").append(name).append("\"\r\n");
        m.append("Content-Transfer-Encoding: base64\r\n\r\n")
                .append(Base64.getMimeEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8))).append("\r\n");
    }

    private static void command(BufferedReader in, Writer out, String line, String expected) throws IOException {
        out.write(line.endsWith("\r\n.\r\n") ? line : line + "\r\n");
        out.flush();
        reply(in, expected);
    }

    private static void reply(BufferedReader in, String expected) throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null || !line.startsWith(expected)) throw new IOException("SMTP answered " + line);
        } while (line.length() > 3 && line.charAt(3) == '-');
    }
}
