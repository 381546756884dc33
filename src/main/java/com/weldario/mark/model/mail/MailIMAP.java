/*
 * Static helpers that run IMAP operations over SSL against one mailbox: create subfolders, move or
 * delete messages matched by subject, log folder contents, and save matched messages as .eml
 * files. Most public methods open their own Session from mailConfig.getSSLImapProperties(),
 * connect a Store with the configured user name and password, open a folder, do their work, then
 * close the folder and the store. On an exception they print it and release what is open through
 * closeQuietly or closeStore. The Store-taking methods reuse a connection from getStore and leave
 * closing it to the caller. Dotted folder paths such as a.b map under INBOX to INBOX/a/b, and
 * saved file names come from resolveEmlFile.
 */
package com.weldario.mark.model.mail;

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
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

public class MailIMAP {
    /**
     * Creates subFolder beneath INBOX, or beneath INBOX/parent with dots in parent turned into
     * slashes, so parent "a.b" targets INBOX/a/b. Returns the result of createFolder, or false if
     * connecting, listing or opening throws.
     */
    public static boolean addFolder(String parent, String subFolder, MailConfig mailConfig) {
        Folder folder = null;
        Store store = null;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        try {
            store = session.getStore("imap");
            store.connect(mailConfig.userName, mailConfig.password);

            if (parent != null && parent.length() > 0) {
                folder = store.getFolder("INBOX/" + (parent.indexOf('.') != -1 ? parent.replace('.', '/') : parent));
            } else {
                folder = store.getFolder("INBOX");
            }

            CommLog.d("Folder: " + folder.getFullName() + " parent:" + parent);
            // Lists the direct children only to log them; nothing later depends on this list.
            Folder[] folders = folder.list();
            for (Folder f : folders) {
                CommLog.d("Folder: " + f.toString());
            }

            // The parent is opened read-write before createFolder runs and is closed afterwards
            // without expunging.
            folder.open(Folder.READ_WRITE);
            boolean ret = createFolder(folder, subFolder);
            folder.close(false);
            store.close();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.d("addFolder e:" + e.toString());
            closeQuietly(folder, store);
        }

        return false;
    }

    /**
     * Depth-first search from folder for a folder whose full name equals searchFolder exactly,
     * returning the first match or null. A MessagingException at any level is printed and makes
     * that call return null, which the caller treats as not found.
     */
    public static Folder traverseBox(Folder folder, String searchFolder) {
        try {
            if (folder != null) {
                CommLog.d(folder.getFullName() + " searchFolder:" + searchFolder);

                if (folder.getFullName().equals(searchFolder)) {
                    CommLog.d(folder.getFullName() + " searchFolder:" + searchFolder + "true");
                    return folder;
                }

                // 获取folder下所有的子folder
                Folder[] folders = folder.list();
                if (folders != null && folders.length > 0) {
                    CommLog.d("---" + folder.getName() + " folders.size:" + folders.length);
                    // 递归查找子folder
                    for (Folder currFolder : folders) {
                        // A non-null result from any child ends the loop at once, so earlier
                        // siblings win over later ones.
                        Folder curr = traverseBox(currFolder, searchFolder);
                        if (curr != null) {
                            folder = curr;
                            return folder;
                        }
                    } // 只有当前folder下还存在子目录时才继续递归
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies every INBOX message whose subject contains terms into INBOX/targetFolder (dots read
     * as slashes), then removes them from INBOX. Returns false when the target is not found or an
     * exception occurs, and true otherwise, including when nothing matched.
     */
    public static boolean moveMail(String targetFolder, String terms, MailConfig mailConfig) {
        boolean ret = false;
        Folder folder = null;
        Folder moveToFolder = null;
        Store store = null;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        try {
            store = session.getStore("imap");
            store.connect(mailConfig.userName, mailConfig.password);

            folder = store.getFolder("INBOX");
            // Built from the inbox's own full name so it compares equal to what getFullName
            // returns inside traverseBox; targetFolder "a.b" gives INBOX/a/b.
            String searchFolder = folder.getFullName() + "/" + targetFolder.replace('.', '/');
            CommLog.d("searchFolder:" + searchFolder);

            // The target is located before INBOX is opened, so a missing target returns early
            // without opening any folder.
            moveToFolder = traverseBox(folder, searchFolder);
            if (moveToFolder == null) {
                CommLog.d("moveToFolder is" + moveToFolder);
                store.close();
                return ret;
            } else {
                CommLog.d("moveToFolder:" + moveToFolder.getFullName());
            }

            folder.open(Folder.READ_WRITE);
            SearchTerm subjectTerm = new SubjectTerm(terms);

            Message[] messages;
            // SubjectTerm matches subjects that contain terms, ignoring case, as JavaMail string
            // terms do.
            messages = folder.search(subjectTerm);
            if (messages != null) {
                CommLog.d("messages:" + messages.length + "folder:" + folder.getFullName() + " moveToFolder:" + moveToFolder.getName());

                // Copying runs before the delete flags are set, so if the copy throws, the catch
                // skips deletion and the originals stay in INBOX.
                folder.copyMessages(messages, moveToFolder);
                //删除邮件
                deleteMails(messages);
            }

            // Closing with true expunges the messages flagged DELETED, which completes the move.
            folder.close(true);
            store.close();

            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.d("moveMail e:" + e.toString());
            closeQuietly(folder, store);
        }

        return ret;
    }

    /**
     * Only sets the DELETED flag on each message; they are removed when the owning folder is
     * closed with expunge, as moveMail and deleteMail do. A message that is not an IMAPMessage
     * makes the cast throw to the caller.
     */
    private static void deleteMails(Message[] messages) throws MessagingException {
        if (messages == null) {
            CommLog.d("deleteMails messages: is null");
            return;
        } else {
            CommLog.d("deleteMails messages:" + messages.length);
        }

        for (Message message : messages) {
            IMAPMessage msg = (IMAPMessage) message;
            CommLog.d("msg subject:" + msg.getSubject() + " delete");
            msg.setFlag(Flags.Flag.DELETED, true);//删除邮件
        }
    }

    /**
     * Deletes every message in targetFolder whose subject contains terms, with an empty
     * targetFolder meaning INBOX. Returns true unless an exception is thrown, so a search with no
     * hits still counts as success.
     */
    public static boolean deleteMail(String targetFolder, String terms, MailConfig mailConfig) {
        boolean ret = true;
        Store store = null;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        try {
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);

            // 获得收件箱
            if ("".equals(targetFolder)) {
                targetFolder = "INBOX";
            }

            Folder folder = store.getFolder(targetFolder); // 得到邮件文件夹
            folder.open(Folder.READ_WRITE);

            SearchTerm subjectTerm = new SubjectTerm(terms);

            if (targetFolder != null) {
                CommLog.d("收件箱" + folder.getFullName() + " subjectTerm:" + terms);

                Message[] messages;
                messages = folder.search(subjectTerm);
                deleteMails(messages);
            }

            // Expunges the flagged messages; until this close they are only marked.
            folder.close(true);
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.d("deleteMail e:" + e.toString());
            ret = false;
            closeStore(store);
        }

        return ret;
    }

    /**
     * Creates folderName as a child of parent that can hold messages. Returns the server's create
     * result, or false when an exception is thrown; the exception is logged, not rethrown.
     */
    private static boolean createFolder(Folder parent, String folderName) {
        boolean result = false;
        try {
            //add listeners for folder events
            CommLog.d("adding listeners...");
            // The listener only logs folder events on parent and has no effect on the result.
            parent.addFolderListener(new FolderListener() {
                public void folderRenamed(FolderEvent ev) {
                    CommLog.d("parent is renamed");
                }

                public void folderDeleted(FolderEvent ev) {
                    CommLog.d("parent is deleted");
                }

                public void folderCreated(FolderEvent ev) {
                    CommLog.d("parent is created");
                }
            });

            //create the folder
            CommLog.d("creating a folder ....");
            Folder f = parent.getFolder(folderName);
            // HOLDS_MESSAGES asks for a folder that stores mail rather than one that holds only
            // subfolders.
            result = f.create(Folder.HOLDS_MESSAGES);
            CommLog.d("created: " + result);
        } catch (Exception e) {
            CommLog.d("Error creating folder: " + e.getMessage());
        }

        return result;
    }

    /**
     * Logs the subfolders, message counts and decoded subjects of targetFolder, with INBOX used
     * when it is empty. Returns false only when an exception is thrown.
     */
    public static boolean searchMail(String targetFolder, MailConfig mailConfig) {
        Store store = null;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        try {
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);

            if ("".equals(targetFolder)) {
                targetFolder = "INBOX";
            }

            Folder folder = store.getFolder(targetFolder);

            if (folder.exists()) {
                CommLog.d("目标文件夹 " + targetFolder + " 存在");
            } else {
                CommLog.d("目标文件夹 " + targetFolder + " 不存在");
                store.close();
                // A missing folder counts as success: the store is closed and true is returned
                // without opening anything.
                return true;
            }

            Folder[] fList = folder.list();

            CommLog.d("子文件夹个数 " + fList.length);
            for (int i = 0; i < fList.length; ++i) {
                CommLog.d("文件夹 " + i + " " + fList[i].getName());
            }

            folder.open(Folder.READ_WRITE); // 打开文件夹
            Message[] messages = folder.getMessages(); // 得到邮件列表

            CommLog.d("收件箱" + folder.getFullName());
            CommLog.d("收件箱中共" + messages.length + "封邮件!");
            CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
            CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
            CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

            for (Message message : messages) {
                IMAPMessage msg = (IMAPMessage) message;
                String rawSubject = msg.getSubject();
                // A message without a subject is logged as null instead of passing null to
                // decodeText.
                String subject = rawSubject == null ? null : MimeUtility.decodeText(rawSubject);
                CommLog.d("subject：[" + subject + "]");
            }

            // 关闭
            folder.close(false);

            // 关闭
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeStore(store);
            return false;
        }

        return true;
    }

    /**
     * Saves every message in targetFolder whose subject contains terms as a .eml file under
     * localPath, named by the decoded subject, and returns the files in search order. Returns null
     * if the failure comes before the array is made; if a later message fails, the array comes
     * back with the remaining slots null.
     */
    public static File[] receiveMailToFile(String targetFolder, String terms, final String localPath, MailConfig mailConfig) {
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        File[] localFiles = null;
        Store store = null;
        Folder folder = null;
        try {
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);

            // 获得收件箱
            if ("".equals(targetFolder)) {
                targetFolder = "INBOX";
            }
            folder = store.getFolder(targetFolder); // 得到邮件文件夹
            folder.open(Folder.READ_WRITE);

            SearchTerm subjectTerm = new SubjectTerm(terms);
            Message[] messages;
            messages = folder.search(subjectTerm);

            CommLog.d("收件箱" + folder.getFullName());
            CommLog.d("收件箱中共" + messages.length + "封邮件!");
            CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
            CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
            CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

            int i = 0;
            localFiles = new File[messages.length];
            for (Message message : messages) {
                IMAPMessage msg = (IMAPMessage) message;
                String subject = MimeUtility.decodeText(msg.getSubject());
                // resolveEmlFile throws for a subject that resolves outside localPath, which stops
                // the loop and goes to the catch.
                File emlFile = resolveEmlFile(localPath, subject);
                FileOutputStream fos = new FileOutputStream(emlFile);
                try {
                    // writeTo emits the whole message, headers and body, which is the .eml
                    // content; the finally closes the stream even when writing fails.
                    msg.writeTo(fos);
                } finally {
                    fos.close();
                }
                localFiles[i++] = emlFile;

                CommLog.d("subject：[" + subject + "]" + " emlFile:" + emlFile.getAbsolutePath());
            }

            folder.close(false);

            // 关闭
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(folder, store);
        }

        return localFiles;
    }

    /**
     * Like receiveMailToFile, but saves only the first message whose subject contains mailDataId
     * and uses its own connection. Returns null when localPath is null, nothing matches, or any
     * step throws.
     */
    public static File receiveMailToFileByDataId(String targetFolder, String mailDataId, final String localPath, MailConfig mailConfig) {
        if (localPath == null) {
            return null;
        }

        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        File emlFile = null;
        Store store = null;
        Folder folder = null;
        try {
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);

            // 获得收件箱
            if ("".equals(targetFolder)) {
                targetFolder = "INBOX";
            }
            folder = store.getFolder(targetFolder); // 得到邮件文件夹
            folder.open(Folder.READ_WRITE);

            SearchTerm subjectTerm = new SubjectTerm(mailDataId);
            Message[] messages;
            messages = folder.search(subjectTerm);

            if (messages != null && messages.length > 0) {
                IMAPMessage msg = (IMAPMessage) messages[0];
                String subject = MimeUtility.decodeText(msg.getSubject());
                emlFile = resolveEmlFile(localPath, subject);
                FileOutputStream fos = new FileOutputStream(emlFile);
                try {
                    msg.writeTo(fos);
                } finally {
                    fos.close();
                }

                CommLog.d("subject：[" + subject + "]" + " emlFile:" + emlFile.getAbsolutePath());
            }

            folder.close(false);

            // 关闭
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(folder, store);
        }

        return emlFile;
    }

    /**
     * Returns localPath/subject.eml after checking that its canonical parent is localPath or a
     * directory below it, and throws IOException otherwise. The loop climbs from the file's parent
     * until it meets the canonical base or runs out. With localPath /m: subject "x" gives parent
     * /m and passes; "a/x" gives /m/a, which climbs to /m and passes; "../x" gives /, which never
     * meets /m, so parent becomes null and the call throws.
     */
    private static File resolveEmlFile(String localPath, String subject) throws IOException {
        // The "." child makes getCanonicalFile resolve localPath itself, so base can be compared
        // with the canonical parents below.
        File base = new File(localPath, ".").getCanonicalFile();
        File file = new File(localPath, subject + ".eml");
        File parent = file.getCanonicalFile().getParentFile();
        while (parent != null && !parent.equals(base)) {
            parent = parent.getParentFile();
        }
        if (parent == null) {
            throw new IOException("Mail file outside of local path: " + subject);
        }
        return file;
    }

    /**
     * Connects a Store for callers that reuse one connection across the Store-taking methods, and
     * the caller closes it, for example with closeStore. If connecting throws, the exception is
     * printed and the unconnected store is still returned; null comes back only when getStore
     * itself throws.
     */
    public static Store getStore(MailConfig mailConfig) {
        Store store = null;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        try {
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return store;
    }

    /**
     * Closes folder without expunging, then the store, printing rather than throwing any
     * MessagingException so it can run inside catch blocks.
     */
    private static void closeQuietly(Folder folder, Store store) {
        try {
            if (folder != null && folder.isOpen()) {
                folder.close(false);
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        closeStore(store);
    }

    public static void closeStore(Store store) {
        if (store != null) {
            try {
                store.close();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Version of receiveMailToFileByDataId that uses the caller's store and closes only the
     * folder, leaving the store open for later calls. Returns null for a null path or store, no
     * match, or any exception.
     */
    public static File receiveMailToFileByDataId(String targetFolder, String mailDataId, final String localPath, Store store) {
        if (localPath == null || store == null) {
            return null;
        }

        File emlFile = null;
        Folder folder = null;
        try {
            // 获得收件箱
            if ("".equals(targetFolder)) {
                targetFolder = "INBOX";
            }
            CommLog.d("store " + store + " targetFolder " + targetFolder + " mailDataId:" + mailDataId);

            folder = store.getFolder(targetFolder); // 得到邮件文件夹
            folder.open(Folder.READ_WRITE);

            SearchTerm subjectTerm = new SubjectTerm(mailDataId);
            Message[] messages;
            messages = folder.search(subjectTerm);
            CommLog.d("message size " + messages.length);

            // Only the first match is saved, even when several subjects contain mailDataId.
            if (messages.length > 0) {
                IMAPMessage msg = (IMAPMessage) messages[0];
                String subject = MimeUtility.decodeText(msg.getSubject());
                emlFile = resolveEmlFile(localPath, subject);
                FileOutputStream fos = new FileOutputStream(emlFile);
                try {
                    msg.writeTo(fos);
                } finally {
                    fos.close();
                }
                CommLog.d("subject：[" + subject + "]" + " emlFile:" + emlFile.getAbsolutePath());
            }
            folder.close(false);
        } catch (Exception e) {
            e.printStackTrace();
            if (folder != null) {
                try {
                    if (folder.isOpen()) {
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
     * Reports whether targetFolder exists and holds at least one message whose subject contains
     * dataId; a missing folder or any exception yields false. The folder is opened only after
     * exists() confirms it, and is closed without expunging.
     */
    public static boolean isMailExits(Store store, String targetFolder, String dataId) {
        boolean ret = false;
        try {
            Folder folder = store.getFolder(targetFolder);

            SearchTerm subjectTerm = new SubjectTerm(dataId);
            if (folder.exists()) {
                CommLog.d("目标文件夹 " + targetFolder + " 存在");
                folder.open(Folder.READ_WRITE); // 打开文件夹
                Message[] messages = folder.search(subjectTerm); // 得到邮件列表
                if (messages != null && messages.length > 0) {
                    ret = true;
                }
                folder.close(false);
            } else {
                CommLog.d("目标文件夹 " + targetFolder + " 不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * True when targetFolder exists on the store's server; false when it is absent or when an
     * exception is thrown, which is printed.
     */
    public static boolean isFolderExits(Store store, String targetFolder) {
        boolean ret = false;
        try {
            Folder folder = store.getFolder(targetFolder);
            if (folder.exists()) {
                ret = true;
                folder.close(false);
            } else {
                CommLog.d("目标文件夹 " + targetFolder + " 不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Opens targetFolder, or INBOX when it is empty, logs its counts and each decoded subject, and
     * returns true once all of that completes.
     */
    public static boolean receiveMail(String targetFolder, MailInfo mailInfo, MailConfig mailConfig) {
        boolean ret = false;
        Store store = null;
        Session session = Session.getInstance(mailConfig.getSSLImapProperties());
        try {
            store = session.getStore("imap");
            CommLog.d("mailInfo.config.userName:" + mailConfig.userName);
            store.connect(mailConfig.userName, mailConfig.password);

            // 获得收件箱
            if ("".equals(targetFolder)) {
                targetFolder = "INBOX";
            }
            Folder folder = store.getFolder(targetFolder); // 得到邮件文件夹
            folder.open(Folder.READ_WRITE);
            Message[] messages = folder.getMessages();

            CommLog.d("收件箱" + folder.getFullName());
            CommLog.d("收件箱中共" + messages.length + "封邮件!");
            CommLog.d("收件箱中共" + folder.getUnreadMessageCount() + "封未读邮件!");
            CommLog.d("收件箱中共" + folder.getNewMessageCount() + "封新邮件!");
            CommLog.d("收件箱中共" + folder.getDeletedMessageCount() + "封已删除邮件!");

            for (Message message : messages) {
                IMAPMessage msg = (IMAPMessage) message;
                String rawSubject = msg.getSubject();
                String subject = rawSubject == null ? null : MimeUtility.decodeText(rawSubject);

                CommLog.d("subject：[" + subject + "]");
            }

            folder.close(false);

            // 关闭
            store.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            closeStore(store);
        }

        return ret;
    }
}
