/*
 * Builds an XmlNode tree from a reply with Android's pull parser and wraps it in a ResponseData
 * tagged with the file name. The file overload opens the file, delegates to the stream overload,
 * turns every failure into a logged null and closes the stream in all cases. The stream overload
 * lets parse errors propagate and leaves closing to the caller.
 */
package com.obletec.bplusc.presenter.document;

import android.util.Xml;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a reply XML stream into a ResponseData tree.
 */
public class DocumentParser {

    /**
     * Reads a saved reply file; null when it cannot be read.
     */
    public ResponseData parse(String fileName) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            return parse(in, fileName);
        } catch (Exception e) {
            Logger.error("DocumentParser", "read " + fileName + ": " + e.toString());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param in the reply stream
     * @param fileName the file the stream reads, for messages only
     */
    public ResponseData parse(InputStream in, String fileName) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream itself.
        parser.setInput(in, null);
        XmlNode root = null;
        // open is a stack of the elements not yet closed: its top is the parent of the next start
        // tag and the owner of any text.
        ArrayList<XmlNode> open = new ArrayList<XmlNode>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                XmlNode node = new XmlNode(parser.getName());
                // An empty stack means this start tag is the outermost element of the document.
                if (open.isEmpty()) {
                    root = node;
                } else {
                    open.get(open.size() - 1).addChild(node);
                }
                open.add(node);
            } else if (event == XmlPullParser.END_TAG) {
                // Each end tag pops exactly the element its start tag pushed, so the stack mirrors
                // the nesting.
                open.remove(open.size() - 1);
            } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                // Text is appended rather than set because one element's text can arrive in
                // several TEXT events, for instance around a child element. Text outside every
                // element is skipped.
                open.get(open.size() - 1).appendText(parser.getText());
            }
        }
        // A stream with no element at all fails here instead of producing a ResponseData with a
        // null root.
        if (root == null) {
            throw new XmlPullParserException("no element in " + fileName);
        }
        return new ResponseData(root, fileName);
    }
}
