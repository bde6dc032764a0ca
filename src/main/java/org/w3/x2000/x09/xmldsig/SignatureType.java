/*
 * Typed XMLBeans view of the xmldsig Signature element's content, with no accessors beyond
 * XmlObject. Factory creates empty instances by passing the static schema type l to the context
 * type loader.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.SignatureType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public interface SignatureType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Obtained once when the interface initializes, from InsertToolsMarker.loadSchemaType; Factory
     * reads it.
     */
    public static final org.apache.xmlbeans.SchemaType l = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(SignatureType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "signaturetype0a3ftype");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Null options selects the loader defaults; the returned object is cast to this interface.
         */
        public static org.w3.x2000.x09.xmldsig.SignatureType newInstance() {
          return (org.w3.x2000.x09.xmldsig.SignatureType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.SignatureType.l, null );
        }
        
        public static org.w3.x2000.x09.xmldsig.SignatureType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.SignatureType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.SignatureType.l, options );
        }
    }
}
