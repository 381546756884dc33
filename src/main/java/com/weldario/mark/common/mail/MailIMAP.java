/*
 * Carries out IMAP mailbox work through JavaMail: creating subfolders, moving, deleting and
 * listing messages matched by subject, and saving matches as .eml files. Most public methods build
 * a Session from mailConfig.getSSLImapProperties() and connect an imap Store with the configured
 * user name and password. They then open one folder, act, and close the folder and then the store,
 * with closeStore in finally covering failures; exceptions become false or null. The Store-taking
 * methods instead use a store from getStore, which the caller closes with closeStore. Dotted
 * folder paths are mapped under INBOX with slashes.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.utils.CommLog;
import com.sun.mail.imap.IMAPMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.event.FolderEvent;
import javax.mail.event.FolderListener;
import javax.mail.internet.MimeUtility;
import javax.mail.search.SubjectTerm;

public class MailIMAP {
    public MailIMAP() {
    }

    //outFolder:需要添加的根文件夹
    public static boolean addFolder(String outFolder, String subFolder, MailConfig mailConfig) {
        // Creates subFolder under INBOX or under INBOX/<outFolder>. A dotted outFolder such as
        // "work.done" becomes INBOX/work/done, and a null or empty one selects INBOX itself.
        // Returns what createFolder reports, or false on any connection or folder error.
        boolean ret = false;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        /* imap必须登录，文件夹创建关联于用户 */
        Store store = null;

        try {
            //连接
            store = session.getStore("imap");
            store.connect(mailConfig.userName, mailConfig.password);
            Folder folder = null;
            if (null != outFolder && outFolder.length() > 0) {
                String folderPath = outFolder;
                if (folderPath.indexOf('.') != -1)
                    folderPath = folderPath.replace('.', '/');
                folder = store.getFolder("INBOX/" + folderPath);
            }
            else
                folder = store.getFolder("INBOX");

            CommLog.d("Folder: " + folder.getFullName() + " parent:" + outFolder);
            // The child listing only feeds the log; the parent is then opened read-write before
            // createFolder adds the child.
            Folder[] folders = folder.list();
            for (Folder f : folders) {
                CommLog.d("Folder: " + f.toString());
            }
            folder.open(Folder.READ_WRITE);

            ret = createFolder(folder, subFolder);
            folder.close(false);

            store.close();
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            CommLog.d("addFolder e:" + e.toString());
        } finally {
            closeStore(store);
        }
        return ret;
    }

    /**
     * Depth-first search from rootFolder for the folder whose full name equals searchFolder
     * exactly, so the string must use the separator the server reports, e.g. INBOX/work/done. A
     * MessagingException while listing one folder ends the search below that folder. Returns null
     * when nothing matches or rootFolder is null.
     */
    public static javax.mail.Folder traverseBox(javax.mail.Folder rootFolder, String searchFolder) {
        if (rootFolder == null) {
            return null;
        }
        try {
            CommLog.d(rootFolder.getFullName() + " searchFolder:" + searchFolder);
            if (rootFolder.getFullName().equals(searchFolder)) {
                CommLog.d(rootFolder.getFullName() + " searchFolder:" + searchFolder + "true");
                return rootFolder;
            }
            javax.mail.Folder[] folders = rootFolder.list();
            if ((folders != null && folders.length > 0)) {
                CommLog.d("---" + rootFolder.getName() + " folders.size:" + folders.length);
                for (javax.mail.Folder folder : folders) {
                    javax.mail.Folder ret = traverseBox(folder, searchFolder);
                    if (ret != null) {
                        return ret;
                    }
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Moves every INBOX message whose subject matches searchStr into INBOX/<moveToFolderStr>, with
     * dots turned into slashes. It copies first, then flags the originals deleted and expunges
     * them on close(true). Only INBOX itself is searched, not its subfolders. Returns false when
     * the target cannot be found or any step throws.
     */
    public static boolean moveMail(String moveToFolderStr, String searchStr, MailConfig mailConfig) {
        boolean ret = false;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        /* imap必须登录，文件夹创建关联于用户 */
        Store store = null;

        try {
            //连接
            store = session.getStore("imap");
            store.connect(mailConfig.userName, mailConfig.password);
            javax.mail.Folder rootFolder = store.getFolder("INBOX");

            String searchFolder = rootFolder.getFullName() + "/" + moveToFolderStr.replace('.', '/');
            CommLog.d("searchFolder:" + searchFolder);

            // Walking the tree means a missing target is detected before any message is touched.
            javax.mail.Folder moveToFolder = traverseBox(rootFolder, searchFolder);

            if (moveToFolder == null) {
                CommLog.d("moveToFolder is" + moveToFolder);
                // This early return still runs the finally block, which closes the store.
                return false;
            }

            CommLog.d("moveToFolder:" + moveToFolder.getFullName());
            // Only INBOX is opened; copyMessages appends to the target without the target being
            // open.
            rootFolder.open(Folder.READ_WRITE );

            SubjectTerm subjectTerm = new SubjectTerm(searchStr);

            Message[] msgs = rootFolder.search(subjectTerm);

            if (msgs != null) {

                CommLog.d("messages:" + msgs.length + "folder:" + rootFolder.getFullName() + " moveToFolder:" + moveToFolder.getName());
                  rootFolder.copyMessages(msgs, moveToFolder);
                  // the copies are in place, so remove the originals
                  deleteMails(msgs);
            }
            // Messages from a closed folder can no longer be used. The originals are flagged
            // while the folder is still open, and close(true) then expunges them.
            rootFolder.close(true);

            rootFolder.open(Folder.READ_WRITE);

            rootFolder.close(true);
            store.close();

            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            CommLog.d("moveMail e:" + e.toString());
        } finally {
            closeStore(store);
        }
        return ret;
    }

    /**
     * Only sets the DELETED flag on each message. Nothing is removed until the owning folder is
     * closed with expunge, as moveMail and deleteMail do with close(true). Each message is cast to
     * IMAPMessage, the message class of the imap store these methods open.
     */
    private static void deleteMails(  Message[] msgs) throws MessagingException {
        if (msgs == null) {
            CommLog.d("deleteMails messages: is null");
            return;
        }

        CommLog.d("deleteMails messages:" + msgs.length);

        for( Message msg : msgs) {
            IMAPMessage imapMessage= (IMAPMessage)msg;
            CommLog.d("msg subject:" + imapMessage.getSubject() + " delete");
            imapMessage.setFlag(Flags.Flag.DELETED, true);

        }
    }

    /**
     * Deletes every message in searchFolderStr (INBOX when empty) whose subject matches searchStr.
     * A folder that does not exist counts as success because there is nothing to delete, and the
     * finally block still closes the store on that return. close(true) expunges the flagged
     * messages.
     */
    public static boolean deleteMail(String searchFolderStr, String searchStr, MailConfig mailConfig) {
        boolean ret = false;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        /* imap必须登录，文件夹创建关联于用户 */
        Store store = null;

        try {
            //连接
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);
            if ("".equals(searchFolderStr)) searchFolderStr = "INBOX";
            javax.mail.Folder folder = store.getFolder(searchFolderStr);

            if (!folder.exists()) {
                return true;
            }
            folder.open(javax.mail.Folder.READ_WRITE);
            //搜索则为搜索subject为searchStr
            SubjectTerm subjectTerm = new SubjectTerm(searchStr);

            if (searchFolderStr != null) {
                CommLog.d("收件箱" + folder.getFullName() + " subjectTerm:" + searchStr);
                deleteMails(folder.search(subjectTerm));
            }
            folder.close(true);
            store.close();

            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            CommLog.d("deleteMail e:" + e.toString());
        } finally {
            closeStore(store);
        }
        return ret;
    }

    /**
     * Creates child name under folder as a message-holding folder and returns create's result, or
     * false on any exception. The listener only logs events on the parent and stays attached to
     * that Folder object, which addFolder closes right afterwards.
     */
    private static boolean createFolder(final Folder folder, String name) {
        boolean ret;
        try {
            CommLog.d("adding listeners...");
            folder.addFolderListener(new FolderListener() {

                @Override
                public void folderRenamed(FolderEvent e) {
                    CommLog.d("parent is renamed");
                }

                @Override
                public void folderDeleted(FolderEvent e) {
                    CommLog.d("parent is deleted");
                }

                @Override
                public void folderCreated(FolderEvent e) {
                    CommLog.d("parent is created");
                }
            });

            CommLog.d("creating a folder ....");
            // getFolder only builds a handle for the child path; nothing exists on the server
            // until create succeeds.
            Folder f = folder.getFolder(name);
            ret = f.create(Folder.HOLDS_MESSAGES);
            CommLog.d("created: " + ret);

        } catch (Exception e) {
            CommLog.d("Error creating folder: " + e.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Logs the folder's children, message counts and decoded subjects, opening the folder
     * read-only and changing nothing. Returns true whenever connecting works, even if the folder
     * does not exist; only an exception gives false.
     */
    public static boolean searchMail(String searchFolderStr, MailConfig mailConfig) {
        boolean ret = false;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        /* imap必须登录，文件夹创建关联于用户 */
        Store store = null;

        try {
            //连接
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);
            if ("".equals(searchFolderStr)) searchFolderStr = "INBOX";
            Folder folder = store.getFolder(searchFolderStr);

            if (folder.exists()) {

                CommLog.d("目标文件夹 " + searchFolderStr + " 存在");

                Folder[] folders = folder.list();
                CommLog.d("子文件夹个数 " + folders.length);

                for (int i = 0; i < folders.length; ++i) {
                    CommLog.d("文件夹 " + i + " " + folders[i].getName());
                }

                folder.open(Folder.READ_ONLY);
                Message[] messages = folder.getMessages();
                CommLog.d("收件箱" + folder.getFullName());
                CommLog.d("收件箱中共" + messages.length + "封邮件!");
                CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
                CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
                CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

                for (Message m : messages) {
                    String subject = ((IMAPMessage) m).getSubject();
                    // A missing subject is logged as null, since decodeText is called only on
                    // non-null text.
                    CommLog.d("subject：[" + (subject == null ? null : MimeUtility.decodeText(subject)) + "]");
                }

                folder.close(false);
            } else {
                CommLog.d("目标文件夹 " + searchFolderStr + " 不存在");
            }

            store.close();

            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            closeStore(store);
        }
        return ret;
    }

    /**
     * Saves each message in searchFolderStr (INBOX when empty) whose subject matches searchStr as
     * <decoded subject>.eml inside emlDir, returning the files in search order. On an exception
     * the result is null if the failure came before the array was made, or else an array whose
     * later slots are still null. Two messages with the same subject map to one file, so the later
     * write replaces the earlier and both slots hold the same path.
     */
    public static File[] receiveMailToFile(String searchFolderStr, String searchStr, String emlDir, MailConfig mailConfig) {
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        /* imap必须登录，文件夹创建关联于用户 */
        Store store = null;
        File[] emlFiles = null;
        try {
            //连接
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);
            if ("".equals(searchFolderStr)) searchFolderStr = "INBOX";

            Folder folder = store.getFolder(searchFolderStr);

            folder.open(Folder.READ_ONLY);
            SubjectTerm subjectTerm = new SubjectTerm(searchStr);
            Message[] msgs = folder.search(subjectTerm);

            CommLog.d("收件箱" + folder.getFullName());
            CommLog.d("收件箱中共" + msgs.length + "封邮件!");
            CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
            CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
            CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

           // Sized to the match count so that slot i holds the file for msgs[i].
           emlFiles = new File[msgs.length];
            int i = 0;
            for (Message m : msgs) {

                IMAPMessage imapMessage= (IMAPMessage)m;

                String subject =  MimeUtility.decodeText(imapMessage.getSubject());

                File emlFile = emlFileIn(emlDir, subject);
                writeEml(imapMessage, emlFile);


                emlFiles[i] = emlFile;
                ++i;
                CommLog.d("subject：[" + subject + "] emlFile:" + emlFile.getAbsolutePath());
            }

            folder.close(false);
            store.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
        return emlFiles;
    }

    /**
     * Writes only the first message in targetFoler (INBOX when empty) whose subject matches
     * mailDataId into emlDir and returns that file. Returns null when emlDir is null (checked
     * before connecting), when nothing matches, or on any exception.
     */
    public static File receiveMailToFileByDataId(String targetFoler, String mailDataId, String emlDir, MailConfig mailConfig) {
        if (emlDir == null) return null;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        /* imap必须登录，文件夹创建关联于用户 */
        Store store = null;
        File emlFile = null;
        try {
            //连接
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);
            if ("".equals(targetFoler)) {
                targetFoler = "INBOX";
            }

            Folder folder = store.getFolder(targetFoler);

            folder.open(Folder.READ_ONLY);
            SubjectTerm subjectTerm = new SubjectTerm(mailDataId);
            Message[] msgs = folder.search(subjectTerm);

            if (msgs != null && msgs.length > 0) {
                IMAPMessage imapMessage = (IMAPMessage) msgs[0];


                String subject = MimeUtility.decodeText(imapMessage.getSubject());

                emlFile = emlFileIn(emlDir, subject);
                writeEml(imapMessage, emlFile);

                CommLog.e("subject：[" + subject + "] emlFile:" + emlFile.getAbsolutePath());
            }

            folder.close(false);
            store.close();

        } catch (Exception e) {
            e.printStackTrace();
            emlFile = null;
        } finally {
            closeStore(store);
        }
        return emlFile;
    }

    /**
     * Builds emlDir/<subject>.eml and accepts it only if its canonical parent is exactly the
     * canonical emlDir. With emlDir /data/mail, the subject "report" gives /data/mail/report.eml.
     * "a/b" resolves under /data/mail/a and "../b" under /data, and both throw IOException, so no
     * file lands outside emlDir or in a subdirectory of it.
     */
    private static File emlFileIn(String emlDir, String subject) throws IOException {
        File emlFile = new File(emlDir, subject + ".eml");
        // Canonicalizing emlDir/. resolves the directory itself, including relative parts and
        // links, so it compares equal to the file's canonical parent.
        File base = new File(emlDir, ".").getCanonicalFile();
        if (!base.equals(emlFile.getCanonicalFile().getParentFile())) {
            throw new IOException("invalid mail subject for file name: " + subject);
        }
        return emlFile;
    }

    /**
     * Writes the full MIME message, headers and body, to emlFile, replacing any existing file. The
     * finally block closes the stream even when writeTo fails, which may leave a partial file.
     */
    private static void writeEml(IMAPMessage imapMessage, File emlFile) throws IOException, MessagingException {
        FileOutputStream out = new FileOutputStream(emlFile);
        try {
            imapMessage.writeTo(out);
        } finally {
            out.close();
        }
    }

    /**
     * Returns a connected store for the Store-taking methods. If connecting fails it returns the
     * unconnected store object, or null if no store could be obtained; the exception is only
     * printed. The caller owns the store and closes it with closeStore.
     */
    public static Store getStore(MailConfig mailConfig) {
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        /* imap必须登录，文件夹创建关联于用户 */
        Store store = null;

        try {
            //连接
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return store;
    }

    /**
     * Accepts null and prints a close error instead of throwing it, so callers can use it inside
     * finally blocks.
     */
    public static void closeStore( Store store){
        if( store != null){
            try {
                store.close();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lookup as the MailConfig overload, but on a caller-supplied store that is left open,
     * which lets several lookups share one connection. On an exception the folder is closed if
     * still open, and whatever emlFile held is returned. That is null unless the failure came
     * after the file was assigned.
     */
    public static File receiveMailToFileByDataId( String targetFoler, String mailDataId, String emlDir,Store store) {
        File emlFile = null;
        if (emlDir == null || store == null) return null;
        Folder folder = null;
        try {

            if ("".equals(targetFoler)) {
                targetFoler = "INBOX";
            }

            CommLog.d("store " + store + " targetFolder " + targetFoler + " mailDataId:"+mailDataId);

            folder = store.getFolder(targetFoler);

            folder.open(Folder.READ_ONLY);
            SubjectTerm subjectTerm = new SubjectTerm(mailDataId);
            Message[] msgs = folder.search(subjectTerm);

            CommLog.d("message size "+msgs.length);
            if (msgs != null && msgs.length > 0) {
                IMAPMessage imapMessage = (IMAPMessage) msgs[0];


                String subject = MimeUtility.decodeText(imapMessage.getSubject());

                emlFile = emlFileIn(emlDir, subject);
                writeEml(imapMessage, emlFile);

                CommLog.d("subject：[" + subject + "] emlFile:" + emlFile.getAbsolutePath());
            }

            // the store stays open; the caller closes it with closeStore
            folder.close(false);

        } catch (Exception e) {
            e.printStackTrace();
            if( folder != null ){
                try {
                    if( folder.isOpen() ) {
                        folder.close(false);
                    }
                } catch (MessagingException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return emlFile;
    }

    /**
     * Returns true only if folderStr exists in the connected store and holds at least one message
     * whose subject matches searchStr. A missing folder or any exception gives false. The folder
     * is opened read-only and closed without expunge, so nothing changes.
     */
    public static boolean isMailExits(Store store, final String folderStr, String searchStr) {
        boolean ret = false;

        try {
            Folder folder = store.getFolder(folderStr);

            if (folder.exists()) {

                CommLog.d("目标文件夹 " + folderStr + " 存在");

                SubjectTerm subjectTerm = new SubjectTerm(searchStr);

                folder.open(Folder.READ_ONLY);
                Message[] msgs = folder.search(subjectTerm);

                if (msgs != null && msgs.length > 0) {
                   ret = true;
                } else {
                    ret = false;
                }

                folder.close(false);

            } else {

                CommLog.d("目标文件夹 " + folderStr + " 不存在");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true when folderStr exists in the connected store. ret is already true before close
     * is called, so if close throws, the exception is printed and true is still returned.
     */
    public static boolean isFolderExits(Store store, final String folderStr) {
        boolean ret = false;

        try {
            Folder folder = store.getFolder(folderStr);

            if (folder.exists()) {
                ret = true;

                folder.close(false);

                ret = true;

            } else {

                CommLog.d("目标文件夹 " + folderStr + " 不存在");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Opens searchFolderStr (INBOX when empty) read-only and logs its counts and decoded subjects.
     * Returns true when this succeeds and false on any exception.
     */
    public static boolean receiveMail(String searchFolderStr, MailInfo mailInfo, MailConfig mailConfig) {
        boolean ret = false;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        /* imap必须登录，文件夹创建关联于用户 */
        Store store = null;

        try {
            //连接
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);
            if ("".equals(searchFolderStr)) searchFolderStr = "INBOX";
            Folder folder = store.getFolder(searchFolderStr);

            folder.open(Folder.READ_ONLY);

            Message[] messages = folder.getMessages();

            CommLog.d("收件箱" + folder.getFullName());
            CommLog.d("收件箱中共" + messages.length + "封邮件!");
            CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
            CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
            CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

            for (Message m : messages) {
                String subject = ((IMAPMessage) m).getSubject();
                CommLog.d("subject：[" + (subject == null ? null : MimeUtility.decodeText(subject)) + "]");
            }

            folder.close(false);
            store.close();

            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            closeStore(store);
        }
        return ret;
    }

    /**
     * Parses a saved .eml file into a ReceiveMailInfo through MailParse using config. Any
     * exception is printed and logged, and null is returned.
     */
    public static ReceiveMailInfo readMailInfoFromFile(File emlFile, MailConfig config) {

        try {
            return new MailParse().mailParse(emlFile, config);
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.d("readMailInfoFromFile Exception "+e.toString());
        }

        return null;
    }
}
