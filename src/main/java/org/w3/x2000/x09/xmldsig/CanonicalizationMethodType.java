/*
 * Typed XMLBeans view of the xmldsig canonicalization-method element, exposing only a setter for
 * its Algorithm value. The static schema type f binds the interface to its schema description, and
 * both Factory methods pass f to the context type loader to create a new, empty instance.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.CanonicalizationMethodType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public interface CanonicalizationMethodType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface is initialized, by calling
     * InsertToolsMarker.loadSchemaType with this interface and two fixed names; Factory relies on
     * it.
     */
    public static final org.apache.xmlbeans.SchemaType f = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(CanonicalizationMethodType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "canonicalizationmethodtypeec74type");
    
    void setAlgorithm(java.lang.String value);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Null options means the loader applies its defaults.
         */
        public static org.w3.x2000.x09.xmldsig.CanonicalizationMethodType newInstance() {
          return (org.w3.x2000.x09.xmldsig.CanonicalizationMethodType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.CanonicalizationMethodType.f, null );
        }
        
        public static org.w3.x2000.x09.xmldsig.CanonicalizationMethodType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.CanonicalizationMethodType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.CanonicalizationMethodType.f, options );
        }
    }
}
