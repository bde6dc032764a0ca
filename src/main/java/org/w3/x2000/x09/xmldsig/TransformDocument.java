/*
 * Typed XMLBeans view of a document rooted at one xmldsig Transform element, whose content is
 * reached through getTransform as a TransformType. Factory creates an empty document from the
 * static schema type n via the context type loader.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * A document containing one transform(@http://www.w3.org/2000/09/xmldsig#) element.
 *
 * This is a complex type.
 */
public interface TransformDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Loaded once at interface initialization by InsertToolsMarker.loadSchemaType; Factory passes
     * it to the loader.
     */
    public static final org.apache.xmlbeans.SchemaType n = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(TransformDocument.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "transforme335doctype");
    
    /**
     * Returns the root element's content typed as TransformType.
     */
    org.w3.x2000.x09.xmldsig.TransformType getTransform();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static org.w3.x2000.x09.xmldsig.TransformDocument newInstance() {
          return (org.w3.x2000.x09.xmldsig.TransformDocument) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.TransformDocument.n, null );
        }
        
        /**
         * Same as the no-argument form but with caller-supplied options.
         */
        public static org.w3.x2000.x09.xmldsig.TransformDocument newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.TransformDocument) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.TransformDocument.n, options );
        }
    }
}
