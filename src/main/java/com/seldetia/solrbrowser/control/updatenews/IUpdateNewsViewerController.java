package com.seldetia.solrbrowser.control.updatenews;

/**
 * Interface for the letters viewer controller
 */
public interface IUpdateNewsViewerController {	
}
