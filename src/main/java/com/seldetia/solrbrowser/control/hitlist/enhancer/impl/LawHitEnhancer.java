/*
 * Builds a display title for hits whose first category value is "Vorschrift" or "Vorschriften" by
 * joining the first law value with the first law_abrev value. shouldEnhance selects those hits,
 * and enhance writes the joined text into a law_title field of each one.
 */
package com.seldetia.solrbrowser.control.hitlist.enhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.hitlist.enhancer.IHitEnhancer;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Diese Klasse dient der Zusammenfassung der Gesetzesbezeichnung und des
 * Kürzels in ein Feld für die Hitlistenanzeige.
 *
 */
public class LawHitEnhancer implements IHitEnhancer {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LawHitEnhancer.class);

	@Override
	public void enhance(List<Map<String, Collection<Object>>> resultList) {
		for (Map<String, Collection<Object>> resultDoc : resultList) {

			if (!shouldEnhance(resultDoc)) {
				continue;
			}

			// Example: law "Act A" with law_abrev "AA" gives "Act A [AA]"; without an abbreviation
			// the title is just "Act A".
			StringBuilder law_concat = new StringBuilder();
			Collection<Object> laws = resultDoc.get("law");
			if ((laws != null) && (laws.size() > 0)) {
				// Only the first law value counts and further values are ignored; a hit with no
				// law value at all is left untouched and nothing is logged.
				String law_content = (String) laws.iterator().next();
				if (!StringUtil.isNullOrEmpty(law_content)) {
					law_concat.append(law_content);
					// Fuege das Kuerzel des Falles hinzu, falls
					// vorhanden.
					Collection<Object> law_abrevs = resultDoc.get("law_abrev");
					String law_abrev_content = (law_abrevs != null && law_abrevs.size() > 0)
							? (String) law_abrevs.iterator().next() : null;
					if (!StringUtil.isNullOrEmpty(law_abrev_content)) {
						law_concat.append(" [");
						law_concat.append(law_abrev_content);
						law_concat.append("]");
					} else {
						// Nur ein Info, denn es ist ok, wenn kein
						// Kürzel vorhanden ist
						LOGGER.info("Field 'law_abrev' was empty.");
					}
					// The title is stored as a one-element set under law_title, replacing any
					// earlier value of that field.
					Set<Object> law_result = new HashSet<>();
					law_result.add(law_concat.toString());
					resultDoc.put("law_title", law_result);
				} else {
					LOGGER.error("Field 'law' was empty.");
				}
			}
		}

	}

	@Override
	public boolean shouldEnhance(Map<String, Collection<Object>> doc) {
		Collection<Object> categories = doc.get("category");
		if ((categories != null) && (categories.size() > 0)) {
			// Only the first category value is checked, so a hit is still skipped when a later
			// value matches.
			String category = (String) categories.iterator().next();
			if (!"Vorschrift".equals(category)
					&& !"Vorschriften".equals(category)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

}
