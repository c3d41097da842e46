package com.seldetia.solrbrowser.util.impl.email;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.sun.mail.smtp.SMTPTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This Java Class uses Java Mail to send Email Messages via Open-Sourced Software.
 * 
 */
public class SHIMailUtil {

  /**
   * Logger for this class.
   */
  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIMailUtil.class);

  /**
   * This private constructor is added to prevent external classes from instantiating this one.
   */
  private SHIMailUtil() {

  }

  /**
   * Sends the given Mail using the given configuration.
   * 
   * @param mail
   *          The mail to send.
   * @param config
   *          The configuration service for smtp access infos.
   * @param propertyPrefix
   *          Property scope for smtp access infos.
   * @return True if successful false otherwise.
   */
  public static boolean send(Email mail, IConfigurationServiceProvider config, String propertyPrefix) {
    // Sends without an attachment; smtp settings come from configuration under the given prefix.
    return sendWithFile(mail, null, null, config, propertyPrefix);
  }

  /**
   * Sends the given Mail with the given attachment using the given configuration.
   * 
   * @param mail
   *          The mail to send.
   * @param file
   *          The file to attach.
   * @param fileName
   *          The name for the file attachment.
   * @param config
   *          The configuration service for smtp access infos.
   * @param propertyPrefix
   *          Property scope for smtp access infos.
   * @return True if successful false otherwise.
   */
  public static boolean sendWithFile(Email mail, File file, String fileName, IConfigurationServiceProvider config, String propertyPrefix) {
    if (config == null) {
      return false;
    }
    // Same prefix rule as Email.fillFromConfig, so one scope can hold both message and smtp
    // settings; "mail" reads "mail.HOST".
    if (StringUtil.isNullOrEmpty(propertyPrefix)) {
      propertyPrefix = "com.seldetia.solrbrowser.util.impl.email.";
    }
    if (!propertyPrefix.endsWith(".")) {
      propertyPrefix += ".";
    }

    String host = config.getString(propertyPrefix + "HOST");
    String userName = config.getString(propertyPrefix + "USERNAME");
    String password = config.getString(propertyPrefix + "PASSWORD");
    String inBoxPath = config.getString(propertyPrefix + "INBOX_PATH");
    // SECURE and SAVE default to false when their properties are absent.
    boolean secure = config.getBoolean(propertyPrefix + "SECURE", false);
    boolean save = config.getBoolean(propertyPrefix + "SAVE", false);

    return sendWithFile(mail, file, fileName, host, secure, userName, password, save, inBoxPath);
  }

  /**
   * @param email
   *          the message to be sent
   * @param attachment
   *          attachment (optional)
   * @param host
   *          the smtp server
   * @param secure
   *          logon to smtp server
   * @param username
   *          user name to login to mail account
   * @param password
   *          password to login to mail account
   * @param save
   *          save message to mail archive
   * @param inBoxPath
   *          mail archive directory
   * @return boolean message sent?
   */
  public static boolean send(Email email, EmailDataSource attachment, String host, boolean secure, String username, String password, boolean save, String inBoxPath) {
    // Passes no error buffer, so failure details reach only the log.
    return send(email, attachment, host, secure, username, password, save, inBoxPath, null);
  }

  /**
   * @param email
   *          the message to be sent
   * @param attachment
   *          attachment (optional)
   * @param host
   *          the smtp server
   * @param secure
   *          logon to smtp server
   * @param username
   *          username to login to mail account
   * @param password
   *          password to login to mail account
   * @param save
   *          save message to mail archive
   * @param inBoxPath
   *          mail archive directory
   * @param sbError
   * 					contains error
   * @return boolean message sent?
   */
  @SuppressWarnings("resource")
  public static boolean send(Email email, EmailDataSource attachment, String host, boolean secure, String username, String password, boolean save, String inBoxPath, StringBuffer sbError) {

    // Each validation failure returns false before any session is built; the message is also
    // appended to sbError when one is given.
    if (email == null) {
      LOGGER.error("No email is specified for sending!");
      if (sbError != null) {
        sbError.append("No email is specified for sending!");
      }
      return false;
    }
    if (email.getReceiverAddress() == null || email.getReceiverAddress().trim().length() <= 0) {
      LOGGER.error("No receiver for email is specified!");
      if (sbError != null) {
        sbError.append("No receiver for email is specified!");
      }
      return false;
    }
    if (host == null || host.trim().length() <= 0) {
      LOGGER.error("No smtp host is specified!");
      if (sbError != null) {
        sbError.append("No smtp host is specified!");
      }
      return false;
    }
    // Credentials are checked only for secure access, so blank ones fail here rather than at
    // connect.
    if (secure) {

      if (username == null || password == null || username.trim().length() <= 0 || password.trim().length() <= 0) {
        LOGGER.error("Secure access to smtp host requiered but no username or password is available!");
        if (sbError != null) {
          sbError.append("Secure access to smtp host requiered but no username or password is available!");
        }
        return false;
      }
    }

    // The session is built from the system properties, with the smtp host and, when secure,
    // mail.smtp.auth added to them.
    Properties smtpProperties = System.getProperties();
    smtpProperties.put("mail.smtp.host", host);
    if (secure) {
      smtpProperties.put("mail.smtp.auth", "true");
    }

    Session session = Session.getInstance(smtpProperties, null);

    MimeMessage message = new MimeMessage(session);
    try {
      // Without a from-address, setFrom() takes the default sender from the session.
      if (email.getFromAddress() != null && email.getFromAddress().trim().length() > 0) {
        message.setFrom(new InternetAddress(email.getFromAddress()));
      } else {
        LOGGER.info("No from-address specified!");
        message.setFrom();
      }
      // Non-strict parsing accepts a list separated by commas or spaces, which is why getAsString
      // joins CC and BCC with spaces.
      message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email.getReceiverAddress(), false));
      String sCCrecipients = getAsString(email.getCcAddresses());
      if (sCCrecipients != null) {
        message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(sCCrecipients, false));
      }
      String sBCCrecipients = getAsString(email.getBccAddresses());
      if (sBCCrecipients != null) {
        message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(sBCCrecipients, false));
      }
      if (email.getSubject() != null && email.getSubject().trim().length() > 0) {
        message.setSubject(email.getSubject());
      }

      // setting email text
      String sText = email.getContent();
      // A body is required: null or empty content returns false without sending, even when an
      // attachment is present.
      if (!StringUtil.isNullOrEmpty(sText)) {
        MimeMultipart messageParts = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        MimeBodyPart attachmentPart = new MimeBodyPart();
        if (email.getEmailFormat() == EmailFormat.TEXT) {
          // TEXT declares UTF-8 explicitly; the HTML header carries no charset.
          textPart.setText(sText, "UTF-8");
          textPart.setHeader("MIME-Version", "1.0");
          textPart.setHeader("Content-Type", "text/plain; charset=\"utf-8\"");
        } else {
          textPart.setContent(sText, "text/html");
          textPart.setHeader("MIME-Version", "1.0");
          textPart.setHeader("Content-Type", "text/html");
        }
        // The text part is always at index 0 and the attachment, if any, at index 1.
        messageParts.addBodyPart(textPart, 0);

        if (attachment != null) {
          attachmentPart.setDataHandler(new DataHandler(attachment));
          attachmentPart.setFileName(attachment.getName());
          messageParts.addBodyPart(attachmentPart, 1);
        }
        message.setContent(messageParts);
      } else {
        LOGGER.error("No text for message available.");
        if (sbError != null) {
          sbError.append("No text for message available.");
        }
        return false;
      }

      // Additional email-headers...
      message.setHeader("X-Mailer", "smtpsend");
      message.setSentDate(new Date());

      SMTPTransport smtpTransport = (SMTPTransport) session.getTransport("smtp");

      // Connect only once here
      // Transport.send() disconnects after each send
      if (secure) {
        smtpTransport.connect(host, username, password);
      } else {
        smtpTransport.connect();
      }

      // One call delivers to all TO, CC and BCC recipients over the single connection.
      smtpTransport.sendMessage(message, message.getAllRecipients());
      smtpTransport.close();
    } catch (AddressException e) {
      LOGGER.error("AddressException: " + e.getMessage());
      if (sbError != null) {
        sbError.append("AddressException:" + e.getMessage());
      }
      // With save on, the unsent message is archived. A storage failure is only reported, and the
      // result stays false.
      if (save) {
        try {
          storeMail(message, inBoxPath);
        } catch (IOException ioe) {
          LOGGER.error(ioe.getMessage());
          if (sbError != null) {
            sbError.append("AddressException/IOException:" + ioe.getMessage());
          }
        }
      }
      return false;
    } catch (NoSuchProviderException e) {
      LOGGER.error("NoSuchProviderException: " + e.getMessage());
      if (sbError != null) {
        sbError.append("NoSuchProviderException:" + e.getMessage());
      }
      if (save) {
        try {
          storeMail(message, inBoxPath);
        } catch (IOException ioe) {
          LOGGER.error("IOException: " + ioe.getMessage());
          if (sbError != null) {
            sbError.append("NoSuchProviderException/IOException:" + ioe.getMessage());
          }
        }
      }
      return false;
    } catch (SendFailedException e) {
      LOGGER.error("SendFailedException: " + e.getMessage());
      if (sbError != null) {
        sbError.append("SendFailedException:" + e.getMessage());
      }
      if (save) {
        try {
          storeMail(message, inBoxPath);
        } catch (IOException ioe) {
          LOGGER.error("IOException: " + ioe.getMessage());
          if (sbError != null) {
            sbError.append("SendFailedException/IOException:" + ioe.getMessage());
          }
        }
      }
      return false;
    } catch (MessagingException e) {
      LOGGER.error("MessagingException: " + e.getMessage());
      if (sbError != null) {
        sbError.append("MessagingException:" + e.getMessage());
      }
      if (save) {
        try {
          storeMail(message, inBoxPath);
        } catch (IOException ioe) {
          LOGGER.error("IOException: " + ioe.getMessage());
          if (sbError != null) {
            sbError.append("MessagingException/IOException:" + ioe.getMessage());
          }
        }
      }
      return false;
    }
    // True only when sendMessage returned without an exception.
    return true;
  }

  /**
   * @param mail
   *          the mail to be sent
   * @param file
   *          the file to be attached
   * @param fileName
   *          How should the file be named in the attachement?
   * @param sHost
   *          the smtp server
   * @param secure
   *          logon to smtp server
   * @param sUser
   *          username to login to mail account
   * @param sPassw
   *          password to login to mail account
   * @param save
   *          save message to mail archive
   * @param inBoxPath
   *          mail archive directory
   * @return boolean message sent?
   */
  public static boolean sendWithFile(Email mail, File file, String fileName, String sHost, boolean secure, String sUser, String sPassw, boolean save, String inBoxPath) {

    // Without a file the mail is sent with no attachment.
    if (file == null) {
      return send(mail, null, sHost, secure, sUser, sPassw, save, inBoxPath);
    }
    // A null name takes the file's own name. An empty one reaches EmailDataSource, which
    // substitutes its default name.
    if (fileName == null) {
      fileName = file.getName();
    }

    // The file is attached as generic binary data, unchanged.
    EmailDataSource emailAttachment = new EmailDataSource("APPLICATION/OCTET-STREAM", fileName);

    try {
      // The whole file is copied into memory before sending. An unreadable file returns false with
      // nothing logged or sent.
      OutputStream os = emailAttachment.getOutputStream();
      FileInputStream is = new FileInputStream(file);
      byte[] buf = new byte[4 * 1024]; // 4K buffer
      int len;
      // Copies in 4 KB chunks until read returns -1 at end of file.
      while ((len = is.read(buf)) > 0) {
        os.write(buf, 0, len);
      }
      os.close();
      is.close();
    } catch (IOException e) {
      return false;
    }

    return send(mail, emailAttachment, sHost, secure, sUser, sPassw, save, inBoxPath);
  }

  /**
   * @param mail
   *          the mail to be sent
   * @param file
   *          the file to be attached
   * @param fileName
   *          How should the file be named in the attachement?
   * @param sHost
   *          the smtp server
   * @param secure
   *          logon to smtp server
   * @param sUser
   *          username to login to mail account
   * @param sPassw
   *          password to login to mail account
   * @return boolean message sent?
   */
  public static boolean sendWithFile(Email mail, File file, String fileName, String sHost, boolean secure, String sUser, String sPassw) {

    if (file == null) {
      // This overload never archives, because the send it calls passes save as false.
      return send(mail, null, sHost, secure, sUser, sPassw);
    }
    if (fileName == null) {
      fileName = file.getName();
    }

    EmailDataSource emailAttachment = new EmailDataSource("APPLICATION/OCTET-STREAM", fileName);

    try {
      OutputStream os = emailAttachment.getOutputStream();
      FileInputStream is = new FileInputStream(file);
      byte[] buf = new byte[4 * 1024]; // 4K buffer
      int len;
      while ((len = is.read(buf)) > 0) {
        os.write(buf, 0, len);
      }
      os.close();
      is.close();
    } catch (IOException e) {
      return false;
    }

    return send(mail, emailAttachment, sHost, secure, sUser, sPassw);
  }

  /**
   * @param mail
   *          the mail to be sent
   * @param file
   *          the file to be attached
   * @param sHost
   *          the smtp server
   * @param secure
   *          logon to smtp server
   * @param sUser
   *          username to login to mail account
   * @param sPassw
   *          password to login to mail account
   * @return boolean message sent?
   */
  public static boolean sendWithFile(Email mail, File file, String sHost, boolean secure, String sUser, String sPassw) {

    return sendWithFile(mail, file, null, sHost, secure, sUser, sPassw);
  }

  /**
   * @param email
   *          the message to be sent
   * @param attachment
   *          attachment (optional)
   * @param host
   *          the smtp server
   * @param secure
   *          logon to smtp server
   * @param username
   *          username to login to mail account
   * @param password
   *          password to login to mail account
   * @return boolean message sent?
   */
  public static boolean send(Email email, EmailDataSource attachment, String host, boolean secure, String username, String password) {
    // The empty inbox path is never used, because save is false.
    return send(email, attachment, host, secure, username, password, false, "");
  }

  /**
   * Returns null for a null or empty list, so the caller skips that header. Otherwise it joins
   * with spaces: ["a@x", "b@y"] gives "a@x b@y".
   */
  private static String getAsString(List<String> addresses) {
    if ((addresses == null) || (addresses.size() == 0)) {
      return null;
    }
    String sResult = "";
    for (Iterator<String> addressesIt = addresses.iterator(); addressesIt.hasNext();) {
      sResult += addressesIt.next() + " ";
    }
    return sResult.trim();
  }

  /**
   * It is not common for sent mail to be stored in a mailbox.
   * 
   * @param messageM
   *          the message to be stored
   * @param inBoxPath
   *          the location of the email folder
   */
  private static void storeMail(Message messageM, String inBoxPath) throws IOException {

    // The store is addressed through the mstor provider with the path appended: "archive" becomes
    // "mstor:archive".
    String provider = "mstor:" + inBoxPath;
    Session session;
    try {
      session = Session.getDefaultInstance(new Properties());
      Store store = session.getStore(new URLName(provider));
      store.connect();
      // Messages are appended to the folder "Inbox.dbx" inside that store.
      Folder folder = store.getFolder("Inbox.dbx");
      // Open the Folder
      folder.open(Folder.READ_WRITE);
      // appendMessages takes an array, so the single message is wrapped in one.
      Message[] message = new Message[1];
      message[0] = messageM;
      folder.appendMessages(message);

      // Close the connection
      folder.close(true);
    } catch (MessagingException m) {
      // A MessagingException is logged, not thrown. It is logged at error level when a path was
      // configured, and at info level when none was.
      if (!StringUtil.isNullOrEmpty(inBoxPath)) {
        LOGGER.error("Error " + m);
      } else {
        LOGGER.info("Error " + m);
      }
    }
  }
}
