package com.seldetia.solrbrowser.view.boxcomponent;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.impl.BoxProperties;

/**
 * Contract for a box rendered by the view. Each implementation gets its collaborators pushed in
 * through handleBoxProperties before its title or content is read.
 */
public interface IBoxComponent {

	/**
	 * One logger shared by every implementation that does not declare its own.
	 */
	public static ISHILogger logger = ShiLoggerFactory.getLogger(IBoxComponent.class);

	public String getTitle();

	public String getContent();

	public void setTitle(String title);

	public void setSrc(String src);

	/**
	 * handles the given boxProperties true to their right positions.<br>
	 * if you add an additional BbProp from the BoxProperties so dont forget to
	 * add a handler here.
	 * 
	 * @see BoxProperties
	 * @param prop
	 *            the BbProp enumberations which say which handler should be used.
	 * @param ctrl
	 *            the object which has to be handled.
	 */
	public void handleBoxProperties(BoxProperties prop, Object ctrl);

}
