/*
 * Serves a stored metadata XML file as the body of the current JSF response. The file path comes
 * from the configuration under the controller's property prefix. The method returns true after the
 * write and false when an IOException occurs.
 */
package com.seldetia.solrbrowser.newauth.control.saml;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.paramresponder.IParamResponder;
import com.seldetia.solrbrowser.model.impl.DefaultBean;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

import java.io.FileInputStream;
import java.io.IOException;

import javax.faces.context.FacesContext;

import org.apache.commons.io.IOUtils;

public class MetadataService extends Controller implements IParamResponder {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MetadataService.class);
	
	@Override
	public boolean handleParamAction(String[] paramValues, FacesContext context) {
		
		// When no configuration is available yet, the model facade is set from the default bean
		// before the configuration is read below.
		if(getConfiguration() == null) {
			setModelFacade((ModelFacade) fetchDefaultBean(DefaultBean.MODELFACADE));
		}
		
		String metadataPath = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.METADATA_XML_PATH);
		// If opening or reading the file fails, nothing is written and false is returned. A
		// failure while writing also returns false, after part of the output may already be sent.
		try (FileInputStream metadataStream = new FileInputStream(metadataPath)) {
			// The file is written in full as a single string, and the stream opened here is closed
			// when this block ends.
			context.getExternalContext().getResponseOutputWriter().write(IOUtils.toString(metadataStream));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
