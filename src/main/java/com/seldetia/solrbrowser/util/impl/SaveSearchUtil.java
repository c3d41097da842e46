package com.seldetia.solrbrowser.util.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class SaveSearchUtil extends SHIBase {

	private static SaveSearchUtil instance;

	/**
	 * Lazy singleton without synchronisation; separators are loaded on the first init call and
	 * never reloaded, so later configurations are ignored.
	 */
	public static SaveSearchUtil getInstance() {
		if (instance == null) {
			instance = new SaveSearchUtil();
		}
		return instance;
	}

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SaveSearchUtil.class);

	private String PARAM_SEP;
	private String KEYVALUE_SEP;
	private String MULTIVALUE_SEP;

	private SaveSearchUtil() {
		// Singleton
	}

	public void init(IConfigurationServiceProvider conf) {
		if (PARAM_SEP == null) {
			// init props
			PARAM_SEP = conf.getStringEntry(getPropertyPrefix(this.getClass()), PropertieEntry.PARAM_SEP_PROPERTY);
			KEYVALUE_SEP = conf.getStringEntry(getPropertyPrefix(this.getClass()),
					PropertieEntry.KEYVALUE_SEP_PROPERTY);
			MULTIVALUE_SEP = conf.getStringEntry(getPropertyPrefix(this.getClass()),
					PropertieEntry.MULTIVALUE_SEP_PROPERTY);
		}
	}

	/**
	 *
	 * @param map
	 *            map to convert into a parameter string
	 * @return parameter string, each entry as PARAM_SEP key KEYVALUE_SEP value
	 */
	public String convertQueryParamsToJson(Map<String, String> map, final IConfigurationServiceProvider conf) {
		init(conf);
		StringBuilder params = new StringBuilder();
		map.forEach(
				(paramKey, paramValue) -> params.append(PARAM_SEP + paramKey + KEYVALUE_SEP + paramValue));

		return params.toString();

	}

	public SHIQuery convertJsonToQuery(String json, final IConfigurationServiceProvider conf) {
		init(conf);
		SHIQuery query = new SHIQuery();

		// split treats the separators as regular expressions, so separators containing regex
		// metacharacters must be escaped in configuration. The leading PARAM_SEP yields an empty
		// first entry, which the value check skips.
		List<String> list = new ArrayList<>(Arrays.asList(json.split(PARAM_SEP)));
		for (String entry : list) {
			List<String> chunk = new ArrayList<>(Arrays.asList(entry.split(KEYVALUE_SEP)));
			final String key = chunk.get(0);
			// Only the text between the first and second KEYVALUE_SEP is used as the value, and
			// only the key "q" is applied; other keys are ignored.
			if (chunk.size() >= 2 && !StringUtil.isNullOrEmpty(chunk.get(1))) {
				final String value = chunk.get(1);

				if (key.contentEquals("q")) {
					query.setQ(value);
				}

				// TODO - Add other possible attributes
			}
		}
		return query;
	}

	/***
	 * Erzeugt einen String mit Attributen und deren Werten, getrennt durch die
	 * konfigurierten Separatoren.
	 *
	 * @param params
	 *            :Aktuelle Aufruf Parameter des Requests
	 * @param configuredAttributes
	 *            : Attribute einer konfigurierten Liste
	 * @param conf
	 *            : Properties
	 * @return String Array mit einem Eintrag (Attribute/Werte)
	 */
	public String[] buildAttributesString(Map<String, String[]> params, Collection<String> configuredAttributes,
										  final IConfigurationServiceProvider conf) {
		init(conf);
		String saveSearchValue = "";

		for (String paramKey : configuredAttributes) {
			String[] paramValue = params.get(paramKey);

			// Keys with no or empty value arrays are left out. Empty values inside an array are
			// skipped without separators, e.g. ["a","","b"] gives "a" MULTIVALUE_SEP "b"; an array
			// of only empty strings still writes the key with no value.
			if (paramValue != null && paramValue.length > 0) {
				saveSearchValue += PARAM_SEP + paramKey + KEYVALUE_SEP;
				// add multi-valued attribute (e.g., fq)
				boolean first = true;
				for (String val : paramValue) {
					if (!StringUtils.isEmpty(val)) {
						if (!first) {
							saveSearchValue += MULTIVALUE_SEP;
						}
						saveSearchValue += val;
						first = false;
					}
				}
			}
		}
		return new String[]{saveSearchValue};
	}

	/**
	 * Erzeugt einen JSON-String mit den konfigurierten Attributen und deren
	 * Werten.
	 *
	 * @param params
	 *            :Aktuelle Aufruf Parameter des Requests
	 * @param configuredAttributes
	 *            : Attribute einer konfigurierten Liste
	 * @param conf
	 *            : Properties
	 * @return String Array mit einem Eintrag (JSON-String, leer wenn nichts zu
	 *         speichern ist)
	 */
	public String[] buildAttributesJSONString(Map<String, String[]> params,
			Collection<String> configuredAttributes, final IConfigurationServiceProvider conf) {
		init(conf);

		String saveSearchValue = "";

		// Null or empty params or attributes give a single empty string rather than JSON.
		if (!(params != null && !params.isEmpty() && configuredAttributes != null && !configuredAttributes.isEmpty())) {
			return new String[]{saveSearchValue};
		}

		// Reduziert Parameter auf konfigurierte Attribute
		Map<String, String[]> paramsToSave = params.entrySet().stream()
				.filter(entry -> configuredAttributes.contains(entry.getKey()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// On a serialisation error the error is logged and the empty string is returned.
			saveSearchValue = objectMapper.writeValueAsString(paramsToSave);
		} catch (JsonProcessingException e) {
			LOGGER.error("Error while trying to convert into JSON-string", e);
		}
		return new String[]{saveSearchValue};
	}

	public String getParamSep() {
		return PARAM_SEP;
	}

	public String getKeyvalueSep() {
		return KEYVALUE_SEP;
	}

	public String getMultivalueSep() {
		return MULTIVALUE_SEP;
	}

}
