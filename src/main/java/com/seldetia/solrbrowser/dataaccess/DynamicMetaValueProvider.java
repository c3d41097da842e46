/*
 * Computes a per-document dynamic value by loading every meta of the document from the meta
 * controller and handing that map to a configured meta-map value provider. Both collaborators
 * start as null and must be injected through the setters before the first call to getDynamicValue.
 */
package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.dynamic.provider.IDynamicValueProvider;
import com.seldetia.solrbrowser.dynamic.provider.IMetaMapDependentValueProvider;

public class DynamicMetaValueProvider implements IDynamicValueProvider {
    private IMetaController metaController = null;
    private IMetaMapDependentValueProvider metaMapValueProvider = null;

    @Override
    public Object getDynamicValue(String docId) {
        return metaMapValueProvider.getValue(metaController.getAllMetasAsObjectArray(docId));
    }

    public void setMetaController( IMetaController metaController) {
        this.metaController = metaController;
    }

    public void setMetaMapValueProvider(IMetaMapDependentValueProvider metaMapValueProvider) {
        this.metaMapValueProvider = metaMapValueProvider;
    }
}
