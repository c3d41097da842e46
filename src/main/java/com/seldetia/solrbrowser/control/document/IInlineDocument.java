/*
 * Declares a document parsed for inline display: parse takes its source, raw content and a meta
 * map, and the getters then expose body, onload script, CSS and JS references and meta fields.
 */
package com.seldetia.solrbrowser.control.document;

import com.seldetia.solrbrowser.model.document.CssReference;
import com.seldetia.solrbrowser.model.document.MetaField;

import java.util.List;
import java.util.Map;

public interface IInlineDocument {

	public abstract String getBodyContent();

	public abstract String getBodyOnLoad();

	public abstract List<CssReference> getCssList();

	public abstract List<String> getJsList();

	public abstract Map<String, String> getMetaMap();

	public abstract List<MetaField> getMetas();

	public abstract List<MetaField> getConfiguredMetas();

	public abstract void reset();

	/**
	 * DocumentControllerV2 returns its cached processor without parsing again when this equals the
	 * wanted source.
	 */
	public abstract String getParsedDocId();

	/**
	 * parses the document
	 * 
	 * @param docSrc
	 * @param content
	 * @param meta
	 * @return true if successful, false otherweise
	 */
	public abstract boolean parse(String docSrc, String content, Map<String, String> meta);

}
