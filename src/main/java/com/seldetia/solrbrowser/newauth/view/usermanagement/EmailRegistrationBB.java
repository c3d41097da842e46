/*
 * Backs the e-mail registration and user-data pages. It holds the form fields, a set of flags
 * telling the view which panel to show, and the StatusInfo of the last action for the view to
 * display. Each action passes the fields to the UserDataController, stores its StatusInfo and
 * switches the flags on success or error. preRenderView handles confirmation links: it reads the
 * mail, code and optional sub-user parameters and either opens the registration form for a new
 * address or confirms a changed address. The sub-user list is loaded once from the controller and
 * kept until the edit panel is hidden.
 */
package com.seldetia.solrbrowser.newauth.view.usermanagement;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.control.usermanagement.UserDataController;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IEditableSubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.EditableSubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.StatusInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EmailRegistrationBB
{

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(EmailRegistrationBB.class);

    private boolean isShowRegistration       = false;
    private boolean isShowMessage            = false;
    private boolean isShowUserDataEdit       = false;
    private boolean isShowExpiryRenewal      = false;
                                             
    private String email                     = null;
    private String mailConfirmCode           = null;
    private String registrationCode          = null;
    private String password                  = null;
    private String passwordConfirm           = null;
    private List<IEditableSubUser> subUsers = null;
                                             
    private StatusInfo lastStatusInfo        = null;
                                             
    private UserDataController userDataController = null;

    private static final String PARAM_CONFIRM_MAIL  = "confirmMail";
    private static final String PARAM_CONFIRM_CODE  = "confirmCode";
    private static final String PARAM_SUBUSER_ID    = "subUserId";

    /**
     * Clears all four panel flags and the last status, so only the panel chosen afterwards is
     * shown.
     */
    public void hideAll()
    {
        setIsShowRegistration     (  false);
        setIsShowMessage          (  false);
        setIsShowUserDataEdit     (  false);
        setIsShowExpiryRenewal    (  false);
        setLastStatusInfo(null);
    }

    public void registerEmail()
    {
        // Only records the outcome and changes no panel flag, so the result shows in whatever
        // panel is open.
        setLastStatusInfo(getUserDataController().registerEmail(email));
    }

    public void registerUser()
    {
        // The e-mail address fills both the second and fourth arguments. On success the form is
        // replaced by the message panel, and on error the form stays open with the status shown.
        StatusInfo statusInfo = getUserDataController().registerUser(registrationCode, email, mailConfirmCode, email, password, passwordConfirm);
        if(!statusInfo.isError())
        {
            setIsShowRegistration(false);
            setIsShowMessage(true);
        }
        else
        {
            setIsShowRegistration(true);
        }
        
        setLastStatusInfo(statusInfo);
    }

    public boolean getIsShowRegistration()
    {
        return isShowRegistration;
    }

    protected void setIsShowRegistration(boolean isShowRegistration)
    {
        this.isShowRegistration = isShowRegistration;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getMailConfirmCode()
    {
        return mailConfirmCode;
    }

    public void setMailConfirmCode(String mailConfirmCode)
    {
        this.mailConfirmCode = mailConfirmCode;
    }

    public String getRegistrationCode()
    {
        return registrationCode;
    }

    public void setRegistrationCode(String registrationCode)
    {
        this.registrationCode = registrationCode;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPasswordConfirm()
    {
        return passwordConfirm;
    }

    public void setPasswordConfirm(String passwordConfirm)
    {
        this.passwordConfirm = passwordConfirm;
    }

    public StatusInfo getLastStatusInfo()
    {
        return lastStatusInfo;
    }

    protected void setLastStatusInfo(StatusInfo lastStatusInfo)
    {
        this.lastStatusInfo = lastStatusInfo;
    }

    /**
     * Unlike hideAll, this keeps the other panel flags, so an open form stays open after the
     * message is dismissed.
     */
    public void resetStatusInfo()
    {
        setLastStatusInfo(null);
        setIsShowMessage(false);
    }

    public boolean getIsShowMessage()
    {
        return isShowMessage;
    }

    protected void setIsShowMessage(boolean isShowMessage)
    {
        this.isShowMessage = isShowMessage;
    }

    protected UserDataController getUserDataController()
    {
        return userDataController;
    }

    public void setUserDataController(UserDataController userDataController)
    {
        this.userDataController = userDataController;
    }

    /**
     * Runs before the view renders and acts only when the request carries confirmMail. Without
     * that parameter the page keeps its state.
     */
    public void preRenderView()
    {
        if(userDataController == null)
        {
            LOGGER.error("onParams: no paramRead");
            return;
        }
        
        String mailConfirm = userDataController.getParam(PARAM_CONFIRM_MAIL);
        if(StringUtil.isNullOrEmpty(mailConfirm))
        {
            return;
        }
        
        String confirmCode = userDataController.getParam(PARAM_CONFIRM_CODE);
        
        // From here on the confirmation decides the page, so every open panel is closed first.
        hideAll();
            
        String subUserId = userDataController.getParam(PARAM_SUBUSER_ID);
        // Without subUserId the link confirms an address for a new registration. With it, the link
        // confirms a changed address of that sub-user.
        boolean isNewRegistration = StringUtil.isNullOrEmpty(subUserId);
        StatusInfo statusInfo = null; 
        if(isNewRegistration)
        {
            statusInfo = getUserDataController().checkMailConfirm(mailConfirm, confirmCode);
        }
        else
        {
            statusInfo = getUserDataController().confirmMailChange(subUserId, mailConfirm, confirmCode);
        }
        // A null status from the controller would throw here. An error is shown as a message while
        // the registration form stays hidden.
        if(statusInfo.isError())
        {
            setLastStatusInfo(statusInfo);
            setIsShowMessage(true);
            return;
        }
        if(isNewRegistration)
        {
            // The confirmed address and code are kept so that registerUser can send them with the
            // registration.
            setEmail(mailConfirm);
            setMailConfirmCode(confirmCode);
            setIsShowRegistration(true);
        }
        else
        {
            setLastStatusInfo(statusInfo);
            setIsShowMessage(true);
        }
    }

    public boolean getIsShowUserDataEdit()
    {
        return isShowUserDataEdit;
    }

    protected void setIsShowUserDataEdit(boolean isShowUserDataEdit)
    {
        this.isShowUserDataEdit = isShowUserDataEdit;
    }

    /**
     * Fills the form from the stored user data, putting the stored password into both password
     * fields so they start equal. Unlike getTotalLicCount, this does not check for missing user
     * data.
     */
    public void showUserDataEdit()
    {
        IUserData currentUserData = getUserDataController().getCurrentUserData();
        setEmail(currentUserData.getEmail());
        setPassword(currentUserData.getPassword());
        setPasswordConfirm(currentUserData.getPassword());
        setIsShowUserDataEdit(true);
    }

    public void hideUserDataEdit()
    {
        setIsShowUserDataEdit(false);
        // Dropping the cached list makes the next getSubUsers reload it from the controller,
        // discarding unsaved edits.
        setSubUsers(null);
    }

    public boolean getIsUserDataEditAvailable()
    {
        return getUserDataController().isUserDataEditAvailable();
    }
    
    public boolean getIsMultiUserDataEdit()
    {
        return getUserDataController().isMultiUserDataEdit();
    }

    public void saveSingleUserData()
    {
        // The address is passed as both of the first two arguments, and the edit panel stays open
        // to show the result.
        setLastStatusInfo(getUserDataController().saveSingleUserData(email, email, password, passwordConfirm));
        setIsShowUserDataEdit(true);
    }
    
    /**
     * Returns 0 after logging when there is no current user data.
     */
    public int getTotalLicCount()
    {
        IUserData currentUserData = getUserDataController().getCurrentUserData();
        if(currentUserData == null)
        {
            LOGGER.error("getLicCount: no current user data");
            return 0;
        }
        
        return  currentUserData.getTotalLicCount();
    }

    /**
     * Returns a copy of the cached sub-users, so adding to or removing from it leaves the cached
     * list as it was. totalLics only sets the initial capacity.
     */
    public List<IEditableSubUser> getSubUsers(int totalLics)
    {
        List<IEditableSubUser> subUsers = new ArrayList<IEditableSubUser>(totalLics);
        subUsers.addAll(getSubUsers());
        for(int i = 0; i < subUsers.size(); i++)
        {
            if(subUsers.get(0) == null)
            {
                subUsers.add(i, new EditableSubUser());
            }
        }
        return subUsers;
    }

    public List<IEditableSubUser> getSubUsers()
    {
        // Loaded once from the controller and reused on later calls until hideUserDataEdit or
        // setSubUsers(null) clears it.
        if(subUsers == null)
        {
            subUsers = getUserDataController().getEditableSubUsers();
        }
        return subUsers;
    }

    public void setSubUsers(List<IEditableSubUser> subUsers)
    {
        this.subUsers = subUsers;
    }

    public void saveSubUsers()
    {
        // Saves the cached list, which holds the edits the view made through getSubUsers. It is
        // still null if neither getSubUsers nor setSubUsers has run.
        setLastStatusInfo(getUserDataController().saveSubUsers(subUsers));
        setIsShowUserDataEdit(true);
    }

    public boolean getIsSubUserEditAllowed()
    {
        return getUserDataController().isSubUserEditAllowed();
    }

    public String getSubUserEditMessage()
    {
        return getUserDataController().getSubUserEditMessage();
    }

    protected boolean getIsExpiryRenewalAvailable()
    {
        return getUserDataController().isExpiryRenewalAvailable();
    }

    public void renewExpiry()
    {
        // The renewal uses the registration code field. On success the message panel shows, and on
        // error the renewal panel stays open.
        StatusInfo statusInfo = getUserDataController().renewExpiry(getRegistrationCode());
        if(!statusInfo.isError())
        {
            setIsShowMessage(true);
        }
        else
        {
            setIsShowExpiryRenewal(true);
        }
        setLastStatusInfo(statusInfo);
    }

    public void showExpiryRenewalIfNecessary()
    {
        // Sets the flag unconditionally. Whether renewal is actually possible is checked each time
        // getIsShowExpiryRenewal is read.
        setIsShowExpiryRenewal(true);
    }

    public boolean getIsShowExpiryRenewal()
    {
        // Both the flag and the controller's current availability must hold, so the panel hides
        // once renewal stops being available, even with the flag set.
        return isShowExpiryRenewal && getIsExpiryRenewalAvailable();
    }

    public void setIsShowExpiryRenewal(boolean isShowExpiryRenewal)
    {
        this.isShowExpiryRenewal = isShowExpiryRenewal;
    }

}
