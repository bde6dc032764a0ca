/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (ksoap2 is served by no registry here).
 * Only the members the app calls, written from its callers: the SOAP version constant, the
 * bodyOut / bodyIn slots, and the writing of a request and the reading of a reply that
 * org.ksoap2.transport.HttpTransportSE uses.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
    public static final int VER10 = 100;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request body, a SoapObject. */
    public Object bodyOut;
    /** The reply body after a call: a SoapObject named after the reply element. */
    public Object bodyIn;

    /** {@code version} is VER10, the only one the app uses: SOAP 1.1. */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Whether the parameters are written in the method's namespace (ASP.NET expects that). */
    protected boolean qualifyParameters() {
        return false;
    }

    /** The request as SOAP XML: the method element of bodyOut with one child per property. */
    public byte[] toXml() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        write(xml, body, true);
        xml.append("</v:Body></v:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void write(StringBuilder xml, SoapObject object, boolean top) {
        String ns = object.getNamespace();
        String tag = top && !qualifyParameters() ? "n0:" + object.getName() : object.getName();
        xml.append('<').append(tag);
        if (top && ns != null) {
            xml.append(qualifyParameters() ? " xmlns=\"" : " xmlns:n0=\"").append(escape(ns)).append('"');
        }
        xml.append('>');
        for (Map.Entry<String, Object> property : object.properties()) {
            Object value = property.getValue();
            if (value instanceof SoapObject) {
                write(xml, (SoapObject) value, false);
            } else {
                xml.append('<').append(property.getKey()).append('>');
                xml.append(value == null ? "" : escape(value.toString()));
                xml.append("</").append(property.getKey()).append('>');
            }
        }
        xml.append("</").append(tag).append('>');
    }

    /**
     * Reads a reply envelope into bodyIn. A SOAP fault throws an IOException with its
     * faultstring.
     */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            body = firstChild(firstChild(document.getDocumentElement()));
        } catch (Exception e) {
            throw new IOException("not a SOAP reply: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("SOAP reply without a body element");
        }
        if ("Fault".equals(body.getLocalName())) {
            Node reason = body.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP fault: " + (reason != null ? reason.getTextContent() : body.getTextContent()));
        }
        bodyIn = read(body);
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                object.addProperty(child.getLocalName(), firstChild(child) != null ? read(child) : child.getTextContent());
            }
        }
        return object;
    }

    private static Element firstChild(Element element) {
        for (Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
