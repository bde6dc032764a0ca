package com.normefen.LeYinPrint;

import org.apache.xmlbeans.XmlBeans;

/**
 * Finds the schema types of the XMLBeans classes: the named type system (the build compiles it
 * from src/main/xsd) is loaded through the loader of the class that asks, and the type is
 * resolved from its handle.
 */
public class InsertToolsMarker {

    public static Object loadSchemaType(Class<?> cls, String typeSystem, String handle) {
        return XmlBeans.typeSystemForClassLoader(cls.getClassLoader(), typeSystem).resolveHandle(handle);
    }
}
