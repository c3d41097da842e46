/*
 * Merges a top hit list into a standard hit list and computes paging over the merged result. Most
 * queries go to standardHitlist, while topHitlist adds its hit count to getNumFound and its hits
 * to getResults; both must be injected through the setters before use. getPageNumber and
 * getMaxPageNumber derive page positions from start, rows count and total hits, and getPages,
 * getStartForPaging and isLastPage build on them. Template names and the hit template map are read
 * from the file system and configuration once, then cached.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.IHitlistController;
import com.seldetia.solrbrowser.control.ITabController;
import com.seldetia.solrbrowser.control.ITopHitlistController;
import com.seldetia.solrbrowser.model.impl.ExtraHitlist;
import com.seldetia.solrbrowser.model.impl.Page;
import com.seldetia.solrbrowser.model.impl.PagingButtons;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Kombiniert die Treffer der Standard-Trefferliste mit denen der
 * Top-Trefferliste und steuert das seitenweise Blättern (Paging) durch die
 * Suchergebnisse.
 */
public class CentralHitlistController extends Controller implements IHitlistController {

	protected IHitlistController standardHitlist;
	protected ITopHitlistController topHitlist;
	/**
	 * Rebuilt by every getResults call and returned as is, so a list obtained earlier changes on
	 * the next call.
	 */
	protected List<Map<String, Collection<Object>>> combinedResults = new ArrayList<Map<String, Collection<Object>>>();
	private String templatePath;
	private List<String> templates;
	/**
	 * Category to template map, loaded on the first getHitTemplate call.
	 */
	private Map<String, String> hitTemplates = null;

	/**
	 * Category checks, the tab controller, configuration, query time and status all come from the
	 * standard hit list.
	 */
	@Override
	public boolean isHitFromCategory(String category, String hitCategory) {
		return this.standardHitlist.isHitFromCategory(category, hitCategory);
	}

	@Override
	public boolean isHitCategoryNotDefined(String hitCategory) {
		return this.standardHitlist.isHitCategoryNotDefined(hitCategory);
	}

	@Override
	public void setTabController(ITabController tabController) {
		this.standardHitlist.setTabController(tabController);

	}

	@Override
	public IConfigurationServiceProvider getConfiguration() {
		return standardHitlist.getConfiguration();
	}

	@Override
	public int getQueryTime() {
		return standardHitlist.getQueryTime();
	}

	@Override
	public int getStatus() {
		return standardHitlist.getStatus();
	}

	@Override
	public List<Map<String, Collection<Object>>> getResults() {
		combineResultLists();
		return combinedResults;
	}

	@Override
	public float getMaxScore() {
		return standardHitlist.getMaxScore();
	}

	@Override
	public long getNumFound() {
		// A top count of -1 is left out of the total; otherwise both counts are added.
		if (topHitlist.getNumFound() != -1) {
			return standardHitlist.getNumFound() + topHitlist.getNumFound();
		} else {
			return standardHitlist.getNumFound();
		}
	}

	@Override
	public int getRowsCount() {
		return standardHitlist.getRowsCount();
	}

	@Override
	public long getStart() {
		return standardHitlist.getStart();
	}

	@Override
	public int getPageNumber() {
		int pageNumber = 0;
		// Page numbers start at 1: with 10 rows, start 20 gives page 3, while a start off the page
		// grid, such as 25, counts as the next page and gives 4.
		if (((int) getStart() % getRowsCount()) > 0) {
			pageNumber = ((int) getStart() / getRowsCount()) + 2;
		} else {
			pageNumber = ((int) getStart() / getRowsCount()) + 1;
		}
		return pageNumber;
	}

	@Override
	public int getMaxPageNumber() {
		int maxPageNumber = 0;
		// Rounds the page count up: 95 hits at 10 rows give 10 pages, and 100 hits also give 10.
		if (((int) getNumFound() % getRowsCount()) > 0) {
			maxPageNumber = ((int) getNumFound() / getRowsCount()) + 1;
		} else {
			maxPageNumber = ((int) getNumFound() / getRowsCount());
		}
		return maxPageNumber;
	}

	@Override
	public boolean isNoHits() {
		return (standardHitlist.isNoHits() && topHitlist.isNoHits());
	}

	@Override
	public Map<String, Map<String, List<String>>> getHighlightResults() {
		return standardHitlist.getHighlightResults();
	}

	@Override
	public String getSortImagePath(String column) {
		return standardHitlist.getSortImagePath(column);
	}

	@Override
	public List<Page> getPages() {
		List<Page> pages = new ArrayList<Page>();

		int numberOfPages = getConfiguration().getIntEntry(
				"com.seldetia.solrbrowser.control.hitlistcontroller.", PropertieEntry.PAGING_NUMBER_OF_PAGE_LINKS);
		// Anzahl der Treffer pro Seite.
		int docsPerPage = this.getRowsCount();
		// Anzahl der möglichen Seiten vor und nach der aktuellen Seite, die
		// dargestellt werden
		int pagesLeftAndRight = (numberOfPages - 1) / 2;

		int maxPages = this.getMaxPageNumber();
		int pageNumber = this.getPageNumber();
		long start = this.getStart();

		// Position is the current page's slot among the links; with 5 links configured
		// pagesLeftAndRight is 2, so the current page is normally the third link, and page 5 of 10
		// shows pages 3 to 7.
		int position = pagesLeftAndRight + 1;
		// Liegt die aktuelle Seite am Anfang oder am Ende?
		if (pageNumber - pagesLeftAndRight <= 0 || pageNumber + pagesLeftAndRight > maxPages) {
			// Near the start the slot moves left: page 1 gives 3 - 2/1 = 1 and page 2 gives 3 -
			// 2/2 = 2, so both windows show pages 1 to 5.
			if (pageNumber <= pagesLeftAndRight) {
				// Liegt am Anfang: Verschiebe Startnummer
				position -= (pagesLeftAndRight / pageNumber);
			}
			// Near the end the slot moves right: page 10 of 10 gives 5 - 0 = 5 and page 9 gives 4,
			// so both windows show pages 6 to 10.
			if (pageNumber > (maxPages - pagesLeftAndRight)) {
				// Liegt am Ende
				position = (numberOfPages - (maxPages - pageNumber));
			}
		}

		// Both branches can apply when there are few pages: page 2 of 2 first gets slot 2 and then
		// slot 5, so the loop starts at -2; numbers above maxPages are skipped here and those
		// below 1 are removed afterwards, leaving pages 1 and 2.
		int firstPageNumber = pageNumber - (position - 1);
		for (int i = firstPageNumber; i < firstPageNumber + numberOfPages; i++) {
			if (i <= maxPages) {
				Page page = new Page();
				if (i == pageNumber) {
					page.setIsCurrentPage(true);
					// dem setStart wird immer der Wert der aktuellen Seite
					// übergeben.
					page.setPageNumber(pageNumber);
					page.setStart(start);
				} else {
					page.setIsCurrentPage(false);
					// Die anderen Seiten werden in Abhängigkeit der aktuellen
					// ermittelt.
					page.setPageNumber(i);
					// Other pages start on the grid at (i - 1) * rows, so page 4 at 10 rows starts
					// at 30.
					page.setStart((i * docsPerPage) - docsPerPage);
				}
				pages.add(page);
			}
		}
		// Entfernen von Seitenzahlen, die ungültig sind.
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).getPageNumber() < 1) {
				pages.remove(i);
				// Steps back after removing so that the element which moved into slot i is checked
				// too.
				i--;
			}
		}

		return pages;
	}

	@Override
	public boolean isPagingNecessary() {
		if (getMaxPageNumber() > 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public long getStartForPaging(String button) {
		// Buttons other than BACK, FORWARD and END yield 0, the first page.
		long start = 0;

		if (button.equals(PagingButtons.BACK) || button.equals(PagingButtons.FORWARD)
				|| button.equals(PagingButtons.END)) {
			int docsPerPage = getRowsCount();
			if (docsPerPage <= 0) {
				// Ungültige Seitengröße: abbrechen
				return -1;
			} else {
				if (button.equals(PagingButtons.BACK)) {
					start = this.getStart() - docsPerPage;
					if (start < 0) {
						// nicht vor die erste Seite springen
						start = 0;
					}
				} else if (button.equals(PagingButtons.FORWARD)) {
					start = this.getStart() + docsPerPage;
					long numFound = getNumFound();
					// Reaching or passing numFound, for example 30 of 30, goes to the last page.
					if (start >= numFound) {
						start = this.getStartForLastPage(docsPerPage);
					}
				} else if (button.equals(PagingButtons.END)) {
					start = getStartForLastPage(docsPerPage);
				}
			}
		}
		return start;
	}

	@Override
	public boolean isLastPage() {
		if (getPageNumber() == getMaxPageNumber()) {
			return true;
		} else {
			return false;
		}
	}

	public IHitlistController getStandardHitlist() {
		return standardHitlist;
	}

	public void setStandardHitlist(IHitlistController standardHitlist) {
		this.standardHitlist = standardHitlist;
	}

	public ITopHitlistController getTopHitlist() {
		return topHitlist;
	}

	public void setTopHitlist(ITopHitlistController topHitlist) {
		this.topHitlist = topHitlist;
	}

	private void combineResultLists() {
		combinedResults.clear();
		List<Map<String, Collection<Object>>> standardResults = standardHitlist.getResults();
		List<Map<String, Collection<Object>>> topResults = topHitlist.getResults();
		// Top hits are shown only while start does not exceed the top count, so a top count of -1
		// keeps them out even on the first page.
		if (getStart() <= topHitlist.getNumFound()) {
			// zeige die ganzen TOP Treffer an ...
			// ... wenn die gesuchte Seite alle Top Treffer enthält ...
			for (int i = 0; i < topResults.size(); i++) {
				Map<String, Collection<Object>> topHit = topResults.get(i);
				combinedResults.add(topHit);
			}
			if (getMaxPageNumber() > 1) {
				// Begrenze die Anzahl der restl. Ergebnisse um die Top Treffer
				// (wenn vorhanden)
				for (int i = 0; i < standardResults.size() - topResults.size(); i++) {
					Map<String, Collection<Object>> standardHit = standardResults.get(i);
					combinedResults.add(standardHit);
				}

			} else {
				// wenn es nur 1 Seite gibt ...
				for (int i = 0; i < standardResults.size(); i++) {
					Map<String, Collection<Object>> standardHit = standardResults.get(i);
					combinedResults.add(standardHit);
				}
			}
		} else {
			// ... wenn die angefragte Seite die Top Treffer nicht enthält:
			for (int i = 0; i < standardResults.size(); i++) {
				Map<String, Collection<Object>> standardHit = standardResults.get(i);
				combinedResults.add(standardHit);
			}
		}
	}

	/**
	 * Example: 30 hits at 10 rows put the start of the last page at 20, while 35 hits give 4 pages
	 * and a start of 30.
	 */
	private long getStartForLastPage(int docsPerPage) {
		long numFound = getNumFound();
		int maxPages = getMaxPageNumber();
		if (numFound % docsPerPage == 0) {
			// Die letzte Seite ist voll
			return numFound - docsPerPage;
		} else {
			// Die letzte Seite ist nur teilweise gefüllt
			return (docsPerPage * (maxPages - 1));
		}

	}

	@Override
	public boolean performedSearch() {
		return false;
	}

	@Override
	public String getParamSearch() {
		return super.getParam("search");
	}

	@Override
	public String getParamExtText() {
		return super.getParam("ext__text");
	}

	@Override
	public Map<String, Map<String, List<String>>> getHighlightResults(String id) {
		return standardHitlist.getHighlightResults(id);
	}

	/**
	 * Previous and next document navigation is not offered here; both methods return null.
	 */
	@Override
	public IHitlistController.DocIdAndStart getNextDocId(String currentDocId) {
		return null;
	}

	@Override
	public IHitlistController.DocIdAndStart getPrevDocId(String currentDocId) {
		return null;
	}

	@Override
	public boolean doesTemplateExist(String category) {
		// Die Template-Namen werden einmalig eingelesen und zwischengespeichert.
		if (null == templatePath) {
			templatePath =
					getConfiguration().getStringEntry(this.getPropertyPrefix(), PropertieEntry.TEMPLATE_PATH);
		}

		if (templates == null) {
			templates = new ArrayList<String>();
			// Each file name, cut at its last dot, becomes a template name; the list is built only
			// once, so files added later are not seen.
			for (File templ : new File(templatePath).listFiles()) {
				String name = templ.getName();
				templates.add(name.substring(0, name.lastIndexOf(".")));
			}
		}
		return templates.contains(category);
	}

	/**
	 * Returns the configured template for the category, or the default template entry when the
	 * category has no mapping; the map is cached on the first call, while the default is read on
	 * each call.
	 */
	public String getHitTemplate(String category) {
		if (hitTemplates == null) {
			hitTemplates = getConfiguration().getStringMapEntry(getPropertyPrefix(),
					PropertieEntry.HITLIST_TEMPLATES);
		}

		if (hitTemplates.containsKey(category)) {
			return hitTemplates.get(category);
		}
		return getConfiguration().getStringEntry(getPropertyPrefix(),
				PropertieEntry.HITLIST_DEFAULT_TEMPLATE);
	}

	@Override
	public List<ExtraHitlist> getExtraHitlists() {
		return Collections.emptyList();
	}

	@Override
	public int getNumberOfDisplayPages() {
		// Same configuration entry that getPages uses as its number of page links.
		return getConfiguration().getIntEntry("com.seldetia.solrbrowser.control.hitlistcontroller.",
				PropertieEntry.PAGING_NUMBER_OF_PAGE_LINKS);
	}
}
