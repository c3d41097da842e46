/*
 * Serves document content by authorizing a request, resolving its document id and handing a
 * ResourceControllerReader to a thread pool, which writes the document from the DDB into a pipe
 * whose reading end is stored on the ResourceControllerData. getDocumentStream runs checkAuth
 * unless the document is temporary and may swap the id for the forbidden page. runDocumentStream
 * then fills an empty id from the start or default page and tries alternative mapping prefixes for
 * a missing document. The DDB, extension list, meta controller and thread pool are created lazily;
 * the pool shuts itself down after a minute idle and is rebuilt on the next request.
 */
package com.seldetia.solrbrowser.control.resource.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.control.meta.impl.MetaControllerImpl;
import com.seldetia.solrbrowser.control.resource.IDocumentStream;
import com.seldetia.solrbrowser.control.resource.IResourceControllerReader;
import com.seldetia.solrbrowser.control.resource.IScaffoldController;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthAware;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.TimedObject;
import com.seldetia.solrbrowser.newauth.model.document.impl.SHIDocumentImpl;
import com.seldetia.solrbrowser.util.concurrent.SHIConcurrentUtil;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.LazyOptional;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * this class communicate between the ControllerReader which set the
 * ResourceData with the Data from IDDB. As simple DataDelivering.
 *
 * Manipulators are used when the document is not a temporary one and its
 * extension matches the configured list, or html/htm if no list is configured.
 *
 */
public class DocumentStreamerImpl extends ServerController implements IDocumentStream {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DocumentStreamerImpl.class);
	private IAuthController authController;
	private IDDB ddb;
	private IMetaController metaController;
	protected String lastDocId = null;
	/**
	 * Wrapped in LazyOptional so initService builds the pool on the first getService. The expiry
	 * task swaps in a fresh LazyOptional, which is why this field is reassigned.
	 */
	private LazyOptional<TimedObject<ExecutorService>> executorService = new LazyOptional<>(this::initService);
	private ScheduledExecutorService expiryScheduler;
	private IScaffoldController scaffoldController;
	/**
	 * Extra threads added on top of the manipulators' required thread counts when sizing the pool.
	 */
	private int serviceThreadSize = 2;
	/**
	 * Ids in this list are authorized through authDocId instead of their own id in checkAuth; it
	 * starts empty here.
	 */
	protected List<String> scaffoldList = new ArrayList<>();
	private List<String> manipulatorExts;

	@Override
	public void init() {
		// Creating the DDB here hands it the auth controller present at that moment, so
		// setAuthController must come before init for a factory-built IAuthAware DDB to receive
		// it.
		getDDB();
	}

	public List<String> getManipulatorExts() {
		// Cached after the first lookup; a missing config entry becomes an empty list, which makes
		// isExtMatch use the suffix test.
		if (manipulatorExts == null) {
			manipulatorExts = getConfiguration().getListEntry(getPropertyPrefix(),
					PropertieEntry.RESOURCE_MANIPULATOR_EXT_LIST);
			if (manipulatorExts == null) {
				manipulatorExts = new ArrayList<>();
			}
		}
		return manipulatorExts;
	}

	protected ExecutorService getService() {
		return executorService.get().getValue();
	}

	private TimedObject<ExecutorService> initService() {
		LOGGER.debug("Initializing Threadpool, parent is " + this);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(SHIConcurrentUtil.getCurrentStackTraceString());

		}
		int poolSize;

		// Example: manipulators needing 1 and 3 threads give 1 + 3 + 2 = 6 threads, and a load
		// factor of 2 then makes 12. Without manipulators, the configured pool size or else the
		// processor count is the base.
		if (!getManipulators().isEmpty()) {
			poolSize = getManipulators().stream().mapToInt(IResourceManipulator::getRequiredThreadCount).sum()
					+ getServiceThreadSize();
		} else if (getConfiguration() != null) {
			poolSize = getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.THREAD_POOL_SIZE);
		} else {
			poolSize = Runtime.getRuntime().availableProcessors();
		}

		poolSize = poolSize * getProperty(PropertieEntry.RESOURCE_THREAD_LOAD_FACTOR);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("poolsize:" + poolSize);
		}

		// shuts the pool down after a minute without activity, the next access creates a new one
		expiryScheduler = Executors.newSingleThreadScheduledExecutor();
				// Each run compares the current pool's last activity with 60000 ms. Once it is
				// older, the pool is shut down, so queued tasks still finish but new ones are
				// refused. A new LazyOptional is then installed and this scheduler stops, so the
				// next initService starts its own.
				expiryScheduler.scheduleAtFixedRate(() -> {
				TimedObject<ExecutorService> expiryHelper = executorService.get();
				if(System.currentTimeMillis() - expiryHelper.getLastActivity() > Duration.of(1, ChronoUnit.MINUTES).toMillis()) {
					expiryHelper.getValue().shutdown();
					executorService = new LazyOptional<>(this::initService);
					expiryScheduler.shutdown();
				}
		}, 1, 1, TimeUnit.MINUTES);

		ExecutorService service = Executors.newFixedThreadPool(poolSize);
		return new TimedObject<>(service);
	}

	@Override
	public IMetaController getMetaController() {
		// Fallback when no meta controller was injected: a MetaControllerImpl wired to this
		// controller's model facade and search controller, created once and reused afterwards.
		if (metaController == null) {
			LOGGER.warn("you missed to inject a IMetaController instance!");
			metaController = new MetaControllerImpl();
			metaController.setModelFacade(getModelFacade());
			((Controller) metaController).setSearchController(getSearchController());
		}
		return metaController;
	}

	/**
	 * @return the scaffoldController
	 */
	@Override
	public IScaffoldController getScaffoldController() {
		return scaffoldController;
	}

	/**
	 * @param scaffoldController the scaffoldController to set
	 */
	@Override
	public void setScaffoldController(IScaffoldController scaffoldController) {
		this.scaffoldController = scaffoldController;
	}

	public void setDdb(IDDB ddb) {
		this.ddb = ddb;
	}

	protected IDDB getDDB() {
		if (ddb == null) {

			// Only a factory-created DDB receives the auth controller here; one passed to setDdb
			// is used as given.
			ddb = (IDDB) DataAccessFactory.getDataAccessObject(DataAccessTypes.DDB);
			if (ddb instanceof IAuthAware) {
				((IAuthAware) ddb).setAuthController(getAuthController());
			}
		}
		return ddb;
	}

	@Override
	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}

	@Override
	public String getMeta(String metaKey, String docId) {
		return null;
	}

	public int getServiceThreadSize() {
		return serviceThreadSize;
	}

	@Override
	public long getFileSize(String docId) {
		return getDDB().getFileSize(docId);
	}

	/**
	 * Throws ResourceNotAllowedException when access is denied, including when no auth controller
	 * is set; otherwise returns true.
	 */
	protected boolean checkAuth(ResourceControllerData resourceData) throws ResourceNotAllowedException {
		// Without an auth controller every non-temporary request is refused. getDocumentStream
		// turns this into the forbidden page only when redirectForbidden is set.
		if (getAuthController() == null) {
			LOGGER.error("There is no authController configured ");
			throw new ResourceNotAllowedException("resource not allowed: " + resourceData.getDocId());
		}
		boolean authenticateScaffold = getConfiguration().getBooleanEntry(getPropertyPrefix(),
				PropertieEntry.RESOURCE_AUTHENTICATE_SCAFFOLD);
		// Ordinary documents are authorized by their own id. An id in scaffoldList is checked
		// through authDocId only when RESOURCE_AUTHENTICATE_SCAFFOLD is on and authDocId is
		// non-empty; otherwise it passes. Example: scaffold "menu.html" requested after "a.html"
		// is allowed only if "a.html" may be displayed.
		if (!scaffoldList.contains(resourceData.getDocId())) {
			if (!getAuthController().authorize(DocAuthAction.DISPLAY, new SHIDocumentImpl(resourceData.getDocId()))) {
				throw new ResourceNotAllowedException("resource not allowed: " + resourceData.getDocId());
			}
		}
		else if(authenticateScaffold && !StringUtil.isNullOrEmpty(resourceData.getAuthDocId()) && !getAuthController().authorize(DocAuthAction.DISPLAY, new SHIDocumentImpl(resourceData.getAuthDocId()))) {
			throw new ResourceNotAllowedException("resource not allowed: " + resourceData.getDocId());
		}
		return true;
	}

	@Override
	public void getDocumentStream(ResourceControllerData data, ExecutorService service) throws ResourceNotAllowedException {
		LOGGER.debug("start getDocumentStream");
		// Temporary documents bypass authorization entirely.
		if (!data.isTmpDoc()) {
			try {
				checkAuth(data);
			} catch (ResourceNotAllowedException e) {
				LOGGER.info(e.getMessage());
				// Replacing the id through setDocId also moves the denied id into authDocId.
				if (data.getRedirectForbidden()) {
					data.setDocId(getConfiguration().getStringEntry(getPropertyPrefix(),
							PropertieEntry.RESOURCE_FORBIDDEN_PAGE));
				} else {
					throw e;
				}
			} catch (Exception e) {
				// Any other failure during the check, such as a missing configuration, redirects
				// to the forbidden page regardless of redirectForbidden.
				LOGGER.error("something appeared", e);
				data.setDocId(
						getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.RESOURCE_FORBIDDEN_PAGE));
			}
		}
		// Also runs when the id was swapped for the forbidden page, so that page is streamed in
		// place of the denied document.
		runDocumentStream(data, service);
	}

	protected void runDocumentStream(ResourceControllerData data, ExecutorService service) {

		IResourceControllerReader reader = new ResourceControllerReader();
		if (data.getDDB() == null) {
			LOGGER.debug("init ddb");
			data.setDDB(getDDB());
		}

		// An empty id becomes the start page when there is no alias, and the default page when
		// there is one.
		if (StringUtil.isNullOrEmpty(data.getDocId()) && getConfiguration() != null) {
			LOGGER.debug("docid is nullr or empty but config not");
			if (data.getAlias() == null || data.getAlias().isEmpty()) {
				String startPage = getConfiguration().getStringEntry(getPropertyPrefix(),
						PropertieEntry.RESOURCE_START_PAGE);
				data.setDocId(startPage);
			} else {
				String defaultPage = getConfiguration().getStringEntry(getPropertyPrefix(),
						PropertieEntry.RESOURCE_DEFAULT_PAGE);
				data.setDocId(defaultPage);
			}
		}

		// A missing document is retried with each configured prefix in order, and the first
		// existing combination wins. Example: prefix "en/" and id "index.html" checks
		// "en/index.html". If none exists, the id reaches the reader unchanged.
		if (!ddb.docExists(data.getDocId())) {
			List<String> alternativeMappings = getConfiguration()
					.getList("com.seldetia.solrbrowser.view.resourceServer.alternativeMapping");
			if (alternativeMappings != null) {
				for (String alternativeMapping : alternativeMappings) {
					if (ddb.docExists(alternativeMapping + data.getDocId())) {
						data.setDocId(alternativeMapping + data.getDocId());
						break;
					}
				}
			}
		}

		reader.setResourceData(data);
		PipedOutputStream out = null;
		// getPipedOutputStream creates a fresh pipe end on each call, so it is fetched once and
		// connected before the reader is scheduled. The caller reads the content from
		// data.getPipedInputStream while the reader thread writes it.
		out = reader.getPipedOutputStream();
		try {
			data.setPipedInputStream(new PipedInputStream(out));
		} catch (IOException e) {
			LOGGER.error("streams couldn't connect!", e);
		}

		SHIConcurrentUtil.addThread(service, reader);
		LOGGER.debug("end getDocumentStream(" + data.getDocId() + "," + data.getAlias() + ")");
	}

	protected boolean checkManipulatorUse(ResourceControllerData resourceData,
			List<IResourceManipulator> manipulators) {
		// An isLosDocument request always qualifies, even when temporary or without manipulators.
		// Otherwise the id must be set, not temporary and match the extension rule, and at least
		// one manipulator must exist. Example: "page.html" with no extension list and one
		// manipulator qualifies; "page.pdf" does not.
		if (resourceData.isLosDocument()) {
			return true;
		}
		if (resourceData.getDocId() != null && !resourceData.isTmpDoc() && isExtMatch(resourceData.getDocId())
				&& (manipulators != null && !manipulators.isEmpty())) {
			return true;
		}
		return false;
	}

	private boolean isExtMatch(String docId) {
		// Configured extensions are compared with FileUtil.getExtension of the id; without a list,
		// only ids ending in .htm or .html match.
		if (getManipulatorExts() != null && !manipulatorExts.isEmpty()) {
			return manipulatorExts.contains(FileUtil.getExtension(docId));
		} else {
			return docId.endsWith(".htm") || docId.endsWith(".html");
		}
	}

	@Override
	public void getDocumentStream(ResourceControllerData data) throws ResourceNotAllowedException {
		// Uses the shared lazily built pool, creating it and its expiry scheduler on the first
		// call after start or after an expiry.
		ExecutorService service = getService();
		getDocumentStream(data, service);
	}

	@Override
	public void getDownloadStream(ResourceControllerData data) throws ResourceNotAllowedException {
	}

	/**
	 * @return the authController
	 */
	public IAuthController getAuthController() {
		return authController;
	}

	/**
	 * @param authController the authController to set
	 */
	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

}
