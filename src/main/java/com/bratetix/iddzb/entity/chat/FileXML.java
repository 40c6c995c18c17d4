package com.bratetix.iddzb.entity.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A file sent in a chat message (picture or voice), carried as
 * {@code <fileinfo xmlns="urn:bratetix:iddzb:fileinfo"><filename>..</filename><type>..</type><time>..</time></fileinfo>}.
 * filename is the file's URL on the server (the receiver swaps it for the local path once it has
 * started the download), type the message type of the chat tables (1 picture, 2 voice, 0 is
 * plain text and has no fileinfo), time the length of a voice message.
 * <p>
 * No provider is registered for it: on receipt Smack parses the element into a
 * DefaultExtensionElement and XmppService reads its "filename", "type" and "time" values, so
 * they are written as plain child elements.
 */
public class FileXML implements ExtensionElement {
    public static final String ELEMENT = "fileinfo";
    public static final String NAMESPACE = "urn:bratetix:iddzb:fileinfo";

    private String filename;
    private int type;
    private long time;

    public FileXML() {
    }

    public FileXML(String filename, int type, long time) {
        this.filename = filename;
        this.type = type;
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        xml.element("filename", filename == null ? "" : filename);
        xml.element("type", String.valueOf(type));
        xml.element("time", String.valueOf(time));
        xml.closeElement(this);
        return xml;
    }
}
