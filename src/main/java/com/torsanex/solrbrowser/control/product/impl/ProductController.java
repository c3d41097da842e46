/*
 * Looks up a product's URL and password by product ID, and returns the product the configuration
 * names as active. Every public method builds the ID-to-product map from the configuration if it
 * is still null, so the first call reads the configuration and later calls reuse that map.
 */
package com.torsanex.solrbrowser.control.product.impl;

import com.torsanex.solrbrowser.configuration.TorsanexPropertyEntries;
import com.torsanex.solrbrowser.control.product.IProductController;
import com.torsanex.solrbrowser.model.auth.ProductInfo;
import com.torsanex.solrbrowser.model.auth.ProductInfoFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductController extends Controller implements IProductController {
	
	/**
	 * Keyed by product ID; when two configured products share an ID, the later one in the
	 * factory's list replaces the earlier.
	 */
	private Map<String, ProductInfo> productMap;

	@Override
	public String getProductUrl(String productId) {
		// The result is an empty string, not null, for a null, empty or unknown ID.
		String productUrl = "";
		if (!StringUtil.isNullOrEmpty(productId)) {
			if (productMap == null) {
				initProducts();
			}
			if (productMap.get(productId) != null) {
				productUrl = productMap.get(productId).getProductUrl();
			}
		}
		return productUrl;
	}
	
	@Override
	public String getProductPassword(String productId) {
		String productPassword = "";
		if (!StringUtil.isNullOrEmpty(productId)) {
			if (productMap == null) {
				initProducts();
			}
			if (productMap.get(productId) != null) {
				productPassword = productMap.get(productId).getProductPassword();
			}
		} 
		return productPassword;
	}
	
	public ProductInfo getActiveProduct() {
		String activeProductId = modelFacade.getConfiguration().getStringEntry(getPropertyPrefix(), TorsanexPropertyEntries.ACTIVE_PRODUCT);
		if (productMap == null) {
			initProducts();
		}
		// Null when the configured active ID matches no product.
		return productMap.get(activeProductId);
	}
	
	private void initProducts() {
		productMap = new HashMap<String, ProductInfo>();
		List<ProductInfo> productInfoInput = ProductInfoFactory.createProductInfosFromConfig(this.modelFacade.getConfiguration());
		for (ProductInfo p: productInfoInput) {
			productMap.put(p.getProductId(), p);
		}
	}

}
