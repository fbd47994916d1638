/*
 * Holds the root of a parsed reply tree and answers path lookups by walking down one level per
 * name, each step collecting the matching children of every node found so far. release, clear and
 * recycle all drop the root, after which every lookup returns an empty list; the file name stays
 * for toString.
 */
package com.obletec.bplusc.presenter.data;

import com.obletec.bplusc.presenter.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parsed reply document, read by dotted element paths such as
 * "Response.CheckUpdateRsp.ClientInfo". Its string form is the file it was read from.
 */
public class ResponseData implements Serializable {

    private XmlNode root;

    private final String fileName;

    public ResponseData(XmlNode root, String fileName) {
        this.root = root;
        this.fileName = fileName;
    }

    /**
     * All elements at the end of the path; the first name is the root element, "*" matches any
     * name. An empty list
     * when nothing matches or the document has been released.
     */
    public ArrayList<XmlNode> getNodes(String path) {
        ArrayList<XmlNode> nodes = new ArrayList<XmlNode>();
        // split takes a regular expression, hence the escaped dot.
        String[] names = path.split("\\.");
        // Only the first name is compared here, against the root alone; each later name, "*"
        // included, is handed to XmlNode.getChildren one level at a time.
        if (root != null && ("*".equals(names[0]) || root.getName().equals(names[0]))) {
            nodes.add(root);
        }
        for (int i = 1; i < names.length; i++) {
            ArrayList<XmlNode> next = new ArrayList<XmlNode>();
            for (XmlNode node : nodes) {
                // Results keep tree order, because the children of earlier nodes are added first.
                next.addAll(node.getChildren(names[i]));
            }
            nodes = next;
        }
        return nodes;
    }

    public ArrayList findNodes(String path) {
        return getNodes(path);
    }

    /**
     * Drops the document; later lookups find nothing.
     */
    public void release() {
        root = null;
    }

    public void clear() {
        release();
    }

    public void recycle() {
        release();
    }

    @Override
    public String toString() {
        return fileName;
    }
}
