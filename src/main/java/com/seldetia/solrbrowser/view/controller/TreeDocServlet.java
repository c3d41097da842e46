/*
 * Handles a POST by stepping from a document alias to the next or previous tree document and
 * answering with one JSON line, with caching turned off. The tree access bean is looked up by a
 * name from configuration, or taken from the CDP data access factory when none is configured. The
 * alias comes from the request, or from the model's parameters when the request gives none.
 */
package com.seldetia.solrbrowser.view.controller;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class TreeDocServlet extends FacesContextAwareServlet
{

    private static final long serialVersionUID = 6839832469545459394L;
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TreeDocServlet.class);

    /**
     * Accepted values of the method request parameter; any other value leaves the response holding
     * only the alias.
     */
    private static final String NEXT_TREE_DOC = "nextTreeDoc";
    private static final String PREV_TREE_DOC = "prevTreeDoc";

    private static final String NEXT_DOC_ID = "nextDocId";

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        req.getParameterMap();
        String alias = req.getParameter("alias");
        String method = req.getParameter("method");
        JSONObject obj = new JSONObject();
        
        // The model bean supplies both the configuration and the alias fallback below, so it must
        // be found before either is used.
        ModelFacade model = (ModelFacade) JSFUtil.findBean("modelFacade", req, resp, false);
        String accessInstance = model.getConfiguration().getStringEntry("", PropertieEntry.TREE_DOC_SERVLET_ACCESS_INSTANCE);
        
        ITree treeAccess;
        // A configured bean name wins; only when the entry is null does the code use the CDP data
        // access object.
        if(accessInstance != null)
            treeAccess = (ITree) JSFUtil.findBean(accessInstance, req, resp, false);
        else
            treeAccess = (ITree) DataAccessFactory.getDataAccessObject(DataAccessTypes.CDP);

        // A literal "null" string from the client counts as missing, just like an empty or absent
        // parameter.
        if (StringUtil.isNullOrEmpty(alias) || "null".equals(alias))
        {
            alias = model.getParam("alias");
        }

        String[] reponseDoc = null;

        if (NEXT_TREE_DOC.equals(method))
        {
            reponseDoc = treeAccess.getNextDoc(alias);
        }
        else if (PREV_TREE_DOC.equals(method))
        {
            reponseDoc = treeAccess.getPrevDoc(alias);
        }

        // The tree access result is read by position: alias, next document id, anchor. Fewer than
        // three entries falls back to echoing the current alias.
        if (reponseDoc != null && reponseDoc.length > 2)
        {
            obj.put("alias", reponseDoc[0]);
            obj.put("nextDocId", reponseDoc[1]);
            obj.put("anchor", reponseDoc[2]);
        }
        else
        {
            obj.put("alias", alias);
        }

        // These headers stop caching, so each navigation request reaches the servlet again.
        resp.setContentType("text/plain; charset=UTF-8");
        resp.setHeader("Cache-control", "no-cache, no-store");
        resp.setHeader("Pragma", "no-cache");
        resp.setHeader("Expires", "-1");
        PrintWriter out = resp.getWriter();
        out.println(obj.toString());
        out.flush();
        out.close();

        removeFacesContext();
    }
}
