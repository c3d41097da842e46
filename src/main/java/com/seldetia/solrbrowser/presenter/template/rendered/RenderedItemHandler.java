/*
 * Decides which elements of a jsoup template stay in the output by evaluating each element's
 * "rendered" attribute expression against a list item, and returns the resulting HTML. Elements
 * whose expression is false are removed; those that pass keep their content but lose the
 * attribute. Every attribute value is read through the attribute provider, so setAttributeProvider
 * must be called before any evaluation. An expression joined with "&&" is checked part by part. A
 * single expression is tried as equals, not-equals, ENDSWITH and HASKEY in that order, then as a
 * plain boolean attribute.
 */
package com.seldetia.solrbrowser.presenter.template.rendered;

import com.seldetia.solrbrowser.control.tree.ATemplateHandler;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IRenderedHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RenderedItemHandler implements IRenderedHandler<SHIListItem> {

	/**
	 * Matches "attr==value", where neither side may contain '='; for example "type==pdf" gives
	 * group 1 "type" and group 2 "pdf".
	 */
	private static final Pattern syntax_equals = Pattern.compile("^([^=]+)==([^=]+)$");
	/**
	 * Same shape as the equals pattern but with "!=", for example "type!=pdf".
	 */
	private static final Pattern syntax_not_equals = Pattern.compile("^([^=]+)!=([^=]+)$");

	/**
	 * For example "name.ENDSWITH(pdf)" gives group 1 "name" and group 2 "pdf"; both sides are
	 * limited to word characters.
	 */
	private static final Pattern syntax_endsWith = Pattern.compile("^(\\w+).ENDSWITH\\((\\w+)\\)$");
	/**
	 * An optional leading "!" is captured in group 1 and inverts the result.
	 */
	private static final Pattern syntax_hasKey = Pattern.compile("^(!)?HASKEY\\((\\w+)\\)$"); // !HASKEY(name)

	private IAttributeProvider<SHIListItem> attributeProvider;

	@Override
	public String handleRenderedTags(ATemplateHandler.Template tmpl, SHIListItem item) {

		Document doc = tmpl.getTemplate();
		return handleRenderedTags(doc, item);
	}

	protected String handleRenderedTags(Document doc, SHIListItem item) {

		// The Elements list is collected before the loop, so removing elements from the document
		// does not change what the loop visits.
		Elements childTags = doc.getElementsByAttribute("rendered");
		for (Element child : childTags) {

			if (!resolveRendered(child, item)) {
				child.remove();
			}
			else {
				// Kept elements lose the attribute so the expression does not appear in the
				// returned HTML.
				child.removeAttr("rendered");
			}
		}
		return doc.html();
	}

	public boolean resolveRendered(Element node, SHIListItem item) {

		String renderedExpression = node.attr("rendered");

		boolean result = false;
		// Each part is tried as equals, then not-equals; a part matching neither is parsed as a
		// boolean from the provider's value for the whole part string, and the loop stops at the
		// first false. For example, with a="1" and flag="true", "a==1&&flag" gives true. ENDSWITH
		// and HASKEY are not tried for parts.
		if (!result && (renderedExpression.contains("&&"))) {
			String[] parts = renderedExpression.split("&&");
			result = true;
			for (int i = 0; i < parts.length && result == true; i++) {
				String attributeValue = attributeProvider.getAttributeValue(parts[i], item);
				if (matchEquals(parts[i], node, item)) {
					continue;
				}
				if (matchNotEquals(parts[i], node, item)) {
					continue;
				}
				// fallback to just a true/false value
				result = Boolean.parseBoolean(attributeValue);
			}
			return result;
		}
		// no multi expression detected, fallback to one expression
		if (!result) {
			result = matchEquals(renderedExpression, node, item);
		}
		if (!result) {
			result = matchNotEquals(renderedExpression, node, item);
		}
		if (!result) {
			result = matchEndsWith(renderedExpression, node, item);
		}
		if (!result) {
			result = matchHasKey(renderedExpression, node, item);
		}
		// If the provider returns null here, result stays false and the element is removed.
		if (!result) { // just a true/false value
			String attributeValue = attributeProvider.getAttributeValue(renderedExpression, item);
			if (attributeValue != null) {
				return Boolean.parseBoolean(attributeValue);
			}
		}
		return result;
	}

	private boolean matchNotEquals(String renderedExpression, Element node, SHIListItem item) {

		Matcher matcher = syntax_not_equals.matcher(renderedExpression);
		if (matcher.matches()) {
			String attribute = matcher.group(1);
			String expectedValue = matcher.group(2);

			String nodeValue = attributeProvider.getAttributeValue(attribute, item);

			// A missing attribute (null) gives false, so "x!=y" does not render when x is absent.
			if (nodeValue != null && !nodeValue.equals(expectedValue)) {

				return true;
			}
		}
		return false;
	}

	private boolean matchEquals(String renderedExpression, Element node, SHIListItem item) {

		Matcher matcher = syntax_equals.matcher(renderedExpression);
		if (matcher.matches()) {
			String attribute = matcher.group(1);
			String expectedValue = matcher.group(2);

			String nodeValue = attributeProvider.getAttributeValue(attribute, item);

			if (nodeValue != null && nodeValue.equals(expectedValue)) {
				return true;
			}
		}
		return false;
	}

	private boolean matchEndsWith(String renderedExpression, Element node, SHIListItem item) {

		Matcher matcher = syntax_endsWith.matcher(renderedExpression);
		if (matcher.matches()) {
			String attribute = matcher.group(1);
			String expectedValue = matcher.group(2);

			String nodeValue = attributeProvider.getAttributeValue(attribute, item);

			if (nodeValue != null && nodeValue.endsWith(expectedValue)) {
				return true;
			}
		}
		return false;
	}

	private boolean matchHasKey(String renderedExpression, Element node, SHIListItem item) {

		// parse !HASKEY(name)
		// group 1 => !
		// group 2 => name
		Matcher matcher = syntax_hasKey.matcher(renderedExpression);
		boolean ret = false;
		if (matcher.matches()) {
			boolean shouldInvert = matcher.group(1) != null;
			String attribute = matcher.group(2);

			String nodeValue = attributeProvider.getAttributeValue(attribute, item);
			// The result is true when a value exists and differs from the key name itself. With
			// "!", HASKEY(x) is true when the value is null or equals "x".
			if (nodeValue != null && !attribute.equals(nodeValue)) {
				ret = true;
			}
			return shouldInvert ? !ret : ret;
		}
		return false;
	}

	@Override
	public void setAttributeProvider(IAttributeProvider<SHIListItem> attributeProvider) {

		this.attributeProvider = attributeProvider;
	}
}
