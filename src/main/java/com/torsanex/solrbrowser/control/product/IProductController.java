package com.torsanex.solrbrowser.control.product;

/**
 * Looks up product settings by product ID.
 */
public interface IProductController {
	
	/**
	 * returns the product URL based on the product ID
	 * @param productId the product ID
	 * @return the product URL
	 */
	public String getProductUrl(String productId);
	
	/**
	 * returns the product password based on the product ID
	 * @param productId the product ID
	 * @return the product password
	 */
	public String getProductPassword(String productId);

}
