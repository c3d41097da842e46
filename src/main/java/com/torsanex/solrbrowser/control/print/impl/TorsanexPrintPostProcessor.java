/*
 * Moves each inline footnote of an HTML print document into one list appended to the end of the
 * body, under a German heading. Footnote IDs that are not purely numeric are renumbered per
 * occurrence, while numeric ones are listed only once. Both the counter map and the list of
 * numeric IDs are per-instance state that process clears at its start, so each call handles one
 * document on its own.
 */
package com.torsanex.solrbrowser.control.print.impl;

import com.seldetia.solrbrowser.control.printmanager.IPrintPostProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class TorsanexPrintPostProcessor implements IPrintPostProcessor {
	
	private Map<String, Integer> footnoteCounterMap = new HashMap<>();

	@Override
	public void process(Document doc) {
		footnoteCounterMap.clear();
		existingOfficialFootnotes.clear();
		Elements footnotes = doc.getElementsByClass("footnote");
		if (footnotes.size() > 0) {
			Element footnoteTitle = new Element(Tag.valueOf("div"), "");
			footnoteTitle.addClass("footnotesContainerTitle");
			footnoteTitle.html("Fu&szlig;noten:");
			Element footnoteList = new Element(Tag.valueOf("div"), "");
			footnoteList.addClass("footnotesContainer");
			String footnoteListString = "";
			for (Element footnote : footnotes) {
				// Each footnote element must contain an fnid and an fn descendant, otherwise
				// get(0) throws.
				Element footnoteCounter = footnote.getElementsByClass("fnid").get(0);
				Element footnoteContent = footnote.getElementsByClass("fn").get(0);
				String footnoteId = footnoteCounter.html();
				// Example: labels "*", "*", "3", "3" become "*-1" and "*-2", then "3" is listed
				// once and the second "3" is skipped with its content left in place.
				if (!StringUtils.isNumeric(footnoteId)) {
					if (footnoteCounterMap.containsKey(footnoteId)) {
						footnoteCounterMap.put(footnoteId, footnoteCounterMap.get(footnoteId) + 1);
						footnoteId = footnoteId + "-" + footnoteCounterMap.get(footnoteId);
					} else {
						footnoteCounterMap.put(footnoteId, 1);
						footnoteId = footnoteId + "-" + footnoteCounterMap.get(footnoteId);
					}
					footnoteCounter.attr("id", footnoteId);
					footnoteCounter.html(footnoteId);
				} else {
					if (existingOfficialFootnotes.contains(footnoteId)) {
						continue;
					} else {
						existingOfficialFootnotes.add(footnoteId);
					}
				}
				
				footnoteListString += "<div class=\"footnoteRow\">";
				footnoteListString += "<div class=\"footnoteFirstCol\">" + footnoteCounter.html() + "</div>";
				footnoteListString += "<div class=\"footnoteSecondCol\">" + footnoteContent.html() + "</div>";
				footnoteListString += "</div>";
				// The content is removed only after its HTML has been copied into the list row.
				footnoteContent.remove();
			}
			footnoteList.html(footnoteListString + "</div>");
			doc.getElementsByTag("body").get(0).appendChild(footnoteTitle);
			doc.getElementsByTag("body").get(0).appendChild(footnoteList);
		}
	}
	
	private List<String> existingOfficialFootnotes = new ArrayList<>();

}
