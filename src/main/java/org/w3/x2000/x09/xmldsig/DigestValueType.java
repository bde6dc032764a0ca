/*
 * Typed XMLBeans view of the xmldsig digest value, whose content is base64 binary because the
 * interface extends XmlBase64Binary. Factory creates empty instances from the static schema type h
 * through the context type loader.
 */
package org.w3.x2000.x09.xmldsig;

import com.normefen.LeYinPrint.InsertToolsMarker;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML org.w3.x2000.x09.xmldsig.DigestValueType(@http://www.w3.org/2000/09/xmldsig#).
 */
public interface DigestValueType extends org.apache.xmlbeans.XmlBase64Binary
{
    /**
     * Obtained once at interface initialization via InsertToolsMarker.loadSchemaType and shared by
     * both Factory methods.
     */
    public static final org.apache.xmlbeans.SchemaType h = (org.apache.xmlbeans.SchemaType)
        InsertToolsMarker.loadSchemaType(DigestValueType.class, "schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE", "digestvaluetype010atype");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * The loader returns a generic object, which is cast to this interface.
         */
        public static org.w3.x2000.x09.xmldsig.DigestValueType newInstance() {
          return (org.w3.x2000.x09.xmldsig.DigestValueType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.DigestValueType.h, null );
        }
        
        public static org.w3.x2000.x09.xmldsig.DigestValueType newInstance( XmlOptions options ) {
          return (org.w3.x2000.x09.xmldsig.DigestValueType) XmlBeans.getContextTypeLoader().newInstance( org.w3.x2000.x09.xmldsig.DigestValueType.h, options );
        }
    }
}
