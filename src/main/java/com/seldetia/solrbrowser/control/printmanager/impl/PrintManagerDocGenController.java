/*
 * Builds printable output from a list of document ids: a merged HTML page, a PDF, or a DOCX. Each
 * id is fetched through the resource controller or the DDB data access object, then written
 * together with its local CSS and images into a per-print temp folder. createOneHtmlFile then
 * joins the fetched files into one HTML file. Every generate method first calls init(), which
 * picks a random folder and file names and builds the download URLs, so PDF_PATH, writtenResources
 * and the file names belong to the latest call on this instance. The PDF path hands the merged
 * file to Html2PdfUtil; the DOCX path loads it into Aspose.Words and adds header and footer
 * templates that prepareTemplate renders through handlePlaceholder.
 */
package com.seldetia.solrbrowser.control.printmanager.impl;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.FieldHyperlink;
import com.aspose.words.FieldType;
import com.aspose.words.FileFormatUtil;
import com.aspose.words.FontSettings;
import com.aspose.words.HeaderFooter;
import com.aspose.words.HeaderFooterType;
import com.aspose.words.License;
import com.aspose.words.Node;
import com.aspose.words.NodeCollection;
import com.aspose.words.NodeType;
import com.aspose.words.Paragraph;
import com.aspose.words.ParagraphAlignment;
import com.aspose.words.Run;
import com.aspose.words.Section;
import com.aspose.words.Shape;
import com.aspose.words.TabAlignment;
import com.aspose.words.TabLeader;
import com.aspose.words.TabStop;
import com.aspose.words.TabStopCollection;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;
import com.seldetia.solrbrowser.control.printmanager.IPrintManagerDocGenController;
import com.seldetia.solrbrowser.control.printmanager.IPrintPostProcessor;
import com.seldetia.solrbrowser.control.resource.IResourceController3;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.control.tree.impl.PrintManagerTemplateHandler;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataprovider.impl.TempDocDataProviderImpl;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.collection.util.SHIListItemFactory;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.presenter.template.ListItemTemplateHandler;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.Html2PdfUtil;
import com.seldetia.solrbrowser.util.impl.SHISystemUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PrintManagerDocGenController extends ServerController
		implements IPrintManagerDocGenController, IPlaceholderHandler<SHIListItem> {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PrintManagerDocGenController.class);

	/**
	 * MessageFormat slots are, in order, the pandoc executable, its options, the input file and
	 * the output file.
	 */
	private static final String PANDOC_CMD_PATTERN = "{0} {1} {2} -o {3}";

	private IResourceController3 resourceController;
	private IAuthController authController;
	private TempDocDataProviderImpl provider;
	private IParamContainerController paramContainerController;
	private PrintManagerTemplateHandler templateHandler;
	
	public TempDocDataProviderImpl getProvider() {
		return this.provider;
	}

	public void setProvider(TempDocDataProviderImpl provider) {
		this.provider = provider;
	}

	/**
	 * Registers an absolute file path with the temp-document provider under the name src, which is
	 * the name the /docs/ URLs use; without a provider the file stays on disk but is not
	 * registered.
	 */
	protected void storeFile(String path, String src) {
		LOGGER.info("add " + path + " / " + src + " on " + (provider == null ? "null" : "provider!"));
		if (this.provider != null) {
			this.provider.addFile(path, src);
		}
	}

	@Override
	public void prepare() {
		TempDocDataProviderImpl ignoreTheInitialization = getProvider();
	}
	
	/**
	 * Download URLs filled by init(); each is the /docs/?tmpDoc=true base plus dir and name query
	 * parameters.
	 */
	protected String PDF_URL;
	protected String RESOURCE_URL;
	protected String HTML_URL;
	protected String PDF_PATH;
	protected static String SERVER_HOME_PATH;
	/**
	 * Absolute path of the last PDF, set by the PDF generate methods and returned by
	 * getFileSystemFilePath().
	 */
	protected String fileSystemFilePath;
	/**
	 * Temp root ending in a separator; the PDF itself is saved here, while PDF_PATH adds the
	 * per-print folder below it.
	 */
	protected String PDF_SAVE_PATH;
	protected String printingFolderName;
	// the work folder of the print started last, for the print folder lookup of FileDataProvider
	public static String PRINTING_FOLDER_NAME;
	protected String PRINTING_PDF_FILE_NAME;
	protected String PRINTING_HTML_FILE_NAME;

	/**
	 * Extensions whose relative img src values retrieveDoc copies into the print folder.
	 */
	private static final String[] ALL_IMAGES = { "svg", "png", "gif", "jpg", "jpeg" };
	/**
	 * Keep time in milliseconds (60 000, one minute) passed to the FileUtil sweeps of old PDFs and
	 * print folders.
	 */
	private static final int TIME_TO_KEEP = 1000 * 60;

	private static final Pattern TEMPLATE_METAFIELD_PATTERN = Pattern.compile("%META_(.*?)%");
	
	/**
	 * Ids to print, set through setHtmlDocuments before a generate call; an id may carry a
	 * "#anchor" suffix naming one element to print.
	 */
	private List<String> htmlDocuments;
	/**
	 * Resource paths already copied for the current print, so each resource is fetched once;
	 * replaced by a new set in createListWithHtmlFiles and deleteTempFiles.
	 */
	protected Set<String> writtenResources;
	/**
	 * Re-read from configuration on every init(), so the default only matters before the first
	 * init.
	 */
	private boolean deleteTempFiles = true;
	
	/**
	 * Run in list order on the parsed merged document just before it is serialised in
	 * createOneHtmlFile.
	 */
	private List<IPrintPostProcessor> postProcessors = new ArrayList<IPrintPostProcessor>();

	private boolean initializedAspose = false;
	/**
	 * Only generatePdfDocByHtml sets this; createHtmlFile needs it to build absolute URLs.
	 */
	private HttpServletRequest currentRequest;

	/**
	 * Gives each print fresh names from one UUID, e.g. id "abc" gives folder "print_abc/",
	 * PDF_PATH "<temp>/print_abc/" and files "printedDocument_abc.pdf" and ".html". When no
	 * FacesContext exists, basePath stays empty and the URLs start with "&dir=".
	 */
	public void init() {
		String randomId = UUID.randomUUID().toString();
		printingFolderName = "print_" + randomId + File.separator;
		// Static, so it is shared by all instances and holds the folder of whichever init() ran
		// last.
		PRINTING_FOLDER_NAME = printingFolderName;
		PDF_SAVE_PATH = getConfiguration().getString("global.temp", java.lang.System.getProperty("java.io.tmpdir"))
				+ File.separator;
		PDF_PATH = PDF_SAVE_PATH + printingFolderName;
		PRINTING_PDF_FILE_NAME = "printedDocument_" + randomId + ".pdf";
		PRINTING_HTML_FILE_NAME = "printedDocument_" + randomId + ".html";
		
		String basePath = "";
		FacesContext ctx = FacesContext.getCurrentInstance();
		if (ctx != null) {
			HttpServletRequest request = (HttpServletRequest) ctx.getExternalContext().getRequest();

			// Configured server and port win over the values of the current request.
			String server = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.PRINT_SERVER);
			String port = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.PRINT_PORT);
			if (server == null) {
				server = request.getServerName();
			}

			if (port == null) {
				port = String.valueOf(request.getServerPort());
			}

			String protocol = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.PRINT_PROTOCOL);
			// A configured empty port leaves out the ":port" part of the URL.
			if (port.isEmpty()) {
				basePath = protocol + "://" + server + request.getContextPath() + "/docs/?tmpDoc=true";
			} else {
				basePath = protocol + "://" + server + ":" + port + request.getContextPath() + "/docs/?tmpDoc=true";
			}
		}
		// The substring drops the trailing separator, e.g. "print_abc/" becomes dir "print_abc".
		RESOURCE_URL = basePath + "&dir=" + printingFolderName.substring(0, printingFolderName.length() - 1)
				+ "&name=";
		// The PDF is saved directly in PDF_SAVE_PATH, not in the print folder, so its dir
		// parameter is empty.
		PDF_URL = basePath + "&dir=&name=" + PRINTING_PDF_FILE_NAME;
		HTML_URL = basePath + "&dir=" + printingFolderName.substring(0, printingFolderName.length() - 1)
				+ "&name=" + PRINTING_HTML_FILE_NAME;
		
		this.deleteTempFiles = getConfiguration().getBooleanEntry(propertyPrefix, PropertieEntry.PDFPRINT_DELETE_TEMP_FILES);
	}

	public IResourceController3 getResourceController() {
		return resourceController;
	}

	public void setResourceController(IResourceController3 resourceController) {
		this.resourceController = resourceController;
	}
	
	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	public void setParamContainerController(IParamContainerController paramContainerController) {
		this.paramContainerController = paramContainerController;
	}

	/**
	 * Synchronized and guarded by the flag, so the license is loaded once per instance; the flag
	 * is set even when loading fails, so a failure is logged once and not retried.
	 */
	private synchronized void initAsposeLicense() {
		if (!initializedAspose) {
			License lic = new License();
			try {
				lic.setLicense(new FileInputStream(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.ASPOSE_WORDS_LICENSE)));
			} catch (Exception e) {
				LOGGER.error("error setting aspose license", e);
			}
			initializedAspose = true;
		}
	}
	
	/**
	 * Fetches and merges the documents as HTML, loads the result into Aspose.Words, adds fonts,
	 * header and footer, and saves a .docx next to the merged HTML. Returns the absolute .docx
	 * path, or "" after any exception. Unlike the PDF path, the temp folder is not deleted here.
	 */
	@Override
	public String generateDocxDoc() {
		init();
		initAsposeLicense();
		deleteOldFiles();

		List<String> htmlFiles = createListWithHtmlFiles();
		String printDocument = createOneHtmlFile(htmlFiles, false);
		String absoluteMergedHtmlPath = PDF_PATH + printDocument;
		try {
			Document doc = new Document(absoluteMergedHtmlPath);
			Path printDocPath = new File(absoluteMergedHtmlPath).toPath();
			
			
			FontSettings fs = new FontSettings();
			
			// Each configured font include is resolved against the merged HTML's folder and its
			// parent folder is taken, e.g. "fonts/a.ttf" gives "<PDF_PATH>/fonts";
			// createOneHtmlFile copied those files there. The true flag makes Aspose search the
			// folders recursively.
			fs.setFontsFolders(getProperty(PropertieEntry.PRINTMANAGER_FONTS_INCLUDES).stream()
					.map( relativeFontInclude -> {
						String docxInclude = printDocPath.getParent().resolve(relativeFontInclude).getParent().toString();
						LOGGER.debug("resolving font for docx-embedding from " + docxInclude);
						return docxInclude;
					})
					.collect(Collectors.toList())
					.toArray(new String[0]), true);
			
			doc.setFontSettings(fs);
			
			// Embeds the TrueType fonts in the saved file, so the output does not depend on the
			// fonts installed on the reader's machine.
			doc.getFontInfos().setEmbedTrueTypeFonts(true);
			// Swaps the extension, e.g. ".../printedDocument_abc.html" becomes
			// ".../printedDocument_abc.docx".
			String outputFile = absoluteMergedHtmlPath.substring(0, absoluteMergedHtmlPath.lastIndexOf(".")) + ".docx";


			DocumentBuilder builder = new DocumentBuilder(doc);
			// Runs before header and footer are inserted, so only hyperlinks in the body are
			// looked at.
			replaceDeadHyperlinksWithText(doc, builder);
			
			addHeaderToDocx(printDocument, doc, builder);
			addFooterToDocx(printDocument, doc, builder);
			
			doc.save(outputFile);

			return outputFile;
		} catch (Exception e) {
			LOGGER.error("error creating docx", e);
			return "";
		}
	}

	private void setMaxWidthToImages(Document doc) throws Exception {
		NodeCollection<Shape> shapes = doc.getChildNodes(NodeType.SHAPE, true);
		for (int i = 0, imageIndex = 0; i < shapes.getCount(); i++) {
			Shape shape = shapes.get(i);
			if (shape.hasImage()) {
				String imageFileName = String.format("Image.ExportImages.{0}_out_{1}",
						imageIndex,
						FileFormatUtil.imageTypeToExtension(shape.getImageData().getImageType()));

				if(shape.getWidth() > 450) {
					shape.setWidth(450);
				}
				shape.getImageData().save(PDF_PATH + imageFileName);
				imageIndex++;
			}
		}
	}

	private void replaceDeadHyperlinksWithText(Document doc, DocumentBuilder builder) {
		StreamSupport.stream(doc.getRange().getFields().spliterator(), false)
			.filter(field -> field.getType() == FieldType.FIELD_HYPERLINK)
			.map(field -> (FieldHyperlink) field)
			.filter(hyperlink -> {
			try {
				return hyperlink.getSubAddress() != null || ! hyperlink.getDisplayResult().toString().contains("http");
			} catch (Exception e) {
				return false;
			}
		}).forEach(hyperlink -> {
				try {
					// With true the builder moves to the field's end, so the shown text is written
					// after the field, and removing the field leaves just that text.
					builder.moveToField(hyperlink, true);
					builder.write(hyperlink.getDisplayResult().toString());
					hyperlink.remove();
				} catch (Exception e) {
					LOGGER.error("Removing docx hyperlink failed", e);
				}
			});
	}

	/**
	 * Inserts the rendered header template into the primary header and then, per section, folds
	 * its first three text runs into one left-aligned line with a centre and a right tab stop. It
	 * relies on at least three runs and four paragraphs in each header; any exception is logged
	 * and the header is left as far as it got.
	 */
	private void addHeaderToDocx(String printDocument, Document doc, DocumentBuilder builder) throws Exception {
		try {
			String headerTemplateFilePath = prepareTemplate(PropertieEntry.PDFPRINT_HEADER_TEMPLATE_PATH, printDocument, "_header");

			builder.moveToHeaderFooter(HeaderFooterType.HEADER_PRIMARY);
			String html = FileUtil.getFileContent(headerTemplateFilePath);
			// fill empty spans with a non-breaking space
			html = html.replace("<span></span>", "<span>&nbsp;</span>");
			// The NBSP gives empty spans some text, and the merge below recognises a run made of
			// exactly one NBSP and skips it.
			builder.insertHtml(html);

			for (Section section : doc.getSections()) {
				HeaderFooter header = section.getHeadersFooters().getByHeaderFooterType(HeaderFooterType.HEADER_PRIMARY);

				// text runs of the header
				NodeCollection<Run> children = header.getChildNodes(NodeType.RUN, true);
				// References are taken before anything is removed, so later removals do not shift
				// these three runs.
				List<Node> textRuns = IntStream.of(0, 1, 2)
						.mapToObj(children::get).collect(Collectors.toList());

				// each line is a "paragraph" within the header
				NodeCollection<Paragraph> paragraphs = header.getChildNodes(NodeType.PARAGRAPH, false);
				List<Node> paragraphsToRemove = IntStream.of(0,1,2,3)
						.mapToObj(paragraphs::get).collect(Collectors.toList());

				// remove the superfluous paragraphs
				IntStream.of(0,1).mapToObj(paragraphsToRemove::get).forEach(Node::remove);

				// builder to configure paragraphs
				Paragraph par = (Paragraph) paragraphsToRemove.get(2);
				builder.moveTo(par);
				TabStopCollection tabStops = builder.getParagraphFormat().getTabStops();
				builder.getParagraphFormat().setAlignment(ParagraphAlignment.LEFT);

				// first left align, one in the middle, the other at the right end
				tabStops.add(new TabStop(254.80800000000002, TabAlignment.CENTER, TabLeader.NONE));
				tabStops.add(new TabStop(469.43999999999994, TabAlignment.RIGHT, TabLeader.NONE));

				// merge the old paragraph lines to one line with tabstops
				String line = IntStream.of(0,1,2)
						.mapToObj(textRuns::get)
						.map(Node::getText)
						.reduce("", (acc, item) -> (item.length() == 1 && item.charAt(0) == '\u00A0' ) ? acc : (acc.isEmpty() ? item : acc + "\t" + item));

				// remove the last text run since all content is now on the first row
				textRuns.get(2).remove();

				// write the row with tabstops
				builder.writeln(line);

				// remove the now empty paragraph and be done
				header.getChildNodes(NodeType.PARAGRAPH, false).get(1).remove();
			}
		} catch (Exception e) {
			LOGGER.error("error doing some header magic: header might not look exactly as expected :-/", e);
		}
	}

	/**
	 * Inserts the rendered footer template into the primary footer, then, in each section,
	 * replaces the first run containing the configured marker text with " PAGE <divider> NUMPAGES"
	 * fields. For example, with divider "of" the footer shows " 3 of 10". Any other text in that
	 * same run is removed with it. Exceptions propagate, so generateDocxDoc then returns "".
	 */
	private void addFooterToDocx(String printDocument, Document doc, DocumentBuilder builder) throws Exception {
		String footerTemplateFilePath = prepareTemplate(PropertieEntry.PDFPRINT_FOOTER_TEMPLATE_PATH, printDocument, "_footer");

		builder.moveToHeaderFooter(HeaderFooterType.FOOTER_PRIMARY);
		builder.insertHtml(FileUtil.getFileContent(footerTemplateFilePath));

		String textOfRunToReplaceWithPagesText = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.ASPOSE_WORDS_PAGE_TEXT_TO_REPLACE);
		String pageAndNumPagesDivider = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.ASPOSE_WORDS_PAGE_DIVIDER);
		StreamSupport.stream(doc.getSections().spliterator(), false).map(section -> {
			HeaderFooter footer = section.getHeadersFooters().getByHeaderFooterType(HeaderFooterType.FOOTER_PRIMARY);
			NodeCollection<Run> children = footer.getChildNodes(NodeType.RUN, true);

			return StreamSupport.stream(children.spliterator(), false)
					.filter((run) -> run.getText().contains(textOfRunToReplaceWithPagesText)).map(run -> {
						// moveTo places the cursor before the run, so the fields appear where the
						// marker was; the map is lazy and only runs as forEach pulls elements.
						builder.moveTo(run);

						builder.write(" ");
						builder.insertField("PAGE", "");
						builder.write(" " + pageAndNumPagesDivider + " ");
						builder.insertField("NUMPAGES", "");

						return run;
					}).findFirst().orElse(null);
		}).filter(Objects::nonNull).forEach(Node::remove);
	}

	private boolean convertFileTo(String inputFile, String outputFile, String options) {
		String pandocPath = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.PRINTMANAGER_PANDOC_PATH);
		String cmd = MessageFormat.format(PANDOC_CMD_PATTERN, pandocPath, options, inputFile, outputFile);
		int oneMinute = 60 * 1000;
		return SHISystemUtil.shellExecute(cmd, oneMinute, null, new File(PDF_PATH), null, null, null);
	}

	/**
	 * Merges the documents into HTML and converts them with Html2PdfUtil, passing the rendered
	 * header and footer files; each of those is null when no template is configured. A successful
	 * conversion registers the PDF with the provider. PDF_URL is returned either way.
	 */
	@Override
	@SuppressWarnings("unused")
	public String generatePdfDoc() {
		init();
		deleteOldFiles();

		List<String> htmlFiles = createListWithHtmlFiles();
		String fileToConvert = createOneHtmlFile(htmlFiles, false);

		LOGGER.info("Converting to pdf...");
		fileSystemFilePath = PDF_SAVE_PATH + PRINTING_PDF_FILE_NAME;

		String headerTemplateFilePath = prepareTemplate(PropertieEntry.PDFPRINT_HEADER_TEMPLATE_PATH, fileToConvert, "_header");
		String footerTemplateFilePath = prepareTemplate(PropertieEntry.PDFPRINT_FOOTER_TEMPLATE_PATH, fileToConvert, "_footer");

		if (Html2PdfUtil.html2pdf(PDF_SAVE_PATH + printingFolderName + fileToConvert,
				PDF_SAVE_PATH + PRINTING_PDF_FILE_NAME, headerTemplateFilePath, footerTemplateFilePath,
				getConfiguration(), getPropertyPrefix())) {
			storeFile(PDF_SAVE_PATH + PRINTING_PDF_FILE_NAME, PRINTING_PDF_FILE_NAME);
		}
		LOGGER.info("...done!");

		// Deletes only the print folder; the PDF lies in PDF_SAVE_PATH and survives.
		if (deleteTempFiles) {
			deleteTempFiles();
		}
		
		return PDF_URL;
	}

	public String generatePdfDocByUrl(String url) {
		return generatePdfDocByUrl(url, "");
	}

	/**
	 * Prints a live URL instead of fetched documents, adding the parameter container's last
	 * parameters as "name=value&" pairs. For example, url "x?a=1&" with p = {"1", "", "2"} becomes
	 * "x?a=1&p=1&p=2&", so the url is expected to end in "?" or "&". No header or footer is
	 * passed, and the result is not registered with the provider.
	 */
	public String generatePdfDocByUrl(String url, String sessionId) {
		// Paramcontainer last params are appended to the url
		String params = "";
		for (Map.Entry<String, String[]> entry : paramContainerController.getLastParams().entrySet()) {
			String name = entry.getKey();
			for (String value : entry.getValue()) {
				if (!StringUtil.isNullOrEmpty(value)) {
					params += name + "=" + value + "&";
				}
			}
		}
		url += params;
		
		init();
		deleteOldFiles();

		LOGGER.info("Converting to pdf by url ...");

		// Nothing else in this path creates the print folder, yet deleteTempFiles and the
		// converter expect it.
		if (!FileUtil.exists(PDF_SAVE_PATH + printingFolderName)) {
			File tmpFile = new File(PDF_SAVE_PATH + printingFolderName);
			tmpFile.mkdirs();
		}

		fileSystemFilePath = PDF_SAVE_PATH + PRINTING_PDF_FILE_NAME;
		Html2PdfUtil.html2pdf(url, fileSystemFilePath, "", "", getConfiguration(),
				getPropertyPrefix(), sessionId);
		LOGGER.info("...done!");

		if (deleteTempFiles) {
			deleteTempFiles();
		}

		return PDF_URL;
	}

	/**
	 * Prints caller-supplied HTML: the request is stored first because createHtmlFile needs its
	 * host and context path. The HTML is then written to the print folder with absolute resource
	 * URLs and converted without header or footer.
	 */
	@Override
	public String generatePdfDocByHtml(String html, HttpServletRequest request) {
		this.currentRequest = request;
		init();
		fileSystemFilePath = PDF_SAVE_PATH + PRINTING_PDF_FILE_NAME;
		deleteOldFiles();

		if (!FileUtil.exists(PDF_SAVE_PATH + printingFolderName)) {
			File tmpFile = new File(PDF_SAVE_PATH + printingFolderName);
			tmpFile.mkdirs();
		}

		String htmlFileToConvert = createHtmlFile(html);

		if (Html2PdfUtil.html2pdf(htmlFileToConvert, PDF_SAVE_PATH + PRINTING_PDF_FILE_NAME, "", "", getConfiguration(),
				getPropertyPrefix())) {
			storeFile(PDF_SAVE_PATH + PRINTING_PDF_FILE_NAME, PRINTING_PDF_FILE_NAME);
		}
		LOGGER.info("...done!");

		if (deleteTempFiles) {
			deleteTempFiles();
		}

		return PDF_URL;
	}

	/**
	 * Rewrites the HTML so the converter can load resources over HTTP from the requesting host.
	 * Relative CSS hrefs and every img src get protocol, host:port and the context path prefixed.
	 * All links become "#". The result is written to the print folder and its absolute path is
	 * returned.
	 */
	private String createHtmlFile(String html) {
		String htmlFilePath = PDF_SAVE_PATH + printingFolderName + PRINTING_HTML_FILE_NAME;

		String requestHost = this.currentRequest.getServerName() + ":" + this.currentRequest.getServerPort();

		String protocol = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.PRINT_PROTOCOL);
		String basePath = protocol + "://";
		org.jsoup.nodes.Document document = Jsoup.parse(html, modelFacade.getConfiguration().getString("global.documentEncoding", "UTF-8"));

		Elements css = document.select("link[href*=.css]");
		for (int i = 0; i < css.size(); i++) {
			if (css.get(i).attr("href").contains("http://")
					|| css.get(i).attr("href").contains("https://")) {
				continue;
			}

			String relativeHref = css.get(i).attr("href");
			// Cuts from the first slash, e.g. "../css/a.css" becomes "/css/a.css".
			if (relativeHref.startsWith("../")) {
				// cut everything before the first slash
				relativeHref = relativeHref.substring(relativeHref.indexOf("/"), relativeHref.length());
			}

			StringBuilder absoluteHref = new StringBuilder(basePath);
			absoluteHref.append(requestHost);
			// Adds the context path only when the href does not already contain it, so
			// "/app/css/a.css" under context "/app" is not doubled.
			if (relativeHref.indexOf(this.currentRequest.getContextPath()) == -1) {
				absoluteHref.append(this.currentRequest.getContextPath());
			}
			absoluteHref.append(relativeHref);
			css.get(i).attr("href", absoluteHref.toString());
		}

		Elements img = document.select("img");
		for (int i = 0; i < img.size(); i++) {
			String relativeSrc = img.get(i).attr("src");
			if (relativeSrc.startsWith("../")) {
				// cut everything before the first slash
				relativeSrc = relativeSrc.substring(relativeSrc.indexOf("/"), relativeSrc.length());
			}

			String absoluteSrc = basePath.concat(requestHost).concat(this.currentRequest.getContextPath())
					.concat(relativeSrc);
			img.get(i).attr("src", absoluteSrc);
		}

		Elements a = document.select("a");
		for (int i = 0; i < a.size(); i++) {
			a.get(i).attr("href", "#");
		}

		FileUtil.writeInFile(document.toString(), htmlFilePath);

		return htmlFilePath;
	}

	/**
	 * Renders a header or footer template into the print folder and returns its path. It returns
	 * null when the template property is empty, when no template handler is set, or when the write
	 * fails. The output file name is taken from the converted file plus the postfix and its
	 * extension.
	 */
	private String prepareTemplate(StringConfigEntry templatePathProperty, String fileToConvert, String postfix) {
		// get template from property
		String templatePath = getConfiguration().getStringEntry("", templatePathProperty);
		if (StringUtil.isNullOrEmpty(templatePath) || templateHandler == null) {
			return null;
		}

		SHIListItem input = new SHIListItem();
		// The template handler reads the template location from the "template_url" attribute of
		// this one-off list item.
		input.setAttributes(Map.of("template_url", new String[] { templatePath }));

		String template = "";
		// Registers this instance once, so handlePlaceholder fills the placeholders while the
		// template is rendered.
		if (!templateHandler.containsPlaceholderHandler(this)) {
			templateHandler.addPlaceholderHandler(this);
		}
		template = templateHandler.getEntry(input);

		// write parsed template to file
		String target = PDF_SAVE_PATH + printingFolderName + FileUtil.getName(fileToConvert)
				+ postfix + "." + FileUtil.getExtension(fileToConvert);
		if (FileUtil.writeInFile(template, target)) {
			return target;
		}
		return null;
	}

	/**
	 * Supplies values for template placeholders: the current user's display name, the current date
	 * in the configured format, or the base URL. Any other placeholder is looked up as a
	 * configuration key, but only when it is listed in
	 * PRINTMANAGER_TEMPLATE_PROPERTY_REPLACEMENTS, with "" as default. Returns null when no case
	 * applies or no auth controller is set.
	 */
	@Override
	public String handlePlaceholder(String placeholder, SHIListItem item) {
		// replace the usual suspects
		String replacement = null;
		switch (placeholder) {
			case "USERDISPLAYNAME":
				if (authController != null) {
					// fetch the current user from the auth controller
					replacement = StringUtil.getStringInstance(authController.getCurrentUser().getUserDisplayName());
				} else {
					LOGGER.error("got no auth controller to replace %USERDISPLAYNAME% placeholder");
				}
				break;
			case "CURRENTDATE":
				replacement = DateUtil.formatDate(new Date(), getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.DATE_DISPLAY_FORMAT));
				break;
			case "BASEURL":
				replacement = getConfiguration().doReplacements(null, "%BASEURL%");
				break;
			default:
				List<String> propertyReplacements = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.PRINTMANAGER_TEMPLATE_PROPERTY_REPLACEMENTS);
				if (propertyReplacements.contains(placeholder)) {
					replacement = getConfiguration().getString(placeholder, "");
				}
				break;
		}
		return replacement;
	}
	
	/**
	 * Returns the current user's display name HTML-escaped, with a null name turned into "", or ""
	 * after logging when no auth controller is set.
	 */
	protected String getEscapedUserDisplayName() {
		String userDisplayName = "";
		if (authController != null) {
			userDisplayName = StringUtils.defaultString(StringEscapeUtils.escapeHtml(authController.getCurrentUser().getUserDisplayName()));
		} else {
			LOGGER.error("got no auth controller to replace %USERDISPLAYNAME% placeholder");
		}
		return userDisplayName;
	}


	private String replaceMetaFieldsForTemplate(String template) {
		// Replace %META_field% with the meta field value of the htmlDocuments or with an empty string if the field doesn't exist
		Matcher metaFieldMatcher = TEMPLATE_METAFIELD_PATTERN.matcher(template);
		while (metaFieldMatcher.find()) {
			Set<String> metaFieldValues = new HashSet<>();
			String metaFieldMatch = StringUtils.lowerCase(metaFieldMatcher.group(1));

			for (String htmlDocument : htmlDocuments) {
				String metaFieldValue = getResourceController().getMeta(metaFieldMatch, htmlDocument);
				if (!StringUtil.isNullOrEmpty(metaFieldValue)) {
					metaFieldValues.add(metaFieldValue);
				}
			}

			if (!metaFieldValues.isEmpty()) {
				String metaValuesConcat = StringUtils.join(metaFieldValues, ", ");
				template = template.replace(StringUtil.encode(metaFieldMatcher.group()),
						StringEscapeUtils.escapeHtml(metaValuesConcat));
			}
			else {
				template = template.replace(StringUtil.encode(metaFieldMatcher.group()), "");
			}
		}
		return template;
	}

	/**
	 * Builds the merged HTML with the print script for the browser and returns its URL. Old print
	 * folders are swept instead of old PDFs, and this folder is kept because the browser loads its
	 * resources from it.
	 */
	@Override
	public String generateHtmlDoc() {
		init();
		deleteOldPrintFolders();

		List<String> htmlFiles = createListWithHtmlFiles();
		createOneHtmlFile(htmlFiles, true);

		return HTML_URL;
	}

	/**
	 * Fetches one document into the print folder and copies its relative images and CSS next to
	 * it. The id may end in "#anchor": the part before "#" is fetched, while the file name keeps
	 * the anchor, e.g. "dir/page.htm#sec" is stored as "page.htm#sec". A failed fetch is logged
	 * and returns normally, so createListWithHtmlFiles still lists the name.
	 */
	private void retrieveDoc(String docId) throws IOException {
		LOGGER.info("Parsing docId: " + docId);
		InputStream streamedDocument = null;
		String actualDocId;
		if (docId.contains("#")) {
			String[] docIdParts = docId.split("#");
			actualDocId = docIdParts[0];
		} else {
			actualDocId = docId;
		}

		try {
			// The user-generated check gets the full id, anchor included, whereas the stream fetch
			// uses the id without it.
			if (handleAsUserGeneratedContent(docId)) {
				streamedDocument = createUserGeneratedContentDocument(docId);
			} else {
				streamedDocument = getResourceStream(actualDocId.replace("\\", "\\\\"));
			}
		} catch (Exception e) {
			LOGGER.error("The html file to be read could not be found! ", e);
			return;
		}

		String docName = getDocName(docId);

		File fileF = new File(PDF_SAVE_PATH + printingFolderName + docName);
		// Canonical-path check, so a name resolving outside the print folder is rejected with an
		// IOException before anything is written.
		if (!isInsideFolder(fileF, PDF_SAVE_PATH + printingFolderName)) {
			throw new IOException("document path outside of print folder: " + docId);
		}
		writeFileToDisk(fileF, streamedDocument);

		// read files with jsoup and get css & img elements
		String content = FileUtil.getFileContent(fileF.getAbsolutePath());
		// An empty fetched file is deleted and reported, so the caller skips it.
		if (StringUtil.isNullOrEmpty(content, true)) {
			fileF.delete();
			throw new IOException("file content is null or empty!");
		}
		org.jsoup.nodes.Document doc =
				Jsoup.parse(fileF, modelFacade.getConfiguration().getString("global.documentEncoding", "UTF-8"));
		Elements elementsToParse = new Elements();
		Elements images = new Elements();
		Elements cssToParse = new Elements();

		// Only stylesheet links ending in ".css" and not pointing at http(s) URLs are copied.
		Elements css = doc.select("link[href$=.css]");
		for (int i = 0; i < css.size(); i++) {
			if (!css.get(i).attr("href").contains("http://")
					&& !css.get(i).attr("href").contains("https://")) {
				cssToParse.add(css.get(i));
			}
		}

		for (String img : ALL_IMAGES) {
			Elements elem = doc.select("img[src$=." + img + "]");
			for (int i = 0; i < elem.size(); i++) {
				if (!elem.get(i).attr("src").contains("http://")
						&& !elem.get(i).attr("src").contains("https://")) {
					images.add(elem.get(i));
				}
			}
		}

		elementsToParse.addAll(images);
		elementsToParse.addAll(cssToParse);
		Set<Element> elementsToRetrieve = removeDuplicates(elementsToParse);

		// jsoup's select also matches the element itself, so this yields the img src, or else the
		// link href.
		for (Element elem : elementsToRetrieve) {
			String resource = elem.select("img").attr("src");
			if (resource.equals("")) {
				resource = elem.select("link").attr("href");
			}
			retrieveResource(resource, docId);
		}
	}

	/**
	 * Renders a document from its metadata: every meta value becomes a string, the template
	 * handler renders the resulting list item, and the text is encoded with the platform default
	 * charset.
	 */
	private InputStream createUserGeneratedContentDocument(String docId) {
		Map<String, List<Object>> metas = getResourceController().getCurrentMetasAll(docId);
		// convert all meta values to string
		Map<String, List<String>> stringMetas = new HashMap<>();
		for (String key : metas.keySet()) {
			stringMetas.put(key, metas.get(key).stream().map(String::valueOf).collect(Collectors.toList()));
		}
		SHIListItem modelForTemplate = SHIListItemFactory.createFromMetas(stringMetas, null);
		return new ByteArrayInputStream(templateHandler.getEntry(modelForTemplate).getBytes());
	}

	private boolean handleAsUserGeneratedContent(String docId) {
		// only true if the config property is set, the document has a "user" meta and the template handler is not null
		return  getConfiguration().getBooleanEntry(propertyPrefix, PropertieEntry.PRINTMANAGER_HANDLE_USER_GENERATED_CONTENT)
				&& isUserGeneratedContent(docId)
				&& templateHandler != null;
	}

	private boolean isUserGeneratedContent(String docId) {
		return ! StringUtil.isNullOrEmpty(getResourceController().getMeta("user", docId));
	}

	/**
	 * Copies one resource referenced by docId into the print folder. The first lookup merges the
	 * resource with docId's folder. When that yields no stream and the resource does not start
	 * with "..", it retries with docId up to its last slash plus "/" plus the resource. Otherwise
	 * it tries the resource as given. Each lookup is prefixed by the embedded resource path when
	 * configured.
	 */
	private void retrieveResource(String resource, String docId) throws IOException {
		// check if resource has already been written to disk
		if (writtenResources.contains(resource)) {
			return;
		}
		// set is cleared after pdf generation
		writtenResources.add(resource);

		LOGGER.info("Resource found: " + resource);
		String embeddedResourcePath = modelFacade.getConfiguration().getString("com.seldetia.solrbrowser.control.printmanager.embeddedResourcePath", "");

		// assume resource path is relative to path of html file
		String resourcePath = FileUtil.mergePaths(FileUtil.getFilePath(docId), resource, true).replace('\\', '/');

		InputStream resourceStream = null;
		if (!StringUtil.isNullOrEmpty(embeddedResourcePath)) {
			resourceStream = getResourceStream(embeddedResourcePath + "/" + resourcePath);
		} else {
			resourceStream = getResourceStream(resourcePath);
		}

		// retry if resource not found... resolve it against the part of the docId before the last slash
		if (resourceStream == null && !resource.startsWith("..")) {
			if (docId.contains("/")) {
				// E.g. docId "manual/ch1/page.htm" and resource "img/a.png" give
				// "manual/ch1/img/a.png".
				resourcePath = docId.substring(0, docId.lastIndexOf("/"));
			} else {
				resourcePath = docId;
			}
			resourcePath = resourcePath + "/" + resource;
			if (!StringUtil.isNullOrEmpty(embeddedResourcePath)) {
				resourceStream = getResourceStream(embeddedResourcePath + "/" + resourcePath);
			} else {
				resourceStream = getResourceStream(resourcePath);
			}
		}

		// retry if resource not found... try treating it as relative path from root
		if (resourceStream == null) {
			resourcePath = resource;
			if (!StringUtil.isNullOrEmpty(embeddedResourcePath)) {
				resourceStream = getResourceStream(embeddedResourcePath + "/" + resourcePath);
			} else {
				resourceStream = getResourceStream(resourcePath);
			}
		}

		// Every "../" is stripped, so "../css/x.css" lands at "print_abc/css/x.css";
		// createOneHtmlFile strips "../" from href and src the same way, so the merged page finds
		// the copies.
		File resourceFile = new File(PDF_SAVE_PATH + printingFolderName
				+ resource.replaceAll("\\.\\./", ""));
		if (!isInsideFolder(resourceFile, PDF_SAVE_PATH + printingFolderName)) {
			LOGGER.error("resource path outside of print folder: " + resource);
			return;
		}
		writeFileToDisk(resourceFile, resourceStream);
	}

	/**
	 * Canonical paths resolve ".." and links; Path.startsWith compares whole name elements, so
	 * ".../print_abc2/x" is not inside ".../print_abc".
	 */
	private static boolean isInsideFolder(File file, String folder) throws IOException {
		Path base = new File(folder).getCanonicalFile().toPath();
		return file.getCanonicalFile().toPath().startsWith(base);
	}

	/**
	 * Reads the whole document through the resource controller's piped stream into memory. When no
	 * controller is set, or its read throws one of the caught exceptions, the DDB data access
	 * object is asked instead.
	 */
	protected InputStream getResourceStream(String docid) {
		if (getResourceController() != null) {
			ResourceControllerData data = ResourceControllerData.generateResourceData(docid);
			try {
				getResourceController().getDocumentStream(data);
				byte[] result = IOUtils.toByteArray(data.getPipedInputStream());
				return new ByteArrayInputStream(result);
			} catch (ResourceNotAllowedException e) {
				LOGGER.error("resource is not allowed: " + docid, e);
			} catch (IOException e) {
				LOGGER.error("IOException loading: " + docid, e);
			}
		}

		IDDB ddb = (IDDB) getDataAccessObject(DataAccessTypes.DDB);
		return ddb.getResourceStream(docid);
	}

	/**
	 * Writes a stream to a file and creates PDF_PATH and the parent folders first. Files named
	 * ending in "htm" or "html" are decoded with the configured document encoding and written as
	 * UTF-8. Other files are copied byte for byte in 1 KB chunks. A null file or stream writes
	 * nothing.
	 */
	protected void writeFileToDisk(File fileF, InputStream stream) throws IOException {
		if (fileF == null || stream == null) {
			return;
		}

		if (!FileUtil.exists(PDF_PATH)) {
			FileUtil.createFullPath(PDF_PATH);
		}

		// check parent path for both resources and images
		if (!FileUtil.exists(fileF.getParent())) {
			FileUtil.createFullPath(fileF.getParent());
		}

		int read = 0;
		byte[] bytes = new byte[1024];
		// create the target file
		OutputStream outputStream = new FileOutputStream(fileF);
		if (fileF.getName().endsWith("htm") || fileF.getName().endsWith("html")) {
			// set encoding
			String docEncoding = modelFacade.getConfiguration().getString("global.documentEncoding", "UTF-8");
			String content = StringUtil.getStringFromStream(stream, docEncoding);
			InputStream streamedDocument = new ByteArrayInputStream(content.getBytes(Charset.forName(docEncoding)));
			InputStreamReader reader = new InputStreamReader(new BufferedInputStream(streamedDocument), docEncoding);
			OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(outputStream), "UTF-8");
			char[] chars = new char[1024];
			while ((read = reader.read(chars)) != -1) {
				writer.write(chars, 0, read);
			}
			writer.flush();
			reader.close();
			writer.close();
		} else {
			try {
				while ((read = stream.read(bytes)) != -1) {
					outputStream.write(bytes, 0, read);
				}
			} catch (Exception e) {
				LOGGER.error("Fehler beim Bytes schreiben");
			} finally {
				outputStream.flush();
				outputStream.close();
			}
		}
	}

	/**
	 * Resets the written-resource set along with the folder, so a later print on this instance
	 * copies resources again.
	 */
	private void deleteTempFiles() {
		writtenResources = new HashSet<>();
		FileUtil.delDir(PDF_PATH);
	}

	/**
	 * Derives the on-disk file name: "a/b/c.htm" gives "c.htm"; "a/b/c" gives "" because the last
	 * part has no dot; "c" gives "c.htm"; "c.html" stays as is. Forward slashes are checked before
	 * backslashes.
	 */
	private String getDocName(String docId) {
		// Prepare name if it is a path
		if (docId.contains("/")) {
			return prepareDocName("/", docId);
		} else if (docId.contains("\\")) {
			return prepareDocName("\\", docId);
		} else if (docId.contains(".")) {
			return docId;
		} else {
			return docId + ".htm";
		}
	}

	private String prepareDocName(String slash, String docName) {
		int pos = docName.lastIndexOf(slash);
		docName = docName.substring(pos + 1, docName.length());

		if (StringUtils.isNotBlank(docName) && docName.contains(".")) {
			return docName;
		}

		return "";
	}

	public List<String> getHtmlDocuments() {
		return htmlDocuments;
	}

	@Override
	public void setHtmlDocuments(List<String> htmlDocuments) {
		this.htmlDocuments = htmlDocuments;
	}

	private void deleteOldFiles() {
		FileUtil.delOldFiles(PDF_SAVE_PATH, TIME_TO_KEEP, "pdf");
	}

	private void deleteOldPrintFolders() {
		// The regex matches paths whose last segment starts with "print_", after either separator.
		FileUtil.deleteOldFolders(PDF_SAVE_PATH, TIME_TO_KEEP, "[/\\\\]print_[^/\\\\]*$");
	}

	/**
	 * Fetches each distinct id once, in list order, and returns the file names written to the
	 * print folder. A null or empty list returns an empty list and leaves writtenResources
	 * untouched.
	 */
	private List<String> createListWithHtmlFiles() {
		List<String> htmlFiles = new ArrayList<>();
		Set<String> createdDocs = new HashSet<>();
		if ((htmlDocuments != null) && !htmlDocuments.isEmpty()) {
			writtenResources = new HashSet<>();
			for (String currentHtmlDoc : htmlDocuments) {
				if (createdDocs.contains(currentHtmlDoc)) {
					continue;
				}
				createdDocs.add(currentHtmlDoc);
				try {
					retrieveDoc(currentHtmlDoc);
					String docName = getDocName(currentHtmlDoc);
					htmlFiles.add(docName);
				} catch (IOException e) {
					LOGGER.error("error creating doc: " + currentHtmlDoc, e);
					
				}
			}
		}
		return htmlFiles;
	}

	/**
	 * @return new name of HTML file
	 */
	protected String createOneHtmlFile(List<String> htmlFiles, boolean addJSFunction) {
		String encoding = modelFacade.getConfiguration().getString("global.documentEncoding", "UTF-8");

		StringBuilder toConvert = new StringBuilder();
		int i = 0;

		if ((htmlFiles != null) && !htmlFiles.isEmpty()) {
			// Entries without ".htm" are skipped; ".html" also matches since it contains ".htm".
			while (!htmlFiles.get(i).contains(".htm")) {
				i++;
				if (i > htmlFiles.size() - 1) {
					return "";
				}
			}

			StringBuilder firstDocumentContent = new StringBuilder(
					FileUtil.getFileContent(PDF_SAVE_PATH + printingFolderName + htmlFiles.get(i)));

			int indexBuffer;
			String[] removeParts = { "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" };
			for (String part : removeParts) {
				if ((indexBuffer = firstDocumentContent.indexOf(part)) != (-1)) {
					firstDocumentContent.delete(indexBuffer, indexBuffer + part.length());
				}
			}

			// Insertion point just after "<head>" (6 characters), or the very start when there is
			// no head tag.
			indexBuffer = firstDocumentContent.indexOf("<head>");
			if (indexBuffer != (-1)) {
				indexBuffer += 6;
			} else {
				indexBuffer = 0;
			}
			// insert changes firstDocumentContent itself, so the anchored branch below parses the
			// text with the meta tag already in it.
			StringBuilder replacedHeaderContent = new StringBuilder(
					firstDocumentContent.insert(indexBuffer, "<meta charset=\"" + encoding + "\"/>"));

			List<String> cssIncludes = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.PRINTMANAGER_CSS_INCLUDES);
			StringBuilder cssIncludesBuilder = new StringBuilder();
			for (String include : cssIncludes) {
				try {
					if (StringUtils.isNotBlank(include)) {
						retrieveResource(include, htmlFiles.get(i));
						cssIncludesBuilder.append(buildCssIncludeTag(include));
					}
				} catch (IOException e) {
					LOGGER.error("error creating one html file", e);
				}
			}
			// Inserted at the same index as the meta tag, so the CSS links come before it:
			// "<head><link …><meta charset=…>".
			replacedHeaderContent.insert(indexBuffer, cssIncludesBuilder);

			if ((indexBuffer = replacedHeaderContent.indexOf("<title>")) != (-1)) {
				// Cuts from "<title>" through "</title>" (8 characters).
				replacedHeaderContent.delete(indexBuffer, replacedHeaderContent.indexOf("</title>") + 8);
			}

			// Font files are copied into the print folder so the DOCX path can find them next to
			// the merged HTML.
			List<String> fontIncludes = getProperty(PropertieEntry.PRINTMANAGER_FONTS_INCLUDES);
			for (String include : fontIncludes) {
				try {
					retrieveResource(include, htmlFiles.get(i));
				} catch (IOException e) {
					LOGGER.error("error retrieving resource", e);
				}
			}

			if (addJSFunction) {
				String jsFunction = generateJavaScript();
				indexBuffer = replacedHeaderContent.indexOf("<head>");
				if (indexBuffer == (-1)) {
					replacedHeaderContent.insert(0, jsFunction);
				} else {
					replacedHeaderContent.insert(indexBuffer + 6, jsFunction);
				}
			}

			toConvert.append(replacedHeaderContent);

			// For an anchored first entry, everything from "<body" on is replaced by the container
			// div and the inner HTML of the element with that id. Following entries whose anchors
			// occur in that content are dropped.
			if (htmlFiles.get(i).contains("#")) {
				String firstAnchor = htmlFiles.get(i).split("#")[1];
				Element firstContent = Jsoup.parse(firstDocumentContent.toString()).getElementById(firstAnchor);
				if (firstContent != null) {
					removeInnerAnchors(htmlFiles, htmlFiles.get(i), firstContent.html());
					toConvert.replace(toConvert.indexOf("<body"), toConvert.length(),
							"<body>" + buildContainer(htmlFiles.get(i)) + firstContent.html());
				}
			} else {
				String printContainerStart = buildContainer(htmlFiles.get(i));
				String printContainerEnd = generateDocEndPart(htmlFiles.get(i));

				// The opening body tag becomes the container div, and "</body>" to the end becomes
				// "</div>"; this drops "</html>", which is appended again after the other
				// documents.
				int indexBodyStart = toConvert.indexOf("<body");
				if (indexBodyStart > -1) {
					int indexBodyEnd = toConvert.indexOf(">", indexBodyStart) + 1;
					toConvert.replace(indexBodyStart, indexBodyEnd, printContainerStart);
					toConvert.replace(toConvert.indexOf("</body>"), toConvert.length(), printContainerEnd);
				} else {
					toConvert.insert(0, printContainerStart);
					toConvert.append(printContainerEnd);
				}
			}

			// drop the first i + 1 entries
			for (int index = 0; index <= i; index++) {
				htmlFiles.remove(0);
			}

			if (0 < htmlFiles.size()) {
				for (String document : htmlFiles) {
					if (document.contains(".htm")) {
						String documentContent = FileUtil.getFileContent(
								PDF_SAVE_PATH + printingFolderName + document);
						String documentBody;
						if (document.contains("#")) {
							org.jsoup.nodes.Document doc = Jsoup.parse(documentContent);
							// Takes the inner HTML of the element with the entry's anchor id,
							// wrapped in its own container div.
							documentBody = buildContainer(document)
									+ doc.getElementById(document.split("#")[1]).html() + "</div>";
							removeInnerAnchors(htmlFiles, document, documentBody);
						} else {
							documentBody = buildContainer(document) + StringUtil.getBody(documentContent) + "</div>";
						}
						toConvert.append(documentBody);
					}
				}
			}

			toConvert.append("</body>");
			toConvert.append("</html>");

			String convertString = toConvert.toString();
			if (!convertString.toLowerCase().contains("<!doctype")) {
				// Adds a doctype only when neither is present and a bare "<html>" tag exists.
				convertString = convertString.replace("<html>", "<!DOCTYPE html><html>");
			}

			// parse document from String
			try {
				// Re-parses the page to strip "../" from every href, or else src, so paths match
				// the flattened copies made by retrieveResource; post-processors then run. If
				// parsing fails, the unmodified string is written and no post-processor runs.
				org.jsoup.nodes.Document parsed = Jsoup.parse(convertString, "UTF-8");
				Iterator<Element> e = parsed.getAllElements().iterator();
				while (e.hasNext()) {
					Element node = e.next();
					if (node == null) {
						continue;
					}

					if (node.hasAttr("href")) {
						String modifiedValue = node.attr("href").replaceAll("\\.\\./", "");
						node.attr("href", modifiedValue);
					} else if (node.hasAttr("src")) {
						String modifiedValue = node.attr("src").replaceAll("\\.\\./", "");
						node.attr("src", modifiedValue);
					}
				}
				for (IPrintPostProcessor postProcessor : postProcessors) {
					postProcessor.process(parsed);
				}
				convertString = parsed.html();
			} catch (Exception e) {
				// body could not be parsed, saving raw string
			}

			// insert print JS function and container
			if (addJSFunction) {
				// The print page gets an onload call to printPage, so the browser's print dialog
				// opens once loading is done.
				convertString = convertString.replace("<body",
						"<body id=\"contentContainer\" onload='printPage();'");
			} else {
				convertString = convertString.replace("<body",
						"<body id=\"contentContainer\"");
			}

			FileUtil.writeFile(convertString, PDF_SAVE_PATH + printingFolderName, encoding, PRINTING_HTML_FILE_NAME,
					"");
			// Registered under the folder-relative name, matching the dir and name parameters of
			// HTML_URL.
			storeFile(PDF_SAVE_PATH + printingFolderName + PRINTING_HTML_FILE_NAME,
					printingFolderName + PRINTING_HTML_FILE_NAME);

			return PRINTING_HTML_FILE_NAME;
		}
		return "";
	}

	@Override
	public String getFileSystemFilePath() {
		return fileSystemFilePath;
	}

	/**
	 * Walks htmlFiles from the start, skips the entry equal to document, and removes following
	 * entries whose anchor text occurs in documentBody. It stops at the first entry without "#" or
	 * whose anchor does not occur. For example, in ["p.htm#a", "p.htm#b", "q.htm"], with document
	 * "p.htm#a" and a body containing "b", "p.htm#b" is removed and the walk stops at "q.htm". The
	 * check is a plain substring test on the body text.
	 */
	private void removeInnerAnchors(List<String> htmlFiles, String document,
			String documentBody) {
		Iterator<String> it = htmlFiles.iterator();
		while (it.hasNext()) {
			String file = it.next();
			if (file.equals(document)) {
				continue;
			}
			if (!file.contains("#") || !documentBody.contains(file.split("#")[1])) {
				break;
			}
			it.remove();
		}
	}

	/**
	 * Builds a printPage() script that calls document.execCommand("print") on Internet Explorer,
	 * detected by "MSIE " or Trident rv:11, and window.print() elsewhere.
	 */
	protected String generateJavaScript() {
		String jsFunction = "<script type=\"text/javascript\">";
		jsFunction = jsFunction + "function printPage() {";
		jsFunction = jsFunction + "var ua = window.navigator.userAgent;";
		jsFunction = jsFunction + "var msie = ua.indexOf(\"MSIE \");";
		jsFunction = jsFunction
				+ "if (msie > 0 || !!navigator.userAgent.match(/Trident.*rv\\:11\\./))";
		jsFunction = jsFunction + "document.execCommand(\"print\", false, null);";
		jsFunction = jsFunction + "else ";
		jsFunction = jsFunction + "window.print();";
		jsFunction = jsFunction + "}";
		jsFunction = jsFunction + "</script>";

		return jsFunction;
	}

	/**
	 * Closes the div opened by buildContainer for the shell document; subclasses may override it
	 * per document name.
	 */
	protected String generateDocEndPart(String sFN) {
		return "</div>";
	}

	/**
	 * Orders elements in a TreeSet keyed by img src, else link href, else script src. The
	 * comparator returns 0 when keys match and 1 otherwise, so new elements sort after existing
	 * ones. retrieveResource's written-resource check still keeps any resource from being written
	 * twice.
	 */
	public Set<Element> removeDuplicates(List<Element> elements) {
		Set<Element> uniqueElements = new TreeSet<>(new Comparator<Element>() {
			@Override
			public int compare(Element elem1, Element elem2) {
				String resource1 = elem1.select("img").attr("src");
				if (resource1.equals("")) {
					resource1 = elem1.select("link").attr("href");
				}
				if (resource1.equals("")) {
					resource1 = elem1.select("script").attr("src");
				}

				String resource2 = elem2.select("img").attr("src");
				if (resource2.equals("")) {
					resource2 = elem2.select("link").attr("href");
				}
				if (resource2.equals("")) {
					resource2 = elem2.select("script").attr("src");
				}

				if (resource1.equals(resource2)) {
					return 0;
				}
				return 1;
			}
		});

		uniqueElements.addAll(elements);

		return uniqueElements;
	}

	/**
	 * The document name becomes the div id, e.g. "<div id='page.htm'>".
	 */
	protected String buildContainer(String docid) {
		return "<div id='" + docid + "'>";
	}

	private String buildCssIncludeTag(String css) {
		return "<link href=\"" + css + "\" type=\"text/css\" rel=\"stylesheet\">";
	}

	public ListItemTemplateHandler getTemplateHandler() {
		return this.templateHandler;
	}

	public void setTemplateHandler(PrintManagerTemplateHandler templateHandler) {
		this.templateHandler = templateHandler;
	}

	public String getPRINTING_PDF_FILE_NAME() {
		return PRINTING_PDF_FILE_NAME;
	}

	public List<IPrintPostProcessor> getPostProcessors() {
		return postProcessors;
	}

	public void setPostProcessors(List<IPrintPostProcessor> postProcessors) {
		this.postProcessors = postProcessors;
	}

	@Override
	public void setAttributeProvider(IAttributeProvider<SHIListItem> attributeProvider) {
		// unused in this class
	}

}
