/*
 * XmlBeans binding for the XML-DSig CanonicalizationMethodType that writes its Algorithm attribute
 * into the backing store, creating the attribute on first use.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.CanonicalizationMethodType;

/**
 * An XML CanonicalizationMethodType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class CanonicalizationMethodTypeImpl extends XmlComplexContentImpl implements CanonicalizationMethodType {
    /**
     * The empty namespace makes Algorithm an unqualified attribute.
     */
    public static final QName ALGORITHM$0 = new QName("", "Algorithm");

    public CanonicalizationMethodTypeImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }

    /* Setter */

    @Override
    public void setAlgorithm(final String algorithm) {
        // Locking the object's monitor keeps the find-or-add step atomic, so concurrent setters
        // cannot both add the attribute.
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(ALGORITHM$0);

            // The attribute is added only when absent, so repeated calls overwrite one attribute
            // instead of duplicating it.
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(ALGORITHM$0);
            }
            target.setStringValue(algorithm);
        }
    }
}
