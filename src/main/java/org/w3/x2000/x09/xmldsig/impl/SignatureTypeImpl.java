/*
 * XmlBeans binding for the XML-DSig SignatureType, which defines no accessors of its own.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.SignatureType;

/**
 * An XML SignatureType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class SignatureTypeImpl extends XmlComplexContentImpl implements SignatureType {
    static {
        new QName("http://www.w3.org/2000/09/xmldsig#", "SignedInfo");
        new QName("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
        new QName("http://www.w3.org/2000/09/xmldsig#", "KeyInfo");
        new QName("http://www.w3.org/2000/09/xmldsig#", "Object");
        new QName("", "Id");
    }

    /**
     * Construction passes the schema type to XmlComplexContentImpl. Its children and attributes
     * are reached only through the inherited generic store API.
     */
    public SignatureTypeImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
}
