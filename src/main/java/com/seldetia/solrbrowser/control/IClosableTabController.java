package com.seldetia.solrbrowser.control;

/**
 * Controller of a tab able to close itself.
 *
 */
public interface IClosableTabController extends ITabController {

    /**
     * Close specific tab if it is closable.
     * @param clickedTab
     * @return Current tab to open.
     * @see SHITab#isClosable()
     */
    String close(String clickedTab);

}
