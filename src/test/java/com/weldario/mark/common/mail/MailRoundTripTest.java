package com.weldario.mark.common.mail;

import com.weldario.mark.app.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A note's mail is saved, sent by SMTP to the user's own mailbox and read back by IMAP (the stub server's GreenMail on loopback). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailRoundTripTest {
    /**
     * Gives each test a fresh directory, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The server must be running before a mailbox can be registered on it. The mailbox's
        // address and login are the same string, with password "secret".
        TestSupport.startServer();
        TestSupport.greenMail.setUser("ann@mail.example", "ann@mail.example", "secret");
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can start its own.
        TestSupport.stop();
    }

    @Test
    public void noteMailTravelsBySmtpAndComesBackByImap() throws Exception {
        UserMailConfig config = new UserMailConfig(new MailUserInfo("ann", "secret", ""));
        File pic = tmp.newFile("pic.jpg");
        // Arbitrary bytes, compared byte for byte once the attachment has been read back.
        byte[] picBytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        Files.write(pic.toPath(), picBytes);

        SendMailInfo info = SendMailInfo.init();
        info.subject = "1001_1500000000000";
        info.content = "<p>hello</p><img src=\"file://" + pic.getAbsolutePath() + "\">";
        info.attachFileNames.add(pic.getAbsolutePath());
        info.deviceId = "dev1";
        info.container = "note";
        info.replaceAttachFileLink();
        File eml = new File(tmp.getRoot(), info.subject + ".eml");
        // The mail is written to disk first. Sending reads that same file, so what travels is
        // exactly what was saved.
        assertTrue(MailSMTP.saveMailToFile(eml, info, config));

        assertEquals(MailSMTP.MAIL_SEND_STEP_OK, MailSMTP.sendMailFromFile(eml, config));
        // Waits up to 5000 ms for one message to arrive before fetching it.
        assertTrue(TestSupport.greenMail.waitForIncomingEmail(5000, 1));

        File inbox = tmp.newFolder("in");
        // The data id used as the search key is the subject the mail was sent with, and the file
        // lands in the given folder.
        File got = MailIMAP.receiveMailToFileByDataId("", info.subject, inbox.getAbsolutePath(), config);
        assertNotNull(got);
        ReceiveMailInfo read = MailIMAP.readMailInfoFromFile(got, config);
        assertEquals(info.subject, read.subject);
        assertEquals("ann@mail.example", read.from);
        assertTrue(read.content, read.content.contains("<p>hello</p><img src=\"cid:pic.jpg\">"));
        assertEquals("pic.jpg", read.attachFileNames.get(0));
        InputStream in = read.attachFilePart.get("pic.jpg").getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the attachment stream one byte at a time until read returns -1.
        for (int b; (b = in.read()) != -1; ) out.write(b);
        assertArrayEquals(picBytes, out.toByteArray());
        // The parsed result keeps a stream open on the mail file, so it is closed before the
        // temporary folder is removed.
        read.fInputStream.close();
    }

    @Test
    public void mailWithANamelessInlinePartStillYieldsItsAttachment() throws Exception {
        UserMailConfig config = new UserMailConfig(new MailUserInfo("ann", "secret", ""));
        File eml = tmp.newFile("1001_1.eml");
        String crlf = "\r\n";
        // CRLF line breaks and the boundary "b" form three parts: an HTML body, an unnamed inline
        // PNG and a named JPEG attachment. Parsing must still return the body and the named file
        // even with the nameless part in the middle.
        Files.write(eml.toPath(), ("From: ann@mail.example" + crlf + "Subject: 1001_1" + crlf
                + "MIME-Version: 1.0" + crlf + "Content-Type: multipart/mixed; boundary=\"b\"" + crlf + crlf
                + "--b" + crlf + "Content-Type: text/html" + crlf + crlf + "<p>hi</p>" + crlf
                + "--b" + crlf + "Content-Type: image/png" + crlf + "Content-Disposition: inline" + crlf + crlf + "x" + crlf
                + "--b" + crlf + "Content-Type: image/jpeg; name=pic.jpg" + crlf
                + "Content-Disposition: attachment; filename=pic.jpg" + crlf + crlf + "y" + crlf
                + "--b--" + crlf).getBytes("US-ASCII"));

        ReceiveMailInfo read = MailIMAP.readMailInfoFromFile(eml, config);
        // Trimmed because the body can carry the line break that comes before the next boundary.
        assertEquals("<p>hi</p>", read.content.trim());
        assertTrue(read.attachFileNames.contains("pic.jpg"));
        read.fInputStream.close();
    }

    @Test
    public void messageInMemoryIsParsedIntoItsFields() throws Exception {
        // A session with empty properties is enough, since nothing is sent.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("ann@mail.example"));
        message.setRecipients(Message.RecipientType.TO, "bob@mail.example");
        message.setSubject("1001_1");
        message.setText("hi");

        ReceiveMailInfo read = new MailParse().mailParse(message);
        assertEquals("ann@mail.example", read.from);
        // The recipient list holds each TO address as a plain string.
        assertEquals(Arrays.asList("bob@mail.example"), read.receivers);
        assertEquals("1001_1", read.subject);
        assertEquals("hi", read.content);
    }
}
