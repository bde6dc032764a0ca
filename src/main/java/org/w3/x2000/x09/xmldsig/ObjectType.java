/*
 * Typed XMLBeans view of the xmldsig Object element with no accessors of its own beyond XmlObject.
 * Factory creates empty instances by passing the static schema type i to the context type loader,
 * optionally with XmlOptions.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.ObjectType(@http://www.w3.org/2000/09/xmldsig#).
 *
 * This is a complex type.
 */
public interface ObjectType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Loaded once when the interface initializes, through InsertToolsMarker.loadSchemaType;
     * Factory depends on it.
     */
    public static final org.apache.xmlbeans.SchemaType i = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(ObjectType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "objecttypec966type");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static org.w3.x2000.x09.xmldsig.ObjectType newInstance() {
          return (org.w3.x2000.x09.xmldsig.ObjectType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.ObjectType.i, null );
        }
        
        /**
         * Forwards the caller's options instead of null.
         */
        public static org.w3.x2000.x09.xmldsig.ObjectType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.ObjectType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.ObjectType.i, options );
        }
    }
}
