/*
 * Maps stored data records to their .eml files and wraps the mail transport for them. getMailPath
 * and ReNewMailFile turn a record's dataCategory and dataId into a file under the user's
 * FileAccessor folders. The send and IMAP methods mostly hand their arguments to MailSMTP and
 * MailIMAP unchanged. The .sec methods encrypt or decrypt a whole file's text with NoPaddingAES,
 * using the password bytes as key and its first 16 characters as IV. mapMailToSQL runs the other
 * way, parsing a received mail file back into a DbDataInfo and writing it to the user's database.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailIMAP;
import com.weldario.mark.common.mail.MailInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.common.mail.MailSMTP;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.security.NoPaddingAES;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.NoteWorker;

import java.io.File;

import javax.mail.Store;

/**
 * MailManager 提供用户所有邮件操作接口
 */
public class MailManager {


    /**
     * 根据传入的DATAid及DATA的类型dataCategory得到邮件文件路径
     * @param userId  userid
     * @param data    data
     * @return        邮件文件的绝对路径
     */
    public static String getMailPath(String userId,DbDataInfo data)
    {
        // The file is always named dataId + ".eml"; only the folder depends on the category, e.g.
        // category "1007" with dataId "1007_123" gives categoryMarkDataPath/1007_123.eml. Any
        // category not listed, including "1005", falls back to categoryProfilePath, so this never
        // returns null for a non-null record.
        File file = null;
        switch (data.dataCategory)
        {
            case "1000":
                file = new File(FileAccessor.getInstance(userId).categoryProfilePath, data.dataId + ".eml");
                break;
            case "1002":
                file = new File(FileAccessor.getInstance(userId).categoryRemindPath, data.dataId + ".eml");
                break;
            case "1003":
                file = new File( FileAccessor.getInstance(userId).categoryPicturePath, data.dataId + ".eml");
                break;
            case "1004":
                file = new File(FileAccessor.getInstance(userId).categoryFeedbackPath, data.dataId + ".eml");
                break;
            case "1007":
                file = new File(FileAccessor.getInstance(userId).categoryMarkDataPath, data.dataId + ".eml");
                break;
            case "1008":
                file = new File(FileAccessor.getInstance(userId).categoryMemoPath, data.dataId + ".eml");
                break;
            case "1006":
                file = new File(FileAccessor.getInstance(userId).categoryCollectionPath, data.dataId + ".eml");
                break;
            case "1001":
                file = new File(FileAccessor.getInstance(userId).categoryNotePath, data.dataId + ".eml");
                break;
            case "1009":
                file = new File(FileAccessor.getInstance(userId).categoryCardStoryPath, data.dataId + ".eml");
                break;
            case "1010":
                file = new File(FileAccessor.getInstance(userId).categoryNoteBookPath, data.dataId + ".eml");
                break;
            default:
                file = new File(FileAccessor.getInstance(userId).categoryProfilePath, data.dataId + ".eml");
                break;
        }
        return file.getAbsolutePath();
    }

    /**
     *  根据传入的DATA ,更新对应的邮件文件. 用于本地修改了邮件 .先移除本地文件,再返回新的文件对象
     * @param userId  userid
     * @param data     data
     * @return         file 可以返回null
     */
    public static  File ReNewMailFile(String userId ,DbDataInfo data)
    {
        // Uses the same category-to-folder mapping as getMailPath except for "1007" and the
        // default case, which leave file null; for those no file is deleted and null is returned.
        File file = null;
        switch (data.dataCategory)
        {
            case "1000":
                file = new File(FileAccessor.getInstance(userId).categoryProfilePath, data.dataId + ".eml");
                break;
            case "1002":
                file = new File(FileAccessor.getInstance(userId).categoryRemindPath, data.dataId + ".eml");
                break;
            case "1003":
                file = new File( FileAccessor.getInstance(userId).categoryPicturePath, data.dataId + ".eml");
                break;
            case "1004":
                file = new File(FileAccessor.getInstance(userId).categoryFeedbackPath, data.dataId + ".eml");
                break;
            case "1006":
                file = new File(FileAccessor.getInstance(userId).categoryCollectionPath, data.dataId + ".eml");
                break;
            case "1008":
                file = new File(FileAccessor.getInstance(userId).categoryMemoPath, data.dataId + ".eml");
                break;
            case "1001":
                file = new File(FileAccessor.getInstance(userId).categoryNotePath, data.dataId + ".eml");
                break;
            case "1009":
                file = new File(FileAccessor.getInstance(userId).categoryCardStoryPath, data.dataId + ".eml");
                break;
            case "1007":
                break;
            case "1010":
                file = new File(FileAccessor.getInstance(userId).categoryNoteBookPath, data.dataId + ".eml");
                break;
            default:

                break;
        }

        if(file!=null)
        {

            // Deleting the old file first means the returned File points at a path that no longer
            // exists, ready to be written afresh; the new File is built from the absolute path.
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }
            return new File(file.getAbsolutePath());
        }
        else{
            return  null;
        }

    }

    public static Boolean deleteMailFile (String filename){
       return FileUtils.deleteFile(new File(filename));
    }

    /**
     * A null mail is logged and dropped; anything else goes straight to MailSMTP.sendTextMail with
     * no result reported.
     */
    public static void sendMail(MailInfo mail ,MailConfig mailConfig) {
        if(mail==null)
        {
            CommLog.d("mail info is null ...");
            return ;
        }
        MailSMTP.sendTextMail(mail,mailConfig);
    }

    /**
     * Returns -1 both when the record has no mailPath and when the file at that path does not
     * exist; otherwise the result comes from MailSMTP.sendMailFromFile.
     */
    public static int sendMail(DbDataInfo data, MailConfig mailConfig) {
        int ret=-1;
        String sMailPath = data.mailPath;
        if(sMailPath==null)
        {
            return  -1;
        }
        File mailfile = new File(sMailPath);
        CommLog.d(Thread.currentThread().getName()+":mailConfig.userName: "+mailConfig.userName);
        if(mailfile.exists())
        {
            ret= MailSMTP.sendMailFromFile(mailfile,mailConfig);
        }

        return ret;

    }

    /**
     * 将传入的未加密邮件,使用密码加密 =>>加密文件以.sec 为后缀
     * @param secpassword 加密密码
     * @param file        未加密邮件
     * @return  加密文件地址 .sec 为结尾文件, 加密失败时文件内容为""
     */
    public static  String saveMailToSecMail (String secpassword, FileInfo file){
        // The whole plaintext is read into one String and encrypted in memory.
        String content = FileUtils.getFileContent(file.getPathFilename());
        String result = "";
        try {
            // secpassword.substring(0,16) throws for passwords shorter than 16 characters; that
            // exception, like any encryption failure, is caught below.
            byte[] encrypt = NoPaddingAES.encrypt(content.getBytes(),secpassword.getBytes(),
                    secpassword.substring(0,16).getBytes());
            result  = new String(encrypt);
        } catch (Exception e) {

            // On failure the empty string is still written, so a .sec file is created and its path
            // returned even though it holds no ciphertext.
            result = "";
        }
        // The output is a copy of the input FileInfo with its type changed to "sec", so it lands
        // beside the source file.
        FileInfo secfile = new FileInfo(file);
        secfile.setFileType("sec");
        File album = new File(secfile.getPathFilename());
        FileUtils.saveContentToFile(result,album);
        return  album.getAbsolutePath();
    }


    /**
     * 将传入的已经加密的.sec邮件,使用密码解密为明文.
     * @param secpassword 密码
     * @param file  已经加密的.sec
     * @return       返回明文string 如果密码不正确或者文件非法则返回"";
     */
    public static  String readSecMailToString (String secpassword, FileInfo file){
        // Only FileInfo objects whose filetype field is exactly "sec" are decrypted; any other
        // type returns "" without reading the file.
        if(!file.filetype.equals("sec"))
        {
            return "";
        }
        String content = FileUtils.getFileContent(file.getPathFilename());
        String result = "";
        try {
            // Same key and IV derivation as saveMailToSecMail, so only the password used there
            // decrypts the content; a wrong or too-short password ends in the catch and yields "".
            byte[] encrypt = NoPaddingAES.desEncrypt(content.getBytes(),secpassword.getBytes(),
                    secpassword.substring(0,16).getBytes());
            result  = new String(encrypt);
        } catch (Exception e) {


            result = "";
        }
       return result;
    }

    /**
     * 解密文件为.eml
     */
    public static FileInfo saveSecMailToMail(String secpassword, FileInfo file) {
        // Unlike readSecMailToString, this does not check that the input is of type "sec" before
        // decrypting.
        String content = FileUtils.getFileContent(file.getPathFilename());
        String result = "";
        try {
            byte[] encrypt = NoPaddingAES.desEncrypt(content.getBytes(),secpassword.getBytes(),
                    secpassword.substring(0,16).getBytes());
            result  = new String(encrypt);
        } catch (Exception e) {


            // On failure this returns null and writes nothing, unlike saveMailToSecMail, which
            // still writes an empty file.
            return null;
        }
        // The decrypted text is written to a copy of the FileInfo with type "eml", and that
        // FileInfo rather than a path is returned.
        FileInfo mailfile = new FileInfo(file);
        mailfile.setFileType("eml");
        File album = new File(mailfile.getPathFilename());
        FileUtils.saveContentToFile(result,album);
        return  mailfile;
    }


    /**
     * 通过IMAP将邮件收取到文件
     * @param folder   '/'分割的folder
     * @param dataId   DATAiD
     * @param desFolder  存储的根地址
     * @param mailConfig  邮件配置
     */
    public static File[] receiveMailByIMAP(String folder ,String dataId, String desFolder, MailConfig mailConfig) {
        return MailIMAP.receiveMailToFile( folder, dataId , desFolder, mailConfig );
    }

    public static  boolean  searchMailByIMAP (String folder,MailConfig mailConfig){return MailIMAP.searchMail(folder,mailConfig);};

    public static  boolean  deleteMailByIMAP(String folder, String messageid,MailConfig mailConfig)
    {
        return MailIMAP.deleteMail(folder,messageid,mailConfig);
    }

    /**
     * The IMAP folder is derived from the message id by convertMailPath; for an id it cannot
     * classify the folder is null and is passed to MailIMAP.deleteMail as is.
     */
    public static  boolean  deleteMailByIMAP(String messageid,MailConfig mailConfig)
    {
        return MailIMAP.deleteMail(convertMailPath(messageid),messageid,mailConfig);
    }

    /**
     * The caller owns the Store, opened through getStore and closed through closeStore; this
     * checks that the message exists before fetching it and returns null when it does not.
     */
    public static  File  receiveMailToFileByDataId(String folder,String  dataId,String desFolder,Store store)
    {
        if(MailIMAP.isMailExits(store,folder,dataId))
        {
            return  MailIMAP.receiveMailToFileByDataId(folder,dataId,desFolder,store);
        }
        return  null;
    }

    public static Store  getStore(MailConfig mailConfig)
    {
        return  MailIMAP.getStore(mailConfig);
    }

    public static  void  closeStore(Store store)
    {
        MailIMAP.closeStore(store);
    }

    public static boolean moveMailByIMAP (String messageid, String desfolder, MailConfig mailConfig)
    {
        return MailIMAP.moveMail(messageid, desfolder, mailConfig);
    }
    public static void sendMail (File file,MailConfig config)
    {
        MailSMTP.sendMailFromFile(file, config);
    }

    public  static  boolean   addFolderByIMAP (String parentFolder, String subFolder, MailConfig mailConfig)
    {
        return  MailIMAP.addFolder( parentFolder,  subFolder, mailConfig);
    }

    /**
     * Returns false for a null user, when the cache extraction yields no record, or when any step
     * throws; true only after the database row has been replaced.
     */
    public static  boolean  mapMailToSQL(UserInfo userInfo, File file,MailConfig mailConfig)
    {
        boolean result =  false;
        if(userInfo==null)
        {
            return result;
        }

        try {

            MailParse mailParse = new MailParse();
            ReceiveMailInfo mail = mailParse.mailParse(file, mailConfig);
            // The parsed mail is unpacked into the global data cache directory, and the DbDataInfo
            // returned from that step is what gets stored.
            DbDataInfo dataInfo = CacheManager.extractMailToCache(GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath(), mail);
            if (dataInfo != null)
            {

                // The record points back at the received file, so later sends and path lookups use
                // it.
                dataInfo.mailPath = file.getAbsolutePath();
                // Every branch only breaks, so each category takes the same path into the
                // database.
                switch (dataInfo.dataCategory)
                {
                    case "1000":
                        break;
                    case "1002":
                        break;
                    case "1003":
                        break;
                    case "1004":
                        break;
                    default:
                        break;
                }
                NoteWorker.mapDataToDb(dataInfo);
                // Deleting by dataId before adding makes this an overwrite: receiving the same
                // mail again replaces the row instead of adding a duplicate.
                DBManager.getDataDAO(CommUtils.getContext(),userInfo.userid).deleteData(dataInfo.dataId);
                DBManager.getDataDAO(CommUtils.getContext(),userInfo.userid).addData(dataInfo);
                result=true;
            }
            else {
                result=false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result=false;
        }

        return result;
    }

    /**
     * 从msgid里得到邮件所在的IMAP路径
     * @param msgid  dataid 不包括文件夹
     * @return  无法识别的分类返回null
     */
    private  static String convertMailPath(String msgid)
    {
        // Message ids here have the form category + one separator character + timestamp in
        // milliseconds, as in "1001_<millis>"; the first four characters choose the folder.
        String zone = "";
        if(msgid==null||msgid.equals(""))
            return null;
        try {
            String category = msgid.substring(0,4);
            switch (category )
            {
                case "1000":
                    zone = category;
                    break;
                case "1001":
                    // For "1001" and "1003" the characters after position 5 are parsed as a
                    // millisecond timestamp and formatted as a yyyy_MM folder, giving a path such
                    // as yyyy_MM/1001.
                    zone = CommUtils.paserTimeToYMD(Long.parseLong(msgid.substring(5))
                            , "yyyy_MM") +"/"+ category;
                    break;
                case "1003":
                    zone = CommUtils.paserTimeToYMD(Long.parseLong(msgid.substring(5))
                            , "yyyy_MM") +"/"+ category;
                    break;
                case "1004":
                    zone = category;
                    break;
                case "1002":
                    zone = category;
                    break;
                // "1005" maps to INBOX rather than to a folder named after the category.
                case "1005":
                    zone = "INBOX";
                    break;
                default:
                    zone=null;
                    break;

            }
        } catch (Exception e) {
            // A short id, or a non-numeric timestamp part for "1001" or "1003", throws inside the
            // try and yields null, the same as an unknown category.
            zone = null;
        }
        return  zone;
    }


}
