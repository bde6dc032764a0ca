/*
 * XmlBeans binding for the XML-DSig ReferenceType, which defines no accessors of its own.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.ReferenceType;

/**
 * An XML ReferenceType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class ReferenceTypeImpl extends XmlComplexContentImpl implements ReferenceType {
    static {
        new QName("http://www.w3.org/2000/09/xmldsig#", "Transforms");
        new QName("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
        new QName("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
        new QName("", "Id");
        new QName("", "URI");
        new QName("", "Type");
    }

    /**
     * Construction passes the schema type to XmlComplexContentImpl. All reading and writing of
     * this element's children and attributes goes through the inherited generic store API.
     */
    public ReferenceTypeImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
}
