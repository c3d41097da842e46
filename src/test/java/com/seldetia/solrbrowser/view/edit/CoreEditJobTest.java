package com.seldetia.solrbrowser.view.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.enc;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.edit.impl.CoreEditControllerImpl;
import com.seldetia.solrbrowser.dataaccess.edit.impl.SolrDDBEdit;
import com.seldetia.solrbrowser.dataaccess.edit.impl.SolrFTSEdit;
import com.seldetia.solrbrowser.dataaccess.edit.impl.SolrTreeEdit;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.impl.ParamModel;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user's own area in the edit cores (editBB, CoreEditBB over coreEditController) on xhtml/user/edit.jsf: demo
 * creates a folder, a document with text and an uploaded page below myfiles/D_documents, and a second folder, which
 * stands after the first and before the documents, opens the documents with their bodies, renames and moves them and
 * deletes the folder with all below it from the three edit cores; sample sees none. A favourite added after a
 * document written in the editor is stored. An edit event without an edit action is refused, replacing a document
 * deletes only its own entry of the edit fts core, and the saved-search actions of editBB answer success.
 */
public class CoreEditJobTest {

	private static final String EDIT = "/xhtml/user/edit.jsf";
	private static final String AREA = "myfiles/D_documents";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void demoCreatesOpensRenamesMovesAndDeletesOwnItems() throws Exception {
		WebappTestSupport.newSession();
		WebappTestSupport.loginDemo();
		edit("edit_action=create_folder&aliasChain=" + AREA + "&title=" + enc("Site visits"));
		edit("edit_action=create&mode=editor&aliasChain=" + AREA + "&title=" + enc("Visit Berlin")
				+ "&documentContent=" + enc("<p>Berlin visit on Monday.</p>"));
		upload("Hamburg report", "<html><body><p>Hamburg harbour visit.</p></body></html>");
		// an upload without text is not stored, so it is not listed
		WebappTestSupport.Response empty = WebappTestSupport.upload(EDIT, "upload", "upload:send", "upload:file", "empty.txt",
				"text/plain", new byte[0], "event", "edit", "edit_action", "create", "mode", "upload", "title", "Empty note",
				"aliasChain", AREA);
		assertFalse(empty.toString(), empty.body.contains("<li>Empty note"));

		// a new folder stands after the folders and before the documents
		edit("edit_action=create_folder&aliasChain=" + AREA + "&title=" + enc("Archive"));
		String page = getBody(EDIT);
		assertTrue(page, page.matches("(?s).*<li>Site visits.*<li>Archive.*<li>Visit Berlin.*<li>Hamburg report.*"));
		String[] folder = item(page, "Site visits");
		String[] berlin = item(page, "Visit Berlin");
		String[] hamburg = item(page, "Hamburg report");
		assertEquals(page, null, folder[0]);
		assertOpens(berlin[0], "Berlin visit on Monday.");
		assertOpens(hamburg[0], "Hamburg harbour visit.");

		edit("edit_action=update&alias=" + berlin[1] + "&aliasChain=" + AREA + "/" + berlin[1] + "&parentAliasChain=" + AREA
				+ "&title=" + enc("Berlin, revised"));
		// the rename writes the items after it to the fts core again, whole and in their place
		assertEquals(1, found("edit_fts", "src:\"" + hamburg[0] + "\" AND title:Hamburg AND aliasChain:\"" + AREA + "/"
				+ hamburg[1] + "\""));
		assertEquals(302, WebappTestSupport.get(EDIT + "?event=edit&edit_action=move&direction=up&alias=" + hamburg[1]
				+ "&aliasChain=" + AREA + "/" + hamburg[1]).status);
		page = getBody(EDIT);
		assertTrue(page, page.indexOf("<li>Hamburg report") < page.indexOf("<li>Berlin, revised"));
		assertEquals(302, WebappTestSupport.get(EDIT + "?event=edit&edit_action=move&direction=move_to_folder&alias="
				+ berlin[1] + "&aliasChain=" + AREA + "/" + berlin[1] + "&parentAliasChain=" + AREA + "/" + folder[1]).status);
		page = getBody(EDIT);
		assertTrue(page, page.matches("(?s).*<li>Site visits.*<ul>\\s*<li>Berlin, revised .*"));
		assertOpens(berlin[0], "Berlin visit on Monday.");

		// the folder goes with all below it from the three edit cores
		edit("edit_action=delete_folder&aliasChain=" + AREA + "/" + folder[1]);
		page = getBody(EDIT);
		assertTrue(page, page.contains("<li>Hamburg report") && !page.contains("Site visits") && !page.contains("Berlin"));
		assertEquals(0, found("edit_cdp", "alias:" + folder[1] + " OR alias:" + berlin[1]));
		assertEquals(0, found("edit_fts", "src:\"" + berlin[0] + "\""));
		assertEquals(0, found("edit_ddb", "id:\"" + berlin[0] + "\""));

		// sample, in a session of its own, sees none of demo's items
		WebappTestSupport.newSession();
		assertTrue(WebappTestSupport.login("sample", "sample").contains("Logged in as sample."));
		page = getBody(EDIT);
		assertFalse(page, page.contains("Hamburg report"));
	}

	@Test
	public void uploadWithAnExtensionThatIsNotListedIsRefused() throws Exception {
		WebappTestSupport.newSession();
		WebappTestSupport.loginDemo();
		WebappTestSupport.Response answer = WebappTestSupport.upload(EDIT, "upload", "upload:send", "upload:file", "report.ht",
				"text/html", "<p>Harbour</p>".getBytes(StandardCharsets.UTF_8), "event", "edit", "edit_action", "create", "mode",
				"upload", "title", "Harbour draft", "aliasChain", AREA);
		assertFalse(answer.toString(), answer.body.contains("<li>Harbour draft"));
	}

	@Test
	public void favouriteIsAddedAfterADocumentWrittenInTheEditor() throws Exception {
		WebappTestSupport.newSession();
		WebappTestSupport.loginDemo();
		edit("edit_action=create&mode=editor&aliasChain=" + AREA + "&title=" + enc("Visit Bremen")
				+ "&documentContent=" + enc("<p>Bremen visit.</p>"));
		String list = getBody("/xhtml/user/editfavorites.jsf?event=edit&edit_action=create_favorite"
				+ "&docId=docs/firstaid/reporting.html");
		Matcher delete = Pattern.compile("<li>Reporting Accidents <a href=\"([^\"]*)\">delete</a>").matcher(list);
		assertTrue(list, delete.find());
		getBody("/xhtml/user/" + delete.group(1).replace("&amp;", "&"));
		edit("edit_action=delete_folder&aliasChain=" + AREA + "/" + item(getBody(EDIT), "Visit Bremen")[1]);
	}

	@Test
	public void editEventWithoutAnEditActionIsRefused() throws Exception {
		ParamModel params = new ParamModel();
		params.setParameter("event", "edit");
		CoreEditControllerImpl controller = controller(params);
		Map<String, String[]> favourite = new HashMap<>();
		favourite.put("src", new String[] { "docs/fire/extinguishers.html" });
		favourite.put("title", new String[] { "Fire Extinguishers" });
		assertFalse(controller.createDocument(favourite));
	}

	@Test
	public void replacingADocumentDeletesOnlyItsOwnFullTextEntry() throws Exception {
		try (SolrClient client = new HttpSolrClient.Builder(WebappTestSupport.solrCore("edit_fts")).build()) {
			client.add(Arrays.asList(ftsDoc("test/own.html", AREA + "/D_0abc"), ftsDoc("test/other.html", AREA + "/XD_0abc")));
			client.commit();
			SolrFTSEdit fts = new SolrFTSEdit();
			fts.setSolrServerProvider(() -> client);
			assertTrue(fts.deleteDocument("D_0abc"));
			assertEquals(0, found("edit_fts", "src:\"test/own.html\""));
			assertEquals(1, found("edit_fts", "src:\"test/other.html\""));
			client.deleteById(Arrays.asList("test/own.html", "test/other.html"));
			client.commit();
		}
	}

	@Test
	public void savedSearchActionsOfTheEditPageAnswerSuccess() throws Exception {
		List<String> calls = new ArrayList<>();
		SaveSearchBB searchBB = new SaveSearchBB();
		searchBB.setController(new ISaveSearchController() {
			public void saveSearch(IConfigurationServiceProvider conf) {
				calls.add("save");
			}

			public void deleteSearch() {
				calls.add("delete");
			}

			public void updateSearch() {
				calls.add("update");
			}
		});
		ParamModel params = new ParamModel();
		CoreEditBB editBB = new CoreEditBB();
		editBB.setCoreEditController(controller(params));
		editBB.setSearchBB(searchBB);
		for (String action : new String[] { "create_search", "update_search", "delete_search" }) {
			params.setParameter("edit_action", action);
			assertEquals(action, null, editBB.editItemNoRedirect());
		}
		assertEquals(Arrays.asList("save", "update", "delete"), calls);
	}

	/** coreEditController on the settings of an empty file, with the request parameters params. */
	private static CoreEditControllerImpl controller(ParamModel params) throws Exception {
		ModelFacade facade = WebappTestSupport.facade(folder.newFile());
		facade.setParamModel(params);
		CoreEditControllerImpl controller = new CoreEditControllerImpl();
		controller.setModelFacade(facade);
		controller.setTreeEdit(new SolrTreeEdit());
		controller.setFTSEdit(new SolrFTSEdit());
		controller.setDDBEdit(new SolrDDBEdit());
		return controller;
	}

	private static SolrInputDocument ftsDoc(String src, String aliasChain) {
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("src", src);
		doc.addField("aliasChain", aliasChain);
		return doc;
	}

	private static void edit(String query) throws Exception {
		String page = getBody(EDIT + "?event=edit&" + query);
		assertTrue(page, page.contains("<p id=\"message\"></p>"));
	}

	/** Uploads a page through the form of edit.jsf (multipart, with the form's view state). */
	private static void upload(String title, String html) throws Exception {
		WebappTestSupport.Response answer = WebappTestSupport.upload(EDIT, "upload", "upload:send", "upload:file", "report.html",
				"text/html", html.getBytes(StandardCharsets.UTF_8), "event", "edit", "edit_action", "create", "mode", "upload",
				"title", title, "aliasChain", AREA);
		assertTrue(answer.toString(), answer.body.contains("<li>" + title));
	}

	/** The src (null for a folder) and the alias of the item titled title on the page. */
	private static String[] item(String page, String title) {
		Matcher item = Pattern.compile("<li>" + Pattern.quote(title)
				+ "(?: <a href=\"[^\"]*docId=([^\"]+)\">open</a>)?\\s*<a href=\"[^\"]*direction=up&amp;alias=(D_\\w+)").matcher(page);
		assertTrue(page, item.find());
		return new String[] { item.group(1), item.group(2) };
	}

	/** The document page knows the document, and its body comes from the resource servlet. */
	private static void assertOpens(String src, String text) throws Exception {
		String page = getBody("/xhtml/document.jsf?event=navigation&docId=" + src);
		assertTrue(page, page.contains("<title>Document</title>") && page.contains("/" + src + "\""));
		String body = getBody("/" + src);
		assertTrue(body, body.contains(text));
	}

	private static int found(String core, String query) throws Exception {
		String answer = getBody(WebappTestSupport.solrCore(core) + "/select?rows=0&wt=json&q=" + enc(query));
		Matcher numFound = Pattern.compile("\"numFound\":(\\d+)").matcher(answer);
		assertTrue(answer, numFound.find());
		return Integer.parseInt(numFound.group(1));
	}
}
