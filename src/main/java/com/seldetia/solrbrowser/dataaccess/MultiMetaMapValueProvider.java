/*
 * Chains several meta-map value providers and answers with the first value that is not null or
 * empty, so a list ordered by priority acts as a fallback sequence.
 */
package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.dynamic.provider.IMetaMapDependentValueProvider;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;

import java.util.List;
import java.util.Map;

public class MultiMetaMapValueProvider implements IMetaMapDependentValueProvider {
    private List<IMetaMapDependentValueProvider> metaValueProviders;

    @Override
    public Object getValue(Map<String, Object[]> metas) {
        // use the first one that returns a value
        return metaValueProviders.stream()
                .map(provider -> provider.getValue(metas))
                .filter(e -> !SHIProgrammingUtil.checkForNullOrEmpty(true, e))
                .findFirst().orElse("");
    }
    
    public void setMetaValueProviders(List<IMetaMapDependentValueProvider> metaValueProviders) {
        this.metaValueProviders = metaValueProviders;
    }
}
