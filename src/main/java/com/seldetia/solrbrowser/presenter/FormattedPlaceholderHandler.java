/*
 * Handles placeholders of the form FORMATTED_<name>. It strips the prefix and asks a wrapped
 * placeholder handler for the raw value of <name> on the list item. That value goes to the first
 * configured formatter whose placeholder list contains <name>, compared case-insensitively. For
 * example, FORMATTED_date fetches "date" and hands it to a formatter listing "date". The result is
 * null when there is no wrapped handler or no formatter claims the name.
 */
package com.seldetia.solrbrowser.presenter;

import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.presenter.template.placeholder.IPlaceholderFormatter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormattedPlaceholderHandler implements IPlaceholderHandler<SHIListItem> {
	
	/**
	 * The pattern must match the whole placeholder; group 1 is everything after the prefix and may
	 * be empty.
	 */
	private static final Pattern placeholderPattern = Pattern.compile("FORMATTED_(.*)");
	
	private List<IPlaceholderFormatter> formatters;
	private IPlaceholderHandler<SHIListItem> placeholderHandler;
	
	public String format(SHIListItem source, String placeHolder) {
		String ret = null;
		String toFormat = "";
		if (placeholderHandler != null) {
			toFormat = placeholderHandler.handlePlaceholder(placeHolder, source);
			// Once a wrapped handler is set, formatters must be set too. List order decides which
			// formatter wins when names overlap.
			for (IPlaceholderFormatter formatter: formatters) {
				if (shouldHandle(formatter, placeHolder)) {
					ret = formatter.format(toFormat);
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Compares the bare placeholder name, not the fetched value, against each name the formatter
	 * declares.
	 */
	private boolean shouldHandle(IPlaceholderFormatter formatter, String toFormat) {
		List<String> placeholders = formatter.getPlaceholders();
		for (String placeholder: placeholders) {
			if (placeholder.equalsIgnoreCase(toFormat)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String handlePlaceholder(String placeHolder, SHIListItem shiListItem) {
		Matcher mat = placeholderPattern.matcher(placeHolder);
		if (mat.matches()) {
			return format(shiListItem, mat.group(1));
		}
		return null;
	}

	
	public List<IPlaceholderFormatter> getFormatters() {
		return formatters;
	}

	
	public void setFormatters(List<IPlaceholderFormatter> formatters) {
		this.formatters = formatters;
	}

	
	public IPlaceholderHandler<SHIListItem> getPlaceholderHandler() {
		return placeholderHandler;
	}

	
	public void setPlaceholderHandler(IPlaceholderHandler<SHIListItem> placeholderHandler) {
		this.placeholderHandler = placeholderHandler;
	}
	

	/**
	 * The provider is discarded; this handler reads item values through the wrapped handler.
	 */
	@Override
	public void setAttributeProvider(IAttributeProvider<SHIListItem> attributeProvider) {
	}
	

}
