package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.IClosableTabController;
import com.seldetia.solrbrowser.control.IDocumentController;
import com.seldetia.solrbrowser.control.IDocumentTabController;
import com.seldetia.solrbrowser.model.impl.SHITab;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DocumentTabController extends TabControllerAdapter implements IDocumentTabController,IClosableTabController {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DocumentTabController.class);
	private static final String DEFAULTOUTCOME = "document";
	private static final String MAXOPENEDDOCUMENTSKEY = "com.seldetia.solrbrowser.control.document.tabcontroller.maxOpened";
	private static final int DEFAULTMAXOPENEDDOCUMENTS = 50;

	private IDocumentController documentController;
	private String tabOutcome = DEFAULTOUTCOME;
	private DocumentTabContainer container;

	public DocumentTabContainer getContainer() {
		return container;
	}

	public void setContainer(final DocumentTabContainer container) {
		this.container = container;
	}

	public IDocumentController getDocumentController() {
		return documentController;
	}

	public void setDocumentController(final IDocumentController documentController) {
		this.documentController = documentController;
	}

	public String getTabOutcome() {
		return tabOutcome;
	}

	public void setTabOutcome(final String tabOutcome) {
		this.tabOutcome = tabOutcome != null && !tabOutcome.isEmpty() ? tabOutcome : DEFAULTOUTCOME;
	}

	@Override
	public List<SHITab> getAllTabs() {
		//try to open a new document tab
		openDocument(super.getParam("docId"));
		return container.getDocuments();
	}

	/**
	 * @param docId the document to open a tab for
	 */
        protected void openDocument(String docId) {
                if (docId == null || docId.isEmpty()) {
                        return;
                }

                String pageNumber = null;

                // A docId of the form "id|page" is split so the tab is keyed by the bare id and
                // the page goes only into pdftarget; with no "|" the id is used whole and
                // pageNumber stays null.
                if (!StringUtil.isNullOrEmpty(docId) && docId.split("\\|").length > 1) {
                        String[] splittedDocId = docId.split("\\|");
                        docId = splittedDocId[0];
                        pageNumber = splittedDocId[1];
                }

                // Saved before the current document is switched, so a failed field lookup can
                // restore the previously active tab.
                final String cachedCurrent = container.getCurrentDocument();
                // cache current document, in case we need to revert in case retrieval of documents fails

                container.setCurrentDocument(docId);

                // An already opened document gets no second tab and no new field lookup; only its
                // cached content's pdftarget is rewritten.
                if (!container.canAdd(docId)) {// doc is already opened
			// update the content,because of the pdfTarget we don't know
			// which
			// was the pdfpage linked and if its another pdf page the
			// PDF
			// will not be updated, so we are always refreshing the
			// content
			// of the tab
			final List<Object> pdftarget = new ArrayList<>();

			if (!StringUtils.isBlank(pageNumber)) {
				pdftarget.add(docId + "|" + pageNumber);
			} else {
				// The "|@" suffix differs from a fresh open (bare id), so the pdftarget value
				// changes even without a page and the already open tab's content is always treated
				// as updated.
				pdftarget.add(docId + "|@");
                        }

			final Map<String, List<Object>> documentFields = container
					.getDocumentContent(docId);
			// This writes into the map held by the container, so the cached content is changed in
			// place before change() stores it again.
			documentFields.put("pdftarget", pdftarget);
			container.change(docId, documentFields);
			return;
                }

                Map<String, List<Object>> documentFields = retrieveDocumentFields(docId);
                // A null or empty field map means the document cannot be shown; no tab is added
                // and the active document is reverted.
                if (documentFields == null || documentFields.isEmpty()) {
                        // revert current to previous, because we can't open the current document
                        container.setCurrentDocument(cachedCurrent);
                        return;
                }

		final List<Object> pdftarget = new ArrayList<>();
		if (!StringUtil.isNullOrEmpty(pageNumber)) {
			pdftarget.add(docId + "|" + pageNumber);
		} else {
			pdftarget.add(docId);
		}
		documentFields.put("pdftarget", pdftarget);

		int maxOpenedDocuments = getConfiguration()
				.getInt(MAXOPENEDDOCUMENTSKEY, DEFAULTMAXOPENEDDOCUMENTS);
		// Oldest-first eviction: at the limit (default 50) the first opened tab is dropped before
		// adding, so the count never exceeds the limit.
		if (container.getDocuments().size() >= maxOpenedDocuments) {
			container.removeFirst();
                }
		container.add(docId, documentFields, createTab(docId));
        }

	/**
	 * Retrieves the document fields of the document specified by the documentId parameter
	 * @param documentId the document to retrieve
	 * @return the fields of the document
	 */
	protected Map<String, List<Object>> retrieveDocumentFields(
			final String documentId) {
		return this.documentController.getFieldMap(documentId);
	}

	@Override
	public String close(final String tab) {
		return container.remove(tab);
	}

	/**
	 * @param docId the id of the document to create a tab for
	 * @return the new tab representing the document
	 */
	protected SHITab createTab(final String docId) {
		SHITab tab = new SHITab();
		tab.setTabName(docId);
		tab.setOutcome(tabOutcome);
		tab.setCurrentTab(docId);
		tab.setDisplayName(docId);
		return tab;
	}

	@Override
	public Map<String, List<Object>> getDocumentFields(final String documentId) {
		return container.getDocumentContent(documentId);
	}

	@Override
	public String getCurrentTab() {
		return container.getCurrentDocument();
	}

	/**
	 * Simple document container to separate persistence logic from business logic
	 */
	public static class DocumentTabContainer {
		private String currentDocument;
		private List<String> openedDocuments = new ArrayList<>();
		private Map<String, Map<String, List<Object>>> documentContents = new HashMap<>();
		private List<SHITab> documents = new ArrayList<>();

		/**
		 * Null, empty and already opened ids are all rejected, so this doubles as the "already
		 * open" test.
		 */
		public boolean canAdd(final String documentId) {
			return documentId != null && !documentId.isEmpty() && !openedDocuments.contains(documentId);
		}

		public void add(final String documentId, final Map<String, List<Object>> content, final SHITab tab) {
			openedDocuments.add(documentId);
			documentContents.put(documentId, content);
			documents.add(tab);
		}

		public void change(final String documentId, final Map<String, List<Object>> content) {
			documentContents.put(documentId, content);
		}

		public void removeFirst() {
			if (openedDocuments.isEmpty()) {
				return;
			}
			remove(openedDocuments.get(0));
		}
		/**
		 * remove closed tab from open tabs list
		 * @param documentId the document whose tab is closed
		 * @return the document that is active afterwards
		 */
		public String remove(final String documentId) {
			String nextDocId = null;
			if (documentId != null && openedDocuments.contains(documentId)) {
				// remove the document from all lists
				int currentIndex = openedDocuments.indexOf(documentId);

				if (documentId.equals(currentDocument)) {
					// if we have more docs after currentDocument set next one to include or the previous one
					int delta = currentIndex+1 < openedDocuments.size() ? 1 : -1;
					if (currentIndex+delta >= 0) {
						nextDocId = openedDocuments.get(currentIndex+delta);
					}
				} else {
					nextDocId = currentDocument;
				}

				openedDocuments.remove(currentIndex);
				documents.remove(currentIndex);
				documentContents.remove(documentId);
			} else {
				// Unknown or null ids change nothing and keep the current document active.
				nextDocId = currentDocument;
				LOGGER.warn("closing document tab is not possible: tab " + (documentId == null ? "is null" : documentId + " is not opened"));
			}

			currentDocument = nextDocId;
			return nextDocId;
		}

		/**
		 * @return the currently active document
		 */
		public String getCurrentDocument() {
			String current = currentDocument;
			// When no document was marked active, the most recently opened one is reported; with
			// nothing open the result is "" rather than null.
			if (current == null && !openedDocuments.isEmpty()) {
				LOGGER.debug("current document is not set defaulting to last document tab");
				current = openedDocuments.get(openedDocuments.size() - 1);
			}
			if (current == null) {
				LOGGER.debug("no documents opened, no active document tab available");
				current = "";
			}
			return current;
		}

		/**
		 * @param currentDocument set the document to be the currently active document
		 */
		public void setCurrentDocument(final String currentDocument) {
			this.currentDocument = currentDocument;
		}

		public List<SHITab> getDocuments() {
			return documents;
		}

		public Map<String, List<Object>> getDocumentContent(final String documentId)
		{
                        if (documentContents.containsKey(documentId)) {
				return documentContents.get(documentId);
                        } else {
                                return null;
			}
		}
	}

}
