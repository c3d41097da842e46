/*
 * Answers hitlist paging POSTs with a small JSON object naming the neighbouring document. It finds
 * the hitlist controller bean named by the servlet init parameter and asks it for the next or
 * previous document relative to the posted docId. It then writes nextDocId, methodName, search
 * and, when known, start as plain text, with caching disabled.
 */
package com.seldetia.solrbrowser.view.hitlist;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.IHitlistController;
import com.seldetia.solrbrowser.control.impl.HitlistController;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class HitlistServlet extends HttpServlet
{
	private static final long serialVersionUID = -4318770262066987065L;
	private static final ISHILogger LOGGER = ShiLoggerFactory
			.getLogger(HitlistServlet.class);

	private static final String HITLISTCONTROLLERINITPARAMETERNAME = "hitlistControllerName";

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		
		JSONObject json = new JSONObject();
		String hitlistControllerName = this
				.getInitParameter(HITLISTCONTROLLERINITPARAMETERNAME);

		HitlistController hitlistController = (HitlistController) JSFUtil
				.findBean(hitlistControllerName, req, resp, true);

		String searchString = hitlistController.getParam("search");

		String currentDocId = req.getParameter("docId");
		String methodName = req.getParameter("methodName");

		// Any methodName other than "nexthitlist", including null, moves to the previous document.
		IHitlistController.DocIdAndStart nextDocIdAndStart =
				("nexthitlist".equals(methodName)) ? hitlistController
						.getNextDocId(currentDocId)
						: hitlistController.getPrevDocId(currentDocId);

		// If the controller returns null or an empty id, the reply echoes the current docId and
		// leaves out "start", so the client stays on the same document.
		String nextDocId = currentDocId;
		Long start = null;
		if (nextDocIdAndStart != null)
		{
			nextDocId = nextDocIdAndStart.getDocId();
			if (!StringUtil.isNullOrEmpty(nextDocId))
			{
				start = nextDocIdAndStart.getStart();
			}
		}

		// A blank but non-empty id also falls back to currentDocId here.
		String docId = (!StringUtil.isNullOrEmpty(nextDocId, true)) ? nextDocId
				: currentDocId;

		json.put("nextDocId", docId);
		json.put("methodName", methodName);
		json.put("search", searchString);
		if (start != null)
		{
			json.put("start", start);
		}
		
		// No-cache headers and an already expired Expires value keep browsers and proxies from
		// reusing an earlier reply.
		resp.setContentType("text/plain; charset=UTF-8");
		resp.setHeader("Cache-control", "no-cache, no-store");
		resp.setHeader("Pragma", "no-cache");
		resp.setHeader("Expires", "-1");

		PrintWriter out = resp.getWriter();
		out.println(json.toString());
		out.flush();
		out.close();
	}

}
