package com.seldetia.solrbrowser.model.resource;

/**
 * Selects the documents of a document list request. Has no fields yet; instances are only passed
 * to the list methods of the resource backing bean.
 */
public class SHICondition {
}
