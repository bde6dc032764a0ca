package aavax.xml.namespace;

/**
 * Stand-in for the repackaged javax.xml.namespace.QName that the xmldsig impl classes import (no
 * registry serves that package): the JDK's QName under the imported name, so XMLBeans' stores take
 * it as it is.
 */
public class QName extends javax.xml.namespace.QName {

    public QName(String namespaceURI, String localPart) {
        super(namespaceURI, localPart);
    }
}
