/*
 * Builds MIME mail from a MailInfo and a MailConfig, writes it to a file as raw MIME, reads it
 * back, sends it over SMTP and copies attachments out to disk. New messages are assembled only in
 * buildMessage, which saveMailToFile and sendTextMail call. The file-based methods all start from
 * getMailMessageFromFile and then parse the result with MailParse where they need a MailInfo.
 * Every Session is made from the config's SSL SMTP properties and logs in with its user name and
 * password, so a message read from a file can be passed straight to Transport.send. Most failures
 * are logged and returned as false or null instead of being thrown.
 */
package com.weldario.mark.model.mail;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.file.FileAccessor;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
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
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Has no state of its own: every method is static, and they share only what each MailConfig
 * argument supplies.
 */
public class MailSMTP {

	/**
	 * Returns null when mailInfo is null or when any MessagingException occurs, for example on a
	 * malformed address. The do/while(false) lets break jump to the single return.
	 */
	private static Message buildMessage(MailInfo mailInfo,final MailConfig mailConfig) {
		Message mailMessage = null;
		do{
			if(mailInfo==null){
				CommLog.e("buildMessage mailInfo is null" );
				break;
			}
			// Security.addProvider returns -1 and adds nothing when a provider with the same name
			// is already installed, so calling this on every build does not stack providers.
			Security.addProvider(new Provider());

			Properties pro = mailConfig.getSSLSmtpProperties();

			// The anonymous Authenticator reads mailConfig.userName and password when the
			// transport asks for them, not when the session is created.
			Session sendMailSession = Session.getInstance(pro, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailConfig.userName, mailConfig.password);
				}
			});
			try {
				mailMessage = new MimeMessage(sendMailSession);
				Address from = new InternetAddress(mailConfig.fromAddress);
				mailMessage.setFrom(from);
				Address[] tos;
				// The configured toAddress always comes first. For example, two receivers give an
				// array of three: toAddress, receivers[0], receivers[1].
				if (mailInfo.receivers.size() > 0) {
					ArrayList<String> receivers = mailInfo.receivers;
					tos = new InternetAddress[receivers.size() + 1];
					tos[0] = new InternetAddress(mailConfig.toAddress);
					for (int i = 0; i < receivers.size(); i++) {
						tos[1 + i] = new InternetAddress(receivers.get(i));
					}
				} else {
					tos = new InternetAddress[1];
					tos[0] = new InternetAddress(mailConfig.toAddress);
				}
				mailMessage.setRecipients(Message.RecipientType.TO, tos);
				mailMessage.setSubject(mailInfo.subject);
				mailMessage.setSentDate(new Date());
				// 设置邮件消息的主要内容
				Multipart mainPart = new MimeMultipart();

				// 创建一个包含邮件内容的 Mime Body Part

				BodyPart textPart = new MimeBodyPart();

				// The plain-text body is always the first part, in UTF-8, and attachment parts
				// follow in the order of attachFileNames.
				textPart.setContent(mailInfo.content, "text/plain; charset=utf-8");
				mainPart.addBodyPart(textPart);

				CommLog.d("mailInfo.attachFileNames.size() " + mailInfo.attachFileNames.size());
				// 创建一个包含附件内容的 Mime Body Part

				if (mailInfo.attachFileNames.size() > 0) {
					for (String fileName : mailInfo.attachFileNames) {
						MimeBodyPart mbp = new MimeBodyPart();
						// The DataHandler reads the file only when the message is written or sent,
						// so the path must still exist at that point. fds.getName() keeps only the
						// last path element for the attachment name.
						FileDataSource fds = new FileDataSource(fileName);
						CommLog.d("fileName " + fileName);

                        mbp.setDataHandler(new DataHandler(fds));

						mbp.setFileName(fds.getName());
						mainPart.addBodyPart(mbp);
					}
				}


				// 将 "主要" 的 part 加入到 邮件消息中
				mailMessage.setContent(mainPart);
			} catch (MessagingException ex) {
				// Drops the partly built message so callers only ever get a complete message or
				// null.
				mailMessage = null;
				CommLog.d("getMailMessage ex:" + ex.toString());
			}
		}while (false);

		return mailMessage;
	}

	/**
	 * Returns false if file or mailInfo is null, if the build fails, or on any exception from
	 * creating or writing the file.
	 */
	public static boolean saveMailToFile(File file,MailInfo mailInfo, final MailConfig mailConfig) {
		boolean result = false;
		do {
			if(file==null || mailInfo==null) {
				CommLog.e("saveMailToFile is null");
				break;
			}
			try {
				if(!file.exists()) {
					// The file is created before the build, so a build that fails still leaves an
					// empty file behind.
					file.createNewFile();
				}
				Message mailMessage = MailSMTP.buildMessage(mailInfo, mailConfig);
				result = saveMailToFileByMailMessage(file,mailMessage);
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
				CommLog.d("saveMailToFile Exception " + e.toString());
			}
		}while (false);
		return result;
	}

    /**
     * Writes the whole message, headers included, in MIME form. FileOutputStream replaces any
     * existing contents, and the finally block closes the stream even when writeTo throws. Returns
     * true only once the close has succeeded.
     */
    private static boolean saveMailToFileByMailMessage(File file,Message mailMessage) {
		boolean result = false;
		do {
			if(mailMessage == null) {
				break;
			}
			try {
				FileOutputStream oos = new FileOutputStream(file);
				try {
					mailMessage.writeTo(oos);
					oos.flush();
				} finally {
					oos.close();
				}
				result = true;
				CommLog.d("mail size : " + file.length());
			} catch (Exception e) {
				e.printStackTrace();
				CommLog.d("saveMailToFile write  io " + e.toString());
			}
		}while (false);
		return result;
	}

	/**
	 * Returns null if the file cannot be read or parsed, because every exception is caught here.
	 */
	public static MailInfo readMailInfoFromFile(File file,final MailConfig mailConfig) {
		MailInfo mailInfo = null;
		try {
			Message mailMessage = getMailMessageFromFile(file,mailConfig);
			MailParse mailParse = new MailParse();
			mailParse.mailParse(mailMessage);
			mailInfo = mailParse.getMailInfo();
		} catch (Exception e) {
			e.printStackTrace();
			CommLog.d("readMailInfoFromFile Exception " + e.toString());
		}
		return mailInfo;
	}

	/**
	 * The MimeMessage constructor parses the stream while it runs, so closing the stream in
	 * finally is fine. The SSL SMTP session attached here is the one Transport.send later uses in
	 * sendTextMailFromFile.
	 */
	public static Message getMailMessageFromFile(File file,final MailConfig mailConfig) {
		Message mailMessage = null;
		try {
			InputStream ois = new FileInputStream(file);
			try {
			CommLog.d(Thread.currentThread().getName() + ":read file " + file.getAbsolutePath() + " length：" + file.length());

			Security.addProvider(new Provider());

			Properties pro = mailConfig.getSSLSmtpProperties();

			Session sendMailSession = Session.getInstance(pro, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailConfig.userName, mailConfig.password);
				}
			});
			mailMessage = new MimeMessage(sendMailSession, ois);
			} finally {
				ois.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			CommLog.d("getMailFromFile Exception " + e.toString());
		}
		return mailMessage;
	}
	/**
	 * Loads a saved message, forces its sender and recipients to match the config, saves it back
	 * if anything changed, then sends it. Returns false when the file cannot be loaded or a
	 * MessagingException occurs.
	 */
	public static boolean sendTextMailFromFile(File file,MailConfig config) {
		boolean result = false;
		try {
			Message mailMessage = getMailMessageFromFile(file,config);
			if (mailMessage == null) {
				result = false;
			} else {
				 Address[] froms = mailMessage.getFrom();
				 Address[] tos = mailMessage.getAllRecipients();
				// This header reaches the stored file only if an address rewrite below triggers a
				// save.
				mailMessage.setHeader("deviceId", CommUtils.getDeviceId());
				InternetAddress currFromAddr=null;
				try{
					// If getFrom() gives null, an empty array or a non-Internet address, the
					// exception is swallowed and currFromAddr stays null, so the sender is rebuilt
					// below.
					currFromAddr = (InternetAddress) froms[0];
					CommLog.d("sendTextMailFromFile 发件人 from地址:" + currFromAddr.getAddress());
				}catch (Exception e) {
					// no usable sender address; it is rebuilt below
				}
				boolean isBuildFromAddr = false;
					if (currFromAddr==null || !currFromAddr.getAddress().equals(config.fromAddress)) {
						mailMessage.setFrom(new InternetAddress(config.fromAddress));
						CommLog.d("sendTextMailFromFile 重新设置　发件人 from地址:" + config.fromAddress);
						isBuildFromAddr = true;
					}
				boolean isBuildToAddr = false;
				int i=0;
				// getAllRecipients merges TO, CC and BCC. Each entry that differs from
				// config.fromAddress is replaced with config.fromAddress, and the merged list is
				// set back as TO alone.
				for (Address to:tos) {
					InternetAddress currToAddr = (InternetAddress)to;
					final String currStrAddr = currToAddr.getAddress();
					if (!currStrAddr.equals(config.fromAddress)) {
						tos[i] = new InternetAddress(config.fromAddress);
						CommLog.d("sendTextMailFromFile 重新设置　收件人 to地址:" + ((InternetAddress) tos[i]).getAddress());
						isBuildToAddr = true;
					}
					// This check uses the original address in currStrAddr, so it puts back the one
					// fixed address that the check above had just replaced with fromAddress.
					if (currStrAddr.equals("feedback@support.example")) {
						tos[i] = new InternetAddress("feedback@support.example");
						CommLog.d("sendTextMailFromFile 恢复设置　收件人 to地址:" + ((InternetAddress) tos[i]).getAddress());
						isBuildToAddr = true;
					}
					i++;
				}

				// The file is saved before sending so the stored copy matches what is sent. A
				// failed save is ignored and sending goes ahead.
				if (isBuildFromAddr || isBuildToAddr) {
					mailMessage.setRecipients(Message.RecipientType.TO, tos);
					CommLog.d("sendTextMailFromFile 重新　saveMailToFileByMailMessage:");
					saveMailToFileByMailMessage(file,mailMessage);
				}

				CommLog.d("sendTextMailFromFile Transport.send(mailMessage)");
				CommLog.d("Transport.send : fromAddress:" + config.fromAddress);
				CommLog.d("Transport.send : toAddress:" + config.toAddress);


				 Transport.send(mailMessage);
				result = true;
			}
		}catch (MessagingException ex) {
			result = false;
			ex.printStackTrace();
			CommLog.d("sendTextMailFromFile ex:" + ex.toString());
		}
		return result;
	}

	/**
	 * Returns false without trying to send when buildMessage returns null.
	 */
	public static boolean sendTextMail(MailInfo mailInfo,MailConfig mailConfig) {
		boolean result = false;
		try {
			Message mailMessage = MailSMTP.buildMessage(mailInfo,mailConfig);
			if (mailMessage != null) {
				CommLog.d("Transport.send start: fromAddress:" + mailConfig.fromAddress);
				Transport.send(mailMessage);
				CommLog.d("Transport.send ok: toAddress:" + mailConfig.toAddress);
				result = true;
			}
		} catch (MessagingException ex) {
			ex.printStackTrace();
			CommLog.d("sendTextMail ex:" + ex.toString());
		}
		return result;
	}

	/**
	 * Writes the attachment at attachIndex in attachFileNames. If attachFilePath is the user's
	 * cache directory, the directory is created if needed and the attachment name is resolved
	 * inside it. Any other path is used as the target file itself. Returns null on any error.
	 */
	public static File mailAttachPartToFile(MailInfo mailInfo,File attachFilePath,int attachIndex,final MailConfig mailConfig) throws Exception {
		File file = null;
		try {
			CommLog.d("mailInfo.attachFileNames.size()"+mailInfo.attachFileNames.size()+" mailInfo.attachFileNames:"+mailInfo.attachFileNames);
			do {
				if(mailInfo!=null && mailInfo.attachFileNames!=null && mailInfo.attachFileNames.size()<attachIndex) {
					break;
				}
				String fileName = mailInfo.attachFileNames.get(attachIndex);
				CommLog.d("attachFilePath:" + attachFilePath.getPath() + " fileName:"+fileName);
				// The cache directory comes from FileAccessor for mailConfig.currUserName, and the
				// two paths are compared as absolute paths.
				if (attachFilePath.getAbsolutePath().equals(FileAccessor.getInstance(mailConfig.currUserName).cacheDir.getAbsolutePath())) {
					if (!attachFilePath.exists()) {
						attachFilePath.mkdir();
						CommLog.d("attachFilePath:mailInfo attachFilePath  mkdir  ");
					}
					file = resolveAttachFile(attachFilePath, fileName);

				} else {
					file = new File(attachFilePath.getPath());
				}
				// The attachment's bytes are looked up by name and streamed from the MIME part
				// into the file.
				Part attachPart = mailInfo.attachFilePart.get(fileName);
				FileUtils.saveStreamToFile(attachPart.getInputStream(), file);
				CommLog.d("attachFilePath:mailInfo " + file.getAbsolutePath()+" is file created!");
			} while (false);
		} catch (Exception ex) {
			ex.printStackTrace();
			CommLog.d("mailAttachPartToFile mailAttachPartToFile(MailInfo) ex:" + ex.toString());
		}
		return file;
	}

	/**
	 * Same as the MailInfo overload, but it first loads and parses mailFile to get the MailInfo.
	 */
	public static File mailAttachPartToFile(File mailFile,File attachFilePath,int attachIndex,final MailConfig mailConfig) throws Exception {
		File file = null;
		try {
			do {
				Message mailMessage = getMailMessageFromFile(mailFile,mailConfig);
				MailParse mailParse = new MailParse();
				mailParse.mailParse(mailMessage);
				MailInfo mailInfo = mailParse.getMailInfo();
				if(mailInfo!=null && mailInfo.attachFileNames!=null && mailInfo.attachFileNames.size()<attachIndex) {
					break;
				}
				String fileName = mailInfo.attachFileNames.get(attachIndex);
					if (attachFilePath.getAbsolutePath().equals(FileAccessor.getInstance(mailConfig.currUserName).cacheDir.getAbsolutePath())) {
						if (!attachFilePath.exists()) {
							attachFilePath.mkdir();
							CommLog.d("attachFilePath:mailFile attachFilePath  mkdir  ");
						}
						file = resolveAttachFile(attachFilePath, fileName);
					} else {
						file = new File(attachFilePath.getPath());
					}
					Part attachPart = mailInfo.attachFilePart.get(fileName);
					FileUtils.saveStreamToFile(attachPart.getInputStream(), file);
					CommLog.d("attachFilePath:mailFile " + file.getAbsolutePath()+" is file created!");
			} while (false);
		} catch (Exception ex) {
			ex.printStackTrace();
			CommLog.d("mailAttachPartToFile mailAttachPartToFile(mailFile) ex:" + ex.toString());
		}
		return file;
	}

	/**
	 * Writes every attachment under attachFilePath with its own name. The array is sized before
	 * the loop, so an error partway through returns it with the remaining slots null. For example,
	 * with three names and a failure on the second, the second and third slots stay null.
	 */
	public static File[] mailAttachPartToFiles(File mailFile,File attachFilePath,final MailConfig mailConfig) throws Exception {
		File[] attachFiles=null;
		try {
			Message mailMessage = getMailMessageFromFile(mailFile,mailConfig);
			MailParse mailParse = new MailParse();
			mailParse.mailParse(mailMessage);
			MailInfo mailInfo =mailParse.getMailInfo();
			attachFiles = new File[mailInfo.attachFileNames.size()];
			int i = 0;
			for(String fileName : mailInfo.attachFileNames) {
				Part attachPart = mailInfo.attachFilePart.get(fileName);
				// Unlike the single-attachment methods, this never checks for the cache directory
				// and never creates attachFilePath.
				attachFiles[i] = resolveAttachFile(attachFilePath,fileName);
				FileUtils.saveStreamToFile(attachPart.getInputStream(),  attachFiles[i]);
				i++;
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			CommLog.d("mailAttachPartToFiles ex:" + ex.toString());
		}
		return attachFiles;
	}

	/**
	 * Throws IOException when fileName resolves outside baseDir. For example, with a base of
	 * /data/cache, the name "../x" becomes /data/x, which is rejected. The separator is appended
	 * first so that a sibling such as /data/cache2/x does not match the /data/cache prefix.
	 */
	private static File resolveAttachFile(File baseDir, String fileName) throws IOException {
		File file = new File(baseDir, fileName);
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("attachment name outside directory: " + fileName);
		}
		return file;
	}

}
