/*
 * Decides which registered tab alias is marked active. An explicit activeTab request parameter
 * wins. Otherwise the first alias found inside the current document's alias chain meta value is
 * used. Otherwise the first alias asked about becomes active. The choice is kept in a field, so
 * later calls on the same instance reuse it. Aliases must be registered before isActive is called.
 */
package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.meta.IMetaController;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class OutlookTabController extends Controller {

    private Set<String> registeredAliases = new HashSet<String>();;
    /**
     * Persists across isActive calls, so once it is set, only a later matching parameter or alias
     * chain replaces it.
     */
    private Optional<String> activeAlias = Optional.empty();
    private IMetaController metaController;

    public boolean isActive(String alias) {
        String paramAlias = getParam("activeTab");
        String currentMetaAliasChain = metaController.getFirstCurrentMetaValue(getProperty(PropertieEntry.FTS_FIELD_ALIASCHAIN_STRING));

        if (paramAlias != null && registeredAliases.contains(paramAlias)) {
            activeAlias = Optional.ofNullable(paramAlias);
        } else if (currentMetaAliasChain != null) {
            // Matching is by substring. For registered {"inbox","sent"} and the chain
            // "mail/sent/x", "sent" is picked. If several aliases match, findAny may return any
            // one of them.
            Optional<String> tabToMark = registeredAliases.stream().filter(currentMetaAliasChain::contains).findAny();

            tabToMark.ifPresent(tab -> activeAlias = Optional.of(tab));
        }

        // The fallback applies only when nothing is active yet and no registered alias occurs in
        // the chain, so the alias passed by the first such call becomes the active one.
        if (activeAlias.isEmpty()
                && (currentMetaAliasChain == null || registeredAliases.stream().anyMatch(currentMetaAliasChain::contains) == false)) {
            activeAlias = Optional.ofNullable(alias);
        }

        return activeAlias.map(activeAliasString -> activeAliasString.equals(alias)).orElse(false);
    }

    public void register(String alias) {
        // A set is used, so registering the same alias twice has no further effect.
        registeredAliases.add(alias);
    }

    public IMetaController getMetaController() {
        return metaController;
    }

    public void setMetaController(IMetaController metaController) {
        this.metaController = metaController;
    }

}
