/*
 * Renders an item's search attribute for templates, either as URL query parameters or as a
 * readable summary. A value starting with "@@" is treated as key:value segments separated by "@@",
 * where one key may carry several values joined by ";|;". Display labels and order come from two
 * configuration maps read on each call; other search values are returned HTML-escaped.
 */
package com.seldetia.solrbrowser.presenter.template.placeholder;

import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.StreamUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ExtendedSearchPlaceholderHandler extends SHIBase implements IPlaceholderHandler<SHIListItem> {

	/**
	 * Label value in the display mapping that prints a parameter's values without a "key: "
	 * prefix.
	 */
	private static final String NO_LABEL_MARKER = "%@%";
	private SHIListController listController;

	@Override
	public String handlePlaceholder(String placeholder, SHIListItem item) {
		// Only these two names are handled; any other placeholder yields null.
		switch (placeholder) {
			case "SEARCH_DISPLAY":
				return getDisplay(item);
			case "SEARCH_PARAM":
				return getParams(item);
			default:
				return null;
		}
	}

	private String getParams(SHIListItem item) {
		String paraValue = item.getAttributeValue("search");
		String displayString = "";
		if (StringUtils.isNotEmpty(paraValue) && paraValue.startsWith("@@")) {
			// Splitting "@@a:1;|;2@@b:x" on "@@" gives "", "a:1;|;2" and "b:x"; the leading empty
			// segment has no colon and is skipped below.
			String[] extendedSearchParams = paraValue.split("@@");
			for (String param : extendedSearchParams) {
				String[] paramArray = param.split(":");
				if (paramArray == null || paramArray.length <= 1) {
					continue;
				}
				String key = StringUtil.encodeUTF8(paramArray[0]);
				// Only the first colon separates key from value, so a value like "10:30" stays
				// whole.
				String value = param.substring(param.indexOf(":") + 1);
				
				// the value could contain ":" as well

				// the values could be more than one
				if (!StringUtil.isNullOrEmpty(value)) {
					// Each value becomes its own pair, so the example gives "a=1&a=2&b=x&", ending
					// with an ampersand.
					for (String val : value.split(";\\|;")) {
						displayString += key + "=" + StringUtil.encodeUTF8(val) + "&";
					}
				}
			}
			return displayString;
		}

		// A value that is not extended forms one "search=" parameter, HTML-escaped rather than
		// URL-encoded.
		return "search=" + StringEscapeUtils.escapeHtml(paraValue);
	}

	private String getDisplay(SHIListItem item) {
		String paraValue = item.getAttributeValue("search");
		if (StringUtils.isNotEmpty(paraValue) && paraValue.startsWith("@@")) {
			String[] splitParams = paraValue.split("@@");
			// Collecting into a HashSet drops duplicate segments but loses their order, so only
			// the sort below decides the order.
			Set<String> extendedSearchParams = new HashSet<>();
			extendedSearchParams.addAll(Arrays.asList(splitParams));

			StringBuilder displayString = new StringBuilder();
			Map<String, String> rawPositionTable = getConf().getStringMapEntry(getPropertyPrefix(getClass()),
					PropertieEntry.EXTENDEDSEARCH_DISPLAY_POSITIONS);
			// Each configured position must parse as an integer, otherwise parseInt throws
			// NumberFormatException.
			Map<String, Integer> positionTable = rawPositionTable.entrySet()
					.stream()
					.collect(
							Collectors.toMap(k -> k.getKey(), v -> Integer.parseInt(v.getValue())));

			Map<String, String> display = getConf().getStringMapEntry(getPropertyPrefix(getClass()),
					PropertieEntry.EXTENDEDSEARCH_MAPPING);

			extendedSearchParams.stream().filter(StreamUtil.notNullOrEmpty())
					.sorted((p1, p2) -> {
						String[] p1Array = p1.split(":");
						String[] p2Array = p2.split(":");

						// Keys missing from the position table get the table size as their index,
						// which places them after every listed key.
						int desiredIndex1 = positionTable.getOrDefault(p1Array[0],
								positionTable.size());
						int desiredIndex2 = positionTable.getOrDefault(p2Array[0],
								positionTable.size());

						return desiredIndex1 - desiredIndex2;
					}).forEach(param -> {
						String[] paramArray = param.split(":");
						if (paramArray == null || paramArray.length < 2) {
							return;
						}
						// Parameters without a display label are left out of the summary. With
						// positions b=0, a=1 and labels a="Author", b="%@%", the value
						// "@@a:x;|;y@@b:z" renders as "z | Author: x, y".
						String key = display.get(paramArray[0]);
						String[] value = param.substring(param.indexOf(":") + 1).split(";\\|;");
						if (key != null) {
							if (displayString.length() != 0) {
								displayString.append(" | ");
							}
							if (!NO_LABEL_MARKER.equals(key)) {
								displayString.append(key + ": ");
							}
							boolean first = true;
							for (String val : value) {
								if (!first) {
									displayString.append(", ");
								}
								displayString.append(val);
								first = false;
							}
						}
					});

			// The whole summary is HTML-escaped once, after all parts are joined.
			return StringEscapeUtils.escapeHtml(displayString.toString());
		}

		return StringEscapeUtils.escapeHtml(paraValue);
	}

	@Override
	public void setAttributeProvider(IAttributeProvider<SHIListItem> attributeProvider) {
		// The search attribute is read directly from the item; no attribute provider is used.
	}

	public SHIListController getListController() {
		return listController;
	}

	public void setListController(SHIListController listController) {
		this.listController = listController;
	}
}
