/*
 * XmlBeans binding for the XML-DSig TransformType, which has no accessors of its own.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.TransformType;

/**
 * An XML TransformType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class TransformTypeImpl extends XmlComplexContentImpl implements TransformType {
    static {
        new QName("http://www.w3.org/2000/09/xmldsig#", "XPath");
        new QName("", "Algorithm");
    }

    /**
     * The schema type goes to XmlComplexContentImpl, which handles storage for this type.
     */
    public TransformTypeImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }
}
