/*
 * Typed XMLBeans view of the xmldsig Reference element, adding no accessors beyond XmlObject. Both
 * Factory methods create an empty instance by handing the static schema type j to the context type
 * loader.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.ReferenceType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public interface ReferenceType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Initialized once with the interface by InsertToolsMarker.loadSchemaType and read by Factory.
     */
    public static final org.apache.xmlbeans.SchemaType j = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(ReferenceType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "referencetypef44ctype");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Passing null options leaves the loader on its defaults; the result is cast to this
         * interface.
         */
        public static org.w3.x2000.x09.xmldsig.ReferenceType newInstance() {
          return (org.w3.x2000.x09.xmldsig.ReferenceType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.ReferenceType.j, null );
        }
        
        public static org.w3.x2000.x09.xmldsig.ReferenceType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.ReferenceType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.ReferenceType.j, options );
        }
    }
}
