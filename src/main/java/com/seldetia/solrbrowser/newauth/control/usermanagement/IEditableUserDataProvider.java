package com.seldetia.solrbrowser.newauth.control.usermanagement;

import com.seldetia.solrbrowser.newauth.model.usermanagement.IRegistrationCode;
import com.seldetia.solrbrowser.newauth.model.usermanagement.ISubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;

import java.util.Collection;
import java.util.List;

/**
 * User data store with write access. Multi-step changes can be wrapped in begin/commit/rollback,
 * each reporting success as a boolean.
 */
public interface IEditableUserDataProvider extends IUserDataProvider {
	ISubUser getSubUserById(int id);
	
	/**
	 * Begins a transaction
	 * @return true if successful
	 */
	boolean beginTransaction();

	/**
	 * Commits an active transaction
	 * @return true if successful
	 */
	boolean commitTransaction();
	/**
	 * Rollbacks an active transaction
	 * @return true if successful
	 */
	boolean rollbackTransaction();

	/**
	 * Check if the given email-address already exists
	 *
	 * @param email the entered e-mail
	 * @return true if already exists
	 */
	boolean isEmailExist(String email);

	/**
	 * @param userID
	 * @param mailToConfirm
	 * @param confirmCode
	 * @return true if successful
	 */
	boolean saveMailToConfirm(int userID, String mailToConfirm, String confirmCode);

	/**
	 * @param userID
	 * @param mail
	 * @return true if successful
	 */
	boolean deleteMailToConfirm(int userID, String mail);

	/**
	 * Delete all email to confirm records of the given user
	 * 
	 * @param userID
	 * @return true if successful
	 */
	boolean deleteAllMailsToConfirm(int userID);

	/**
	 * @param userID
	 * @param mail
	 * @return Returns the mail confirm code if the given mail is waits for
	 *         confirmation under given userID
	 */
	String getMailConfirmCode(int userID, String mail);
	
	/**
	 * Saves a new user
	 * 
	 * @param userData
	 * @return true if successful
	 */
	boolean saveNewUser(final IUserData userData);
	
	/**
	 * Get the registration code entity for the given code
	 * 
	 * @param code the registration code (string)
	 * @return the registration code entity which corresponds to given code
	 */
	IRegistrationCode getRegistrationCode(String code);

	/**
	 * @param regCode
	 * @return True = successfully updated registration code
	 */
	boolean updateRegistrationCode(final IRegistrationCode regCode);

	/**
	 * Gets the user data by given id
	 *
	 * @param userId
	 */
	IUserData getUserById(int userId);
	
	/**
	 * Gets the user data by registration code string
	 * 
	 * @param code
	 */
	IUserData getUserDataByregCodeString(final String code);
	
	/**
	 * Updates the user data
	 * 
	 * @param userData the update user data
	 * @return true if successful
	 */
	boolean updateUser(final IUserData userData);

	/**
	 * Add a new sub user
	 * 
	 * @param userId id of the main user
	 * @param subUser data of the sub user
	 * @return True = sub user is successfully added
	 */
	boolean addSubUser(int userId, ISubUser subUser); 
	
	/**
	 * Delete a sub user
	 * 
	 * @param subUserId id of the sub user
	 * @return True = sub user is successfully deleted
	 */
	boolean deleteSubUser(int subUserId);
	
	/**
	 * Update an already existing sub user
	 * 
	 * @param subUser updated user data
	 * @return True = sub user is successfully updated
	 */
	boolean updateSubUser(final ISubUser subUser);

	/**
	 * Update the main user id of the given sub-users
	 * 
	 * @param userId
	 * @param subUsers
	 * @return True = main user id is successfully updated
	 */
	boolean updateSubUserMainId(int userId, Collection<ISubUser> subUsers);

	/**
	 * Deletes a non-sub user
	 * 
	 * @param userId
	 */
	boolean deleteUser(int userId);

	/**
	 * Gets sub users of the given main user
	 *
	 * @param userId = the id of the main user
	 */
	List<ISubUser> getSubUsers(int userId);
}
