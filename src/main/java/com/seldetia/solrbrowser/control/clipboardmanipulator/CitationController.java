package com.seldetia.solrbrowser.control.clipboardmanipulator;

import com.google.common.base.Strings;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The CitationController controls the usage of the CPM Citations
 */
public class CitationController extends Controller {

	/**
	 * logger
	 */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CitationController.class);

	/**
	 * Retrieve the citation (preferred vs. possible reference) for the doc-ID taken from the request.
	 */
	public Map<String, String> getCurrentDocumentCitation() {
		// Falls back to an empty map when the facade, the configuration or the request parameter
		// is missing.
		String docid = "";
		HashMap<String, String> ret = new HashMap<>();
		if (getModelFacade() != null) {
			IConfigurationServiceProvider conf = getModelFacade().getConfiguration();
			if (conf != null) {
				String param = conf.getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_PARAM);
				docid = getModelFacade().getParam(param);
				if (docid != null) {
					return getCitation(docid);
				}
			}
		}
		return ret;
	}

	/**
	 * Retrieve the citation (not null!) for the doc-ID taken from the request.
	 */
	public HashSet<String> getCurrentUniqueDocumentCitation() {
		// Falls back to an empty set when the facade, the configuration or the request parameter
		// is missing.
		String docid = "";
		HashSet<String> ret = new HashSet<>();
		if (getModelFacade() != null) {
			IConfigurationServiceProvider conf = getModelFacade().getConfiguration();
			if (conf != null) {
				String param = conf.getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_PARAM);
				docid = getModelFacade().getParam(param);
				if (docid != null) {
					return getUniqueCitation(docid);
				}
			}
		}
		return ret;
	}

	/**
	 * Retrieve the citation for the given docid (preferred vs. possible reference).
	 * 
	 * @param req String with the docid
	 * @return A map with the docid to document citation.
	 */
	public Map<String, String> getCitation(String req) {
		List<String> temp = new ArrayList<>();
		temp.add(req);
		return getCitations(temp);
	}

	/**
	 * Retrieve the unique citation for the given docid.
	 * 
	 * @param req String with the docid
	 * @return A set of strings that are the unique document citations.
	 */
	public HashSet<String> getUniqueCitation(String req) {
		List<String> temp = new ArrayList<>();
		temp.add(req);
		return getUniqueCitations(temp);
	}

	/**
	 * Retrieve the unique citation and metafields for the given docid.
	 * 
	 * @param req String with the docid
	 * @return A map containing the unique citation and results.
	 */
	public Map<String, HashMap<String, String[]>> getUniqueCitationAndMetas(String req) {
		List<String> temp = new ArrayList<>();
		temp.add(req);
		return getUniqueCitationAndMetas(temp);
	}

	/**
	 * Retrieve the citation for the given docids (preferred vs. possible reference)
	 * 
	 * @param req A list of all docids being requested.
	 * @return A map with request and response item containing the document citation.
	 */
	public Map<String, String> getCitations(List<String> req) {
		SHIQuery query = buildQuery(req);
		SHIQueryResults results = searchController.searchWithSave(query);
		Map<String, String> ret = new HashMap<>();
		if (results != null) {
			SHIHitItemList hits = results.getHits();
			if (hits != null) {
				// Each hit is stored under its own src value, which is the requested id it matched.
				for (int i = 0; i < hits.size(); i++) {
					SHIHitItem hit = hits.get(i);
					if (getConfiguration() != null) {
						// The citation is null when the hit lacks the configured field.
						String zitat = (String) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_METAFIELD));
						String src = (String) hit.getFirstValue("src");
						ret.put(src, zitat);
					} else {
						LOGGER.error("CitationController could not get configuration");
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Retrieve the unique citation and metafields for the given docids.
	 * 
	 * @param req A list of all docids being requested.
	 * @return A map containing the unique citation and results.
	 */
	public Map<String, HashMap<String, String[]>> getUniqueCitationAndMetas(List<String> req) {
		Map<String, HashMap<String, String[]>> citationResults = new HashMap<>();
		SHIQuery query = buildQuery(req);
		SHIQueryResults results = searchController.searchWithSave(query);
		if (results != null) {
			SHIHitItemList hits = results.getHits();
			if (hits != null) {
				for (int i = 0; i < hits.size(); i++) {
					SHIHitItem hit = hits.get(i);
					if (getConfiguration() != null) {
						HashMap<String, String[]> citationItem = new HashMap<>();
						IConfigurationServiceProvider conf = getModelFacade().getConfiguration();
						// Results are keyed by the hit's src value. Two hits with the same src
						// overwrite each other, and a hit without src is stored under null.
						String instanzTyp = (String) hit.getFirstValue(conf.getStringEntry(propertyPrefix, PropertieEntry.CPMINSTANZTYP_METAFIELD));
						String src = (String) hit.getFirstValue(conf.getStringEntry(propertyPrefix, PropertieEntry.CPMSRC_METAFIELD));
						String metaFieldVorschriften = conf.getStringEntry(propertyPrefix, PropertieEntry.CPMSRC_METAFIELD_VORSCHRIFTEN);

						// check if instanztyp is vorschriften
						if (StringUtils.isNotBlank(instanzTyp) && instanzTyp.equals(metaFieldVorschriften)) {
							String vorschriftCitation = "";
							// read metadata
							String lawKennung = (String) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMLAW_KENNUNG_METAFIELD));
							String vorschriftenKuerzel = (String) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMDK_AMT_ABK_METAFIELD));
							Date lawValidFrom = (Date) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMLAW_VALID_FROM_METAFIELD));
							Date validto = (Date) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMVALIDTO_METAFIELD));
							Date dkLawValidFrom = (Date) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMDKLAW_VALID_FROM_METAFIELD));
							Date dkValidTo = (Date) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMDK_VALIDTO_METAFIELD));

							// build citation text
							if (StringUtils.isNotBlank(lawKennung)) {
								vorschriftCitation = buildVorschriftCitationText(lawKennung, vorschriftenKuerzel, lawValidFrom, validto, null, null);
							} else {
								vorschriftCitation = buildVorschriftCitationText(null, vorschriftenKuerzel, null, null, dkLawValidFrom, dkValidTo);
							}

							citationItem.put("vorschriftCitation", new String[]{vorschriftCitation});
							citationResults.put(src, citationItem);
						} else {
							// read metadata
							String zitat = (String) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_METAFIELD));
							String producttype = (String) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMPRODUCTTYPE_METAFIELD));

							// set results
							citationItem.put("zitat", new String[]{zitat});
							citationItem.put("producttype", new String[]{producttype});
							// The configured product-type and replacement lists are copied into
							// every item, so the caller receives them alongside each citation.
							citationItem.put("defaultProducttypes", getConfiguration().getListEntry(propertyPrefix, PropertieEntry.CPMSRC_DEFAULT_PRODUCTTYPES).toArray(new String[0]));
							citationItem.put("seitenProducttypes", getConfiguration().getListEntry(propertyPrefix, PropertieEntry.CPMSRC_SEITEN_PRODUCTTYPES).toArray(new String[0]));
							citationItem.put("rnReplacements", getConfiguration().getListEntry(propertyPrefix, PropertieEntry.CPMCITATION_RN_REPLACEMENTS).toArray(new String[0]));

							citationResults.put(src, citationItem);
						}
					} else {
						LOGGER.error("CitationController could not get configuration");
					}
				}
			}
		}
		return citationResults;
	}

	/**
	 * Retrieve the unique citation and metafields for the doc-ID taken from the request.
	 * 
	 * @return A map containing the unique citation and results.
	 */
	public Map<String, HashMap<String, String[]>> getCurrentUniqueDocumentCitationAndMetas() {
		// Falls back to an empty map when the facade, the configuration or the request parameter
		// is missing.
		String docid = "";
		Map<String, HashMap<String, String[]>> ret = new HashMap<>();
		if (getModelFacade() != null) {
			IConfigurationServiceProvider conf = getModelFacade().getConfiguration();
			if (conf != null) {
				String param = conf.getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_PARAM);
				docid = getModelFacade().getParam(param);
				if (docid != null) {
					return getUniqueCitationAndMetas(docid);
				}
			}
		}
		return ret;
	}

	/**
	 * Retrieve the unique citation (not null!) for the given docids.
	 * 
	 * @param req A list of all docids being requested.
	 * @return A set of string of all found unique citations
	 */
	public HashSet<String> getUniqueCitations(List<String> req) {
		SHIQuery query = buildQuery(req);
		SHIQueryResults results = searchController.searchWithSave(query);
		HashSet<String> ret = new HashSet<>();
		if (results != null) {
			SHIHitItemList hits = results.getHits();
			if (hits != null) {
				for (int i = 0; i < hits.size(); i++) {
					SHIHitItem hit = hits.get(i);
					if (getConfiguration() != null) {
						String zitat = (String) hit.getFirstValue(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_METAFIELD));
						// The set drops duplicate citations. A hit without the field adds null.
						ret.add(zitat);
					} else {
						LOGGER.error("CitationController could not get configuration");
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Construct a SHIQuery from the given List<String> of docids.
	 * 
	 * @param idList A list of all docids being requested.
	 * @return SHIQuery
	 */
	public SHIQuery buildQuery(List<String> idList) {

		// Matches all documents, then narrows them with OR-combined src filters, so a document
		// matches when its src equals any requested id.
		SHIQuery query = new SHIQuery("*:*");
		SHIFilterQueryContainer queryContainer = new SHIFilterQueryContainer();
		queryContainer.setOperator(SHIQueryType.QueryOperator.OR);

		for (String id : idList) {
			SHIFilterQuery fq = new SHIFilterQuery("src", id);
			queryContainer.addFilterQueryEntry(fq);
		}

		// Fetch correct metafield
		query.addFq(queryContainer);
		// Only the citation-related fields and src are returned, which keeps the response small.
		// Every field read from a hit later must be listed here.
		String metafieldZitiervorschlag = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMCITATION_METAFIELD);
		String metafieldProducttype = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMPRODUCTTYPE_METAFIELD);

		String metafieldInstanzTyp = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMINSTANZTYP_METAFIELD);
		String metafieldLawKennung = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMLAW_KENNUNG_METAFIELD);
		String metafieldDkAmtAbk = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMDK_AMT_ABK_METAFIELD);
		String metafieldValidto = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMVALIDTO_METAFIELD);
		String metafieldLawValidFrom = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMLAW_VALID_FROM_METAFIELD);
		String metafieldDkLawValidFrom = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMDKLAW_VALID_FROM_METAFIELD);
		String metafieldDkValidTo = this.getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.CPMDK_VALIDTO_METAFIELD);

		query.setFields(metafieldZitiervorschlag, metafieldProducttype, metafieldInstanzTyp, metafieldLawKennung, metafieldDkAmtAbk, metafieldValidto, metafieldLawValidFrom,
				metafieldDkLawValidFrom, metafieldDkValidTo, "src");
		return query;
	}

	/**
	 * Builds the citation text for vorschriften documents.
	 * 
	 * @param lawKennung The law document ID
	 * @param vorschriftenKuerzel
	 * @param lawValidFrom
	 * @param validTo
	 * @param dkLawValidFrom
	 * @param dkValidTo
	 * @return The complete citation text
	 */
	private String buildVorschriftCitationText(String lawKennung, String vorschriftenKuerzel, Date lawValidFrom, Date validTo, Date dkLawValidFrom, Date dkValidTo) {
		// Example: identifier "X", abbreviation "Y", validFrom 01.02.2020 and a past validTo of
		// 31.12.2021 give "X Y <vom-text> 01.02.2020 <bis-zum-text> 31.12.2021 gültigen Fassung.",
		// where the bracketed parts stand for the configured texts.
		DateTimeFormatter dateFormatterTarget = DateTimeFormatter.ofPattern("dd.MM.yyyy");
		// translation texts from properties
		String vorschriftenTextInDerSeit = getModelFacade().getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_VORSCHRIFT_TEXT_IN_DER_SEIT);
		String vorschriftenTextInDerVom = getModelFacade().getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_VORSCHRIFT_TEXT_IN_DER_VOM);
		String vorschriftenTextBisZum = getModelFacade().getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CPMCITATION_VORSCHRIFT_TEXT_BIS_ZUM);

		// build citation text
		StringBuilder assertCitation = new StringBuilder();
		if (StringUtils.isNotBlank(lawKennung)) {
			assertCitation.append(lawKennung);
			assertCitation.append(" ");
		}
		// A null abbreviation contributes nothing. With a blank identifier, the citation then
		// begins directly with the abbreviation.
		assertCitation.append((Strings.nullToEmpty(vorschriftenKuerzel)));
		if (lawValidFrom != null) {
			// The "vom" wording is used when the end date has passed. The "seit" wording is used
			// otherwise, including when there is no end date.
			String textFrom = isValidToBeforeNow(validTo) ? vorschriftenTextInDerVom : vorschriftenTextInDerSeit;
			assertCitation.append(" " + textFrom + " ");
			assertCitation.append(dateFormatterTarget.format(convertToLocalDate(lawValidFrom)));
		}
		// An end date of today or later, or a missing one, is not printed.
		if (validTo != null && isValidToBeforeNow(validTo)) {
			LocalDate validToDateLocalDate = convertToLocalDate(validTo);
			assertCitation.append(" " + vorschriftenTextBisZum + " ");
			assertCitation.append(dateFormatterTarget.format(validToDateLocalDate));
		}
		if (dkLawValidFrom != null) {
			String textFrom = isValidToBeforeNow(dkValidTo) ? vorschriftenTextInDerVom : vorschriftenTextInDerSeit;
			assertCitation.append(" " + textFrom + " ");
			assertCitation.append(dateFormatterTarget.format(convertToLocalDate(dkLawValidFrom)));
		}
		// only add the end date if it already lies in the past
		if (dkValidTo != null && isValidToBeforeNow(dkValidTo)) {
			LocalDate dkValidToLocalDate = convertToLocalDate(dkValidTo);
			assertCitation.append(" " + vorschriftenTextBisZum + " ");
			assertCitation.append(dateFormatterTarget.format(dkValidToLocalDate));
		}
		assertCitation.append(" gültigen Fassung.");
		return assertCitation.toString();
	}

	/**
	 * Check if provided Date validTo is before current date
	 * 
	 * @param validTo
	 * @return True, if validTo is before current date; otherwise false
	 */
	private boolean isValidToBeforeNow(Date validTo) {
		// Only calendar days are compared, so a validTo falling on today counts as not before now.
		LocalDate now = LocalDate.now();
		if (validTo != null) {
			LocalDate validToLocalDate = convertToLocalDate(validTo);
			return validToLocalDate.isBefore(now);
		} else {
			return false;
		}
	}

	/**
	 * Converts the provided Date object to a java.time.LocalDate object.<br>
	 * <strong>Keep in mind that you probably loose time information in translation</strong>
	 * 
	 * @param dateToConvert
	 * @return The date in the system default time zone
	 */
	private LocalDate convertToLocalDate(Date dateToConvert) {
		// Uses the server's default zone. A Date close to midnight can therefore land on a
		// different calendar day than in the zone where it was stored.
		return dateToConvert.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

}
