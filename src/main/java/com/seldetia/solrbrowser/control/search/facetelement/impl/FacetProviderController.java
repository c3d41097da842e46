package com.seldetia.solrbrowser.control.search.facetelement.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.facetelement.IFacetProvider;
import com.seldetia.solrbrowser.control.search.impl.FTSSearchController;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.view.util.SHIViewException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.faces.context.FacesContext;

/**
 * a controller that provides the available facets / facet values. the current input order is that if a search
 * controller is provided the response will be read with that search. if some facet providers are set, those will be
 * searched for provided facet otherwise the facettes will be taken from model facade.
 */
public class FacetProviderController extends Controller {
    /**
     * Chooses a facet source in priority order: its own search controller, then the providers,
     * then the model facade.
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FacetProviderController.class);
    /**
     * search controller used to fetch the facets directly if set
     */
    private FTSSearchController ctrl;

    /**
     * list of providers to get the facet (if there is no search)
     */
    private List<IFacetProvider> providers;

    /**
     * list of available possible sorting modes for facettes
     */
    private List<Comparator<SHIFacetCount>> sorter;

    /**
     * how to resolve availabled facettes:
     * <p>
     *     <ul>
     *         <li>OWN_SEARCH ... if controller is set directly</li>
     *         <li>PROVIDED_SEARCH ... if facet providers are filled with some providers</li>
     *         <li>DEFAULT ... if none of above is true </li>
     *     </ul>
     */
    private enum FacetResolveMode {
        OWN_SEARCH,
        PROVIDED_SEARCH,
        DEFAULT
    }

    /**
     * retrieves a facet by it's key
     */
    public List<SHIFacetCount> getFacet(String fieldname) {
        SHIQueryResults result = null;

        FacetResolveMode mode = FacetResolveMode.DEFAULT;
        // A set search controller takes priority even when providers are also configured.
        if (ctrl != null) {
            mode = FacetResolveMode.OWN_SEARCH;
        } else if (providers != null && !providers.isEmpty()) {
            mode = FacetResolveMode.PROVIDED_SEARCH;
        }

        switch (mode) {
            case OWN_SEARCH:
                result = fetchFromSearchController(fieldname);
                break;
            case PROVIDED_SEARCH:
                result = fetchFromProviders(fieldname);
                break;
            default:
                result = fetchFromModelFacade();
                break;
        }

        // A null result or a missing facet gives an empty list, never null.
        if (result != null) {
            List<SHIFacetCount> counts = new LinkedList<>();
            SHIFacet facet = result.getFacet(fieldname);
            if (facet != null) {
                counts.addAll(facet.getCounts());

                if (sorter != null) {
                    // Each comparator re-sorts the whole list in turn, so the last comparator has
                    // the final say. The earlier ones only break ties if the sort is stable, which
                    // List.sort is.
                    sorter.stream().forEach(comparator -> counts.sort(comparator));
                }
            }

            return counts;
        }

        // empty facettes array
        return new LinkedList<>();
    }

    /**
     * retrieves facet response from set of providers. checks that the field is available on the response objects
     *
     * @param fieldname the fieldname to locate
     * @return a response with the given fieldname.
     */
    private SHIQueryResults fetchFromProviders(final String fieldname) {
        // The first provider whose current response contains the field wins; getCurrentResponse is
        // called twice per provider, so it must return the same response both times.
        Optional<SHIQueryResults> foundResult = providers.stream()
                .filter(provider -> provider.getCurrentResponse().getFacet(fieldname) != null)
                .map(provider -> provider.getCurrentResponse()).findFirst();

        return foundResult.orElse(null);
    }

    /**
     * performs a facet call without saving it in search parameter sets and with this controllers search logic
     *
     * @param fieldname the fieldname to locate
     * @return a response with the given fieldname.
     */
    @Deprecated
    private SHIQueryResults fetchFromSearchController(final String fieldname) {
        List<String> fields = new ArrayList<>();
        fields.add(fieldname);

        SHIQuery query = new SHIQuery();
        query.setFacetFields(fields);
        // Leaves out zero-count values and the missing-value bucket.
        query.addParam("facet.mincount", "1");
        query.addParam("facet.missing", "false");
        query.setRows(0);

        // Uses searchWithoutSave, so this facet call is not stored in the saved search parameters.
        return ctrl.searchWithoutSave(query);
    }

    /**
     * loads the model facade if not there and tries to load the result response. So
     * all facet counts will be merged into one facet element
     *
     * @return the response with its facets
     */
    private SHIQueryResults fetchFromModelFacade() {
        // Looks up the bean lazily; if the lookup fails, only an error is logged, and a null
        // facade later fails with a NullPointerException.
        if (modelFacade == null) {
            try {
                modelFacade =
                        (IModelFacadeWrite) JSFUtil.findBeanWithException("modelFacade", FacesContext.getCurrentInstance());
            } catch (SHIViewException e) {
                LOGGER.error("Couldn't find modelFacade for facetProviderController. Please inject manually.");
            }
        }
        // With no responses configured, the current default response is used as is; otherwise the
        // named responses are merged.
        List<String> responsesToCheck = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.FACET_RESPONSES_TO_CHECK);

        SHIQueryResults result = null;
        if (responsesToCheck.isEmpty()) {
            result = modelFacade.getCurrentResponse();
        } else {
            result = new SHIQueryResults();
            result.setFacets(new ArrayList<>());
            // merge informations to result

            for (String responseToCheck : responsesToCheck) {
                SHIQueryResults toCheck = modelFacade.getCurrentResponse(responseToCheck);
                // Facets of the named responses are merged by facet name into one result.
                List<SHIFacet> facetsToCheck = toCheck.getFacets();
                if (facetsToCheck != null) {
                    for (SHIFacet facet : facetsToCheck) {
                        SHIFacet existingFacet = result.getFacet(facet.getName());
                        if (existingFacet == null) {
                            // no existing facet - simply add to mapping.
                            result.getFacets().add(facet);
                        } else {
                            // existing one found - create new facet and merge results
                            SHIFacet mergedFacet = new SHIFacet();
                            mergedFacet.setName(facet.getName());
                            mergedFacet.setDisplayName(facet.getDisplayName());
                            List<SHIFacetCount> countsToMerge = new ArrayList<>();
                            countsToMerge.addAll(facet.getCounts());
                            List<SHIFacetCount> existingCounts = existingFacet.getCounts();
                            List<SHIFacetCount> mergedCounts = new ArrayList<>();
                            mergedCounts.addAll(existingCounts);
                            // Values with the same name have their counts summed; for example, 3
                            // and 5 give one entry with 8. New values are appended.
                            for (SHIFacetCount count : countsToMerge) {
                                SHIFacetCount existingCount = null;
                                for (SHIFacetCount c : existingCounts) {
                                    if (count.getName().equals(c.getName())) {
                                        existingCount = c;
                                        break;
                                    }
                                }
                                if (existingCount == null) {
                                    // simply add
                                    mergedCounts.add(count);
                                } else {
                                    // merge count values
                                    SHIFacetCount mergedCount = new SHIFacetCount();
                                    mergedCount.setName(count.getName());
                                    mergedCount.setDisplayName(count.getDisplayName());

                                    mergedCount.setCount(existingCount.getCount() + count.getCount());
                                    mergedCounts.add(mergedCount);
                                    // The summed entry is appended and the old one removed, so
                                    // merged values move to the end of the list.
                                    mergedCounts.remove(existingCount);
                                }
                            }
                            // If the incoming facet has no counts, the existing facet is kept as
                            // is.
                            if (!countsToMerge.isEmpty()) {
                                mergedFacet.setCounts(mergedCounts);
                                result.getFacets().remove(existingFacet);
                                result.getFacets().add(mergedFacet);
                            }
                        }
                    }
                }


            }
        }
        return result;
    }

    /*
     * Below this line are only getters and setters
     */

    public FTSSearchController getCtrl() {
        return ctrl;
    }

    public void setCtrl(FTSSearchController ctrl) {
        this.ctrl = ctrl;
    }

    public List<Comparator<SHIFacetCount>> getSorter() {
        return sorter;
    }

    public void setSorter(List<Comparator<SHIFacetCount>> sorter) {
        this.sorter = sorter;
    }

    public List<IFacetProvider> getProviders() {
        return providers;
    }

    public void setProviders(List<IFacetProvider> providers) {
        this.providers = providers;
    }
}
