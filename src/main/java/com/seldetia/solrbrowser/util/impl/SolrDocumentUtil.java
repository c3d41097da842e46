package com.seldetia.solrbrowser.util.impl;

import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

/**
 * Builds Solr atomic-update documents holding only the fields that change.
 */
public class SolrDocumentUtil {

    public static enum Strictness {
        STRICT, LENIENT, NONE
    }

    /**
     * @param updateDoc
     * @param existingDoc
     * @param fieldStrictness can be used to customize how a field value of the update document is transferred to the delta doc
     *                        strict: omit the removal of a field - i.e removal is not transferred to the delta doc
     *                        lenient: only set a field that had no value before the update
     * @param idField
     *
     * @return a SolrInputDocument that represents only the changed fields of an document after the update
     */
    public static SolrInputDocument computeDelta(SolrInputDocument updateDoc, Optional<SolrDocument> existingDoc, Map<String, Strictness> fieldStrictness, String idField) {

        SolrInputDocument delta = null;
        if (existingDoc.isPresent()) {
            delta = new SolrInputDocument();
            for (String field : updateDoc.getFieldNames()) {
                Object validValue = updateDoc.getFieldValue(field);
                Object existingValue = existingDoc.get().getFieldValue(field);
                Map<String, Object> partialUpdate = new HashMap<>();
                // patch: do not add value if it turns out to be identical with existing value.
                if (fieldStrictness != null) {
                    // Fields absent from the map default to STRICT; with a null map no field is
                    // ever set and the delta stays empty.
                    switch (fieldStrictness.getOrDefault(field, Strictness.STRICT)) {
                        case STRICT:
                            // The bracket check treats a single-valued update as equal to an
                            // existing one-element list, e.g. existing "[x]" and update "x"
                            // produce no change.
                            if (validValue != null && !Objects.equal(validValue, existingValue) && !(existingValue != null && existingValue.toString().equals("[" + validValue + "]"))) {
                                partialUpdate.put("set", validValue);
                            }
                            break;
                        case LENIENT:
                            if (existingValue == null) {
                                partialUpdate.put("set", validValue);
                            }
                            break;
                        case NONE:
                            break;
                    }
                }
                // add the field to the solr document
                if (!partialUpdate.isEmpty()) {
                    delta.setField(field, partialUpdate);
                }
            }
            // take the identifier from the existing document if the delta has none
            if (delta.size() > 0) {
                // "==" compares references, so only the interned empty string literal matches
                // here, not every empty string.
                if (delta.getFieldValue(idField) == "" || delta.getFieldValue(idField) == null) {
                    delta.addField(idField, existingDoc.get().getFieldValue(idField));
                }
            }
        } else {
            // Without an existing document the update is returned as is, not in atomic "set" form.
            delta = updateDoc;
        }

        return delta;
    }

    /**
     * calls {@link #computeDelta(SolrInputDocument, Optional, Map, String)} with the {@link Strictness#STRICT} strategy for all fields.
     * 
     * @param doc
     * @param existingSolrDoc
     * @param idField
     * @return
     */
    public static SolrInputDocument computeDelta(SolrInputDocument doc, Optional<SolrDocument> existingSolrDoc, String idField) {
        return computeDelta(doc, existingSolrDoc, new HashMap<String, Strictness>(), idField);
    }


    /**
     * Wraps every field as {"set": value}, so the whole document overwrites existing values field
     * by field.
     */
    public static SolrInputDocument toAtomicUpdate(SolrInputDocument doc) {
        // create the atomic update map which preferes new values to exisiting ones
        SolrInputDocument atomicUpdate = new SolrInputDocument();
        for (String field : doc.getFieldNames()) {
            Object value = doc.getFieldValue(field);
            Map<String, Object> partialUpdate = new HashMap<>();
            partialUpdate.put("set", value);
            atomicUpdate.setField(field, partialUpdate);
        }
        return atomicUpdate;
    }

}
