/*
 * Empty class, used as the highlighting argument type in SHIDocument.
 */
package com.seldetia.solrbrowser.model.resource;

public class SHIHighlighting {
}
