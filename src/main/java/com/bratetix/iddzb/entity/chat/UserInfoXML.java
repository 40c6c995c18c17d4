package com.bratetix.iddzb.entity.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The sender's name and avatar time, carried in a chat message as
 * {@code <userinfo xmlns="urn:bratetix:iddzb:userinfo"><avatar>..</avatar><name>..</name></userinfo>}.
 * <p>
 * No provider is registered for it: on receipt Smack parses the element into a
 * DefaultExtensionElement, and XmppService reads its "avatar" and "name" values into a new
 * UserInfoXML. So the values are written as plain child elements, null written as empty.
 */
public class UserInfoXML implements ExtensionElement {
    public static final String ELEMENT = "userinfo";
    public static final String NAMESPACE = "urn:bratetix:iddzb:userinfo";

    private String avatar;
    private String name;

    public UserInfoXML() {
    }

    public UserInfoXML(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        xml.element("avatar", avatar == null ? "" : avatar);
        xml.element("name", name == null ? "" : name);
        xml.closeElement(this);
        return xml;
    }
}
