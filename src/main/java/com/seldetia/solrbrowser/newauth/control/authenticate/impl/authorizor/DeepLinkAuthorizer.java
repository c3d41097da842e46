/*
 * Grants a document action when the request's "param" value decrypts to a hash of the current
 * request URL, and remembers what it granted. The document overload of authorize reads the "param"
 * request parameter, or falls back to the last non-empty one kept in originParam. A doc id already
 * in allowedSubDocIds is allowed at once. Outside a Faces request, only the remembered last doc
 * can match. Inside one, check compares the hash with the current URL and, on success, records
 * last and refills allowedSubDocIds. Because of this, results depend on earlier calls on the same
 * instance. General actions always give UNDEFINED.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.deeplink.DeepLinkGenerator;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;
import com.seldetia.solrbrowser.util.impl.HashUtil;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

public class DeepLinkAuthorizer extends Controller implements IAuthorizer {

	protected ITreeDataController treeDataController;
	private DeepLinkGenerator generator;
	/**
	 * Text that must appear in the current URL after its first character; it is removed from the
	 * URL before hashing.
	 */
	private String searchTerm = "param=";
	private LastDocParam last;
	/**
	 * Holds the last non-empty param so that later calls without one still have something to
	 * check.
	 */
	private String originParam = "";
	/**
	 * Doc ids of sub-documents collected by the last successful check; any id here is allowed
	 * without a hash check. It is replaced only when a new child list is fetched.
	 */
	private List<String> allowedSubDocIds = new ArrayList<>();

	/**
	 * Created lazily from configuration unless one was injected with setGenerator.
	 */
	protected DeepLinkGenerator getGenerator() {
		if (generator == null)
			generator = new DeepLinkGenerator(getConfiguration());
		return generator;
	}

	public void setGenerator(DeepLinkGenerator generator) {
		this.generator = generator;
	}

	public void setTreeDataController(ITreeDataController treeDataController) {
		this.treeDataController = treeDataController;
	}

	@Override
	public Authorization authorize(User user, AuthAction action) {
		// deep link authorizer cant handle general actions
		return Authorization.UNDEFINED;
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		if(doc == null) return Authorization.UNDEFINED;
		String param = getParam("param");
		if(StringUtil.isNullOrEmpty(param))
		{
			if(StringUtil.isNullOrEmpty(originParam)) {
				return Authorization.UNDEFINED;
			}
			else {
				param = originParam;
			}
		}
		else {
			originParam = param;
		}
		// check if the docId belongs to the same tree
		if(allowedSubDocIds != null && allowedSubDocIds.contains(doc.getDocId())) {
			return Authorization.ALLOW;
		}
		else {
			// Without a FacesContext there is no request URL to hash, so only the remembered last
			// doc can match. A match clears last, so such a grant is used once.
			if (FacesContext.getCurrentInstance() == null) {
				if (isRequestOkay(param, doc.getDocId())) {
					last = null;
					return Authorization.ALLOW;
				}
				return Authorization.UNDEFINED;
			} else {
				return check(param, doc.getDocId());
			}
		}
	}

	/**
	 * When param is non-empty it must equal the stored param before the doc id is compared; an
	 * empty param skips that comparison.
	 */
	private boolean isRequestOkay(String param, String docId) {
		// for sub-docs 
		if (last == null) {
			return false; 
		} else {
			if (!StringUtil.isNullOrEmpty(param)) {
				return param.contentEquals(last.param) ? isRequestOkay(docId) : false;
			} else {
				return isRequestOkay(docId);
			}
		}
	}

	private boolean isRequestOkay(String docId) {
		// for sub-docs 
		if (last == null || StringUtil.isNullOrEmpty(docId)) {
			return false; 
		} else {
			// The stored id had everything from "#" on removed, while docId is compared exactly as
			// given.
			return (last != null && docId.contentEquals(last.getDocId())) ? true : false;
		}
	}

	protected Authorization check(String param) {
		return check(param, null);
	}

	/**
	 * With a null docId (the one-argument overload) a successful check returns ALLOW without
	 * updating last or the sub-document list.
	 */
	protected Authorization check(String param, String docId) {
		String url = getGenerator().decrypt(param);
		if (StringUtil.isNullOrEmpty(url))
			return Authorization.UNDEFINED;

		// split on pipe seperator
		String splits[] = url.split("\\|");
		// The decrypted text must have exactly two pipe-separated parts; only the first, the
		// expected hash, is used.
		if (splits.length != 2)
			return Authorization.UNDEFINED;

		String actual = splits[0];
		String requestedUrl = SHIUrlUtil.getAbsoluteURL(FacesContext.getCurrentInstance());
		requestedUrl = SHIUrlUtil.removeJSessionIdFromUrl(requestedUrl);
		// indexOf < 1 rejects URLs where the search term is absent or stands at position 0.
		if (StringUtil.isNullOrEmpty(requestedUrl) || requestedUrl.indexOf(searchTerm) < 1)
			return Authorization.UNDEFINED;
		requestedUrl = SHIUrlUtil.getUrlWithOutParam(requestedUrl, searchTerm);

		String httpUrl = "http" + requestedUrl.substring(requestedUrl.indexOf("://"));
		String httpsUrl = "https" + requestedUrl.substring(requestedUrl.indexOf("://"));

		try {
			String expected = HashUtil.getStringHash(httpUrl,
					getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.HASH_ALGORIHM));
			// test has https url
			String expectedHttps = HashUtil.getStringHash(httpsUrl,
					getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.HASH_ALGORIHM));
			Authorization res = !actual.contentEquals(expected) && !actual.contentEquals(expectedHttps) ? Authorization.DENY
					: Authorization.ALLOW;
			
			if(res == Authorization.ALLOW && !StringUtil.isNullOrEmpty(docId)) {
				last = new LastDocParam(docId, param);
				// Children are looked up by the "alias" request parameter, not by docId; a null
				// result leaves the previous list in place.
				List<ITreeNodeData> docChildren = treeDataController.getAllSubDocuments(getParam("alias"));
				if(docChildren != null) {
					allowedSubDocIds.clear();
					for(ITreeNodeData child: docChildren) {
						if(!allowedSubDocIds.contains(child.getDocID())) allowedSubDocIds.add(child.getDocID());
					}
				} 
			}
			return res;
		} catch (Exception e) {
			return Authorization.UNDEFINED;
		}
	}

	/**
	 * Pairs the doc id and param of the last successful check for the later non-Faces path.
	 */
	class LastDocParam {
		private String param;
		private String docId;
		
		public LastDocParam() {
		}
		
		public LastDocParam(String docId, String param) {
			this();
			setParam(param);
			setDocId(docId);
		}
		
		public String getParam() {
			return param;
		}
		public void setParam(String param) {
			this.param = param;
		}
		public String getDocId() {
			return docId;
		}
		public void setDocId(String docId) {
			// Cuts off everything from the first "#", e.g. "doc1#p2" becomes "doc1"; a null docId
			// would throw here.
			if(docId.contains("#")) {
				docId = docId.substring(0, docId.indexOf("#"));
			}
			this.docId = docId;
		}
		
	}

}
