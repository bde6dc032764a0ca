/*
 * Typed XMLBeans view of the xmldsig Transform element's content, with no accessors beyond
 * XmlObject. Factory builds empty instances by giving the static schema type o to the context type
 * loader, with or without XmlOptions.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.TransformType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public interface TransformType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved when the interface initializes, through InsertToolsMarker.loadSchemaType; both
     * Factory methods depend on it.
     */
    public static final org.apache.xmlbeans.SchemaType o = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(TransformType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "transformtype550btype");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Null options leaves the loader on its defaults.
         */
        public static org.w3.x2000.x09.xmldsig.TransformType newInstance() {
          return (org.w3.x2000.x09.xmldsig.TransformType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.TransformType.o, null );
        }
        
        public static org.w3.x2000.x09.xmldsig.TransformType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.TransformType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.TransformType.o, options );
        }
    }
}
