// Stand-in for the nexage VAST/MRAID renderer's VAST model: the parsed VAST XML, its media file and click-through.
package org.nexage.sourcekit.vast.model;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class VASTModel {
    private final Document document;

    public VASTModel(String xml) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors instead of printing them
        document = builder.parse(new InputSource(new StringReader(xml)));
    }

    public String getMediaFileUrl() {
        return firstText("MediaFile");
    }

    public String getClickThroughUrl() {
        return firstText("ClickThrough");
    }

    private String firstText(String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            if (!text.isEmpty()) return text;
        }
        return null;
    }
}
