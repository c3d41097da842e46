/*
 * Answers a POST by asking the multiLinkController bean for every hit that matches the anchor,
 * document id, alias and refid. Each hit becomes one JSON entry holding its src, aname and id
 * values and the alias taken from its aliasChain.
 */
package com.seldetia.solrbrowser.view.controller;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.ILinkController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class MultiLinkServlet extends FacesContextAwareServlet
{
	private static final long serialVersionUID = 1L;
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MultiLinkServlet.class);
	
	/**
	 * The hits accumulate under the "entry" key: one hit gives an object, several give an array; no
	 * hits, or a blank anchor, gives {}.
	 */
	@Override
	protected void doPost( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
	{
		String anchor = req.getParameter("anchor");
		String docid = req.getParameter("docId");
		String refid = req.getParameter("refid");
		String alias = req.getParameter("alias");
		JSONObject json = new JSONObject();
		
		resp.setContentType( "application/json; charset=UTF-8" );
		resp.setHeader( "Cache-control", "no-cache, no-store" );
		resp.setHeader( "Pragma", "no-cache" );
		resp.setHeader( "Expires", "-1" );
		
		if( StringUtils.isNotBlank( anchor ) )
		{
			// This servlet looks up "multiLinkController", not "linkController", though both are
			// used as ILinkController.
			ILinkController linkCtrl = JSFUtil.findBean( "multiLinkController", req, resp, true );
			
			if( linkCtrl == null )
			{
				LOGGER.error( "got no linkController" );
				// Returns with headers set but no body written.
				return;
			}
			
			// docId, alias and refid are passed as received and may be null; only the anchor was
			// checked.
			List<SHIHitItem> hitItems = linkCtrl.getLinks( docid, alias, anchor, refid );
			if(hitItems != null)
			{
				for (SHIHitItem hit : hitItems)
				{
					JSONObject entry = new JSONObject();
					
					entry.put( "docId", hit.getFirstValue( "src" ) );
					entry.put( "anchor", hit.getFirstValue( "aname" ));
					entry.put( "refid", hit.getFirstValue( "id" ) );
					
					String aliasChainValue = (String)hit.getFirstValue( "aliasChain" );
					// SHICDPUtil.getAliasFromAliasChain derives the alias from the hit's
					// aliasChain value; a non-String value throws ClassCastException on the line
					// above.
					String aliasValue = SHICDPUtil.getAliasFromAliasChain( aliasChainValue );
					
					entry.put( "alias", aliasValue );
					json.accumulate( "entry", entry );
				}
			}
		}
		PrintWriter out = resp.getWriter();
		out.println( json );
		out.flush();
		out.close();
	}
}
