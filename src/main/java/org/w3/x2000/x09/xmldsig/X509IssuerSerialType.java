/*
 * Typed XMLBeans view of the xmldsig X509IssuerSerial element, with setters for the issuer name as
 * a string and the serial number as a BigInteger. Factory creates empty instances from the static
 * schema type p through the context type loader.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.X509IssuerSerialType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public interface X509IssuerSerialType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Initialized once with the interface by InsertToolsMarker.loadSchemaType and read by both
     * Factory methods.
     */
    public static final org.apache.xmlbeans.SchemaType p = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(X509IssuerSerialType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "x509issuerserialtype7eb2type");
    
    void setX509IssuerName(java.lang.String value);
    
    /**
     * Takes a BigInteger, so serial numbers of any length fit without overflow.
     */
    void setX509SerialNumber(java.math.BigInteger value);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static org.w3.x2000.x09.xmldsig.X509IssuerSerialType newInstance() {
          return (org.w3.x2000.x09.xmldsig.X509IssuerSerialType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.X509IssuerSerialType.p, null );
        }
        
        /**
         * Forwards the caller's options to the loader instead of null.
         */
        public static org.w3.x2000.x09.xmldsig.X509IssuerSerialType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.X509IssuerSerialType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.X509IssuerSerialType.p, options );
        }
    }
}
