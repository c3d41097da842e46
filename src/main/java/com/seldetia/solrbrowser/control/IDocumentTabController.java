/*
 * Tab controller that can also return a document's field values, listed per field name, for a
 * given src.
 */
package com.seldetia.solrbrowser.control;

import java.util.List;
import java.util.Map;

public interface IDocumentTabController extends ITabController {

    Map<String, List<Object>> getDocumentFields(String src);

}
