/*
 * Holds one product's identifier, password and URL, readable by anyone; the constructor and
 * setters are package-private, so only code in this package, such as ProductInfoFactory, can
 * create and fill instances.
 */
package com.torsanex.solrbrowser.model.auth;

public class ProductInfo
{
    private String productId;
    private String productPassword;
    private String productUrl;

    ProductInfo()
    {

    }

    public String getProductId()
    {
        return productId;
    }

    public String getProductPassword()
    {
        return productPassword;
    }

    public String getProductUrl()
    {
        return productUrl;
    }

    void setProductId(String productId)
    {
        this.productId = productId;
    }

    void setProductPassword(String productPassword)
    {
        this.productPassword = productPassword;
    }

    void setProductUrl(String productUrl)
    {
        this.productUrl = productUrl;
    }
}
