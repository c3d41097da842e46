/*
 * Checks a request's parameters by rebuilding an MD5 checksum from today's date, the user name,
 * the product's password and an optional session count, and comparing it with the supplied ident.
 * On a match it returns a UserImpl carrying the login flag, user name, product id and optional
 * license count. handleParamAction reuses authenticate as a gate. If the request authenticates for
 * the active product, it writes a JSON object whose checksum is built the same way for a fixed
 * user name and count. modelFacade and productController must be set through the setters before
 * either path runs.
 */
package com.torsanex.solrbrowser.control.authenticate.impl.authenticator;

import com.torsanex.solrbrowser.control.product.impl.ProductController;
import com.torsanex.solrbrowser.model.auth.ProductInfo;
import com.google.common.base.Strings;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.paramresponder.IParamResponder;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.EditableAuthInfoMap;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.HashUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.faces.context.FacesContext;

import net.sf.json.JSONObject;

public class ProductTableAuthenticator implements IAuthenticator, IParamResponder {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ProductTableAuthenticator.class);
	
	private ModelFacade modelFacade;
	private ProductController productController;
	
	/**
	 * Request parameter names, read through modelFacade.getParam.
	 */
	private class MyParamKeys {
		private static final String PRODUCT = "produkt";
		private static final String TIMESTAMP = "ts";
		private static final String MD5IDENT = "ident";
		private static final String USERNAME = "kunde";
		private static final String SESSIONCOUNT = "lizenz";
		private static final String START = "start";
	}

	@Override
	public User authenticate(AuthMessageList messages) {
		String md5Ident = modelFacade.getParam(MyParamKeys.MD5IDENT);
		if (StringUtil.isNullOrEmpty(md5Ident)) {
			return null;
		}
		//get important parameters
		String timeStamp = modelFacade.getParam(MyParamKeys.TIMESTAMP);
		// A missing ts parameter is null, never equals the formatted date and so is rejected here.
		if (!DateTimeFormatter.ofPattern("dd.MM.yyyy").format(LocalDate.now()).equals(timeStamp)) {
			return null;
		}
		// nullToEmpty makes a missing name or product append as "" rather than "null" to the hash
		// input.
		String username = Strings.nullToEmpty(modelFacade.getParam(MyParamKeys.USERNAME));
		String productId = Strings.nullToEmpty(modelFacade.getParam(MyParamKeys.PRODUCT));
		// A product id with no stored password is treated as unknown and rejected.
		String productPassword = productController.getProductPassword(productId);
		if (StringUtil.isNullOrEmpty(productPassword)) {
			return null;
		}
		String sessionCount = modelFacade.getParam(MyParamKeys.SESSIONCOUNT);
		//generate checksum
		try {
			StringBuilder checksumBuilder = new StringBuilder();
			checksumBuilder.append(timeStamp);
			checksumBuilder.append(username);
			checksumBuilder.append(productPassword);
			// The count is hashed only when present, so a sender must include it exactly when it
			// sends lizenz.
			if (!StringUtil.isNullOrEmpty(sessionCount)) {
				checksumBuilder.append(sessionCount);
			}
			// The parts are joined with no separators: with kunde "a", password "p" and lizenz
			// "5", the input is the ts string followed by "ap5".
			String checksum = generateAuthenticationChecksum(checksumBuilder.toString());
			//compare with given checksum
			if (checksum == null || !MessageDigest.isEqual(md5Ident.getBytes(StandardCharsets.UTF_8), checksum.getBytes(StandardCharsets.UTF_8))) {
				return null;
			}
			//authenticated -> set UserInfo
			UserImpl user = new UserImpl();
			user.setUserId(username);
			EditableAuthInfoMap authInfos = user.getAuthInfos();
			authInfos.set(BoolAuthInfo.LOGGEDIN, true);
			authInfos.set(StringAuthInfo.USERNAME, username);
			authInfos.set(StringAuthInfo.PRODUCT_ID, productId);
			if (!StringUtil.isNullOrEmpty(sessionCount)) {
				// A non-numeric lizenz makes parseInt throw even though the checksum matched, and
				// the catch below then rejects the login.
				authInfos.set(IntAuthInfo.LICENSECOUNT, Integer.parseInt(sessionCount));
			}
			return user;
		} catch(Exception e) {
			LOGGER.error("error authenticate product table from params! error = " + e);
			return null;
		}
	}
	
	/**
	 * Both paths hash through this method, so the checksum they produce and the one they check
	 * stay in the same form.
	 */
	public String generateAuthenticationChecksum(String checksum) throws Exception {
		return HashUtil.getStringHash(checksum, "md5");
	}

	public ModelFacade getModelFacade() {
		return modelFacade;
	}

	public void setModelFacade(ModelFacade modelFacade) {
		this.modelFacade = modelFacade;
	}

	public ProductController getProductController() {
		return productController;
	}

	public void setProductController(ProductController productController) {
		this.productController = productController;
	}

	@Override
	public boolean handleParamAction(String[] params, FacesContext facesContext) {
		//get values from the model
		ProductInfo activeProduct = productController.getActiveProduct();
		//the checksum is made with the product password: only for a request that holds a valid login of that product
		User productUser = authenticate(null);
		// Nothing is written unless the request's own checksum proves a login for the active
		// product.
		if (productUser == null || !activeProduct.getProductId().equals(productUser.getAuthInfos().get(StringAuthInfo.PRODUCT_ID))) {
			return false;
		}
		String timeStamp = DateTimeFormatter.ofPattern("dd.MM.yyyy").format(LocalDate.now());
		String username = "benutzername";
		String productPassword = activeProduct.getProductPassword();
		// The count is non-empty, so it is always appended below.
		String sessionCount = "100";
		//generate checksum
		StringBuilder checksumBuilder = new StringBuilder();
		checksumBuilder.append(timeStamp);
		checksumBuilder.append(username);
		checksumBuilder.append(productPassword);
		if (!StringUtil.isNullOrEmpty(sessionCount)) {
			checksumBuilder.append(sessionCount);
		}
		try {
			String checksum = generateAuthenticationChecksum(checksumBuilder.toString());
			//create JSON Object
			JSONObject responseJson = new JSONObject();
			responseJson.put("username", username);
			responseJson.put("ts", timeStamp);
			responseJson.put("checksum", checksum);
			responseJson.put("liccount", sessionCount);
			responseJson.put("productId", activeProduct.getProductId());
			//write result to response
			facesContext.getExternalContext().getResponseOutputWriter().write(responseJson.toString());
			return true;
		} catch(Exception e) {
			// Any failure while hashing or writing reports the action as not handled.
			e.printStackTrace();
			return false;
		}
	}
	
}
