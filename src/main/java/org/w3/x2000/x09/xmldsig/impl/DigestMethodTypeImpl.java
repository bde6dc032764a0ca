/*
 * XmlBeans binding for the XML-DSig DigestMethodType that sets its unqualified Algorithm
 * attribute, reusing the existing attribute or adding it when missing.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.DigestMethodType;

/**
 * An XML DigestMethodType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class DigestMethodTypeImpl extends XmlComplexContentImpl implements DigestMethodType {
    public static final QName ALGORITHM$0 = new QName("", "Algorithm");

    public DigestMethodTypeImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }

    /* Setter */

    @Override
    public void setAlgorithm(final String algorithm) {
        // Setting runs under the store monitor after check_orphaned, which rejects objects
        // detached from their document.
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(ALGORITHM$0);

            // When the find returns null, the attribute is created, so a second call replaces the
            // first value.
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(ALGORITHM$0);
            }
            target.setStringValue(algorithm);
        }
    }
}
