/*
 * Carries everything a report generator reads: servlet context, output stream, output type,
 * design, data source and user. The constructors fix context and stream, while the other values
 * start null and must be set before the source is handed on. close flushes and then closes the
 * stream.
 */
package com.seldetia.solrbrowser.control.report.impl;

import com.seldetia.solrbrowser.control.report.IReportGenerator;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.IOException;
import java.io.OutputStream;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

public class StreamSource implements IReportGenerator.Source {
	private ServletContext context;
	private OutputStream stream;
	
	private IReportGenerator.Type type;
	private String design;
	private Object dataSource;
	private User user;
	
	public StreamSource(OutputStream stream) {
		// Needs an active JSF request, since the servlet context comes from the current
		// FacesContext.
		this((ServletContext)FacesContext.getCurrentInstance().getExternalContext().getContext(), stream);
	}
	
	public StreamSource(ServletContext context, OutputStream stream) {
		this.context = context;
		this.stream = stream;
	}

	public void close() throws IOException {
		// Flushing first pushes any buffered report bytes out before the stream closes.
		stream.flush();
		stream.close();
	}
	@Override
	public ServletContext getContext() {
		return context;
	}

	@Override
	public OutputStream getStream() {
		return stream;
	}

	@Override
	public IReportGenerator.Type getType() {
		return type;
	}
	
	@Override
	public Object getDataSource() {
		return dataSource;
	}

	@Override
	public String getDesign() {
		return design;
	}
	
	@Override
	public User getUser() {
		return user;
	}
	
	public void setType(IReportGenerator.Type type) {
		this.type = type;
	}

	public void setDesign(String design) {
		this.design = design;
	}

	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
}
