/*
 * XmlBeans binding for the XML-DSig SignedInfoType, which adds no accessors of its own.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.SignedInfoType;

/**
 * An XML SignedInfoType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class SignedInfoTypeImpl extends XmlComplexContentImpl implements SignedInfoType {
    static {
        new QName("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod");
        new QName("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod");
        new QName("http://www.w3.org/2000/09/xmldsig#", "Reference");
        new QName("", "Id");
    }

    /**
     * The schema type goes to XmlComplexContentImpl, so the inherited store API handles this
     * type's content generically.
     */
    public SignedInfoTypeImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
}
