/*
 * Keeps each user's text markings in two XML files in a per-user home directory: textmarker.xml
 * holds the current markings and textmarker_prev.xml a snapshot. The code converts between those
 * files, TextmarkerInfo objects and JSON array text. allMarkings caches the parsed current file,
 * and the per-document lookups read only that cache, so preloadAllMarkings or a method that
 * reloads it must run first. The save methods replace the cache and then rewrite the whole file
 * through saveMarkerInfoToXML. Export zips both XML files with supplied HTML files; import runs in
 * two steps, doImportUpload unpacking a zip and remembering its files, then doImportMerge swapping
 * in the chosen documents' markings and deleting the import folder. Only saveMarkerInfoToXML is
 * synchronized; the cache fields are read and replaced without locking.
 */
package com.seldetia.solrbrowser.control.textmarker.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerDataSupplyController;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerDocument;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.json.JSONArray;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TextmarkerSolrDataSupplyController extends
        Controller implements
        ITextmarkerDataSupplyController{

    public static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(TextmarkerXMLDataSupplyController.class);

    /**
     * Parsed contents of the user's textmarker.xml. It is null until preloadAllMarkings or a
     * reloading method runs, and every save replaces it as a whole array, so the per-document
     * lookups see the last saved state.
     */
    private TextmarkerInfo[] allMarkings;
    /**
     * Parsed textmarker_prev.xml, set only by preloadPrevMarkings;
     * savePrevTextmarkerInfoObjectList and savePrevMarkerInfo write the file without refreshing
     * this array.
     */
    private TextmarkerInfo[] previousMarkings;

    /**
     * Files at the top level of the extracted import folder. doImportUpload sets it, resetImport
     * clears it, and doImportMerge iterates it without a null check, so the upload step must come
     * first.
     */
    private File[] uploadedFiles;

    /**
     * User-facing message from the last failed doImportUpload, read through getImportErrorMessage;
     * empty when there was none.
     */
    private String importErrorMessage= "";

    /**
     * getXMLFile creates a missing file with an empty root first, and that root parses to zero
     * markings, so the cache is never left null here.
     */
    @Override
    public void preloadAllMarkings(User user){
        allMarkings = parseInfoFromXML(getXMLFile(user));
    }

    @Override
    public void preloadPrevMarkings(User user){
        previousMarkings = parseInfoFromXML(getPrevXMLFile(user));
    }

    /**
     * Parses the snapshot file again on every call and leaves previousMarkings alone;
     * Arrays.asList returns a fixed-size list, so callers must not add or remove entries.
     */
    @Override
    public List<TextmarkerInfo> getPrevTextmarkerInfoObjectList(User user){
        return Arrays.asList(parseInfoFromXML(getPrevXMLFile(user)));
    }

    /**
     * Also a fixed-size list; import uses it to read uploaded files directly, without going
     * through the cache.
     */
    public List<TextmarkerInfo> getTextmarkerInfoObjectList(File textmarkerXMLFile){
        return Arrays.asList(parseInfoFromXML(textmarkerXMLFile));
    }

    /**
     * The string must be a JSON array whose elements are themselves arrays, because saveMarkings
     * reads each one with getJSONArray. Any failure in parsing, conversion or the file write is
     * logged and reported as false.
     */
    @Override
        public boolean saveMarkerInfo(String markerInfo, User user, TextmarkerDocument document) {

        try {
        	JSONArray jsonMarkerInfo = JSONArray.fromObject(markerInfo);

        	saveMarkings(jsonMarkerInfo, user, document);

        	return true;

        } catch (Exception e) {
            LOGGER.error("saveMarkerInfo::exception while processing marker JSON info: \n"
                    + e.getMessage());
            return false;
        }

    }

    /**
     * Appends one marking to the document's cached markings and rewrites the file; the cache must
     * already be loaded. Any exception, including a write failure rethrown by saveMarkerInfoToXML,
     * yields false.
     */
    @Override
    public boolean addMarkerInfo(TextmarkerInfo markerInfo, User user, TextmarkerDocument document) {

        try {
            // Holds only this user's markings whose file name matches docId once backslashes
            // become slashes. It is a new ArrayList, so appending to it leaves the cache array
            // untouched until the save.
            List<TextmarkerInfo> markerInfos = getTextmarkerInfoObjectList(user, markerInfo.getDocId());

            // With no id set, the new marking gets one more than the highest id this user has on
            // the document. For example, after ids "0" and "2" the id is "3", so a deleted id is
            // not handed out again.
            if(StringUtil.isNullOrEmpty(markerInfo.getDataHighlightsID())){
                int maxId = -1;
                for (TextmarkerInfo existing : markerInfos) {
                    // toInt with default -1 keeps a non-numeric id from raising the maximum. With
                    // no earlier markings maxId stays -1, so the first id is "0".
                    maxId = Math.max(maxId, StringUtil.toInt(existing.getDataHighlightsID(), -1));
                }
                markerInfo.setDataHighlightsID(String.valueOf(maxId + 1));
            }

            // The JSON form is built from the object itself when it is missing, so loadMarkerInfo
            // has text to return for this marking.
            if(StringUtil.isNullOrEmpty(markerInfo.getMarkerInfo())){
                markerInfo.setMarkerInfo(TextmarkerInfo.createJSONArray(markerInfo, user, document, getConfiguration()).toString());
            }

            markerInfos.add(markerInfo);

            // saveMarkerInfos appends every cached marking of other documents to this list, so the
            // document's markings become exactly this list.
            saveMarkerInfos(markerInfos, user, document);

            return true;

        } catch (Exception e) {
            LOGGER.error("addMarkerInfo::exception while processing markerInfo s: \n"
                    + e.getMessage());
            return false;
        }

    }

	/**
	 * Joins this user's cached markings for the document into one JSON array text; the cache must
	 * be loaded first.
	 */
	@Override
	public String loadMarkerInfo(User user, TextmarkerDocument document) {

		if (document == null){
			return "[]";
        }

		// The document's file name is the match key, compared after slash normalisation in the
		// private lookup.
		List<TextmarkerInfo> markingsList = getTextmarkerInfoObjectList(user, document.getDocFileName());
        String jsonString = "[";

        for (int i = 0; i < markingsList.size(); i++) {
            // A backslash in the stored JSON is replaced with the HTML entity "&#92;" before the
            // strings are joined into one JSON array text. For example two markings give
            // "[m1,m2]", and no markings give "[]".
            jsonString += markingsList.get(i).getMarkerInfo().replaceAll("\\\\", "&#92;");
            if (i < markingsList.size() - 1) jsonString += ",";
        }
        jsonString += "]";

        return jsonString;
	}

	/**
	 * Same joining as loadMarkerInfo, but over previousMarkings, which preloadPrevMarkings must
	 * have filled.
	 */
	@Override
	public String loadPrevMarkerInfo(User user, String docFileName) {

		// Unlike loadMarkerInfo, a missing user or file name yields an empty string rather than
		// "[]".
		if ((user == null) || (StringUtil.isNullOrEmpty(docFileName))){
			return "";
        }

		List<TextmarkerInfo> markingsList = getPrevTextmarkerInfoObjectList(user, docFileName);
        String jsonString = "[";

        for (int i = 0; i < markingsList.size(); i++) {
            jsonString += markingsList.get(i).getMarkerInfo().replaceAll("\\\\", "&#92;");
            if (i < markingsList.size() - 1) jsonString += ",";
        }
        jsonString += "]";

        return jsonString;
	}

	@Override
    public List<TextmarkerInfo> getTextmarkerInfoObjectListForDoc(User user, String docId){
		return getTextmarkerInfoObjectList(user, docId);
	}

	/**
	 * Linear scan of the cache that compares names with backslashes turned into slashes on both
	 * sides, so "docs\a.html" matches a stored "docs/a.html". A marking with an empty file name or
	 * user name never matches, and docname must not be null because it is used before any check.
	 */
	private List<TextmarkerInfo> getTextmarkerInfoObjectList(User user, String docname){

		docname = docname.replace("\\", "/");

		List<TextmarkerInfo> markingsList = new ArrayList<TextmarkerInfo>();

        for (int i = 0; i < allMarkings.length; i++) {

            String markingDocname = allMarkings[i].getDocFileName().replace("\\", "/");
            String markingUser = allMarkings[i].getUserName();

            if (!StringUtil.isNullOrEmpty(markingDocname) && markingDocname.equals(docname)
            		&& !StringUtil.isNullOrEmpty(markingUser) && markingUser.equals(user.getUserId()))
                markingsList.add(allMarkings[i]);
        }

        return markingsList;
	}

	/**
	 * Mirror of the lookup above over previousMarkings, with the same matching rules and the same
	 * need for a prior preload.
	 */
	private List<TextmarkerInfo> getPrevTextmarkerInfoObjectList(User user, String docname){

		docname = docname.replace("\\", "/");

		List<TextmarkerInfo> markingsList = new ArrayList<TextmarkerInfo>();

        for (int i = 0; i < previousMarkings.length; i++) {

            String markingDocname = previousMarkings[i].getDocFileName().replace("\\", "/");
            String markingUser = previousMarkings[i].getUserName();

            if (!StringUtil.isNullOrEmpty(markingDocname) && markingDocname.equals(docname)
            		&& !StringUtil.isNullOrEmpty(markingUser) && markingUser.equals(user.getUserId()))
                markingsList.add(previousMarkings[i]);
        }

        return markingsList;
	}

		/**
		 * Turns each element, itself a JSON array, into a TextmarkerInfo for this user and
		 * document, then replaces the document's markings with the result. An empty array
		 * therefore removes all of the document's markings.
		 */
		public void saveMarkings(JSONArray markerInfo, User user, TextmarkerDocument document){

			List<TextmarkerInfo> list = new ArrayList<TextmarkerInfo>();

			for(int i = 0; i < markerInfo.size(); i++){
				TextmarkerInfo marking = TextmarkerInfo.createTextmarkerInfoObject(markerInfo.getJSONArray(i), user, document, getConfiguration());
				list.add(marking);
			}

			saveMarkerInfos(list, user, document);
		}

		/**
		 * Appends the kept cached markings to the caller's list, so the list passed in grows: the
		 * new markings come first and the other documents' markings follow.
		 */
		private void saveMarkerInfos(List<TextmarkerInfo> markerInfos, User user, TextmarkerDocument document){

			for(int i = 0; i < allMarkings.length; i++){

				// For "docs\aufhebungpart_3.html" the four compared names are
				// "docs/aufhebungpart_3.html", "docs/part3.html", "docs\aufhebungpart_3.html" and
				// "docs\part3.html". A stored marking equal to any of them is dropped, whatever
				// its user; the comparison is exact, so other spellings are kept.
				if(!allMarkings[i].getDocFileName().equals(document.getDocFileName().replace("docs\\", "docs/"))

						&& !allMarkings[i].getDocFileName().equals(document.getDocFileName().replace("aufhebungpart_", "part").replace("docs\\", "docs/"))

						&& !allMarkings[i].getDocFileName().equals(document.getDocFileName().replace("docs/", "docs\\"))

						&& !allMarkings[i].getDocFileName().equals(document.getDocFileName().replace("aufhebungpart_", "part").replace("docs/", "docs\\"))){
					markerInfos.add(allMarkings[i]);}
			}

			// The cache is replaced before the write. If saveMarkerInfoToXML throws, the cache
			// already holds the new list while the file keeps its old content.
			allMarkings = new TextmarkerInfo[markerInfos.size()];

			for (int i = 0; i < allMarkings.length; i++) {
				allMarkings[i] = markerInfos.get(i);
			}

			saveMarkerInfoToXML(allMarkings, getXMLFile(user), user);
		}

		/**
		 * Replaces the whole cache and file with the list, without merging; doImportMerge relies
		 * on this to install its merged result.
		 */
		@Override
		public void saveTextmarkerInfoObjectList(List<TextmarkerInfo> list, User user){

			File xmlFile = getXMLFile(user);

			TextmarkerInfo[] markings = new TextmarkerInfo[list.size()];

			for (int i = 0; i < list.size(); i++) {
				markings[i] = list.get(i);
			}

			allMarkings = markings;

			saveMarkerInfoToXML(markings, xmlFile, user);
		}

		/**
		 * Works like saveMarkerInfos but is keyed by docId. It reloads from disk first, so unsaved
		 * changes in the cache are discarded, and it appends the kept markings to the caller's
		 * list.
		 */
		@Override
		public void saveTextmarkerInfoObjectListForDoc(List<TextmarkerInfo> list, User user, String docId){

			File xmlFile = getXMLFile(user);

			preloadAllMarkings(user);

			for(int i = 0; i < allMarkings.length; i++){
				if(!allMarkings[i].getDocFileName().equals(docId.replace("docs\\", "docs/"))

						&& !allMarkings[i].getDocFileName().equals(docId.replace("aufhebungpart_", "part").replace("docs\\", "docs/"))

						&& !allMarkings[i].getDocFileName().equals(docId.replace("docs/", "docs\\"))

						&& !allMarkings[i].getDocFileName().equals(docId.replace("aufhebungpart_", "part").replace("docs/", "docs\\"))){
					list.add(allMarkings[i]);}
			}

			allMarkings = new TextmarkerInfo[list.size()];

			for (int i = 0; i < allMarkings.length; i++) {
				allMarkings[i] = list.get(i);
			}

			saveMarkerInfoToXML(allMarkings, xmlFile, user);
		}

		/**
		 * Removes whole documents: each toDelete entry contributes only its file name, and every
		 * stored marking matching any of the four variants of any entry's name is dropped, not
		 * just that entry. An empty toDelete rewrites the freshly reloaded file unchanged.
		 */
		@Override
		public void deleteMarkings(List<TextmarkerInfo> toDelete, User user) {

            File xmlFile = getXMLFile(user);

            preloadAllMarkings(user);

            List<TextmarkerInfo> toSave = new ArrayList<TextmarkerInfo>();

            for (int i = 0; i < allMarkings.length; i++) {

                boolean save = true;

                for (int j = 0; j < toDelete.size(); j++) {

                    if (allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("docs\\", "docs/"))

                            || allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("aufhebungpart_", "part").replace("docs\\", "docs/"))

                            || allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("docs/", "docs\\"))

                            || allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("aufhebungpart_", "part").replace("docs/", "docs\\"))) {
                        save = false;
                        // skips for-loop
                        break;

                    }
                }

                if (save)
                    toSave.add(allMarkings[i]);
            }

            allMarkings = new TextmarkerInfo[toSave.size()];

            for (int i = 0; i < allMarkings.length; i++) {
                allMarkings[i] = toSave.get(i);
            }

            saveMarkerInfoToXML(allMarkings, xmlFile, user);

        }

		/**
		 * Writes only the snapshot file; previousMarkings keeps its old content until
		 * preloadPrevMarkings runs again.
		 */
		@Override
		public void savePrevTextmarkerInfoObjectList(List<TextmarkerInfo> list, User user){

			File xmlFile = getPrevXMLFile(user);

			TextmarkerInfo[] markings = new TextmarkerInfo[list.size()];

			for (int i = 0; i < list.size(); i++) {
				markings[i] = list.get(i);
			}

			saveMarkerInfoToXML(markings, xmlFile, user);
		}

		/**
		 * Both XML names resolve through getHomeDirForUser, which also creates the directories on
		 * each call.
		 */
		public File getXMLFile(User user){
			return getXMLFile(user, "textmarker.xml");
		}

		public File getPrevXMLFile(User user){
			return getXMLFile(user, "textmarker_prev.xml");
		}

		/**
		 * Returns the named file in the user's home directory and creates it with an empty root
		 * when missing. The seeded root is "textmarker" while parseInfoFromXML looks for
		 * "markerInfo" elements, so a new file parses to an empty array until the first save
		 * writes a "markerInfo" root.
		 */
		private File getXMLFile(User user, String fileName){
			String sHomeDir = getHomeDirForUser(user);
	        File homedir = new File(sHomeDir);

	        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
	                + "<textmarker>" + "</textmarker>";

			// Datei im Benutzerverzeichnis bestimmen, ggf. leer anlegen
	        String sFN = FileUtil.makeFileName(homedir.getAbsolutePath(), fileName);

	        File xmlFile = new File(sFN);

	        if (!xmlFile.exists()) {
	            FileOutputStream writeStream = null;

	            try {
	                // If creation fails, the error is logged and the write below is still
	                // attempted; the File object is returned either way.
	                xmlFile.createNewFile();
	            } catch (IOException e) {
	                LOGGER.error("TextmarkerXMLController::getXMLFile IOException; filename: "
	                        + sFN + "\n" + e.getMessage());
	            }

	            try {
	                writeStream = new FileOutputStream(xmlFile);
	                writeStream.write(xml.getBytes());
	            } catch (Throwable e) {
	                LOGGER.error("getMemoFile: catch", e);
	            } finally {
	                try {
	                    if (writeStream != null)
	                        writeStream.close();
	                } catch (Throwable e) {
	                    LOGGER.error(e.getMessage());
	                }
	            }
	        }

	        return xmlFile;
		}

		/**
		 * Takes the snapshot by copying the current file over textmarker_prev.xml; neither cache
		 * field changes.
		 */
		@Override
	    public void savePrevMarkerInfo(User user) {
			FileUtil.copyFile(getXMLFile(user), getPrevXMLFile(user));
	    }

		/**
		 * Builds a complete new document from the array, so afterwards the file holds exactly
		 * these markings. The method is synchronized on this controller instance, so two saves
		 * through the same instance do not interleave their writes.
		 */
		public synchronized void saveMarkerInfoToXML(TextmarkerInfo[] markings, File xmlFile, User user) {

	        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

	        Document document = null;

	        FileOutputStream os = null;

	        try {

	            DocumentBuilder docBuilder = docBuilderFactory
	                    .newDocumentBuilder();
	            document = docBuilder.newDocument();

	            // The root is "markerInfo", with one "marking" child per entry and each field
	            // stored as an attribute. parseInfoFromXML reads the same attribute names, so
	            // renaming one here requires the same change there.
	            Element memosElm = document.createElement("markerInfo");
	            document.appendChild(memosElm);

	            // Inhalt erstellen
	            for (int i = 0; i < markings.length; i++) {

	                Element marking = document.createElement("marking");

	                memosElm.appendChild(marking);

	                marking.setAttribute("description", markings[i].getDescription());
	                marking.setAttribute("style", markings[i].getStyle());
	                marking.setAttribute("prev_chars", markings[i].getPrevChars());
	                marking.setAttribute("next_chars", markings[i].getNextChars());
	                marking.setAttribute("data_highlights_id", markings[i].getDataHighlightsID());
	                marking.setAttribute("marked_text", markings[i].getMarkedText());
	                marking.setAttribute("marker_info", markings[i].getMarkerInfo());
	                marking.setAttribute("col_name", markings[i].getColName());
	                marking.setAttribute("doc_alias", markings[i].getAlias());
	                marking.setAttribute("doc_filename",
	                        markings[i].getDocFileName());
	                marking.setAttribute("doc_anchor", markings[i].getDocAnchor());
	                marking.setAttribute("doc_title", markings[i].getDocTitle());
	                marking.setAttribute("doc_version",
	                        Integer.toString(markings[i].getDocVersion()));
					marking.setAttribute("inserted_date",
							DateUtil.formateDateToTimestamp24h(markings[i]
									.getInsertedDate()));
					marking.setAttribute("modify_date",
							DateUtil.formateDateToTimestamp24h(markings[i]
									.getModifyDate()));
					marking.setAttribute("marker_version",
							Integer.toString(markings[i].getMarkerVersion()));
					marking.setAttribute("marking_restore_state", Integer.toString(markings[i].getMarkingRestoreState()));
					marking.setAttribute("prev_chars_extended", markings[i].getPrevCharsExtended());
					marking.setAttribute("next_chars_extended", markings[i].getNextCharsExtended());

	                // A marking with an empty user name is stored under the saving user's id, so
	                // the lookups keyed on user.getUserId() find it later.
	                if (!markings[i].getUserName().equalsIgnoreCase(""))
	                    marking.setAttribute("username", markings[i].getUserName());
	                else
	                    marking.setAttribute("username", user.getUserId());
	            }

	            // Dokument in xmlFile schreiben
	            Transformer transformer = TransformerFactory.newInstance().newTransformer();
	            DOMSource source = new DOMSource(document);
	            // transform into memory first, so a failing transformation leaves the existing file untouched
	            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	            StreamResult result = new StreamResult(buffer);
	            transformer.transform(source, result);
	            // an existing file that does not parse (e.g. after an interrupted write) is not overwritten, so its markings are not lost
	            if (xmlFile.length() > 0) {
	                docBuilder.parse(xmlFile);
	            }
	            os = new FileOutputStream(xmlFile);
	            os.write(buffer.toByteArray());

	        } catch (ParserConfigurationException e) {
	            // Configuration failures are only logged: the method returns normally and the file
	            // is not written. IO, transformation and parse failures instead throw
	            // IllegalStateException after logging, which saveMarkerInfo and addMarkerInfo
	            // catch to return false.
	            LOGGER.error("saveMarkerInfoToXML::save not successful:\n"
	                    + e);
	            e.printStackTrace();
	        } catch (TransformerConfigurationException e) {
	            LOGGER.error("saveMarkerInfoToXML::save not successful:\n"
	                    + e);
	            e.printStackTrace();
	        } catch (TransformerFactoryConfigurationError e) {
	            LOGGER.error("saveMarkerInfoToXML::save not successful:\n"
	                    + e);
	            e.printStackTrace();
	        } catch (IOException e) {
	            LOGGER.error("saveMarkerInfoToXML::save not successful:\n"
	                    + e);
	            e.printStackTrace();
	            throw new IllegalStateException("saveMarkerInfoToXML::save not successful", e);
	        } catch (TransformerException e) {
	            LOGGER.error("saveMarkerInfoToXML::save not successful:\n"
	                    + e);
	            e.printStackTrace();
	            throw new IllegalStateException("saveMarkerInfoToXML::save not successful", e);
	        } catch (SAXException e) {
	            LOGGER.error("saveMarkerInfoToXML::save not successful, " + xmlFile.getAbsolutePath() + " does not parse:\n"
	                    + e);
	            throw new IllegalStateException("saveMarkerInfoToXML::save not successful", e);
	        } finally {
	            try {
	                if (os != null)
	                    os.close();
	            } catch (Throwable e) {
	                LOGGER.error("saveMarkerInfoToXML::error while closing object stream:"
	                        + e.getMessage());
	            }
	        }
	    }

	    /**
	     * Returns an empty array when the file is missing or unreadable, does not parse, or has no
	     * "markerInfo" element. Otherwise it collects every direct "marking" child of every such
	     * element, in document order.
	     */
	    public TextmarkerInfo[] parseInfoFromXML(File file) {

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			Document document = null;

			TextmarkerInfo[] markings = {};

			if ((file.exists()) && (file.canRead())) {
	            try {
	                // keine DOCTYPE-Deklarationen (externe Entities) in importierten Dateien zulassen
	                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	                DocumentBuilder docBuilder = docBuilderFactory
	                        .newDocumentBuilder();
	                // XML-Datei parsen
	                document = docBuilder.parse(file);
	            } catch (Exception ex) {
	                LOGGER.error("Einlesen von Konvertierungskonfiguration nicht erfolgreich: "
	                        + file.getAbsoluteFile() + ex.getMessage());
	                ex.printStackTrace();
	                return markings;
	            }

	            NodeList list = document.getElementsByTagName("markerInfo");

	            if (list.getLength() == 0) {
	                return markings;
	            }

	            List<TextmarkerInfo> markingsList = new ArrayList<TextmarkerInfo>();

	            // Only element children named "marking" count; the node-type check skips the
	            // whitespace text nodes between elements.
	            for (int i = 0; i < list.getLength(); i++) {
	                NodeList childs = list.item(i).getChildNodes();

	                for (int j = 0; j < childs.getLength(); j++) {
	                    if ((childs.item(j).getNodeType() == Node.ELEMENT_NODE)
	                            && (childs.item(j).getNodeName().equals(
	                                    "marking"))) {

	                    	TextmarkerInfo marking = new TextmarkerInfo();

	                        // These attributes are read without a null check and must be present.
	                        // The lookups run outside the try, so a missing one ends in an
	                        // exception instead of an empty result.
	                        String username = childs.item(j).getAttributes()
	                                .getNamedItem("username")
	                                .getNodeValue();

	                        String description = childs.item(j).getAttributes()
	                                .getNamedItem("description")
	                                .getNodeValue();

	                        String style = childs.item(j).getAttributes()
	                                .getNamedItem("style").getNodeValue();

	                        String prevChars = childs.item(j).getAttributes()
	                                .getNamedItem("prev_chars")
	                                .getNodeValue();

	                        String nextChars = childs.item(j).getAttributes()
	                                .getNamedItem("next_chars")
	                                .getNodeValue();

	                        String dataHighlightsID = childs.item(j).getAttributes()
	                                .getNamedItem("data_highlights_id")
	                                .getNodeValue();

	                        String markedText = childs.item(j).getAttributes()
	                                .getNamedItem("marked_text")
	                                .getNodeValue();

	                        String markerInfo = childs.item(j).getAttributes()
	                                .getNamedItem("marker_info")
	                                .getNodeValue();

	                        String colName = childs.item(j).getAttributes()
	                                .getNamedItem("col_name")
	                                .getNodeValue();

	                        String docAlias = childs.item(j).getAttributes()
	                                .getNamedItem("doc_alias")
	                                .getNodeValue();

	                        String docFilename = childs.item(j).getAttributes()
	                                .getNamedItem("doc_filename")
	                                .getNodeValue();

	                        String docAnchor = childs.item(j).getAttributes()
	                                .getNamedItem("doc_anchor")
	                                .getNodeValue();

	                        String docTitle = childs.item(j).getAttributes()
	                                .getNamedItem("doc_title")
	                                .getNodeValue();

	                        // A non-numeric doc_version becomes 0 through toInt's default.
	                        int docVersion = StringUtil.toInt(
	                                childs.item(j)
	                                        .getAttributes()
	                                        .getNamedItem("doc_version")
	                                        .getNodeValue(), 0);

							// The restore state and the extended context strings are optional and
							// default to 1 and empty. The restore state goes through
							// Integer.parseInt, so a non-numeric value throws instead of falling
							// back to 1.
							int markingRestoreState = 1;

							if (childs.item(j).getAttributes()
									.getNamedItem("marking_restore_state") != null){
								markingRestoreState = Integer.parseInt(childs.item(j).getAttributes()
										.getNamedItem("marking_restore_state").getNodeValue());
								}

							String prevCharsExtended = "";
							if (childs.item(j).getAttributes()
									.getNamedItem("prev_chars_extended") != null){
								prevCharsExtended = childs.item(j).getAttributes()
										.getNamedItem("prev_chars_extended").getNodeValue();
								}

							String nextCharsExtended = "";
							if (childs.item(j).getAttributes()
									.getNamedItem("next_chars_extended") != null){
								nextCharsExtended = childs.item(j).getAttributes()
										.getNamedItem("next_chars_extended").getNodeValue();
								}

							String insertedDate = childs.item(j).getAttributes()
	                                .getNamedItem("inserted_date")
	                                .getNodeValue();

							String markerVersion = childs.item(j).getAttributes()
	                                .getNamedItem("marker_version")
	                                .getNodeValue();

	                        marking.setAlias(docAlias);
	                        marking.setColName(colName);
	                        marking.setDescription(description);
	                        marking.setStyle(style);
	                        marking.setPrevChars(prevChars);
	                        marking.setNextChars(nextChars);
	                        marking.setDataHighlightsID(dataHighlightsID);
	                        marking.setMarkedText(markedText);
	                        marking.setMarkerInfo(markerInfo);
	                        marking.setDocAnchor(docAnchor);
	                        marking.setDocFileName(docFilename);
	                        marking.setDocTitle(docTitle);
	                        marking.setDocVersion(docVersion);
							marking.setMarkingRestoreState(markingRestoreState);
	                        marking.setUserName(username);
							marking.setInsertedDate(DateUtil
									.getDateOfTimestamp24h(insertedDate));
							marking.setMarkerVersion(StringUtil.toInt(markerVersion, 0));
							marking.setPrevCharsExtended(prevCharsExtended);
							marking.setNextCharsExtended(nextCharsExtended);

	                      	markingsList.add(marking);
	                    }
	                }
	            }

	            markings = new TextmarkerInfo[markingsList.size()];

	            for (int i = 0; i < markings.length; i++) {
	                markings[i] = markingsList.get(i);
	            }

	            return markings;
	        } else {
	            return markings;
	        }
	    }

		/**
		 * Reloads from disk, then returns a resizable copy, so callers may change the list without
		 * affecting the cache array.
		 */
		@Override
		public List<TextmarkerInfo> getTextmarkerInfoObjectList(User user) {
			preloadAllMarkings(user);
			return new ArrayList<TextmarkerInfo>(Arrays.asList(allMarkings));
		}

		/**
		 * Builds the directory from the configured "textmarker.xml.dir", the company id in the
		 * user's auth infos and a file name made from the user id, and creates every level on each
		 * call.
		 */
		@Override
		public String getHomeDirForUser(User user){

			String xmlDir = getConfiguration().getString("textmarker.xml.dir");

	        FileUtil.createFullPath(xmlDir);

			String userName = StringUtil.getStringInstance(FileUtil.getValidFilename(user.getUserId(), xmlDir), user.getUserId());
	        // The directory and the company id are joined by plain concatenation: "/data/tm/" and
	        // "c1" give "/data/tm/c1", while "/data/tm" and "c1" give "/data/tmc1".
	        String sHomeDir = FileUtil.makeFileName(
	                xmlDir + user.getAuthInfos().get(StringAuthInfo.COMPANY_ID),
	                userName);

	        FileUtil.createFullPath(sHomeDir);

	        return sHomeDir;
		}

		/**
		 * Clears the state of an earlier import attempt before a new upload.
		 */
		@Override
		public void resetImport(){

			importErrorMessage = "";
			uploadedFiles = null;
		}

		@Override
		public String getImportErrorMessage(){
			return importErrorMessage;
		}


		/**
		 * Writes exportFolder\<userId>\markerexport_<userId>.zip, deleting any earlier zip of that
		 * name first, and returns its path. Separators are written as backslashes.
		 */
		@Override
		public String getExportFile(String exportFolder, List<File> prevHTMLFiles, User user){

			File textmarkerXml = getXMLFile(user);

			// Benutzerverzeichnis im Exportverzeichnis erstellen
			File exportDir = new File(exportFolder + "\\"
					+ user.getUserId());
			exportDir.mkdirs();

			String zipFilePath = exportFolder + "\\"
					+ user.getUserId() + "\\markerexport_"
					+ user.getUserId() + ".zip";

			// alte Zip-Datei loeschen
			if (FileUtil.exists(zipFilePath))
			    FileUtil.delFile(zipFilePath);

			// Markierungsdateien und HTML-Dateien in ein Zip-Archiv exportieren
			String homeDir = getHomeDirForUser(user);

			// Both XML files exist at this point because getXMLFile creates missing ones. Entries
			// are passed to ZipUtil as absolute paths, together with homeDir.
			List<File> filesToZip = new ArrayList<File>();
			filesToZip.add(textmarkerXml);
			filesToZip.add(getPrevXMLFile(user));
			filesToZip.addAll(prevHTMLFiles);

			List<String> fileNamesToZip = new ArrayList<String>();

			for(int i = 0; i < filesToZip.size(); i++){
				fileNamesToZip.add(filesToZip.get(i).getAbsolutePath());
			}

			ZipUtil.zipFiles(fileNamesToZip, zipFilePath, homeDir);

			return zipFilePath;
		}

		/**
		 * First import step: it stores the upload under importFolder\<userId>, unpacks it there
		 * and returns the markings in its textmarker.xml so the caller can choose documents.
		 * Failures set importErrorMessage and return null.
		 */
		@Override
		public List<TextmarkerInfo> doImportUpload(String importFolder, InputStream inputStream, User user){

			if(inputStream == null){
				importErrorMessage = "Bitte geben Sie eine ZIP-Datei an!";
			    return null;
			}

			String importBasePath = importFolder + "\\" + user.getUserId();

			String relativeZipPath = user.getUserId() + "\\markerexport_" + user.getUserId() + ".zip";
			String absoluteZipPath = importFolder + "\\" + relativeZipPath;

			File importDir = new File(importBasePath);
			importDir.mkdirs(); // creates parent folders as well

			// copy uploaded zip file to destination file
			if(inputStream != null)
			    FileUtil.writeFileFromInputStream(inputStream, absoluteZipPath);

			try{
				ZipUtil.extractFolder(absoluteZipPath, importBasePath);
			} catch(Exception e){
				LOGGER.error("doImportUpload::error unzipping upload file " + absoluteZipPath + ":\n" + e.getMessage());
				importErrorMessage = "Beim Entpacken der hochgeladenen Datei ist ein Fehler aufgetreten. Bitte stellen Sie sicher, dass Sie nur über die Funktion \"Markierungen sichern/exportieren\" erstellte ZIP-Dateien hochladen.";

				return null;
			}

			// The listing includes the stored zip next to the unpacked top-level entries. Only
			// top-level names are examined below, so a textmarker.xml inside a subfolder is not
			// found.
			uploadedFiles = importDir.listFiles();

			String textmarkerXmlPath = "";
			for(int i = 0; i < uploadedFiles.length; i++){
				if(uploadedFiles[i].getName().equals("textmarker.xml")){
					textmarkerXmlPath = uploadedFiles[i].getAbsolutePath();
				}
			}

			if(StringUtil.isNullOrEmpty(textmarkerXmlPath)){
				importErrorMessage = "Die hochgeladene ZIP-Datei enthält keine Informationen über Textmarkierungen. Bitte stellen Sie sicher, dass Sie nur über die Funktion \"Markierungen sichern/exportieren\" erstellte ZIP-Dateien hochladen.";

				return null;
			}

			File uploadedTextmarkerXml = new File(textmarkerXmlPath);

			// A fixed-size list parsed straight from the uploaded file, leaving the cache
			// untouched.
			return getTextmarkerInfoObjectList(uploadedTextmarkerXml);

		}

		/**
		 * Second import step, which needs uploadedFiles from doImportUpload. A null or empty
		 * selection returns false with nothing changed and the import folder kept.
		 */
		@Override
		public boolean doImportMerge(String importFolder, List<String> importSelectedDocuments, User user){

			if(importSelectedDocuments == null || importSelectedDocuments.isEmpty()){
				return false;
			}

			String homeDir = getHomeDirForUser(user);

			// walk through all uploaded and unzipped files
			for(int i = 0; i < uploadedFiles.length; i++){
				File currentUploadedFile = uploadedFiles[i];

				// merge uploaded textmarker.xml
				if(currentUploadedFile.getName().equals("textmarker.xml")){

					// existing markings of other documents plus imported markings of the selected documents
					List<TextmarkerInfo> newList = new ArrayList<TextmarkerInfo>();

					// Say the user has markings on docs\a.html and docs\b.html, the upload has
					// some on docs\a.html and docs\c.html, and the selection is "docs/a.html". The
					// result keeps b, takes a from the upload and ignores c.
					List<TextmarkerInfo> importMarkings = getTextmarkerInfoObjectList(currentUploadedFile);
					List<TextmarkerInfo> originalList = getTextmarkerInfoObjectList(user);

					for(int j = 0; j < originalList.size(); j++){
						TextmarkerInfo currentMarking = originalList.get(j);
						boolean belongsToImportDocument =  false;
						for(int k = 0; k < importSelectedDocuments.size(); k++){
							// Selected names are compared after "/" becomes "\", with exact
							// equality and none of the prefix variants used in saveMarkerInfos. So
							// "docs/a.html" matches a stored "docs\a.html" but not a stored
							// "docs/a.html".
							if(currentMarking.getDocFileName().equals(importSelectedDocuments.get(k).replace("/", "\\"))){
								belongsToImportDocument = true;
								break;
							}
						}

						if(!belongsToImportDocument)
							newList.add(currentMarking);
					}

					for(int j = 0; j < importMarkings.size(); j++){
						TextmarkerInfo currentMarking = importMarkings.get(j);
						boolean belongsToImportDocument =  false;
						for(int k = 0; k < importSelectedDocuments.size(); k++){
							if(currentMarking.getDocFileName().equals(importSelectedDocuments.get(k).replace("/", "\\"))){
								belongsToImportDocument = true;
								break;
							}
						}

						if(belongsToImportDocument)
							newList.add(currentMarking);
					}

					// Replaces the whole current file and cache with the merged list.
					saveTextmarkerInfoObjectList(newList, user);
				}
				// merge uploaded textmarker_prev.xml
				else if(currentUploadedFile.getName().equals("textmarker_prev.xml")){

					// existing marking history of other documents plus imported history of the selected documents
					List<TextmarkerInfo> newPrevList = new ArrayList<TextmarkerInfo>();

					List<TextmarkerInfo> importPrevMarkings = getTextmarkerInfoObjectList(currentUploadedFile);
					// The existing snapshot is read straight from disk and the result is written
					// with savePrevTextmarkerInfoObjectList, so previousMarkings is not refreshed.
					List<TextmarkerInfo> originalPrevList = getTextmarkerInfoObjectList(getPrevXMLFile(user));

					for(int j = 0; j < originalPrevList.size(); j++){
						TextmarkerInfo currentMarking = originalPrevList.get(j);
						boolean belongsToImportDocument =  false;
						for(int k = 0; k < importSelectedDocuments.size(); k++){
							if(currentMarking.getDocFileName().equals(importSelectedDocuments.get(k).replace("/", "\\"))){
								belongsToImportDocument = true;
								break;
							}
						}

						if(!belongsToImportDocument)
							newPrevList.add(currentMarking);
					}

					for(int j = 0; j < importPrevMarkings.size(); j++){
						TextmarkerInfo currentMarking = importPrevMarkings.get(j);
						boolean belongsToImportDocument =  false;
						for(int k = 0; k < importSelectedDocuments.size(); k++){
							if(currentMarking.getDocFileName().equals(importSelectedDocuments.get(k).replace("/", "\\"))){
								belongsToImportDocument = true;
								break;
							}
						}

						if(belongsToImportDocument)
							newPrevList.add(currentMarking);
					}

					savePrevTextmarkerInfoObjectList(newPrevList, user);
				}
				// add all HTML export files
				else if(currentUploadedFile.getName().endsWith(".html")){
				    // create the target file in the home directory if missing, then copy the uploaded content into it
					File presumedSavedHTMLFile = new File(homeDir + "\\" + currentUploadedFile.getName());

					if(!presumedSavedHTMLFile.exists()){
						try {
							presumedSavedHTMLFile.createNewFile();
						} catch (IOException e) {
							LOGGER.error("doImportMerge::new HTML file " + presumedSavedHTMLFile.getAbsolutePath() + " couldn't be created:\n"
									+ e.getMessage());
							continue;
						}
					}

					// The uploaded HTML content is copied onto the same-named file in the home
					// directory; when that file cannot be created, the upload is skipped and the
					// loop moves on.
					FileUtil.copyFile(currentUploadedFile, presumedSavedHTMLFile);
				}
			}

			// delete temp import folder
			FileUtil.delDir(importFolder);

			// Reached after FileUtil.delDir has been given the whole importFolder, not only the
			// per-user subfolder. True is returned even when the upload held no textmarker.xml.
			return true;
		}

	@Override
	public void deleteMarkings(String markerId, User user) {
	}

}
