/*
 * After a search, walks the configured facet providers to find the first one whose option set
 * holds exactly one option that is not yet selected. It then redirects the browser to the current
 * page with that option as a request parameter and event=search*, so the search runs again with
 * the option applied. The provider list must be set before process runs, since it is iterated
 * directly.
 */
package com.seldetia.solrbrowser.view.search.postsearch;

import com.seldetia.solrbrowser.control.search.facetelement.impl.IFacetProviderController;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.search.facetelement.impl.FacetOptionDisplayItem;
import com.seldetia.solrbrowser.util.impl.SHIMapUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * ExpandLoneFacetHandler
 * If the facetoption has only one option and is not selected
 * it expands this one option
 */
public class ExpandLoneFacetHandler implements ISearchPostProcessor{

    /**
     * Class.toString gives "class " followed by the full class name.
     */
    private String propertyPrefix = ExpandLoneFacetHandler.class.toString();

    private List<IFacetProviderController> facetProvider;

    @Override
    public void process(ModelFacade modelFacade) {
        for(IFacetProviderController provider : facetProvider){
            Set<FacetOptionDisplayItem> facetOptions = provider.getFacetOptions();
            // A null set, or any size other than one such as two options, skips the provider.
            if(facetOptions == null || facetOptions.size() != 1){
                continue;
            }
            Optional<FacetOptionDisplayItem> loneOption = facetOptions.stream().findFirst();
            if(loneOption.isPresent() && !provider.getSelectedOptions().contains(loneOption.get())){
                FacesContext facesContext = FacesContext.getCurrentInstance();
                try {
                    // redirect to the current page with the lone option selected
                    ExternalContext ec = facesContext.getExternalContext();
                    // The base URL is the context path plus the servlet path, so the old query
                    // string is dropped and only the option parameter and the event go on it.
                    String target = ec.encodeRedirectURL(ec.getRequestContextPath() + ec.getRequestServletPath(), 
                        SHIMapUtil.createMap(
                            SHIMapUtil.createMapEntry(loneOption.get().getParamName(), Arrays.asList(loneOption.get().getValue())),
                            SHIMapUtil.createMapEntry("event", Arrays.asList("search*"))
                            )
                    );
                    // Several providers can qualify; only the first redirects, as a response is
                    // redirected once.
                    ec.redirect(target);
                    return;
                }
                catch (IOException e) {
                    // On failure the stack trace is printed and the loop moves on to the next
                    // provider.
                    e.printStackTrace();
                }
            }
        }
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    public List<IFacetProviderController> getFacetProvider() {
        return facetProvider;
    }

    public void setFacetProvider(
        List<IFacetProviderController> facetProviderController) {
        this.facetProvider = facetProviderController;
    }
}
