/*
 * Turns document field maps, or loose strings describing a document, into link items. Calls
 * without an alias wrap their strings into a field map of one-element lists and pass it to
 * createFromFieldMap. That method asks subclasses for the title and alternate text and asks the
 * field handler for the id. Calls with an alias copy their strings straight into a LinkItem
 * through createFromParameterMap. Subclasses share the configuration provider through a protected
 * field, and it must be set before the two-argument string overload runs, because that overload
 * reads it unconditionally.
 */
package com.seldetia.solrbrowser.model.link.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.IDocumentFieldMapHandler;
import com.seldetia.solrbrowser.model.impl.DocumentFieldMapHandler;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.model.link.ILinkItemFactory;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FieldmapLinkItemFactory implements ILinkItemFactory {

	protected IConfigurationServiceProvider configuration;

	/**
	 * Defaults to a DocumentFieldMapHandler; id lookup and subclass formatting go through
	 * whichever handler is set here.
	 */
	private IDocumentFieldMapHandler fieldHandler = new DocumentFieldMapHandler();
	private static final String defaultFieldForParameterName = "id";

	public IDocumentFieldMapHandler getFieldHandler() {
		return this.fieldHandler;
	}

	public void setFieldHandler(IDocumentFieldMapHandler fieldHandler) {
		this.fieldHandler = fieldHandler;
	}

	public IConfigurationServiceProvider getConfiguration() {
		return this.configuration;
	}

	public void setConfiguration(IConfigurationServiceProvider configuration) {
		this.configuration = configuration;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILinkItem createItemFrom(Object source) {
		// Only a Map is accepted. It is cast unchecked, so its values are assumed to be lists of
		// field values; any other source, including null, gives null.
		if ((source != null) && (source instanceof Map)) {
			return createFromFieldMap((Map<String, List<Object>>) source);
		}
		return null;
	}

	@Override
	public ILinkItem createItemFrom(String docId, String title) {

		// A null or empty document id yields no link at all.
		if (StringUtil.isNullOrEmpty(docId)) {
			return null;
		}

		// When the exclude_static_files flag is on, any id containing "static/", e.g.
		// "site/static/logo.png", yields null. The flag defaults to false.
		if ((this.configuration.getBoolean(
				"com.seldetia.solrbrowser.model.link.impl.exclude_static_files",
				false)) && (docId.indexOf("static/") > -1)) {
			return null;
		}

		// A missing title falls back to the id, so docId "a/b" with a null title gets the title
		// "a/b" before formatting.
		String titel = title;
		if (StringUtil.isNullOrEmpty(titel)) {
			titel = docId;
		}

		// Each value is wrapped in a one-element list to match the field-map shape that
		// createFromFieldMap and the field handler read.
		Map<String, List<Object>> source = new HashMap<String, List<Object>>();
		List<Object> docIdList = new ArrayList<Object>();
		docIdList.add(docId);
		List<Object> titleIdList = new ArrayList<Object>();
		titleIdList.add(titel);

		source.put("id", docIdList);
		source.put("title", titleIdList);
		return createFromFieldMap(source);

	}

	@Override
	public ILinkItem createItemFrom(String docId, String title,
			String alternateText) {
		// Without alternate text this delegates to the two-argument form, so the id check,
		// static-file exclusion and title fallback apply only on that path. Otherwise the values
		// go into the map exactly as given.
		if (StringUtil.isNullOrEmpty(alternateText)) {
			return createItemFrom(docId, title);
		}

		Map<String, List<Object>> source = new HashMap<String, List<Object>>();
		List<Object> docIdList = new ArrayList<Object>();
		docIdList.add(docId);
		List<Object> titleIdList = new ArrayList<Object>();
		titleIdList.add(title);
		List<Object> alternateTextList = new ArrayList<Object>();
		alternateTextList.add(alternateText);

		source.put("id", docIdList);
		source.put("title", titleIdList);
		source.put("alternateText", alternateTextList);
		return createFromFieldMap(source);
	}

	@Override
	public ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText) {

		// The literal string "null" counts as no alias, like null or empty. Such a call is routed
		// to the alias-free overload, which does not carry the anchor into the item.
		if (StringUtil.isNullOrEmpty(alias) || "null".equals(alias)) {
			return createItemFrom(docId, title, alternateText);
		}

		// With an alias, the values bypass the field handler and the subclass hooks and are copied
		// directly by createFromParameterMap.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("docId", docId);
		paramMap.put("alias", alias);
		paramMap.put("anchor", anchor);
		paramMap.put("title", title);
		paramMap.put("alternateText", alternateText);

		return createFromParameterMap(paramMap);

	}

	@Override
	public ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText, String additionalInfo) {

		// Same alias rule as the five-argument form. On the alias-free path, additionalInfo and
		// the anchor do not reach the item.
		if (StringUtil.isNullOrEmpty(alias) || "null".equals(alias)) {
			return createItemFrom(docId, title, alternateText);
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("docId", docId);
		paramMap.put("alias", alias);
		paramMap.put("anchor", anchor);
		paramMap.put("title", title);
		paramMap.put("alternateText", alternateText);
		paramMap.put("additionalInfo", additionalInfo);

		return createFromParameterMap(paramMap);

	}

	@Override
	public ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText, String additionalInfo,
			String breadcrumb) {

		// Same alias rule again. On the alias-free path, the breadcrumb is dropped as well as the
		// additional info and the anchor.
		if (StringUtil.isNullOrEmpty(alias) || "null".equals(alias)) {
			return createItemFrom(docId, title, alternateText);
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("docId", docId);
		paramMap.put("alias", alias);
		paramMap.put("anchor", anchor);
		paramMap.put("title", title);
		paramMap.put("alternateText", alternateText);
		paramMap.put("additionalInfo", additionalInfo);
		paramMap.put("breadcrumb", breadcrumb);

		return createFromParameterMap(paramMap);

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ILinkItem> createItemsFrom(Object source) {
		// Always returns a list. It is empty for null or non-list input, and elements that are not
		// maps or that produce null are skipped rather than added.
		final List<ILinkItem> result = new ArrayList<ILinkItem>();
		if ((source != null) && (source instanceof List)) {
			for (final Object item : (List<Object>) source) {

				final ILinkItem link = createItemFrom(item);
				if (link == null) {
					continue;
				}
				result.add(link);
			}

		}
		return result;
	}

	private ILinkItem createFromParameterMap(Map<String, String> paramMap) {

		// The string-based callers always put at least five keys, so the map is never empty for
		// them, even when its values are null.
		if ((paramMap == null) || paramMap.isEmpty()) {
			return null;
		}

		LinkItem item = new LinkItem();

		// Each value is stored as is when non-empty. Otherwise String.valueOf turns null into the
		// text "null" and leaves "" as "", so a null anchor is stored as "null".
		String titleValue = paramMap.get("title");

		if ((titleValue != null) && (!titleValue.isEmpty())) {
			item.setTitle(titleValue);
		} else {
			item.setTitle(String.valueOf(titleValue));
		}

		String aliasValue = paramMap.get("alias");

		if ((aliasValue != null) && (!aliasValue.isEmpty())) {
			item.setAlias(aliasValue);
		} else {
			item.setAlias(String.valueOf(aliasValue));
		}

		String docIdValue = paramMap.get("docId");

		if ((docIdValue != null) && (!docIdValue.isEmpty())) {
			item.setDocId(docIdValue);
		} else {
			item.setDocId(String.valueOf(docIdValue));
		}

		String anchorValue = paramMap.get("anchor");

		if ((anchorValue != null) && (!anchorValue.isEmpty())) {
			item.setAnchor(anchorValue);
		} else {
			item.setAnchor(String.valueOf(anchorValue));
		}

		String alternateTextValue = paramMap.get("alternateText");

		if ((alternateTextValue != null) && (!alternateTextValue.isEmpty())) {
			item.setAlternateText(alternateTextValue);
		} else {
			item.setAlternateText(String.valueOf(alternateTextValue));
		}

		String additionalInfo = paramMap.get("additionalInfo");

		if ((additionalInfo != null) && (!additionalInfo.isEmpty())) {
			item.setAdditionalInfo(additionalInfo);
		} else {
			item.setAdditionalInfo(String.valueOf(additionalInfo));
		}

		String breadcrumb = paramMap.get("breadcrumb");

		if ((breadcrumb != null) && (!breadcrumb.isEmpty())) {
			item.setBreadcrumb(breadcrumb);
		} else {
			item.setBreadcrumb(String.valueOf(breadcrumb));
		}

		return item;

	}

	/**
	 * The title comes from getTitle; if that gives null, only the first title value is used, and
	 * only if it is a String; otherwise the whole list is stored as text, e.g. "null" or "[42]".
	 */
	protected ILinkItem createFromFieldMap(Map<String, List<Object>> source) {

		// An empty map yields null, which createItemsFrom then skips.
		if ((source == null) || source.isEmpty()) {
			return null;
		}

		LinkItem item = new LinkItem();

		List<Object> titleValue = source.get("title");
		// The subclass hook runs first, and a non-null result wins over the raw title field.
		String formattedTitle = getTitle(source);

		if (formattedTitle != null) {
			item.setTitle(formattedTitle);
		} else if ((titleValue != null) && (!titleValue.isEmpty())
				&& (titleValue.get(0) instanceof String)) {
			item.setTitle((String) titleValue.get(0));
		} else {
			item.setTitle(String.valueOf(titleValue));
		}

		// The parameter name is always "docId" for a non-null map, whatever the map contains.
		item.setParameterName(getParameterName(source));

		// The id field's value, obtained through the field handler, serves both as parameter value
		// and as document id.
		String paramValue = getParameterValue(source);

		item.setParameterValue(paramValue);

		item.setDocId(paramValue);

		// Alternate text comes only from the subclass hook. An alternateText entry in the map
		// reaches the item only if the hook reads it.
		item.setAlternateText(getAlternateText(source));
		return item;
	}

	protected String getParameterName(Map<String, List<Object>> source) {
		if (source == null) {
			return null;
		}
		return "docId";
	}

	protected String getParameterValue(Map<String, List<Object>> source) {
		if (source == null) {
			return null;
		}
		// Reads the field "id" and calls toString on whatever the field handler returns for it.
		return getFieldHandler().getFieldValue(source, defaultFieldForParameterName).toString();
	}

	/**
	 * Return null to keep the raw value of the "title" field.
	 */
	protected abstract String getTitle(Map<String, List<Object>> source);

	/**
	 * The result is stored as the item's alternate text.
	 */
	protected abstract String getAlternateText(Map<String, List<Object>> source);

}
