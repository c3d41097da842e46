/*
 * Builds ProductInfo objects from three configuration lists of identifiers, passwords and URLs,
 * matched by position. Each identifier yields one object, whose password and URL come from the
 * same index of the other lists when those lists reach that far and stay null otherwise. One map
 * is refilled for each entry and passed to createProductInfoFromMap, which reads it through the
 * three character keys.
 */
package com.torsanex.solrbrowser.model.auth;

import com.torsanex.solrbrowser.configuration.TorsanexPropertyEntries;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProductInfoFactory
{
    private static final char IDENT_KEY = 'i';
    private static final char NAME_KEY = 'c';
    private static final char URL_KEY = 'u';

    private ProductInfoFactory()
    {

    }

    public static List<ProductInfo> createProductInfosFromConfig(IConfigurationServiceProvider config)
    {
        List<ProductInfo> productInfos = new LinkedList<ProductInfo>();
        List<String> productIdents = config.getListEntry("", TorsanexPropertyEntries.PRODUCT_IDENTS);
        List<String> productNames = config.getListEntry("", TorsanexPropertyEntries.PRODUCT_PASSWORDS);
        List<String> productUrls = config.getListEntry("", TorsanexPropertyEntries.PRODUCT_URLS);
        Map<Character, String> productInfoMap = new HashMap<Character, String>();
        // The identifier list alone sets the count: 3 identifiers, 2 passwords and 0 URLs give
        // three objects, the third with a null password and all three with null URLs.
        for (int i = 0; i < productIdents.size(); i++)
        {
            productInfoMap.put(IDENT_KEY, productIdents.get(i));
            if(productNames.size() > i)
            {
                productInfoMap.put(NAME_KEY, productNames.get(i));
            }
            if(productUrls.size() > i)
            {
             productInfoMap.put(URL_KEY, productUrls.get(i));   
            }
            productInfos.add(createProductInfoFromMap(productInfoMap));
            // The map is reused, so without clearing, an entry lacking a password at index 2 would
            // inherit the password from index 1.
            productInfoMap.clear();
        }

        return productInfos;
    }

    /**
     * A key absent from the map leaves its field null, since Map.get returns null for it.
     */
    public static ProductInfo createProductInfoFromMap(Map<Character, String> productInfoMap)
    {
        ProductInfo productInfo = new ProductInfo();
        productInfo.setProductId(productInfoMap.get(IDENT_KEY));
        productInfo.setProductPassword(productInfoMap.get(NAME_KEY));
        productInfo.setProductUrl(productInfoMap.get(URL_KEY));

        return productInfo;
    }
}
