/*
 * Checks each filtered request for a missing resource before it goes any further. It looks up the
 * parameter container and the not-found processor as JSF beans, builds request data from the docId
 * and alias parameters, and asks the processor for a result. A STOP_CHAIN result dispatches to the
 * 404 page instead of continuing the chain; any other result passes the request on unchanged.
 */
package com.seldetia.solrbrowser.view.resource;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.paramcontainer.impl.ParamContainerController;
import com.seldetia.solrbrowser.control.resource.IResourcePreProcessor;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.preprocessor.impl.ResourceNotFoundProcessor;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Ensures that a non-existing resource is indeed forwarded to the 404 page.
 */

public class ResourceNotFoundFilter implements Filter {

  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ResourceNotFoundFilter.class);

  public void destroy() {
  }

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

    // Both beans are found through a FacesContext built from the raw servlet request and response.
    ParamContainerController paramController = (ParamContainerController) JSFUtil.findBean("paramContainerController", JSFUtil.getFacesContext((HttpServletRequest) req, (HttpServletResponse) resp));

    ResourceNotFoundProcessor handler = (ResourceNotFoundProcessor) JSFUtil.findBean("resourceNotFoundRedirectHandler", JSFUtil.getFacesContext((HttpServletRequest) req, (HttpServletResponse) resp));

    ResourceControllerData data = new ResourceControllerData();
    data.setDocId(paramController.getParam("docId"));
    data.setAlias(paramController.getParam("alias"));

    IResourcePreProcessor.ProcessorResult result = handler.process(data);
    // The request goes to the 404 page only on STOP_CHAIN. If that dispatch fails, the error is
    // logged and the chain still does not continue, so the response is left as it is.
    if (result.equals(IResourcePreProcessor.ProcessorResult.STOP_CHAIN)) {
      FacesContext fc = FacesContext.getCurrentInstance();
      try {
        fc.getExternalContext().dispatch("/xhtml/404.jsf");
      } catch (IOException e) {
        LOGGER.error("error while dispatching to 404", e);
      }
    } else {
      chain.doFilter(req, resp);
    }
  }

  public void init(FilterConfig arg0) throws ServletException {
  }
}
