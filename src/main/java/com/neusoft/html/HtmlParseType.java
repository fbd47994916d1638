/*
 * Names the kind of input handed to HtmlViewer.parseHtmlDocument.
 */
package com.neusoft.html;

/**
 * Stands in for the Neusoft HTML layout engine: the kind of document handed to
 * {@link HtmlViewer#parseHtmlDocument}. MEB book pages are HTML fragments.
 */
public enum HtmlParseType {
    PARSE_MEB_BOOK
}
