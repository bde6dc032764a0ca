/*
 * Checks generated XML Signature types through the XmlBeans context type loader. One test parses a
 * Transform element and checks its schema type and Algorithm attribute. It then shows that
 * validation fails once the attribute is left out. The other test writes an X509IssuerSerial,
 * serializes it with xmlText and parses it back. It checks the issuer name and a serial number too
 * large for a long.
 */
package org.w3.x2000.x09.xmldsig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureTypesTest {
    private static final String DS = "http://www.w3.org/2000/09/xmldsig#";

    @Test
    public void parsesATransformDocument() throws Exception {
        TransformDocument doc = (TransformDocument) XmlBeans.getContextTypeLoader().parse(
                "<ds:Transform xmlns:ds='" + DS + "' Algorithm='" + DS + "enveloped-signature'/>", TransformDocument.n, null);
        TransformType transform = doc.getTransform();
        assertEquals(TransformType.o, transform.schemaType());
        assertEquals(DS + "enveloped-signature",
                ((SimpleValue) transform.selectAttribute(new QName("", "Algorithm"))).getStringValue());
        assertTrue(doc.validate());

        TransformDocument noAlgorithm = (TransformDocument) XmlBeans.getContextTypeLoader().parse(
                "<ds:Transform xmlns:ds='" + DS + "'/>", TransformDocument.n, null);
        // The XML Signature schema makes Algorithm required on Transform, so a Transform without
        // it does not validate.
        assertFalse(noAlgorithm.validate());
    }

    @Test
    public void writesAnIssuerSerialThatReadsBack() throws Exception {
        X509IssuerSerialType written = X509IssuerSerialType.Factory.newInstance();
        written.setX509IssuerName("CN=old");
        // The second call replaces the first, which the check for exactly one X509IssuerName below
        // relies on.
        written.setX509IssuerName("CN=Label Printer CA");
        // At 30 digits this is well past the 19 digits a long can hold, so the read-back value is
        // compared as a BigInteger.
        BigInteger serial = new BigInteger("123456789012345678901234567890");
        written.setX509SerialNumber(serial);

        X509IssuerSerialType read = (X509IssuerSerialType) XmlBeans.getContextTypeLoader().parse(
                written.xmlText(), X509IssuerSerialType.p, null);
        assertTrue(read.validate());
        assertEquals(1, read.selectChildren(new QName(DS, "X509IssuerName")).length);
        assertEquals("CN=Label Printer CA",
                ((SimpleValue) read.selectChildren(new QName(DS, "X509IssuerName"))[0]).getStringValue());
        assertEquals(serial, ((XmlInteger) read.selectChildren(new QName(DS, "X509SerialNumber"))[0]).getBigIntegerValue());
    }
}
