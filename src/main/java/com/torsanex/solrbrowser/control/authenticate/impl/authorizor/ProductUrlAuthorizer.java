/*
 * Grants access when the user's product ID matches the configured active product, whatever action
 * or document is requested. Both interface methods delegate to one private check that reads
 * ACTIVE_PRODUCT through the injected ProductController, so setProductController must be called
 * before any authorize call.
 */
package com.torsanex.solrbrowser.control.authenticate.impl.authorizor;

import com.torsanex.solrbrowser.configuration.TorsanexPropertyEntries;
import com.torsanex.solrbrowser.control.product.impl.ProductController;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

public class ProductUrlAuthorizer implements IAuthorizer {
	
	private ProductController productController;

	@Override
	public Authorization authorize(User user, AuthAction authAction) {
		return authorize(user);
	}

	@Override
	public Authorization authorize(User user, DocAuthAction docAuthAction, SHIDocument shiDocument) {
		return authorize(user);
	}

	/**
	 * The comparison ignores case, so a configured "ABC" and a user's "abc" give ALLOW; a user
	 * without a PRODUCT_ID, or any mismatch, yields UNDEFINED rather than a denial.
	 */
	private Authorization authorize(User user) {
		String productId = getProductController().getConfiguration().getStringEntry("", TorsanexPropertyEntries.ACTIVE_PRODUCT);
		String productIdUser = user.getAuthInfos().get(StringAuthInfo.PRODUCT_ID);
		return productId.equalsIgnoreCase(productIdUser) ? Authorization.ALLOW : Authorization.UNDEFINED;
	}

	public ProductController getProductController() {
		return productController;
	}

	public void setProductController(ProductController productController) {
		this.productController = productController;
	}

}
