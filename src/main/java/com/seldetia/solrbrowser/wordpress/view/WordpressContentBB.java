package com.seldetia.solrbrowser.wordpress.view;

import com.seldetia.solrbrowser.wordpress.control.IWordpressContentController;
import com.seldetia.solrbrowser.wordpress.model.IWordpressContent;

import java.util.List;
import java.util.Optional;

/**
 * Abstract BB controller class for wordpress content
 */
public abstract class WordpressContentBB<T extends IWordpressContent> {

    /**
     * Controller for application specific logic
     */
    private IWordpressContentController<T> controller;

    /**
     * This method searches for an IWordpressContent object with the specified id
     * (ignoring case) in the complete dataset of wordpress content of this
     * controller.
     * 
     * @param guid
     *            id of the content object to be found
     * @return the first IWordpressContent object with the specified id or an
     *         empty Optional if no element with the given id is found within
     *         all contents of this controller
     */
    public Optional<T> getWordpressContentById(final String guid) {
        // Scans the whole list on every call. Ids that differ only in case resolve to the first
        // one in list order. A null guid matches nothing, since equalsIgnoreCase(null) is false.
        return getWordpressContent()
                        .stream()
                        .filter(element -> element.getId().equalsIgnoreCase(guid))
                        .findFirst();
    }

    /**
     * This method searches within all content of the given controller, if an
     * element with the given id exists.
     * 
     * @param guid
     *            id to search for
     * @return true, if a wordpress content element with the specified id was
     *         found
     */
    public boolean isWordpressContent(final String guid) {
        return this.getWordpressContentById(guid).isPresent();
    }

    /**
     * @return all available wordpress content for this controller.
     */
    public List<T> getWordpressContent() {
        // Throws NullPointerException if setController has not been called before any lookup.
        return this.controller.getWordpressContent();
    }

    /**
     * @return the controller
     */
    public IWordpressContentController<T> getController() {
        return controller;
    }

    /**
     * @param controller
     *            the controller to set
     */
    public void setController(IWordpressContentController<T> controller) {
        this.controller = controller;
    }
}
