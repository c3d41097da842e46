/*
 * Backing bean for the print manager, which turns queued documents, single documents or raw HTML
 * into HTML or PDF exports and streams the result as a download. The queue lives in
 * IPrintManagerController. Each export path hands a list of document sources to
 * IPrintManagerDocGenController and stores the returned file path in exportDocument, which the
 * streaming methods later read. The shouldStream flag is set by convertHtmlToPdf and
 * prepareDownloadPDF and cleared when streamDownloadFile finishes. saveAsPdf generates and streams
 * in one call, taking the file from the generator's own path.
 */
package com.seldetia.solrbrowser.view.printmanager;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.document.IDocumentControllerV2;
import com.seldetia.solrbrowser.control.printmanager.IPrintManagerController;
import com.seldetia.solrbrowser.control.printmanager.IPrintManagerDocGenController;
import com.seldetia.solrbrowser.control.printmanager.impl.PrintManagerDocGenController;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.model.print.IPrintDocument;
import com.seldetia.solrbrowser.model.print.IPrintDocumentFactory;
import com.seldetia.solrbrowser.model.print.impl.PrintDocumentImpl;
import com.seldetia.solrbrowser.model.printmanager.PRINT_MODES;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.MimeTypes;

public class PrintManagerBB implements Serializable {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PrintManagerBB.class);

    private static final long serialVersionUID = -3586239188249631795L;

    /**
     * Holds the print queue; many getters and export methods read it, so it must be injected
     * before they are used.
     */
    private IPrintManagerController printManagerController;
    private IPrintDocumentFactory printDocumentFactory;
    private IDocumentControllerV2 docController;

    // path to export document
    private String exportDocument;

    private String linkedPage = "printmanager.jsf";

    /**
     * Delegates to the generator's prepare step; the generator must already be injected.
     */
    public void preValidate() {
        this.printManagerDocGenController.prepare();
    }

    public String getLinkedPage() {
        return linkedPage;
    }

    public void setLinkedPage(String linkedPage) {
        this.linkedPage = linkedPage;
    }

    /**
     * Used as the size of both buffered streams and of the copy buffer in the two download
     * methods.
     */
    private static final int DEFAULT_BUFFER_SIZE = 10240; // 10KB.

    private TreeDataController treeController;

    private IPrintManagerDocGenController printManagerDocGenController;

    /**
     * Set by triggerStream and cleared by streamDone; it starts false, so nothing is marked for
     * streaming until an export asks for it.
     */
    private boolean shouldStream = false;

    public boolean isDisplayPrintingDocument() {
        return !printManagerController.isPrintingDocumentEmpty();
    }

    public TreeDataController getTreeController() {
        return treeController;
    }

    public void setTreeController(TreeDataController treeController) {
        this.treeController = treeController;
    }

    public IPrintDocumentFactory getPrintDocumentFactory() {
        return printDocumentFactory;
    }

    public void setPrintDocumentFactory(IPrintDocumentFactory printDocumentFactory) {
        this.printDocumentFactory = printDocumentFactory;
    }

    public IPrintManagerController getPrintManagerController() {
        return printManagerController;
    }

    public void setPrintManagerController(IPrintManagerController printManagerController) {
        this.printManagerController = printManagerController;
    }

    public List<IPrintDocument> getPrintingDocuments() {
        return this.printManagerController.getPrintingDocument(true);
    }

    public void deleteDocument(String documentSrc) {
        this.printManagerController.removePrintDoc(documentSrc);
    }

    /**
     * Clears the queue and drops the last export path, so the previous export is no longer offered
     * for streaming.
     */
    public void reset() {
        this.printManagerController.reset();
        this.exportDocument = null;
    }

    /**
     * 
     * @param src
     */
    public void convertToPdf(String src) {

        // Wraps a single source in a list so it takes the same PDF path as the queue.
        List<String> listOfSrcField = new ArrayList<String>();
        listOfSrcField.add(src);

        convertToPdf(listOfSrcField);
    }

    /**
     * Converts the queued documents to a pdf-document.
     */
    public void convertToPdf() throws IOException {
        // An empty queue prints a notice to standard output and leaves exportDocument as it was.
        if (printManagerController.isPrintingDocumentEmpty()) {
            System.out.println("no documents to be printed out!");
            return;
        }
        LOGGER.info("printing");

        List<String> listOfSrcField = printManagerController.getSrcDocumentList(true);
        convertToPdf(listOfSrcField);

    }

    public void convertHtmlToPdf(String html, HttpServletRequest request) {
        // The generated path replaces exportDocument and the stream flag is set, so the view can
        // start the download.
        exportDocument = this.printManagerDocGenController.generatePdfDocByHtml(html, request);
        triggerStream();
    }

    /**
     * Feeds the sources to the generator and stores the PDF path; any Throwable is only logged,
     * which leaves exportDocument at its previous value.
     */
    private void convertToPdf(List<String> listOfSrcField) {
        printManagerDocGenController.setHtmlDocuments(listOfSrcField);
        try {
            exportDocument = this.printManagerDocGenController.generatePdfDoc();
        } catch (Throwable t) {
            LOGGER.error("error printing documents", t);
        }
        LOGGER.info("pdfDocument -> " + exportDocument);
    }

    /**
     * Action method that builds the HTML export and returns an empty outcome string.
     */
    public String print() {
        printDocs();
        return "";
    }

    /**
     * Generates the html document of the queued documents.
     */
    public void printDocs() {
        // Same flow as the PDF path, but the generator builds HTML, and the queue is not checked
        // for emptiness first.
        List<String> listOfSrcField = printManagerController.getSrcDocumentList(true);
        printManagerDocGenController.setHtmlDocuments(listOfSrcField);
        exportDocument = this.printManagerDocGenController.generateHtmlDoc();
    }

    /**
     * return path to pdf file
     * 
     * @return
     */
    public String getDocsAsPDF() {
        // Converts the whole queue without an emptiness check and returns the path, or the
        // previous path if conversion failed.
        List<String> listOfSources = printManagerController.getSrcDocumentList(true);
        convertToPdf(listOfSources);

        return exportDocument;
    }

    public void printCurrentDoc() {
        printCurrentDoc("docId");
    }

    public void printCurrentDoc(String altDocIdParam) {
        // Without a document controller, the single id comes from the request parameter named by
        // altDocIdParam, read through the generator cast to PrintManagerDocGenController; with
        // one, all current scaffold document ids are printed together.
        if (this.docController == null) {
            PrintManagerDocGenController guard = (PrintManagerDocGenController) getPrintManagerDocGenController();
            printDoc(guard.getParam(altDocIdParam));
            return;
        }

        // get all scaffoldDocIds
        printDocs(docController.getCurrentScaffoldDocIds(true));
    }

    public void printDoc(String documentSrc) {
        List<String> listOfSrcField = new ArrayList<String>();
        listOfSrcField.add(documentSrc);
        printDocs(listOfSrcField);
    }

    private void printDocs(List<String> documentSources) {
        printManagerDocGenController.setHtmlDocuments(documentSources);
        exportDocument = this.printManagerDocGenController.generateHtmlDoc();
    }

    public IPrintManagerDocGenController getPrintManagerDocGenController() {
        return printManagerDocGenController;
    }

    public void setPrintManagerDocGenController(IPrintManagerDocGenController printManagerDocGenController) {
        this.printManagerDocGenController = printManagerDocGenController;
    }

    public void prepareDownloadPDF() throws IOException {
        // Returns before converting or flagging when the queue is empty, so shouldStream stays
        // false.
        if (this.printManagerController.isPrintingDocumentEmpty()) {
            return;
        }

        convertToPdf();
        triggerStream();
    }

    public void print(String mode) {
        // The mode is upper-cased before lookup, so "pdf" and "PDF" both select PDF; a name with
        // no PRINT_MODES constant makes valueOf throw IllegalArgumentException.
        switch (PRINT_MODES.valueOf(mode.toUpperCase())) {
            case HTML: {
                printDocs();
                break;
            }
            case PDF: {
                try {
                    convertToPdf();
                } catch (IOException e) {
                    LOGGER.error("couldn't convert to pdf", e);
                }
                break;
            }
        }
    }

    /**
     * Writes the exported file to the response stream.
     * 
     * @throws IOException
     */
    public void streamDownloadPDF() throws IOException {
        streamDownloadFile();
    }

    /**
     * Streams exported document for download after convert process is done.
     * 
     * @throws IOException
     */
    public void streamDownloadFile() throws IOException {
        // Streams whatever path the latest export stored in exportDocument.
        streamDownloadFile(exportDocument);
    }

    /**
     * Download the file from the given path.
     * 
     * 
     * @throws IOException
     */
    public void streamDownloadFile(String path) throws IOException {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ExternalContext externalContext = facesContext.getExternalContext();
        HttpServletResponse response = (HttpServletResponse) externalContext.getResponse();
        File file = new File(path);

        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        try {
            // Open streams.
            input = new BufferedInputStream(new FileInputStream(file), DEFAULT_BUFFER_SIZE);

            // Init servlet response.
            response.reset();
            // Content-Type is derived from the file extension by Jetty's MimeTypes; the reset just
            // before it clears any headers already set on the response.
            response.setHeader("Content-Type", MimeTypes.getDefaultMimeByExtension(path));
            response.setHeader("Content-Length", String.valueOf(file.length()));
            // The download name is the file name part of the canonical path, sent as an attachment
            // so the browser saves the file instead of displaying it.
            response.setHeader("Content-Disposition", "attachment; filename=\""
                    + FileUtil.getFileName(file.getCanonicalPath().toString()) + "\"");
            output = new BufferedOutputStream(response.getOutputStream(), DEFAULT_BUFFER_SIZE);

            // Write file contents to response.
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int length;
            // Copies the file in 10KB chunks until read returns -1 at end of file.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // Finalize task.
            output.flush();

        } finally {
            // Gently close streams.
            closeIoResource(output);
            // Output is closed before input, and close failures are only logged, never thrown.
            closeIoResource(input);
        }

        // Inform JSF that it doesn't need to handle response.
        streamDone();
        // responseComplete stops JSF from rendering its own view into the response that now holds
        // the file; the stream flag was cleared just before this, and only when the copy
        // succeeded.
        facesContext.responseComplete();

    }

    protected void streamDone() {
        this.shouldStream = false;

    }

    protected void triggerStream() {
        this.shouldStream = true;

    }

    /**
     * Lets the view check whether an export is waiting to be streamed.
     */
    public boolean shouldStream() {
        return this.shouldStream;
    }

    /**
     * Close a given IO resource.
     * 
     * @param resource
     *            The IO resource to be closed.
     */
    private static void closeIoResource(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                LOGGER.error("Error closing the IO resources after a request to print a PDF file!", e);
            }
        }
    }

    public boolean getIsSelectionEmpty() {
        return getPrintManagerController().getPrintingDocument(false).size() <= 0;
    }

    public String getListStatus() {
        return getPrintManagerController().getListStatus();
    }

    public boolean getIsInQueue(String src) {
        Iterator<IPrintDocument> docIt = getPrintManagerController().getPrintingDocument(false).iterator();
        boolean found = false;
        // Linear scan that stops at the first document whose source equals src; equals is called
        // on the document's source, not on src.
        while (docIt.hasNext() && !found) {
            IPrintDocument doc = docIt.next();
            found = doc.getSrc().equals(src);
        }
        return found;
    }

    public boolean getIsInQueue() {
        // Checks the document named by the docId request parameter, read through the generator
        // cast to PrintManagerDocGenController.
        PrintManagerDocGenController guard = (PrintManagerDocGenController) getPrintManagerDocGenController();
        return getIsInQueue(guard.getParam("docId"));
    }

    public void saveAsPdf(String src) throws IOException {
        // Generates a PDF for one source and streams it at once; the file comes from
        // getFileSystemFilePath rather than exportDocument, which stays unchanged.
        printManagerDocGenController.setHtmlDocuments(Arrays.asList(src));
        printManagerDocGenController.generatePdfDoc();
        // Prepare.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ExternalContext externalContext = facesContext.getExternalContext();
        HttpServletResponse response = (HttpServletResponse) externalContext.getResponse();
        File file = new File(printManagerDocGenController.getFileSystemFilePath());
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        try {
            // Open streams.
            input = new BufferedInputStream(new FileInputStream(file), DEFAULT_BUFFER_SIZE);

            // Init servlet response.
            response.reset();
            // Content-Type is fixed to PDF here instead of being derived from the extension.
            response.setHeader("Content-Type", "application/pdf");
            response.setHeader("Content-Length", String.valueOf(file.length()));
            response.setHeader("Content-Disposition", "attachment; filename=\""
                    + FileUtil.getFileName(file.getCanonicalPath().toString()) + "\"");
            output = new BufferedOutputStream(response.getOutputStream(), DEFAULT_BUFFER_SIZE);

            // Write file contents to response.
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // Finalize task.
            output.flush();

        } finally {
            // Gently close streams.
            closeIoResource(output);
            closeIoResource(input);
        }
        // Inform JSF that it doesn't need to handle response.
        facesContext.responseComplete();
    }

    public void saveCurrentDocAsPdf() {
        // The docId parameter is read by casting the print manager controller to Controller; when
        // StringUtil.isNullOrEmpty(docId, true) holds, nothing is generated.
        String docId = ((Controller) getPrintManagerController()).getParam("docId");
        if (!StringUtil.isNullOrEmpty(docId, true)) {
            try {
                saveAsPdf(docId);
            } catch (IOException e) {
                LOGGER.error("Couldn't convert document " + docId + " to pdf.", e);
            }
        }
    }

    public void setDocumentController(IDocumentControllerV2 docController) {
        this.docController = docController;
    }

    public boolean getHasMessage() {
        return getPrintManagerController().hasMessage();
    }

    public String getMessage() {
        return getPrintManagerController().getMessage();
    }

    public int getMaxDocCount() {
        return getPrintManagerController().getMaxDocCount();
    }

    public void doPartialHandling() {

        // Only a non-empty "partial" request parameter is passed on to the controller.
        String alias = JSFUtil.getRequest().getParameter("partial");

        if (!StringUtil.isNullOrEmpty(alias)) {

            printManagerController.doPartialHandling(alias);
        }

    }

    public void printCurrentDokumantAsPDF(String docId, String alias) {
        // Clears the queue first, so it holds just this document, titled "Sofortdruck", when the
        // PDF is built.
        reset();
        addDocumentToPrintmanager("Sofortdruck", docId, alias);
        print("PDF");
    }

    public void addDocumentToPrintmanager(String title, String docId, String alias) {
        // Builds a queue entry from the source id, title and alias and hands it to the controller.
        IPrintDocument printDocument = new PrintDocumentImpl();
        printDocument.setSrc(docId);
        printDocument.setTitle(title);
        printDocument.setDocumentAlias(alias);
        this.printManagerController.addDocument(printDocument);
    }

    public String getExportDocument() {
        return exportDocument;
    }

    public void setExportDocument(String exportDocument) {
        this.exportDocument = exportDocument;
    }

}
