/*
 * Typed XMLBeans view of the xmldsig digest-method element, with a setter for its Algorithm value.
 * Factory builds empty instances by giving the static schema type g to the context type loader,
 * with or without XmlOptions.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.DigestMethodType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public interface DigestMethodType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Set during interface initialization from InsertToolsMarker.loadSchemaType; both Factory
     * methods read it.
     */
    public static final org.apache.xmlbeans.SchemaType g = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(DigestMethodType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "digestmethodtype5ce0type");
    
    void setAlgorithm(java.lang.String value);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static org.w3.x2000.x09.xmldsig.DigestMethodType newInstance() {
          return (org.w3.x2000.x09.xmldsig.DigestMethodType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.DigestMethodType.g, null );
        }
        
        /**
         * Same as the no-argument form but forwards the caller's options to the loader.
         */
        public static org.w3.x2000.x09.xmldsig.DigestMethodType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.DigestMethodType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.DigestMethodType.g, options );
        }
    }
}
