/*
 * Holds a parsed element tree: a parser builds each node by name, appends its text in pieces and
 * adds children in order. Readers then look children up by name and read their trimmed text.
 */
package com.obletec.bplusc.presenter.xml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of a reply document: its name, its text and its child elements.
 */
public class XmlNode implements Serializable {

    private final String name;

    /**
     * appendText may be called several times for one element, and the pieces are joined in call
     * order.
     */
    private final StringBuilder text = new StringBuilder();

    private final ArrayList<XmlNode> children = new ArrayList<XmlNode>();

    public XmlNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addChild(XmlNode child) {
        children.add(child);
    }

    public void appendText(String value) {
        text.append(value);
    }

    /**
     * The child elements with the given name ("*" for any), in document order; an empty list when
     * none.
     */
    public ArrayList<XmlNode> getChildren(String childName) {
        ArrayList<XmlNode> found = new ArrayList<XmlNode>();
        for (XmlNode child : children) {
            // A child name of "*" matches every child, so getChildren("*") returns them all.
            if ("*".equals(childName) || child.name.equals(childName)) {
                found.add(child);
            }
        }
        return found;
    }

    /**
     * The element's text, trimmed.
     */
    public String getText() {
        return text.toString().trim();
    }

    public String getValue() {
        return getText();
    }

    /**
     * The text of the first child with the given name, or null when there is none.
     */
    public String getChildText(String childName) {
        ArrayList<XmlNode> found = getChildren(childName);
        // When several children share the name, only the first one counts.
        return found.isEmpty() ? null : found.get(0).getText();
    }
}
