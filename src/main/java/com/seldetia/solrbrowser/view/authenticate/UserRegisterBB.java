/*
 * Backing bean for self-registration and password-hint lookup. registerUser checks that the
 * password matches its confirmation and that filled fields meet the minimum length, then asks the
 * register controller to create the user. On success it writes the credentials as request
 * parameters through paramWrite and calls the auth controller to log in. Each outcome reaches the
 * page as a message under client id "dd". The validator stores a username, loads its hint into
 * userQuestion and rejects names with no hint. The three collaborators come in through setters and
 * must be set before use.
 */
package com.seldetia.solrbrowser.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.model.IParamWrite;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.usermanagement.UserRegisterController;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.UserMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang.StringUtils;

public class UserRegisterBB{
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(UserRegisterBB.class);

    private UserRegisterController userRegisterController;
    private IAuthController authController;

    private IParamWrite paramWrite;

    /**
     * Maps the minimum field length to the word used in the length message; it holds one entry,
     * which the constructor reads.
     */
    private final Map<Integer, String> USER_FIELDS_LENGTH_MAP = new HashMap<Integer, String>();
    private String userName;
    private String userPwd;
    private String userPwdConfirm;
    private String userQuestion;
    private Integer fieldLength;
    private String lengthWord;

    public UserRegisterBB(){
        USER_FIELDS_LENGTH_MAP.put(3, "drei");
        // With the single entry, the first key is 3, so fieldLength becomes 3 and lengthWord
        // becomes "drei".
        this.fieldLength = (Integer)USER_FIELDS_LENGTH_MAP.keySet().toArray()[0];
        this.lengthWord = USER_FIELDS_LENGTH_MAP.get(fieldLength);
    }

    public void registerUser(){
        // userPwd must be non-null here. A mismatch ends the call before the length check or user
        // creation.
        if(!userPwd.equals(userPwdConfirm)){
            FacesMessage msg = new FacesMessage("Das Passwort stimmt nicht mit der Passwortbestätigung überein");
            FacesContext.getCurrentInstance().addMessage("dd", msg);
            return;
        }
        if(!checkLengthFields()){
            FacesMessage msg = new FacesMessage("Bitte geben Sie je Feld mindestens " +lengthWord + " Zeichen ein");
            FacesContext.getCurrentInstance().addMessage("dd", msg);
            return;
        }
        // A false result is reported as a username that already exists, and no login is attempted.
        boolean success = userRegisterController.registerUser(userName, userPwd, userQuestion);
        if(!success){
            FacesMessage msg = new FacesMessage("Benutzer " + userName + " ist schon vorhanden.");
            FacesContext.getCurrentInstance().addMessage("dd", msg);
            return;
        }

        //start login
        paramWrite.setParameter( "username", this.userName);
        paramWrite.setParameter( "password", this.userPwd);

        // Called only after the credentials are written as parameters; its outcome is then read
        // through getLastAuthMessages.
        authController.authenticate();

        // A negative index from nextMessage(ERROR, 0) is taken to mean no error message, so the
        // login counts as successful.
        if(authController.getLastAuthMessages().nextMessage(UserMessage.Severity.ERROR, 0) < 0) {
            // Redirects to the auth controller's login page only if the response is not already
            // complete. The success message is added in both cases.
            if (!FacesContext.getCurrentInstance().getResponseComplete()) {
                LOGGER.info("redirecting to document.jsf?activeToolbarTab=document");
                this.redirect(authController.getLoginPage());
            }

            FacesMessage msg = new FacesMessage("Der Benutzer wurde erfolgreich angelegt. Sie sind nun angemeldet.");
            FacesContext.getCurrentInstance().addMessage("dd", msg);
        }else{
            FacesMessage msg = new FacesMessage("Login fehlerhaft");
            FacesContext.getCurrentInstance().addMessage("dd", msg);
        }
    }

    public void loadUserQuestion(){
        userQuestion = userRegisterController.getPasswordHint(userName);
    }

    /**
     * Users allowed PERSONALIZE always get loginIntranet.jsf. For everyone else, a null or empty
     * outcome falls back to document.jsf.
     */
    public String checkRedirect(String outcome){
        if (authController.authorize(AuthAction.PERSONALIZE)) {
            return "loginIntranet.jsf";
        }
        if(StringUtils.isEmpty(outcome)){
            return "document.jsf";
        }
        return outcome;
    }

    //********************************** Getter and Setter **********************//
    public String getUserQuestion() {
        return userQuestion;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }



    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }



    public String getUserPwdConfirm() {
        return userPwdConfirm;
    }

    public void setUserPwdConfirm(String userPwdConfirm) {
        this.userPwdConfirm = userPwdConfirm;
    }

    public void setUserQuestion(String userQuestion) {
        this.userQuestion = userQuestion;
    }

    public void setParamWrite(IParamWrite paramWrite) {
        this.paramWrite = paramWrite;
    }

    public void setAuthController(IAuthController authController) {
        this.authController = authController;
    }

    public void setUserRegisterController(UserRegisterController authController) {
        this.userRegisterController = authController;
    }

    public String getLengthWord() {
        return lengthWord;
    }

    private void redirect(String redirect) {
        try {
            // An IOException is logged and not rethrown, so registerUser carries on and still adds
            // its success message.
            FacesContext.getCurrentInstance().getExternalContext().redirect(redirect);
        } catch (IOException e) {
            LOGGER.error("error redirecting to " + redirect, e);
        }
    }

    /**
     * Each filled field must have at least fieldLength characters, while null or empty fields
     * pass. For example, with fieldLength 3, the name "ab" fails and the name "" passes.
     */
    private boolean checkLengthFields() {
        if( (!StringUtils.isEmpty(userName)) && (userName.length() < fieldLength)){
            return false;
        }
        if( (!StringUtils.isEmpty(userPwd)) && (userPwd.length() < fieldLength)){
            return false;
        }
        if( (!StringUtils.isEmpty(userPwdConfirm)) && (userPwdConfirm.length() < fieldLength)){
            return false;
        }
        if( (!StringUtils.isEmpty(userQuestion)) && (userQuestion.length() < fieldLength)){
            return false;
        }
        return true;
    }

    public Validator getUserNameForPasswordHintValidator(){
        return new Validator() {
            @Override
            public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
                // This sets userName and userQuestion on the bean before deciding, so after a
                // successful validation the hint stays loaded for the page.
                userName = (String)value;
                loadUserQuestion();
                if(StringUtil.isNullOrEmpty(userQuestion)){
                    // A non-empty userNotFoundMessage attribute on the component replaces the
                    // default message.
                    String message = (String)component.getAttributes().get("userNotFoundMessage");
                    if(StringUtil.isNullOrEmpty(message)) {
                        message = "Kein Hinweis verfügbar.";
                    }
                    throw new ValidatorException(new FacesMessage(message));
                }
            }
        };
    }
}
