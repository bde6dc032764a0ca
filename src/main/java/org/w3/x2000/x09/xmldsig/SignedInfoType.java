/*
 * Typed XMLBeans view of the xmldsig SignedInfo element, adding no accessors beyond XmlObject.
 * Both Factory methods hand the static schema type m to the context type loader to get an empty
 * instance.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.SignedInfoType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public interface SignedInfoType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Set during interface initialization through InsertToolsMarker.loadSchemaType and used by
     * Factory.
     */
    public static final org.apache.xmlbeans.SchemaType m = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(SignedInfoType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "signedinfotype54dbtype");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static org.w3.x2000.x09.xmldsig.SignedInfoType newInstance() {
          return (org.w3.x2000.x09.xmldsig.SignedInfoType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.SignedInfoType.m, null );
        }
        
        /**
         * Forwards the caller's XmlOptions instead of the null used by the other overload.
         */
        public static org.w3.x2000.x09.xmldsig.SignedInfoType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.SignedInfoType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.SignedInfoType.m, options );
        }
    }
}
