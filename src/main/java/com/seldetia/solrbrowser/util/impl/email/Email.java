package com.seldetia.solrbrowser.util.impl.email;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple mail message class.
 * 
 */
public class Email {

  /**
   * emailFormat - The format of the email (html or text).
   */
  private EmailFormat emailFormat = null;

  /**
   * fromAddress - The sender of the email. If not set, server will set it
   * depending on the system settings.
   */
  private String fromAddress = null;

  /**
   * receiverAddress - The receiver of the email.
   */
  private String receiverAddress = null;

  /**
   * ccAddresses - The array of cc-receiver of the email.
   */
  private List<String> ccAddresses = null;

  /**
   * bccAddresses - The array of bcc-receiver of the email.
   */
  private List<String> bccAddresses = null;

  /**
   * The subject-line of the email.
   */
  private String subject = null;

  /**
   * The content of the email.
   */
  private String content = null;

  /**
   * Default Constructor
   */
  public Email() {
    this(null);
  }

  /**
   * Constructor
   * 
   * @param receiverAddress
   *          Receiver of the mail.
   */
  public Email(String receiverAddress) {
    this(receiverAddress, null);
  }

  /**
   * Constructor
   * 
   * @param receiverAddress
   *          Receiver of the mail.
   * @param subject
   *          Subject of the mail.
   */
  public Email(String receiverAddress, String subject) {
    // A new email defaults to HTML, while fillFromConfig falls back to TEXT when the FORMAT
    // property is missing or unknown.
    setEmailFormat(EmailFormat.HTML);
    setReceiverAddress(receiverAddress);
    setSubject(subject);
  }

  /**
   * Fills the fields of this email from the configuration properties.
   * 
   * @param config
   *          Configuration to use.
   * @param propertyPrefix
   *          Property scope.
   */
  public void fillFromConfig(IConfigurationServiceProvider config, String propertyPrefix) {
    // Without a configuration the fields keep their current values.
    if (config == null) {
      return;
    }
    // An empty prefix falls back to the package scope. A prefix without a trailing dot gets one,
    // so "mail" reads "mail.FORMAT".
    if (StringUtil.isNullOrEmpty(propertyPrefix)) {
      propertyPrefix = "com.seldetia.solrbrowser.util.impl.email.";
    }
    if (!propertyPrefix.endsWith(".")) {
      propertyPrefix += ".";
    }

    try {
      // valueOf is case-sensitive, so "html" is upper-cased to match HTML. The empty default
      // matches no constant and ends in the catch.
      emailFormat = EmailFormat.valueOf(config.getString(propertyPrefix + "FORMAT", "").toUpperCase());
    } catch (IllegalArgumentException e) {
      emailFormat = EmailFormat.TEXT;
    }
    // Every field is replaced, not merged, so values set by constructors or setters before this
    // call do not survive.
    fromAddress = config.getString(propertyPrefix + "FROM_ADDRESS");
    receiverAddress = config.getString(propertyPrefix + "RECEIVER_ADDRESS");
    ccAddresses = config.getList(propertyPrefix + "CC_ADDRESSES");
    bccAddresses = config.getList(propertyPrefix + "BCC_ADDRESSES");
    subject = config.getString(propertyPrefix + "SUBJECT");
    String contentFile = config.getString(propertyPrefix + "CONTENT_FILE");
    // A content file takes precedence; inline CONTENT is read only when CONTENT_FILE is null or
    // empty.
    if (!StringUtil.isNullOrEmpty(contentFile)) {
      content = FileUtil.getFileContent(contentFile);
    } else {
      content = config.getString(propertyPrefix + "CONTENT");
    }
  }

  /**
   * Gets a new instance of this class by using the configuration properties.
   * 
   * @param config
   *          Configuration to use.
   * @param propertyPrefix
   *          Property scope.
   * @return The new instance.
   */
  public static Email getFromConfig(IConfigurationServiceProvider config, String propertyPrefix) {
    // The constructor's HTML default is replaced by fillFromConfig whenever config is given.
    Email mail = new Email();
    mail.fillFromConfig(config, propertyPrefix);
    return mail;
  }

  public EmailFormat getEmailFormat() {
    return emailFormat;
  }

  public void setEmailFormat(EmailFormat emailFormat) {
    this.emailFormat = emailFormat;
  }

  public String getFromAddress() {
    return fromAddress;
  }

  public void setFromAddress(String fromAddress) {
    this.fromAddress = fromAddress;
  }

  public String getReceiverAddress() {
    return receiverAddress;
  }

  public void setReceiverAddress(String receiverAddress) {
    this.receiverAddress = receiverAddress;
  }

  public List<String> getCcAddresses() {
    return ccAddresses;
  }

  public void setCcAddresses(List<String> ccAddresses) {
    this.ccAddresses = ccAddresses;
  }

  /**
   * Null or blank addresses are ignored. The list is created on first use; otherwise the list
   * given to setCcAddresses is appended to directly.
   */
  public void addCcAddress(String sCcAddress) {
    if ((sCcAddress == null) || (sCcAddress.trim().length() == 0)) {
      return;
    }
    if (this.ccAddresses == null) {
      this.ccAddresses = new ArrayList<String>();
    }
    this.ccAddresses.add(sCcAddress);
  }

  public List<String> getBccAddresses() {
    return bccAddresses;
  }

  public void setBccAddresses(List<String> bccAddresses) {
    this.bccAddresses = bccAddresses;
  }

  /**
   * Same rules as addCcAddress: blank input is ignored and the list is created lazily.
   */
  public void addBccAddress(String sBccAddress) {
    if ((sBccAddress == null) || (sBccAddress.trim().length() == 0)) {
      return;
    }
    if (this.bccAddresses == null) {
      this.bccAddresses = new ArrayList<String>();
    }
    this.bccAddresses.add(sBccAddress);
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

}
