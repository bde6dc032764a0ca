/*
 * Typed XMLBeans view of a document whose root is one xmldsig Signature element. Factory builds an
 * empty document from the static schema type k via the context type loader, with default or
 * caller-supplied options.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * A document containing one signature(@http://www.w3.org/2000/09/xmldsig#) element.
 *
 * This is a complex type.
 */
public interface SignatureDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved at interface initialization by InsertToolsMarker.loadSchemaType; both Factory
     * methods use it.
     */
    public static final org.apache.xmlbeans.SchemaType k = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(SignatureDocument.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "signature5269doctype");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static org.w3.x2000.x09.xmldsig.SignatureDocument newInstance() {
          return (org.w3.x2000.x09.xmldsig.SignatureDocument) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.SignatureDocument.k, null );
        }
        
        /**
         * Identical to the no-argument form except that the given options reach the loader.
         */
        public static org.w3.x2000.x09.xmldsig.SignatureDocument newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.SignatureDocument) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.SignatureDocument.k, options );
        }
    }
}
