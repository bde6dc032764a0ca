/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (ksoap2 is served by no
 * registry here): a named element in a namespace with ordered, named properties. A reply's text
 * values are held as Strings.
 */
package org.ksoap2.serialization;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<Map.Entry<String, Object>> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new AbstractMap.SimpleEntry<>(name, value));
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public List<Map.Entry<String, Object>> properties() {
        return properties;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (Map.Entry<String, Object> property : properties) {
            text.append(property.getKey()).append('=').append(property.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}
