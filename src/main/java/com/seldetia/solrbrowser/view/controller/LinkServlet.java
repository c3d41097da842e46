/*
 * Answers a POST that resolves a link anchor to a document id with the linkController bean, and
 * writes JSON with docId and sameScaffold. If the anchor matches no hit, docId stays the docId the
 * caller sent. sameScaffold is true only when an old docId was sent, a documentController bean
 * exists and that bean reports a shared scaffold. A blank anchor gives "{}".
 */
package com.seldetia.solrbrowser.view.controller;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.IDocumentController;
import com.seldetia.solrbrowser.control.ILinkController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class LinkServlet  extends FacesContextAwareServlet
{
	private static final long serialVersionUID = 1L;
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LinkServlet.class);

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		String anchor = req.getParameter("anchor");
		String oldDocId = req.getParameter("docId");
		JSONObject json = new JSONObject();
		
		resp.setContentType("application/json; charset=UTF-8");
		resp.setHeader("Cache-control", "no-cache, no-store");
		resp.setHeader("Pragma", "no-cache");
		resp.setHeader("Expires", "-1");
		
		if (StringUtils.isNotBlank(anchor))
		{
			// The last argument passed to JSFUtil.findBean is true, here and for the
			// documentController lookup below.
			ILinkController linkCtrl = JSFUtil.findBean("linkController", req, resp, true);
			
			if (linkCtrl == null)
			{
				LOGGER.error("got no linkController");
				// Returns with headers set but no body written.
				return;
			}
			
			SHIHitItem hitItem = linkCtrl.getDocumentByAnchor(anchor);
			String docId = oldDocId;
			
			if(hitItem != null)
			{
				// The hit's first "src" value becomes the new document id; a non-String value
				// throws ClassCastException here.
				docId = (String)hitItem.getFirstValue("src");
			}
			
			json.put("docId", docId);

			// check if docs have same scaffold
			if(oldDocId != null && !"".equals(oldDocId))
			{
				IDocumentController docCtrl = JSFUtil.findBean("documentController", req, resp, true);
				
				// A missing documentController bean reports false instead of failing.
				boolean sameScaffold = docCtrl != null && docCtrl.isSameScaffold(oldDocId, docId);
				json.put("sameScaffold", sameScaffold);
			}
			else
			{
				json.put("sameScaffold", false);
			}
		}
		PrintWriter out = resp.getWriter();
		out.println(json);
		out.flush();
		out.close();
	}

}
