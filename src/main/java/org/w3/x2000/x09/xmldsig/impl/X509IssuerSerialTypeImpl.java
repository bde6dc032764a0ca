/*
 * XmlBeans binding for the XML-DSig X509IssuerSerialType that writes the issuer-name and
 * serial-number child elements. Each setter locks the store monitor, checks the object is still
 * attached, then reuses the first matching element or appends one.
 */
package org.w3.x2000.x09.xmldsig.impl;

import javax.xml.namespace.QName;

import java.math.BigInteger;

import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.w3.x2000.x09.xmldsig.X509IssuerSerialType;

/**
 * An XML X509IssuerSerialType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public class X509IssuerSerialTypeImpl extends XmlComplexContentImpl implements X509IssuerSerialType {
    /**
     * Qualified name of the X509IssuerName child, used by setX509IssuerName.
     */
    public static final QName b = new QName("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName");
    /**
     * Qualified name of the X509SerialNumber child, used by setX509SerialNumber.
     */
    public static final QName g0 = new QName("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber");

    public X509IssuerSerialTypeImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }

    /* Setter */

    @Override
    public void setX509IssuerName(final String issuerName) {
        synchronized (monitor()) {
            check_orphaned();
            // Only the element at index 0 is looked up. Setting the name to "A" and then "B"
            // leaves one element holding "B".
            SimpleValue target = (SimpleValue) get_store().find_element_user(b, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(b);
            }
            target.setStringValue(issuerName);
        }
    }

    @Override
    public void setX509SerialNumber(final BigInteger serialNumber) {
        synchronized (monitor()) {
            check_orphaned();
            // As with the issuer name, the first X509SerialNumber is reused, so repeated calls
            // never add a second element.
            SimpleValue target = (SimpleValue) get_store().find_element_user(g0, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(g0);
            }
            // The BigInteger is stored as-is through SimpleValue, so serial numbers wider than a
            // long are kept.
            target.setBigIntegerValue(serialNumber);
        }
    }
}
