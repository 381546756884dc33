/*
 * Holds SMTP and IMAP host, port and validate settings, plus a domain, in static fields shared by
 * the whole process; ports are strings and all start empty.
 */
package com.weldario.mark.model.mail;

public class MailHostInfo {
	public static class SMTP{
		public static String host = "";
		public static String port = "";
		public static boolean validate = false;
	}
	public static class IMAP{
		public static String host = "";
		public static String port = "";
		public static boolean validate = false;
	}
	public static String domain = "";
}
