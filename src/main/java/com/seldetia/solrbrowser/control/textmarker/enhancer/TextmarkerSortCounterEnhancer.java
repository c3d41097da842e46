/*
 * Gives new Solr documents a sortCounter that places them after every note already in the injected
 * list controller, offset by their index in the batch.
 */
package com.seldetia.solrbrowser.control.textmarker.enhancer;

import com.seldetia.solrbrowser.core.collection.impl.SHIListController;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

public class TextmarkerSortCounterEnhancer implements ITextmarkerSolrDocEnhancer {

    private SHIListController notesListController;

    @Override
    public void enhance(SolrInputDocument doc, int index) {
        // Items with a missing or empty sortCounter are skipped, and if none has one the maximum
        // is 0. With existing counters 3 and 7, index 0 gets 8 and index 2 gets 10. The list is
        // scanned again for every document.
        int currentMaxSortCounter = notesListController.getItems().stream()
                .filter(item -> StringUtils.isNotEmpty(item.get("sortCounter")))
                .map(item -> Integer.parseInt(item.get("sortCounter")))
                .max(Comparator.naturalOrder())
                .orElse(0);
        doc.addField("sortCounter", currentMaxSortCounter + index + 1);
    }

    public SHIListController getNotesListController() {
        return notesListController;
    }

    public void setNotesListController(SHIListController notesListController) {
        this.notesListController = notesListController;
    }
}
