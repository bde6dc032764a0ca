/*
 * XmlBeans binding for the XML-DSig ObjectType, built from its schema type with no accessors of
 * its own.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.ObjectType;

/**
 * An XML ObjectType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class ObjectTypeImpl extends XmlComplexContentImpl implements ObjectType {
    static {
        new QName("", "Id");
        new QName("", "MimeType");
        new QName("", "Encoding");
    }

    /**
     * The schema type is handed to XmlComplexContentImpl, which drives validation and storage.
     */
    public ObjectTypeImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
}
