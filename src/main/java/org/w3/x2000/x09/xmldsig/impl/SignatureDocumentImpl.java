/*
 * XmlBeans binding for the XML-DSig Signature document element, with no accessors of its own.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.SignatureDocument;

/**
 * An XML Signature(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class SignatureDocumentImpl extends XmlComplexContentImpl implements SignatureDocument {
    static {
        new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    }

    /**
     * The schema type goes to XmlComplexContentImpl, which backs every store operation on this
     * document.
     */
    public SignatureDocumentImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
}
