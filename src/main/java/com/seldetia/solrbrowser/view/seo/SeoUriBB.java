package com.seldetia.solrbrowser.view.seo;

import com.seldetia.solrbrowser.control.seo.ISeoUriController;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.seo.impl.SeoFilter;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * JSF Managed-Bean to determine forwarded-info attribute &amp; real URI.
 * 
 * 
 */
public class SeoUriBB {

	// /////////////////////////////////////////////////////////////
	// MEMBER VARS
	// /////////////////////////////////////////////////////////////
	private ISeoUriController seoUriController = null;
	private IModelFacadeRead modelFacadeRead = null;

	// /////////////////////////////////////////////////////////////
	// PROPERTIES
	// /////////////////////////////////////////////////////////////
	/**
	 * @return the modelFacadeRead
	 */
	public IModelFacadeRead getModelFacadeRead() {
		return modelFacadeRead;
	}

	/**
	 * @param modelFacadeRead
	 *            the modelFacadeRead to set
	 */
	public void setModelFacadeRead(IModelFacadeRead modelFacadeRead) {
		this.modelFacadeRead = modelFacadeRead;
	}

	/**
	 * @return the seoUriController
	 */
	public ISeoUriController getSeoUriController() {
		return seoUriController;
	}

	/**
	 * @param seoUriController
	 *            the seoUriController to set
	 */
	public void setSeoUriController(ISeoUriController seoUriController) {
		this.seoUriController = seoUriController;
	}

	// ////////////////////////////////////////////////////////////////
	// METHODS
	// ////////////////////////////////////////////////////////////////
    private HttpServletRequest getHttpServletRequest() {
        HttpServletRequest result = null;

        // Get current faces-context
        FacesContext ctx = FacesContext.getCurrentInstance();
        if (ctx != null) {
            // Get external-context from faces-context
            ExternalContext eCtx = ctx.getExternalContext();
            if (eCtx != null) {
                // Get servlet-request from external-context
                HttpServletRequest httpServletRequest = (HttpServletRequest) eCtx.getRequest();
                if (httpServletRequest != null) {
                    result = httpServletRequest;
                }
            }
        }

        return result;
    }

	/**
	 * Determine whether URI has forwarded info attribute (set by corresponding
	 * SEO-filter)
	 * 
	 * @return whether URI has forwarded info attribute
	 */
    public Boolean isForwardedSeoUri() {
        // False when there is no request or the attribute is missing or not a Boolean, so only a
        // Boolean set by the SEO filter can make this true.
        Boolean result = false;

        // Get servlet-request from external-context
        HttpServletRequest httpServletRequest = getHttpServletRequest();
        if (httpServletRequest != null) {
            // Get request attribute
            Object temp = httpServletRequest.getAttribute(SeoFilter.REQ_ATTR_IS_FORWARDED_SEO_URI);
            if (temp instanceof Boolean) {
                result = (Boolean) temp;
            }
        }

        return result;
    }

	public String getBaseHref() {
		String result = null;

		HttpServletRequest httpServletRequest = getHttpServletRequest();
		if (httpServletRequest != null) {
			// The full request URL without the query string, taken from the request this bean
			// sees.
			result = httpServletRequest.getRequestURL().toString();
		}

		return result;
	}

	/**
	 * Determine canonical URI for the link header.
	 * <p>
	 * &lt;link rel="canonical" href="&lt;canonicalLink&gt;" /&gt;
	 * 
	 * @return canonical SEO-URI or null
	 */
    public String getCanonicalLink() {
        // Stays null unless a non-blank docId parameter exists and the controller maps it to a
        // non-blank SEO URI, so the page can leave out the canonical link.
        String result = null;
        String docId = null;

        // Get "docId" parameter
        if (getModelFacadeRead() != null && getModelFacadeRead().getParamModel() != null) {
            String temp = getModelFacadeRead().getParamModel().getParam("docId");
            if (!StringUtil.isNullOrEmpty(temp, true)) {
                docId = temp;
            }
        }

        if ((docId != null) && (getSeoUriController() != null)) {
            // Determine SEO-URI by "docId"
            String seoUri = getSeoUriController().getSeoByUri(docId);
            if (!StringUtil.isNullOrEmpty(seoUri, true)) {
                result = seoUri;
            }
        }

        return result;
    }
}
