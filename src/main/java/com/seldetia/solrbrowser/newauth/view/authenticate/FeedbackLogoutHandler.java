/*
 * On any logout reason, resolves the feedback bean through the JSF expression #{feedbackBB} and
 * reruns its pre-render-view step, so it reflects the logged-out state. Without a current
 * FacesContext nothing happens.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.view.feedback.FeedbackBB;

import javax.faces.context.FacesContext;

/**
 * Refreshes the feedback bean on logout.
 * 
 */
public class FeedbackLogoutHandler implements ILogoutHandler {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FeedbackLogoutHandler.class);
	
	@Override
	public void onLogout(User loggedOutUser, LogoutReason reason) {
		FacesContext ctx = FacesContext.getCurrentInstance();
		if (ctx != null) {
			LOGGER.debug("ctx found");
			
			FeedbackBB bean = ctx.getApplication().evaluateExpressionGet(ctx, "#{feedbackBB}", FeedbackBB.class);
			// Also skips a null result when the expression resolves to no bean.
			if (bean instanceof FeedbackBB) {
				LOGGER.debug("instance fetched");
				bean.onPreRenderView();
				LOGGER.debug("end");
			}
		}
	}

}
