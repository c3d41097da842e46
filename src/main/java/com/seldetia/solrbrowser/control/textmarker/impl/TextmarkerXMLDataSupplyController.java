/*
 * Stores each user's text markings in an XML file inside a per-user home directory and returns
 * them as objects or as a JSON array string. preloadAllMarkings parses the file into the
 * allMarkings array. A shared cache flag "userMarkingsLoaded" can let it skip reparsing.
 * Per-document reads filter that array, and every write path rebuilds allMarkings and rewrites the
 * whole file through saveMarkerInfoToXML. A second "prev" file holds a snapshot, and export zips
 * both files with given HTML files. doImportUpload unzips an upload and records its files in
 * uploadedFiles, which doImportMerge then reads, so the merge must follow the upload.
 */
package com.seldetia.solrbrowser.control.textmarker.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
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
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The fields below are instance state shared by every call on one instance; only
 * saveMarkerInfoToXML is synchronized.
 */
public class TextmarkerXMLDataSupplyController extends Controller implements ITextmarkerDataSupplyController, IConfigurable
{
	public static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextmarkerXMLDataSupplyController.class);
	
	/**
	 * Every marking from the user's main XML file. It is null until the first preload, and each
	 * save path replaces the whole array before writing it to disk.
	 */
	protected TextmarkerInfo[] allMarkings;
	/**
	 * Filled only by preloadPrevMarkings, and the private per-document prev lookup iterates it, so
	 * that preload has to run first.
	 */
	private TextmarkerInfo[] previousMarkings;
	/**
	 * Top-level entries of the extracted import folder. doImportUpload sets them, doImportMerge
	 * reads them and resetImport clears them.
	 */
	private File[] uploadedFiles;
	
	/**
	 * User-facing text of the last failed upload step. The empty string means no error has been
	 * recorded since resetImport.
	 */
	private String importErrorMessage = "";
	
	/**
	 * Taken from SHICacheManager when caching is enabled for "userMarkings". Only the key
	 * "userMarkingsLoaded" is used, as a flag meaning allMarkings matches the file.
	 */
	private Map<String, String> cache = null;
	
	/**
	 * Each entry is cast to Predicate<TextmarkerInfo> when per-document markings are read, so the
	 * entries have to implement that interface for the cast in the stream to succeed.
	 */
	private List<ITextmarkerFilter> markerInfoFilters = new ArrayList<ITextmarkerFilter>();
	/**
	 * Each provider's key becomes a customData entry and an extra XML attribute. saveMarkings
	 * stores its value, writeXMLForMarking writes it and parseInfoFromXML reads it back.
	 */
	private List<ICustomNoteDataProvider> customDataProviders = new ArrayList<ICustomNoteDataProvider>();
	
	/**
	 * Load all marktings from xml into a member
	 */
	@Override
	public void preloadAllMarkings(final User user)
	{
		final String cacheKey = "userMarkings";
		// The cache is fetched again on each call while caching is enabled. If caching is switched
		// off later, the cache fetched earlier stays in the field.
		if(SHICacheManager.isCacheEnable(this, cacheKey))
		{
			// Use the marker cache if it is enabled
			cache = SHICacheManager.getCache(this, cacheKey, true);
		}

		if(this.cache != null)
		{
			// Parsing is skipped only when the flag is set and an array is already in memory.
			// saveMarkerInfo and addMarkerInfo remove the flag in their finally blocks, so the
			// next preload after them rereads the file.
			if(this.cache.containsKey("userMarkingsLoaded") && this.allMarkings != null)
			{
				// We already have marker information, so don't reparse the XML file
			}
			else
			{
				// Reread the Marker information and set the cache; an empty result (also a file that could not be
				// read) is not kept, so the preload before a save reads the file again instead of saving over it
				this.allMarkings = this.parseInfoFromXML(this.getXMLFile(user));
				// Example: a new user's file holds only the root element written by getXMLFile and
				// parses to zero markings. The flag therefore stays unset, and every preload
				// reparses until a marking exists.
				if(this.allMarkings.length > 0)
					this.cache.put("userMarkingsLoaded", "true");
			}
		}
		else
		{
			// Parse the imformation without cache
			this.allMarkings = this.parseInfoFromXML(this.getXMLFile(user));
		}
	}

	@Override
	public void preloadPrevMarkings(final User user)
	{
		// getPrevXMLFile creates the snapshot file if it is missing, so a first call yields an
		// empty array rather than a missing-file error.
		this.previousMarkings = this.parseInfoFromXML(this.getPrevXMLFile(user));
	}
	
	@Override
	public List<TextmarkerInfo> getPrevTextmarkerInfoObjectList(final User user)
	{
		// Reparses the file on every call instead of using previousMarkings. The returned
		// Arrays.asList view has a fixed size: set works, while add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(this.parseInfoFromXML(this.getPrevXMLFile(user)));
	}
	
	public List<TextmarkerInfo> getTextmarkerInfoObjectList(final File textmarkerXMLFile)
	{
		// Reads any marker XML file, including the textmarker.xml extracted from an import upload.
		// The result is a fixed-size list, as above.
		return Arrays.asList(this.parseInfoFromXML(textmarkerXMLFile));
	}
	
	@Override
	public boolean saveMarkerInfo(final String markerInfo, final User user, final TextmarkerDocument document)
	{
		// The text must be a JSON array whose items are themselves arrays, because saveMarkings
		// reads each item with getJSONArray. Any exception, including the IllegalStateException of
		// a failed file write, is logged and reported as false.
		try
		{
			// create markerInfo object:
			final JSONArray jsonMarkerInfo = JSONArray.fromObject(markerInfo);
			this.saveMarkings(jsonMarkerInfo, user, document);
		}
		catch (final Exception e)
		{
			LOGGER.error("saveMarkerInfo::exception while processing marker JSON info: \n" + e.getMessage());
			return false;
		}
		finally
		{
			// Runs on success and on failure alike, so the next preload always rereads the file
			// after a save attempt.
			if(this.cache != null && this.cache.containsKey("userMarkingsLoaded"))
			{
				// Reset the cache of the Marker information and rebuild the internal memory of all markers
				this.cache.remove("userMarkingsLoaded");
			}
		}
		return true;
	}
	
	/**
	 * Add a marking to the markings of its document and save them
	 */
	@Override
	public boolean addMarkerInfo(final TextmarkerInfo markerInfo, final User user, final TextmarkerDocument document)
	{
		try
		{
			// load existing marker info:
			final List<TextmarkerInfo> markerInfos = this.getTextmarkerInfoObjectList(user, markerInfo.getDocId());
			
			// parse incoming marker-info
			if (StringUtil.isNullOrEmpty(markerInfo.getDataHighlightsID()))
			{
				// The new id is one above the highest numeric id among this user's markings of
				// this document, with unparsable ids counted as 0. Example: ids "3", "7" and "x"
				// give 3, 7 and 0, so the max is 7 and the new id is "8"; a document with no
				// markings gets "1".
				int maxId = 0;
				for (final TextmarkerInfo existing : markerInfos)
				{
					maxId = Math.max(maxId, StringUtil.toInt(existing.getDataHighlightsID(), 0));
				}
				markerInfo.setDataHighlightsID(String.valueOf(maxId+1));
			}

			if (StringUtil.isNullOrEmpty(markerInfo.getMarkerInfo()))
			{
				// Builds the marker's JSON form from the object's own fields when it has none, so
				// loadMarkerInfo has a string to emit for it.
				markerInfo.setMarkerInfo(TextmarkerInfo.createJSONArray(markerInfo, user, document, this.getConfiguration()).toString());
			}
			
			// The list now holds the document's complete new set. saveMarkerInfos appends the
			// markings of all other documents and writes the whole file.
			markerInfos.add(markerInfo);
			
			// add it:
			this.saveMarkerInfos(markerInfos, user, document);
		}
		catch (final Exception e)
		{
			LOGGER.error("addMarkerInfo::exception while processing markerInfo s: \n" + e.getMessage());
			return false;
		}
		finally
		{
			if(this.cache != null && this.cache.containsKey("userMarkingsLoaded"))
			{
				// Reset the cache of the Marker information and rebuild the internal memory of all markers
				this.cache.remove("userMarkingsLoaded");
			}
		}
		return true;
	}
	

	@Override
	public String loadMarkerInfo(final User user, final TextmarkerDocument document)
	{
		// A null document yields an empty JSON array instead of an error.
		if(document == null)
		{
			return "[]";
		}
		final List<TextmarkerInfo> markingsList = this.getTextmarkerInfoObjectList(user, document.getDocFileName());
		
		// Joins the stored marker JSON strings with commas inside brackets and replaces each
		// backslash with the entity &#92; (the regex "\\\\" matches one backslash). Example:
		// stored "[a]" and "[b]" give "[[a],[b]]".
		String jsonString = "[";
		for(int i=0; i<markingsList.size(); i++)
		{
			jsonString += markingsList.get(i).getMarkerInfo().replaceAll("\\\\", "&#92;");
			
			if(i<markingsList.size()-1)
				jsonString += ",";
		}			
		jsonString += "]";
		return jsonString;
	}
	
	@Override
	public String loadPrevMarkerInfo(final User user, final String docFileName)
	{
		// Unlike loadMarkerInfo, a missing user or document name yields the empty string, not
		// "[]". The lookup reads previousMarkings, so preloadPrevMarkings has to run first.
		if(user != null && !StringUtil.isNullOrEmpty(docFileName))
		{
			final List<TextmarkerInfo> markingsList = this.getPrevTextmarkerInfoObjectList(user, docFileName);
			
			String jsonString = "[";
			for(int i=0; i<markingsList.size(); i++)
			{
				jsonString += markingsList.get(i).getMarkerInfo().replaceAll("\\\\", "&#92;");
				
				if(i<markingsList.size()-1)
					jsonString += ",";
			}
			jsonString += "]";
			
			return jsonString;

		}
		
		return "";
	}
	
	
	@Override
	public List<TextmarkerInfo> getTextmarkerInfoObjectListForDoc(final User user, final String docId)
	{
		return this.getTextmarkerInfoObjectList(user, docId);
	}
	
	/**
	 * Load all text markings for a specific document
	 */
	@SuppressWarnings("boxing")
	private List<TextmarkerInfo> getTextmarkerInfoObjectList(final User user, String docname)
	{
		// Backslashes become forward slashes before the name goes to the doc-id filter, so
		// "docs\a.html" and "docs/a.html" are looked up the same way.
		docname = docname.replace("\\", "/");

		List<TextmarkerInfo> markingsList = new ArrayList<TextmarkerInfo>();

		// With nothing preloaded, the result is an empty, mutable ArrayList.
		if(this.allMarkings != null)
		{
			// Filter owner and docId first, then apply all configured marker filters
			markingsList = Arrays.asList(this.allMarkings).parallelStream()
								.filter(TextmarkerAuthorFilter.forAuthor(user.getUserId()))
								.filter(TextmarkerDocIdFilter.forDocId(docname))
								.filter(markerInfoFilters.stream()
										.map(f -> (Predicate<TextmarkerInfo>) f)
										.reduce((Predicate<TextmarkerInfo>) x -> true,  Predicate::and))
										.collect(Collectors.toList());
		}
		
		return markingsList;
	}
	
	private List<TextmarkerInfo> getPrevTextmarkerInfoObjectList(final User user, String docname)
	{
		docname = docname.replace("\\", "/");
		final List<TextmarkerInfo> markingsList = new ArrayList<TextmarkerInfo>();
		
		// Both names are compared with forward slashes. The stored doc name and user name must be
		// non-empty and equal exactly to the requested name and the user's id.
		for(int i=0; i<this.previousMarkings.length; i++)
		{
			final String markingDocname = this.previousMarkings[i].getDocFileName().replace("\\", "/");
			final String markingUser = this.previousMarkings[i].getUserName();
			if(!StringUtil.isNullOrEmpty(markingDocname) && markingDocname.equals(docname)
			&& !StringUtil.isNullOrEmpty(markingUser) && markingUser.equals(user.getUserId()))
			{
				markingsList.add(this.previousMarkings[i]);
			}
		}
		
		return markingsList;
	}
	/**
	 * save textmarker information
	 * @param markerInfo markerInfo array
	 */
	public void saveMarkings(final JSONArray markerInfo, final User user, final TextmarkerDocument document)
	{
		final List<TextmarkerInfo> list = new ArrayList<TextmarkerInfo>();
		for (int i = 0; i < markerInfo.size(); i++)
		{
			// Each item is an inner JSON array turned into a marking for this user and document.
			// The current value of every custom data provider is then stamped into its customData.
			final TextmarkerInfo marking = TextmarkerInfo.createTextmarkerInfoObject(markerInfo.getJSONArray(i), user, document, this.getConfiguration());
			for(final ICustomNoteDataProvider enhancer : customDataProviders)
			{
				marking.getCustomData().put(enhancer.getKey(), enhancer.getValue());
			}
			list.add(marking);
		}
		// The parsed list replaces all markings this document had before.
		this.saveMarkerInfos(list, user, document);
	}
	
	
	protected void saveMarkerInfos(final List<TextmarkerInfo> markerInfos, final User user, final TextmarkerDocument document)
	{
		// save all textmarkers except the ones for this document:
		for(int i=0; i<this.allMarkings.length; i++)
		{
			if( !this.allMarkings[i].getDocFileName().equals(document.getDocFileName().replace("docs\\", "docs/")) && !this.allMarkings[i].getDocFileName().equals(document.getDocFileName().replace("aufhebungpart_", "part").replace("docs\\", "docs/"))
			&& !this.allMarkings[i].getDocFileName().equals(document.getDocFileName().replace("docs/", "docs\\")) && !this.allMarkings[i].getDocFileName().equals(document.getDocFileName().replace("aufhebungpart_", "part").replace("docs/", "docs\\")))
			{
				markerInfos.add(this.allMarkings[i]);
			}
		}
		
		// allMarkings is replaced before writing, so memory already holds the new set even if the
		// write below then throws.
		this.allMarkings = new TextmarkerInfo[markerInfos.size()];
		for (int i = 0; i < this.allMarkings.length; i++)
		{
			this.allMarkings[i] = markerInfos.get(i);
		}
			
		this.saveMarkerInfoToXML(this.allMarkings, this.getXMLFile(user), user);
	}
	
	@Override
	public void saveTextmarkerInfoObjectList(final List<TextmarkerInfo> list, final User user)
	{
		final File xmlFile = this.getXMLFile(user);
		final TextmarkerInfo[] markings = new TextmarkerInfo[list.size()];
		
		for(int i=0; i<list.size(); i++)
		{
			markings[i] = list.get(i);
		}

		// the markings of the session follow the file, as after the other saves (an import merge comes here)
		this.allMarkings = markings;
		this.saveMarkerInfoToXML(markings, xmlFile, user);
	}

	@Override
	public void saveTextmarkerInfoObjectListForDoc(final List<TextmarkerInfo> list, final User user, final String docId)
	{
		final File xmlFile = this.getXMLFile(user);
		
		// Preloads first, so the markings of other documents come from the cache or the file, then
		// keeps them as saveMarkerInfos does, using the same four spellings of docId.
		this.preloadAllMarkings(user);
		for(int i=0; i<this.allMarkings.length; i++)
		{
			if( !this.allMarkings[i].getDocFileName().equals(docId.replace("docs\\", "docs/")) && !this.allMarkings[i].getDocFileName().equals(docId.replace("aufhebungpart_", "part").replace("docs\\", "docs/"))
			 && !this.allMarkings[i].getDocFileName().equals(docId.replace("docs/", "docs\\")) && !this.allMarkings[i].getDocFileName().equals(docId.replace("aufhebungpart_", "part").replace("docs/", "docs\\")))
			{
				list.add(this.allMarkings[i]);
			}
		}
		
		this.allMarkings = new TextmarkerInfo[list.size()];
		for (int i = 0; i < this.allMarkings.length; i++)
		{
			this.allMarkings[i] = list.get(i);
		}

		this.saveMarkerInfoToXML(this.allMarkings, xmlFile, user);
	}

	@Override
	public void deleteMarkings(final String markerId, final User user)
	{
		// the marking with this highlight id in the request's document (docId), as a document numbers its markings
		final TextmarkerDocIdFilter inDoc = TextmarkerDocIdFilter.forDocId(String.valueOf(this.getParam("docId")).replace("\\", "/"));
		this.preloadAllMarkings(user);
		this.allMarkings = Arrays.stream(this.allMarkings)
				.filter(m -> !(inDoc.test(m) && m.getDataHighlightsID().equals(markerId))).toArray(TextmarkerInfo[]::new);
		this.saveMarkerInfoToXML(this.allMarkings, this.getXMLFile(user), user);
	}

	@Override
	public void deleteMarkings(final List<TextmarkerInfo> toDelete, final User user)
	{
		final File xmlFile = this.getXMLFile(user);
		// Each marking in toDelete names a document: every marking of those documents is removed,
		// not only the listed entries. Example: a list holding one marking of "docs/a.html"
		// removes all markings of that document. Document names are compared under the same four
		// spellings as in saveMarkerInfos.
		this.preloadAllMarkings(user);
		final List<TextmarkerInfo> toSave = new ArrayList<TextmarkerInfo>();
		
		for(int i=0; i<this.allMarkings.length; i++)
		{
			boolean save = true;
			for(int j=0; j<toDelete.size(); j++)
			{
				if(this.allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("docs\\", "docs/"))
				|| this.allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("aufhebungpart_", "part").replace("docs\\", "docs/"))
				|| this.allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("docs/", "docs\\"))
				|| this.allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("aufhebungpart_", "part").replace("docs/", "docs\\")))
				{
					save = false;
					break;
				}	
			}
			if(save)
			{
				toSave.add(this.allMarkings[i]);
			}
		}
		this.allMarkings = new TextmarkerInfo[toSave.size()];
		for (int i = 0; i < this.allMarkings.length; i++)
		{
			this.allMarkings[i] = toSave.get(i);
		}

		this.saveMarkerInfoToXML(this.allMarkings, xmlFile, user);
	}
	
	@Override
	public void savePrevTextmarkerInfoObjectList(final List<TextmarkerInfo> list, final User user)
	{
		final File xmlFile = this.getPrevXMLFile(user);
		final TextmarkerInfo[] markings = new TextmarkerInfo[list.size()];
		
		for(int i=0; i<list.size(); i++)
		{
			markings[i] = list.get(i);
		}
		this.saveMarkerInfoToXML(markings, xmlFile, user);
	}
	
	
	public File getXMLFile(final User user)
	{
		return this.getXMLFile(user, "textmarker.xml");
	}
	
	
	public File getPrevXMLFile(final User user)
	{
		return this.getXMLFile(user, "textmarker_prev.xml");
	}
	
	/**
	 * return a file from specific filename. If the file doesn't exist, it is created
	 */
	private File getXMLFile(final User user, final String fileName)
	{
		// The file lies in the user's home directory. A missing file is created and given a
		// minimal document whose root is "textmarker", not the "markerInfo" root that
		// saveMarkerInfoToXML writes, so it parses to zero markings.
		final String sHomeDir = this.getHomeDirForUser(user);
		final File homedir = new File(sHomeDir);
		
		final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><textmarker></textmarker>";
		final String sFN = FileUtil.makeFileName(homedir.getAbsolutePath(), fileName);
		final File xmlFile = new File(sFN);
		if (!xmlFile.exists())
		{
			FileOutputStream writeStream = null;
			try
			{
				// A failed createNewFile is only logged; the FileOutputStream below still tries to
				// create the file.
				xmlFile.createNewFile();
			}
			catch (final IOException e)
			{
				LOGGER.error("TextmarkerXMLController::getXMLFile IOException; filename: " + sFN + "\n" + e.getMessage());
			}
			
			try
			{
				writeStream= new FileOutputStream(xmlFile);                      
				writeStream.write(xml.getBytes());
			}
			catch(final Throwable e)
			{
				LOGGER.error("getMemoFile: catch",e);
			}
			finally
			{
				try
				{
					if (writeStream != null)
						writeStream.close();
				}
				catch(final Throwable ee)
				{
					LOGGER.error(ee.getMessage());
				}
			}
		}
		// The file is returned even if creating or writing it failed.
		return xmlFile;
	}
	
	
	
	@Override
	public void savePrevMarkerInfo(final User user)
	{
		// Copies the main file over the snapshot. previousMarkings is not refreshed by this.
		FileUtil.copyFile(this.getXMLFile(user), this.getPrevXMLFile(user));
	}
	
	/**
	 * Saves all TextMarkerObjects to the marker xml-file. 
	 */
	public synchronized void saveMarkerInfoToXML(final TextmarkerInfo[] markings, final File xmlFile, final User user)
	{
		// Builds a new DOM with a "markerInfo" root and one "marking" child per entry, in array
		// order.
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		Document document = null;
		FileOutputStream os = null;
		
		try
		{
			// root element
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			document = docBuilder.newDocument();
			final Element memosElm = document.createElement("markerInfo");
			document.appendChild(memosElm);

			for(int i=0; i<markings.length; i++)
			{
				this.writeXMLForMarking(document, memosElm, markings[i], user);
			}
			
			// write the content into xml file
			final TransformerFactory tf = TransformerFactory.newInstance();
			final Transformer transformer = tf.newTransformer();
			final DOMSource source = new DOMSource(document);
			// transform into memory first, so a failing transformation leaves the existing file untouched
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			final StreamResult result = new StreamResult(buffer);
			transformer.transform(source, result);
			// an existing file that does not parse (e.g. after an interrupted write) is not overwritten, so its markings are not lost
			if (xmlFile.length() > 0)
			{
				// Only a parse check: the result is discarded. A SAXException here jumps to its
				// catch before the FileOutputStream below opens, and opening it truncates the
				// file. An empty file skips the check, such as one whose creation in getXMLFile
				// wrote nothing.
				docBuilder.parse(xmlFile);
			}
			os = new FileOutputStream(xmlFile);
			os.write(buffer.toByteArray());
		}
		catch (final ParserConfigurationException e)
		{
			// Configuration errors are only logged. The method returns normally and the file has
			// not been written.
			LOGGER.error("saveMarkerInfoToXML::save not successful:\n" + e);
			e.printStackTrace();
		}
		catch (final TransformerConfigurationException e)
		{
			LOGGER.error("saveMarkerInfoToXML::save not successful:\n" + e);
			e.printStackTrace();
		}
		catch (final TransformerFactoryConfigurationError e)
		{
			LOGGER.error("saveMarkerInfoToXML::save not successful:\n" + e);
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			LOGGER.error("saveMarkerInfoToXML::save not successful:\n" + e);
			e.printStackTrace();
			// Read and write failures are rethrown. saveMarkerInfo and addMarkerInfo catch them
			// and return false, while the other save methods pass them on to their callers.
			throw new IllegalStateException("saveMarkerInfoToXML::save not successful", e);
		}
		catch (final TransformerException e)
		{
			LOGGER.error("saveMarkerInfoToXML::save not successful:\n" + e);
			e.printStackTrace();
			throw new IllegalStateException("saveMarkerInfoToXML::save not successful", e);
		}
		catch (final SAXException e)
		{
			LOGGER.error("saveMarkerInfoToXML::save not successful, " + xmlFile.getAbsolutePath() + " does not parse:\n" + e);
			throw new IllegalStateException("saveMarkerInfoToXML::save not successful", e);
		}
		finally
		{
			try
			{
				if (os != null)
					os.close();
			}
			catch (final Throwable ee)
			{
				LOGGER.error("saveMarkerInfoToXML::error while closing object stream:" + ee.getMessage());
			}
		}
	}
	
	/**
	 * Write a marking entity to an XML doc
	 */
	protected void writeXMLForMarking(final Document document, final Element memosElm, final TextmarkerInfo markerInfo, final User user)
	{
		// Writes every field as an attribute of a new "marking" element. The dates are formatted
		// by DateUtil in the form parseInfoFromXML reads back for inserted_date.
		final Element marking = document.createElement("marking");
		memosElm.appendChild(marking);
		
		marking.setAttribute("description",			markerInfo.getDescription());
		marking.setAttribute("style",				markerInfo.getStyle());
		marking.setAttribute("prev_chars",			markerInfo.getPrevChars());
		marking.setAttribute("next_chars",			markerInfo.getNextChars());
		marking.setAttribute("data_highlights_id",	markerInfo.getDataHighlightsID());
		marking.setAttribute("marked_text",			markerInfo.getMarkedText());
		marking.setAttribute("marker_info",			markerInfo.getMarkerInfo());
		marking.setAttribute("col_name",			markerInfo.getColName());
		marking.setAttribute("doc_alias",			markerInfo.getAlias());
		marking.setAttribute("doc_filename",		markerInfo.getDocFileName());
		marking.setAttribute("doc_anchor",			markerInfo.getDocAnchor());
		marking.setAttribute("doc_title",			markerInfo.getDocTitle());
		marking.setAttribute("doc_version",			Integer.toString(markerInfo.getDocVersion()));

		marking.setAttribute("inserted_date",		DateUtil.formateDateToTimestamp24h(markerInfo.getInsertedDate()));
		marking.setAttribute("modify_date",			DateUtil.formateDateToTimestamp24h(markerInfo.getModifyDate()));

		marking.setAttribute("marker_version",		Integer.toString(markerInfo.getMarkerVersion()));
		
		marking.setAttribute("marking_restore_state",	Integer.toString(markerInfo.getMarkingRestoreState()));
		marking.setAttribute("prev_chars_extended",		markerInfo.getPrevCharsExtended());
		marking.setAttribute("next_chars_extended",		markerInfo.getNextCharsExtended());
		
		// A marking without a user name is written as the current user's marking, so every written
		// entry gets an owner.
		if(!markerInfo.getUserName().equalsIgnoreCase(""))
			marking.setAttribute("username", markerInfo.getUserName());
		else
			marking.setAttribute("username",			user.getUserId());
		
		for(final ICustomNoteDataProvider enhancer : customDataProviders)
		{
			// Each provider's value is read back from customData by the provider's key and cast to
			// String.
			marking.setAttribute(enhancer.getKey(), (String) markerInfo.getCustomData().get(enhancer.getKey()));
		}
	}
	
	
	public TextmarkerInfo[] parseInfoFromXML(final File file)
	{
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Marker files never contain a DOCTYPE; refuse external entities in uploaded files
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (final ParserConfigurationException e)
		{
			// If the parser does not support the feature, this is logged and the parse still goes
			// ahead without it.
			LOGGER.error("parseInfoFromXML: could not disable DOCTYPE declarations:\n" + e.getMessage());
		}
		Document document = null;
		// Stays empty for a missing or unreadable file, a parse error or a file without a
		// markerInfo element. Callers cannot tell these cases from a file with no markings, and
		// preloadAllMarkings relies on that to leave its cache flag unset.
		TextmarkerInfo[] markings = new TextmarkerInfo[0];
		
		if(file.exists() && file.canRead())
		{
			try
			{
				// Using factory get an instance of document builder
				final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				// parse using builder to get DOM representation of the XML file
				document = docBuilder.parse(file);
			}
			catch (final Exception ex)
			{
				LOGGER.error("parseInfoFromXML: parsing file " + file.getAbsoluteFile() + " failed:\n" + ex.getMessage());
		    	ex.printStackTrace();
		    	return markings;
		    }
		    // Collects every markerInfo element in the document, and the markings of all of them
		    // are merged into one result.
		    final NodeList list = document.getElementsByTagName("markerInfo");
		    
		    if(list.getLength() == 0)
		    {
		    	LOGGER.info("parseInfoFromXML: file " + file.getAbsoluteFile() + " doesn't contain any marker info!");
		    	return markings;
		    }
		    final List<TextmarkerInfo> markingsList = new ArrayList<TextmarkerInfo>();
		    
		    for(int i=0; i<list.getLength(); i++)
		    {
		        // Only direct child elements named "marking" count, so whitespace text nodes and
		        // other elements are skipped.
		        final NodeList childs = list.item(i).getChildNodes();	// markings
		        for(int j=0; j<childs.getLength(); j++)
		        {
		        	if( (childs.item(j).getNodeType() == Node.ELEMENT_NODE) && (childs.item(j).getNodeName().equals("marking")) )
		        	{
		        		final TextmarkerInfo marking = new TextmarkerInfo();
		        		
		        		final NamedNodeMap attrs = childs.item(j).getAttributes();
		        		
		        		// These attributes are required. getNamedItem returns null for an absent
		        		// one, and getNodeValue then throws outside the try block, so the
		        		// exception leaves this method.
		        		final String username				= attrs.getNamedItem("username").getNodeValue();
		        		
		        		final String description			= attrs.getNamedItem("description").getNodeValue();
		        		final String style					= attrs.getNamedItem("style").getNodeValue();
		        		final String prevChars				= attrs.getNamedItem("prev_chars").getNodeValue();
		        		final String nextChars				= attrs.getNamedItem("next_chars").getNodeValue();
		        		final String dataHighlightsID		= attrs.getNamedItem("data_highlights_id").getNodeValue();
		        		final String markedText				= attrs.getNamedItem("marked_text").getNodeValue();
		        		final String markerInfo				= attrs.getNamedItem("marker_info").getNodeValue();
		        		final String colName				= attrs.getNamedItem("col_name").getNodeValue();
		        		final String docAlias				= attrs.getNamedItem("doc_alias").getNodeValue();
		        		final String docFilename			= attrs.getNamedItem("doc_filename").getNodeValue();
		        		final String docAnchor				= attrs.getNamedItem("doc_anchor").getNodeValue();
		        		final String docTitle				= attrs.getNamedItem("doc_title").getNodeValue();
		        		final int docVersion				= StringUtil.toInt(attrs.getNamedItem("doc_version").getNodeValue(), 0);
		        		// An absent restore-state attribute means 1, but a present value that does
		        		// not parse becomes 0 through the toInt fallback.
		        		int markingRestoreState		= 1;
		        		
		        		if(attrs.getNamedItem("marking_restore_state") != null)
		        			markingRestoreState	= StringUtil.toInt(attrs.getNamedItem("marking_restore_state").getNodeValue(), 0);
		        		
		        		// The extended context attributes are optional and default to the empty
		        		// string.
		        		String prevCharsExtended	= "";
		        		String nextCharsExtended	= "";
		        		if(attrs.getNamedItem("prev_chars_extended") != null)
		        			prevCharsExtended = attrs.getNamedItem("prev_chars_extended").getNodeValue();
		        		if(attrs.getNamedItem("next_chars_extended") != null)
		        			nextCharsExtended = attrs.getNamedItem("next_chars_extended").getNodeValue();
		        		
		        		final String insertedDate			= attrs.getNamedItem("inserted_date").getNodeValue();
		        		
		        		final String markerVersion			= attrs.getNamedItem("marker_version").getNodeValue();
		        		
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
		        		
		        		marking.setInsertedDate(DateUtil.getDateOfTimestamp24h(insertedDate));
		        		
		        		marking.setMarkerVersion(StringUtil.toInt(markerVersion, 0));
		        		
		        		marking.setPrevCharsExtended(prevCharsExtended);
		        		marking.setNextCharsExtended(nextCharsExtended);
		        		
		        		// Provider attributes are copied only when present, so older files without
		        		// them leave customData unset for that key.
		        		for (final ICustomNoteDataProvider provider : this.customDataProviders)
		        		{
		        			final Node valueNodeFromXML = attrs.getNamedItem(provider.getKey());
		        			if (valueNodeFromXML != null)
		        			{
		        				marking.getCustomData().put(provider.getKey(), valueNodeFromXML.getNodeValue());
		        			}
		        		}
		        		
		        		markingsList.add(marking);
		        	}
		        }
		    }
		    
		    markings = new TextmarkerInfo[markingsList.size()];
		    for(int i=0; i<markings.length; i++)
		    {
		    	markings[i] = markingsList.get(i);
		    }
		}
		else
		{
			LOGGER.error("parseInfoFromXML: file " + file.getAbsoluteFile() + " doesn't exist!");
		}
		return markings;
	}
	
	@Override
	public List<TextmarkerInfo> getTextmarkerInfoObjectList(final User user)
	{
		// Preloads, then copies into a new ArrayList so callers can add to the result without
		// touching allMarkings.
		this.preloadAllMarkings(user);
		
		if(this.allMarkings == null)
		{
			LOGGER.error("getTextmarkerInfoObjectList::allMarkings could not be properly initialized!");
			return new ArrayList<TextmarkerInfo>();
		}
			
		return new ArrayList<TextmarkerInfo>(Arrays.asList(this.allMarkings));
	}
	
	/**
	 * Get the marker home dir for a user
	 */
	@Override
	public String getHomeDirForUser(final User user)
	{
		// The configured base directory and the user's directory are both created on demand, so
		// the file helpers can assume they exist.
		final String xmlDir = this.getConfiguration().getString("textmarker.xml.dir");
		FileUtil.createFullPath(xmlDir);
		
		final String userName = StringUtil.getStringInstance(FileUtil.getValidFilename(user.getUserId(), xmlDir), user.getUserId());
		// The company id from the user's auth infos is appended to the configured directory string
		// with no separator added here. The configured value therefore has to end in a separator
		// for the company to become its own folder.
		final String sHomeDir = FileUtil.makeFileName(xmlDir+user.getAuthInfos().get(StringAuthInfo.COMPANY_ID) , userName);
		
		// create sHomeDir, if necessary
		FileUtil.createFullPath(sHomeDir);
		
		return sHomeDir;
	}
	
	@Override
	public void resetImport()
	{
		// Clears the upload state so a later doImportMerge no longer sees the previous upload's
		// files.
		this.importErrorMessage = "";
		this.uploadedFiles = null;
	}
	
	@Override
	public String getImportErrorMessage()
	{
		return this.importErrorMessage;
	}
	
	@Override
	public String getExportFile(final String exportFolder, final List<File> prevHTMLFiles, final User user)
	{
		// getXMLFile creates the main file if needed, so the zip always contains it.
		final File textmarkerXml = this.getXMLFile(user);
		
		final File exportDir = new File(exportFolder+File.separator+user.getUserId());
		exportDir.mkdirs();
		
		final String zipFilePath = exportFolder+File.separator+user.getUserId()+File.separator+"markerexport_"+user.getUserId()+".zip";
		// An older export zip of this user is deleted first, so the zip holds only this export.
		if(FileUtil.exists(zipFilePath))
		{
			FileUtil.delFile(zipFilePath);
		}
		
		final String homeDir = this.getHomeDirForUser(user);
		
		final List<File> filesToZip = new ArrayList<File>();
		filesToZip.add(textmarkerXml);
		filesToZip.add(this.getPrevXMLFile(user));
		// The zip holds the main file, the snapshot and the given HTML files. doImportMerge
		// recognizes these by name or by the ".html" suffix.
		filesToZip.addAll(prevHTMLFiles);
		
		final List<String> fileNamesToZip = new ArrayList<String>();
		for(int i=0; i<filesToZip.size(); i++)
		{
			fileNamesToZip.add(filesToZip.get(i).getAbsolutePath());
		}
		
		ZipUtil.zipFiles(fileNamesToZip, zipFilePath, homeDir);
		
		return zipFilePath;
	}
	
	
	@Override
	public List<TextmarkerInfo> doImportUpload(final String importFolder, final InputStream inputStream, final User user)
	{
		if(inputStream == null)
		{
			// Callers get null and read the reason from getImportErrorMessage.
			this.importErrorMessage = "Bitte geben Sie eine ZIP-Datei an!";
			return null;
		}
		
		final String importBasePath = importFolder+File.separator+user.getUserId();
		// The uploaded zip is written into the user's import folder and extracted in place. The
		// zip itself is then among the listed files, where doImportMerge skips it by name.
		final String relativeZipPath = user.getUserId()+File.separator+"markerexport_"+user.getUserId()+".zip";
		final String absoluteZipPath = importFolder+File.separator+relativeZipPath;
		
		final File importDir = new File(importBasePath);
		importDir.mkdirs();
		
		if(inputStream != null)
		{
			FileUtil.writeFileFromInputStream(inputStream, absoluteZipPath);
		}
		
		try
		{
			ZipUtil.extractFolder(absoluteZipPath, importBasePath);
		}
		catch (final Exception e)
		{
			LOGGER.error("doImportUpload::error unzipping upload file " + absoluteZipPath + ":\n" + e.getMessage());
			this.importErrorMessage = "Beim Entpacken der hochgeladenen Datei ist ein Fehler aufgetreten. Bitte stellen Sie sicher, dass Sie nur über die Funktion \"Markierungen sichern/exportieren\" erstellte ZIP-Dateien hochladen.";
			return null;
		}
		
		// Only top-level entries are listed, so marker files inside subfolders of the zip are not
		// found.
		this.uploadedFiles = importDir.listFiles();
		String textmarkerXmlPath = "";
		
		for(int i=0; i<this.uploadedFiles.length; i++)
		{
			if(this.uploadedFiles[i].getName().equals("textmarker.xml"))
			{
				textmarkerXmlPath = this.uploadedFiles[i].getAbsolutePath();
			}
		}
		
		if(StringUtil.isNullOrEmpty(textmarkerXmlPath))
		{
			// textmarker.xml wasn't found in zip folder => invalid zip file uploaded!
			this.importErrorMessage = "Die hochgeladene ZIP-Datei enthält keine Informationen über Textmarkierungen. Bitte stellen Sie sicher, dass Sie nur über die Funktion \"Markierungen sichern/exportieren\" erstellte ZIP-Dateien hochladen.";
			return null;
		}

		final File uploadedTextmarkerXml = new File(textmarkerXmlPath);
		// Returns the uploaded markings, for example to choose documents from, without changing
		// the user's own files.
		return this.getTextmarkerInfoObjectList(uploadedTextmarkerXml);
	}
	
	
	@Override
	public boolean doImportMerge(final String importFolder, final List<String> importSelectedDocuments, final User user)
	{
		// With no document selected, nothing changes and the import folder is kept.
		if(importSelectedDocuments == null || importSelectedDocuments.isEmpty())
		{
			return false;
		}
		
		final String homeDir = this.getHomeDirForUser(user);
		
		// Needs the file list of a preceding doImportUpload. After resetImport the field is null.
		for(int i=0; i<this.uploadedFiles.length; i++)
		{
			final File currentUploadedFile = this.uploadedFiles[i];
			
			if(currentUploadedFile.getName().equals("textmarker.xml"))
			{
				final List<TextmarkerInfo> newList = new ArrayList<TextmarkerInfo>();
				final List<TextmarkerInfo> importMarkings = this.getTextmarkerInfoObjectList(currentUploadedFile);
				// The current markings come from a preload, either the cache or the file.
				final List<TextmarkerInfo> originalList = this.getTextmarkerInfoObjectList(user);
				
				
				for(int j=0; j<originalList.size(); j++)
				{
					final TextmarkerInfo currentMarking = originalList.get(j);
					boolean belongsToImportDocument = false;
					
					for(int k=0; k<importSelectedDocuments.size(); k++)
					{
						// Selected names use "/" and are converted to the platform separator, then
						// compared exactly with stored names. Example on Windows: "docs/a.html"
						// becomes "docs\a.html".
						if(currentMarking.getDocFileName().equals(importSelectedDocuments.get(k).replace("/", File.separator)))
						{
							// This marking belongs to the document chosen for import - don't take it over!
							belongsToImportDocument = true;
							break;
						}
					}
					
					if(belongsToImportDocument == false)
					{
						newList.add(currentMarking);
					}
				}
				
				for(int j=0; j<importMarkings.size(); j++)
				{
					final TextmarkerInfo currentMarking = importMarkings.get(j);
					boolean belongsToImportDocument = false;
					
					for(int k=0; k<importSelectedDocuments.size(); k++)
					{
						if(currentMarking.getDocFileName().equals(importSelectedDocuments.get(k).replace("/", File.separator)))
						{
							// This marking belongs to the document chosen for import - save it!
							belongsToImportDocument = true;
							break;
						}
					}
					
					if(belongsToImportDocument)
					{
						// taken over as the importing user's marking (only the own markings are read)
						currentMarking.setUserName(user.getUserId());
						newList.add(currentMarking);
					}
				}
				
				// Writes the merged list as the whole main file and sets allMarkings to it.
				this.saveTextmarkerInfoObjectList(newList, user);
			}
			else if(currentUploadedFile.getName().equals("textmarker_prev.xml"))
			{
				final List<TextmarkerInfo> newPrevList = new ArrayList<TextmarkerInfo>();
				final List<TextmarkerInfo> importPrevMarkings = this.getTextmarkerInfoObjectList(currentUploadedFile);
				// The current snapshot is parsed straight from the user's prev file, not taken
				// from previousMarkings.
				final List<TextmarkerInfo> originalPrevList = this.getTextmarkerInfoObjectList(this.getPrevXMLFile(user));
				
				for(int j=0; j<originalPrevList.size(); j++)
				{
					final TextmarkerInfo currentMarking = originalPrevList.get(j);
					boolean belongsToImportDocument = false;
					
					for(int k=0; k<importSelectedDocuments.size(); k++)
					{
						if(currentMarking.getDocFileName().equals(importSelectedDocuments.get(k).replace("/", File.separator)))
						{
							// This marking belongs to the document chosen for import - don't take it over!
							belongsToImportDocument = true;
							break;
						}
					}
					
					if(belongsToImportDocument == false)
					{
						newPrevList.add(currentMarking);
					}
				}
				
				for(int j=0; j<importPrevMarkings.size(); j++)
				{
					final TextmarkerInfo currentMarking = importPrevMarkings.get(j);
					boolean belongsToImportDocument = false;
					
					for(int k=0; k<importSelectedDocuments.size(); k++)
					{
						if(currentMarking.getDocFileName().equals(importSelectedDocuments.get(k).replace("/", File.separator)))
						{
							// This marking belongs to the document chosen for import - save it!
							belongsToImportDocument = true;
							break;
						}
					}
					
					if(belongsToImportDocument)
					{
						// taken over as the importing user's marking (only the own markings are read)
						currentMarking.setUserName(user.getUserId());
						newPrevList.add(currentMarking);
					}
				}
				
				// Writes the merged snapshot; previousMarkings stays as it was.
				this.savePrevTextmarkerInfoObjectList(newPrevList, user);
			}
			else if(currentUploadedFile.getName().endsWith(".html"))
			{
				// Each uploaded HTML file is copied into the user's home directory under the same
				// name, replacing a file already there.
				final File presumedSavedHTMLFile = new File(homeDir+File.separator+currentUploadedFile.getName());

				if(!presumedSavedHTMLFile.exists())
				{
					try
					{
						presumedSavedHTMLFile.createNewFile();
					}
					catch (final IOException e)
					{
						LOGGER.error("doImportMerge::new HTML file " + presumedSavedHTMLFile.getAbsolutePath() + " couldn't be created:\n" + e.getMessage());
						// If the target file cannot be created, only this HTML file is skipped and
						// the merge goes on.
						continue;
					}
				}

				FileUtil.copyFile(currentUploadedFile, presumedSavedHTMLFile);
			}
		}
		
		// Deletes the whole import folder passed in, not only this user's subfolder. true is
		// returned even if HTML copies were skipped.
		FileUtil.delDir(importFolder);
		
		return true;
	}

	/**
	 * @return the markerInfoFilters
	 */
	public List<ITextmarkerFilter> getMarkerInfoFilters()
	{
		// Returns the live list, so changes to it take effect on the next per-document read.
		return this.markerInfoFilters;
	}

	/**
	 * @param markerInfoFilters the markerInfoFilters to set
	 */
	public void setMarkerInfoFilters(final List<ITextmarkerFilter> markerInfoFilters)
	{
		// Replaces the filters used by every later per-document read.
		this.markerInfoFilters = markerInfoFilters;
	}
	
	/**
	 * @return the customDataProviders
	 */
	public List<ICustomNoteDataProvider> getCustomDataProviders()
	{
		// Returns the live list, which saving, writing and parsing all iterate.
		return this.customDataProviders;
	}

	/**
	 * @param customDataProviders the customDataProviders to set
	 */
	public void setCustomDataProviders(final List<ICustomNoteDataProvider> customDataProviders)
	{
		// Replacing the providers changes which custom attributes are stamped, written and read
		// from then on.
		this.customDataProviders = customDataProviders;
	}
}
