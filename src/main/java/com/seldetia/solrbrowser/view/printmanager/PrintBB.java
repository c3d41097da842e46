/*
 * Backing bean for printing a hit list. It derives the print-view address from the browser's
 * window location by replacing hitlist.jsf with hitlist4print.jsf. That address is either stored
 * for the page to open, or fetched server-side so its HTML can be passed to the print controller
 * for PDF output. A TXT export instead runs a search over the print range held in SearchBB.
 */
package com.seldetia.solrbrowser.view.printmanager;

import com.seldetia.solrbrowser.model.print.IPrintController;
import com.seldetia.solrbrowser.util.impl.SHIUrlConnUtil;
import com.seldetia.solrbrowser.view.search.SearchBB;

import java.net.MalformedURLException;
import java.net.URL;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public class PrintBB {

    private IPrintController printController;
    private SearchBB         searchBB;
    private String           printHtmlPath = "";
    private String           windowLocation = "";

    /**
     * Only stores the derived address in printHtmlPath; nothing is fetched here.
     */
    public void searchAndPrint() {
        
        String location = getContextUrl();
                
        String url = location.replace("hitlist.jsf", "hitlist4print.jsf");
        
        printHtmlPath = url;

    }

    public void searchAndCreatePDF() {

        String location = getContextUrl();

        String url;
        try {
            // The page is fetched through the server's own local address; if the location can't be
            // parsed, the method returns without generating anything.
            url = toLocalUrl(location.replace("hitlist.jsf", "hitlist4print.jsf"));
        } catch (MalformedURLException e) {
            return;
        }
        
        String htmlContent = SHIUrlConnUtil.getURLContent(url).toString();

        printController.generatePDF(htmlContent);

    }

    private String toLocalUrl(String location) throws MalformedURLException {
        HttpServletRequest request =
                (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
        String host = request.getLocalAddr();
        // An IPv6 local address such as ::1 contains colons and must be bracketed to serve as a
        // URL host.
        if (host.indexOf(':') >= 0 && !host.startsWith("[")) {
            host = "[" + host + "]";
        }
        // Only the path and query of the location survive; scheme, host and port come from the
        // local side of the current request.
        return new URL(request.getScheme(), host, request.getLocalPort(), new URL(location).getFile()).toString();
    }

    private String getContextUrl() {

        String location = 
                FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("windowLocation");
                        
        // A non-empty windowLocation request parameter takes priority over the bean field.
        if(location==null || location.isEmpty()){
        	location = windowLocation;
        }
                        
        if (location.endsWith("#")) {
            // The "#$" regex removes only a single trailing '#'.
            location = location.replaceAll("#$", "");
        }
        return location;
    }

    public void searchAndCreateTXT() {
        // startPrint is treated as 1-based: startPrint 11 and rowsPrint 30 pass 10 and 20 to
        // search.
        printController.search(searchBB.startPrint - 1, searchBB.rowsPrint - (searchBB.startPrint - 1));
        printController.generateTXT();
    }

 
    public IPrintController getPrintController() {
        return printController;
    }

    public void setPrintController(IPrintController printController) {
        this.printController = printController;
    }

    public void setSearchBB(SearchBB searchBB) {
        this.searchBB = searchBB;
    }

    public String getPrintHtmlPath() {
        return printHtmlPath;
    }

    public void setPrintHtmlPath(String printHtmlPath) {
        this.printHtmlPath = printHtmlPath;
    }

	public String getWindowLocation() {
		return windowLocation;
	}

	public void setWindowLocation(String windowLocation) {
		this.windowLocation = windowLocation;
	}

}
