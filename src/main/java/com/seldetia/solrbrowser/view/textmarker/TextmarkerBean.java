package com.seldetia.solrbrowser.view.textmarker;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerController;
import com.seldetia.solrbrowser.model.textmarker.IColorPanelItem;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerDocument;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.IPage;
import com.seldetia.solrbrowser.view.favorite.FavoriteBB;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * managed bean for rendering textmarkerbuttons
 * and saving/deleting the markerInfo
 */
public class TextmarkerBean extends HttpServlet implements IPage {
	private static final long serialVersionUID = 6704602092244607705L;
	public static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextmarkerBean.class);

	private static final String FAVORITEBBNAME = "favoriteBB";

	private ITextmarkerController textmarkerController;

	/**
	 * marker info is included in jsf as parameter and is passed on saving
	 */
	private String markerInfo;

	protected boolean renderSaveSuccessMessage = false;

	protected boolean renderSaveFailMessage = false;

	protected static final String TEXTMARKERBEANNAME = "textmarkerBB";

	/**
	 * true if upload dialog was just opened or the 'back' button was pressed
	 */
	private boolean isShowImportUpload = true;

	private boolean isImportDialogRendered = false;

	/**
	 * true if the upload button was just pressed
	 */
	private boolean justUploaded = false;

	private boolean isShowComments = false;

	private List<SelectItem> importDocuments = new ArrayList<>();
	private List<String> selectedImportDocuments = new ArrayList<>();

	private String linkedPage;

	private FavoriteBB favorite;

	public ITextmarkerController getTextmarkerController() {
		return textmarkerController;
	}

	public void setTextmarkerController(ITextmarkerController textmarkerController) {
		this.textmarkerController = textmarkerController;
	}

	public String getMarkerInfo() {
		return markerInfo;
	}

	public void setMarkerInfo(String markerInfo) {
		this.markerInfo = markerInfo;
	}

	/**
	 * save markerinfo - determined by jsf parameters - to user storage file
	 */
	public void saveMarkerInfo() {
		checkFavorite();
		markerInfo = ((Controller)textmarkerController).getParam("markerInfo");
		boolean success = textmarkerController.saveMarkerInfo(markerInfo);

		// Exactly one of the two message flags is set after each save.
		if(success) {
			renderSaveSuccessMessage = true;
			renderSaveFailMessage = false;
		} else {
			renderSaveFailMessage = true;
			renderSaveSuccessMessage = false;
		}
	}

	/**
	 * delete markerinfo - determined by jsf parameters - from user storage file
	 */
	public void delete() {
		checkFavorite();

		String markerId = ((Controller)textmarkerController).getParam("markerId");
		String docId = ((Controller)textmarkerController).getParam("docId");

		boolean success = textmarkerController.deleteMarkerInfo(docId, markerId);

		if(success) {
			renderSaveSuccessMessage = true;
			renderSaveFailMessage = false;
		} else {
			renderSaveFailMessage = true;
			renderSaveSuccessMessage = false;
		}
	}

	/**
	 * checks if we have a create favorite request and tries to fetch
	 * and execute the 'favoriteBB' bean
	 */
	protected void checkFavorite() {
		// Parameters are read through the Controller view of the injected controller, so the
		// controller must also be a Controller.
		Controller ctrl = ((Controller)textmarkerController);
		String sSaveFavorite = ctrl.getParam("textmarkerCreateFavorite");

		// A favorite is only created when the parameter is exactly "create"; a failed favorite
		// save marks the outcome as failed, but the following marker save or delete sets the flags
		// again.
		if(!StringUtil.isNullOrEmpty(sSaveFavorite, true)
				&& "create".equals(sSaveFavorite)) {
			// we have a favorite to create
			checkFavoriteBB();
			if(favorite != null) {
				String result = favorite.saveItem();
				if(!"success".equals(result)) {
					renderSaveFailMessage = true;
					renderSaveSuccessMessage = false;
				}
			}
		}
	}

	private void checkFavoriteBB() {
		if(favorite == null) {
			// The favorite bean is looked up lazily and cached; when the lookup fails it is
			// retried on the next call.
			favorite = (FavoriteBB) JSFUtil.findBean(FAVORITEBBNAME, FacesContext.getCurrentInstance());

			if(favorite == null) {
				LOGGER.warn("favoriteBB couldn't fetch by facescontext (favoriteBB)");
			}
		}
	}

	/**
	 * returns markerinfo - determined by jsf parameters - from user storage file
	 * @return json array with markerinfo
	 */
	public String getLoadMarkerInfo() {
		return textmarkerController.loadMarkerInfo();
	}

	/**
	 * returns previous (unrestored) markers  - determined by reqest parameters - from user storage file
	 * @return json array with previous markerinfo
	 */
	public String getLoadPrevMarkerInfo(String docname) {
		return textmarkerController.loadPrevMarkerInfo(docname);
	}

	/**
	 * returns markerinfo - determined by request parameters - from user storage file
	 * @return json array with markerinfo
	 */
	public String getLoadMarkerInfo(String docname) {
		return textmarkerController.loadMarkerInfo(docname);
	}

	/**
	 * simple message in the page to notidy user about new state of saving (succes)
	 * @return true if success message should be rendered
	 */
	public boolean isRenderSaveSuccessMessage() {
		return renderSaveSuccessMessage;
	}

	/**
	 * simple message in the page to notidy user about new state of saving (fail)
	 * @return true if fail message should be rendered
	 */
	public boolean isRenderSaveFailMessage() {
		return renderSaveFailMessage;
	}

	public void checkAllMarkings() {
		textmarkerController.checkAllMarkings(false);
	}

	public void forceCheckAllMarkings() {
		textmarkerController.checkAllMarkings(true);
	}

	public List<TextmarkerDocument> getDocumentsWithUnrestoredMarkings() {
		return textmarkerController.getDocumentsWithUnrestoredMarkings();
	}

	public List<TextmarkerInfo> getAllMarkingsWithComments() {
		return textmarkerController.getAllMarkingsWithComments();
	}

	public boolean getDocumentsWithUnrestoredMarkingsExist() {
		return textmarkerController.documentsWithUnrestoredMarkingsExist();
	}

	public boolean getCurrentDocumentHasMarkingComments() {
		return textmarkerController.currentDocumentHasMarkingComments();
	}

	public boolean isCanShowTextmarkerOnDoc() {
		return textmarkerController.isCanShowTextmarkerOnDoc();
	}

	public boolean isCanShowTextmarkerExport() {
		return textmarkerController.isCanShowTextmarkerExport();
	}

	public boolean isCanShowTextmarkerImport() {
		return textmarkerController.isCanShowTextmarkerImport();
	}

	public boolean isShowImportUpload() {
		return isShowImportUpload;
	}

	public boolean isShowImportDocSelect() {
		return !isShowImportUpload;
	}

	public boolean isRendered() {
		return isActivated() && textmarkerController.hasUser();
	}

	public boolean isActivated() {
		return textmarkerController.getIsActivated();
	}

	public boolean isImportDialogRendered() {
		return isImportDialogRendered;
	}

	/**
	 * Each call resets the import state and flips the dialog between shown and hidden.
	 */
	public void setImportDialogRendered() {
		resetImport();

		isImportDialogRendered = !isImportDialogRendered;
	}

	public boolean isJustUploaded() {
		return justUploaded;
	}

	public void setJustUploaded(boolean justUploaded) {
		this.justUploaded = justUploaded;
	}

	public String getImportErrorMessage() {
		return textmarkerController.getImportErrorMessage();
	}


	/**
	 * Only uploads with one of the listed zip-like content types are passed to the controller; any
	 * other type is ignored without an error.
	 */
	public void setImportUploadFile(Part importUploadFile) throws IOException {
		if (isValidImport(importUploadFile)) {
			textmarkerController.setInputStream(importUploadFile.getInputStream());
		}
	}

	/**
	 * needed because the variable is defined as property in the jsf
	 */
	public Part getImportUploadFile() {
		// Always null; the upload is only written through the setter.
		return null;
	}

	/**
	 * checks if the given uploadfile is a valid import file
	 * @param importUploadFile
	 * @return true if file has a valid content/mime-type
	 */
	private boolean isValidImport(Part importUploadFile) {
		// octet-stream is accepted as well, so the content type alone does not guarantee a zip
		// file.
		if (importUploadFile != null &&
				(
						importUploadFile.getContentType().equals("application/zip")
						|| importUploadFile.getContentType().equals("application/x-zip-compressed")
						|| importUploadFile.getContentType().equals("application/octet-stream")
						|| importUploadFile.getContentType().equals("multipart/x-zip")
				)) {
			return true;
		}
		return false;
	}

	public List<SelectItem> getImportDocuments() {
		return importDocuments;
	}

	public List<String> getSelectedImportDocuments() {
		return selectedImportDocuments;
	}

	public void setSelectedImportDocuments(List<String> selectedImportDocuments) {
		this.selectedImportDocuments = selectedImportDocuments;
	}


	public void backToUpload() {
		resetImport();
	}

	public void doExport() {
		String exportFile = textmarkerController.getExportFile();

		FacesContext facesContext = FacesContext.getCurrentInstance();
		ExternalContext externalContext = facesContext.getExternalContext();
		HttpServletResponse response = (HttpServletResponse) externalContext.getResponse();

		File export = new File(exportFile);
		// The response is reset before the headers are set, so the zip replaces any content
		// already buffered by the page.
		response.reset();
		response.setContentType("application/zip");
		response.setHeader("Content-disposition", "attachment; filename=\"" + export.getName() + "\"");

		BufferedInputStream input = null;
		BufferedOutputStream output = null;

		try {
			InputStream is = new FileInputStream(exportFile);
			input = new BufferedInputStream(is);
			output = new BufferedOutputStream(response.getOutputStream());
			// The file is copied in 10240-byte chunks until read returns no more bytes.
			byte[] buffer = new byte[10240];
			for (int length; (length = input.read(buffer)) > 0;) {
				output.write(buffer, 0, length);
			}
		} catch (Exception e) {
			// errors while streaming the export are ignored
		} finally {
			try {
				output.close();
				input.close();
			} catch (Exception e) {}
		}

		isImportDialogRendered = false;
		// Marks the response as complete so JSF does not render a page after the file bytes.
		facesContext.responseComplete();
	}

	public void doImportUpload() {
		// The flag is set before the upload runs, so it is true even when the upload fails.
		justUploaded = true;
		// returns false if the upload did not succeed
		if(!textmarkerController.doImportUpload()) {
			return;
		}
		importDocuments = textmarkerController.getImportDocumentsAsSelectItems();
		// The document selection is shown only after a successful upload.
		isShowImportUpload = false;
	}

	public void doImportMerge() {
		// returns false if the merge did not succeed
		if(!textmarkerController.doImportMerge(selectedImportDocuments)) {
			return;
		}

		// The import state is kept when the merge fails, so the user can change the selection and
		// try again.
		resetImport();

		isImportDialogRendered = false;
	}

	private void resetImport() {
		// The lists are cleared in place, so a list handed in through setSelectedImportDocuments
		// must be mutable.
		importDocuments.clear();
		isShowImportUpload = true;
		justUploaded = false;
		selectedImportDocuments.clear();
		textmarkerController.resetImport();
	}


	public String getParallelIframeSrc() {
		return textmarkerController.getParallelIframeSrc();
	}

	public boolean isCanShowParallelView() {
		return textmarkerController.isCanShowParallelView();
	}


	/**
	 * is called on ajaxcall from the front end to fetch curent markerinfo
	 * @return json data with info per current loaded document
	 */
	public String onAjaxCall() {
		Controller ctrl = ((Controller)textmarkerController);
		String docname = ctrl.getParam("markersdoc");
		if(StringUtil.isNullOrEmpty(docname)) {
			docname = ctrl.getParam("docId");
		}
		if(!StringUtil.isNullOrEmpty(docname)) {
			try{
				String getPrevious = ctrl.getParam("getprevious");
				if(StringUtil.getBoolean(getPrevious, false)){
					// Document names are lower-cased and trimmed before lookup, so "Doc1 " and
					// "doc1" hit the same stored markers.
					return getLoadPrevMarkerInfo(docname.toLowerCase().trim());
				}
				return getLoadMarkerInfo(docname.toLowerCase().trim());
			} catch(Exception e) {
				LOGGER.error("OnAjaxCall::error printing out marker info:\n"+e.getMessage());
			}
		}
		// An empty string is returned when no document name is given or loading fails.
		return "";
	}

	public List<IColorPanelItem> getColorPanelItems() {
		return textmarkerController.getColorItems();
	}


	/**
	 * determines the page we will link to
	 * @return the link
	 */
	@Override
	public String getLinkedPage() {
		// The link is resolved once from configuration, falling back to "textmarker.jsf", and then
		// cached.
		if(!StringUtil.isNullOrEmpty(linkedPage, true)) {
			return linkedPage;
		}

		linkedPage = ((Controller)textmarkerController).getConfiguration().
				getString("default.textmarkerpage", "textmarker.jsf");

		return linkedPage;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET and POST requests are handled the same way.
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		FacesContext facesContext = JSFUtil.getFacesContext(req, resp);

		// The servlet instance is not the session bean; the bean is looked up by name through the
		// faces context built for this request.
		TextmarkerBean mySelf = (TextmarkerBean) JSFUtil.findBean(TEXTMARKERBEANNAME, facesContext);
		// String.valueOf turns a missing "action" parameter into the text "null", so the switch
		// never sees null and falls to the default branch.
		String action = String.valueOf(req.getParameter("action"));

		OutputStream writer = resp.getOutputStream();

		switch (action) {
		case "save":
			if(mySelf!=null){
				mySelf.saveMarkerInfo();
				if(mySelf.isRenderSaveSuccessMessage()) {
					// A single byte is written as the result: 1 when the save success flag is set,
					// otherwise 0, including when the bean is not found.
					writer.write(1);
				} else {
					writer.write(0);
				}
			}else{
				writer.write(0);
			}
			break;

		case "delete":
			if(mySelf!=null){
				mySelf.delete();
				if(mySelf.isRenderSaveSuccessMessage()) {
					writer.write(1);
				} else {
					writer.write(0);
				}
			}else{
				writer.write(0);
			}
			break;

		// Any other action returns marker info as JSON bytes for "markersdoc", falling back to the
		// "docId" parameter; nothing is written when neither is present.
		default:
			if (mySelf != null){
				String docname = req.getParameter("markersdoc");
				if(StringUtil.isNullOrEmpty(docname)) {
					Controller ctrl = (Controller)mySelf.textmarkerController;
					docname = ctrl.getParam("docId");
				}
				if(!StringUtil.isNullOrEmpty(docname)){
					try{
						String getPrevious = req.getParameter("getprevious");
						String result = "";
						if(StringUtil.getBoolean(getPrevious, false)) {
							result = mySelf.getLoadPrevMarkerInfo(docname.toLowerCase().trim());
						}else {
							result = mySelf.getLoadMarkerInfo(docname.toLowerCase().trim());
						}
						writer.write(result.getBytes());
					} catch(Exception e){
						LOGGER.error("doPost::error printing out marker info:", e);
					}
				}else{
					LOGGER.debug("No docname found, please check your parameters");
				}
			}else{
				LOGGER.debug("Couldn't find 'myself' (TextmarkerBean)");
			}
			break;
		}

		// The faces context built for this servlet call is removed once the response has been
		// written.
		JSFUtil.removeFacesContext();
		LOGGER.debug("textmarker doPost was called");
	}

	/**
	 * displays if comments for markings are visible on the marking panel
	 * @return true if comments are visible
	 */
	public boolean getIsShowComments() {
		return isShowComments;
	}

	public void setShowComments(boolean isShowComments) {
		this.isShowComments = isShowComments;
	}

	/**
	 * toggles visibilty of comments for markings on the marking panel
	 */
	public void toggleComments() {
		isShowComments = !isShowComments;
	}

	/**
	 * displays if a document is changed for which we have info in the markerstorage
	 * @return true if the current restored document differs from the document saved in storage
	 */
	public boolean getIsDocChanged() {
		return textmarkerController.getIsDocumentChanged();
	}

	/**
	 * displays a message if some documents has been changed for which we have info in the markerstorage
	 * @return the message about changed markings
	 */
	public String getMarkingsChangedMessage() {
		return textmarkerController.getMarkingsChangedMessage();
	}

	/**
	 * displays if the textmarker should be rendered in the current view
	 * @return true if the textmarker should be rendered
	 */
	public boolean getCanShowTextmarker() {
		return textmarkerController.getCanShowTextmarker();
	}

	/**
	 * displays if the current document has markings
	 * @return true if we have markings for the current document stored
	 */
	public boolean getHasMark() {
		return textmarkerController.hasCurrentDocMarks();
	}

	/**
	 * get if exportButton and menuItem should be rendered (only for the configured my notes alias)
	 * @return true if export option should be available
	 */
	public boolean getIsShowImportExport() {
		String aliasParam = ((Controller)textmarkerController).getModelFacade().getParam("alias");
		String aliasProperty = ((Controller)textmarkerController).getConfiguration().getString("textmarker.MyNotes.alias", "VDBW_my_notes");
		// True only when the request alias equals the configured my-notes alias; a missing alias
		// parameter gives false.
		return aliasProperty.equals(aliasParam);
	}

	/**
	 * get if favorite create should be visible
	 * @return true if favorite "create" should be visible
	 */
	public boolean getCanCreateFavorite() {
		checkFavoriteBB();
		if(favorite != null) {
			// can create if does not yet exist
			return !favorite.getIsContainsAlias();
		}
		return false;
	}
}
