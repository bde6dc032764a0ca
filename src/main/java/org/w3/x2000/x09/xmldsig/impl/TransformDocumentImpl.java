/*
 * XmlBeans binding for the XML-DSig Transform document that reads its Transform child element from
 * the store, holding the monitor while reading.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.TransformDocument;
import org.w3.x2000.x09.xmldsig.TransformType;

/**
 * An XML Transform(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class TransformDocumentImpl extends XmlComplexContentImpl implements TransformDocument {
    /**
     * Unlike the attribute names elsewhere, this element name is namespace-qualified with the
     * XML-DSig namespace.
     */
    public static final QName TRANSFORM$0 = new QName("http://www.w3.org/2000/09/xmldsig#", "Transform");

    public TransformDocumentImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }

    /* Getter */

    @Override
    public TransformType getTransform() {
        synchronized (monitor()) {
            check_orphaned();
            // Index 0 selects the first Transform child, and the find returns null when none
            // exists.
            TransformType target = (TransformType) get_store().find_element_user(TRANSFORM$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

}
