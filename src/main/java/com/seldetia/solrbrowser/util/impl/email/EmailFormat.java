/*
 * Selects the mail body type: TEXT is sent as plain UTF-8 text, HTML as text/html.
 */
package com.seldetia.solrbrowser.util.impl.email;

public enum EmailFormat {
  HTML, TEXT
}
