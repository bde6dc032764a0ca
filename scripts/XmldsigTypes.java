import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.xmlbeans.Filer;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Build step: compiles a schema into the XMLBeans type system of the given name and writes its
 * .xsb files and holder class under the given directory, unless they are newer than the schema.
 * The Java sources XMLBeans would write are dropped: the project holds those classes itself.
 * Arguments: schema, type system name, output directory.
 */
public class XmldsigTypes {
    public static void main(String[] args) throws Exception {
        final File out = new File(args[2]);
        File index = new File(out, "schemaorg_apache_xmlbeans/system/" + args[1] + "/index.xsb");
        if (index.lastModified() > new File(args[0]).lastModified()) {
            return;
        }
        XmlObject schema = XmlObject.Factory.parse(new File(args[0]), new XmlOptions().setLoadLineNumbers());
        Filer filer = new Filer() {
            @Override
            public OutputStream createBinaryFile(String name) throws IOException {
                File file = new File(out, name);
                file.getParentFile().mkdirs();
                return new FileOutputStream(file);
            }

            @Override
            public Writer createSourceFile(String name) {
                return new StringWriter();
            }
        };
        XmlBeans.compileXmlBeans(args[1], null, new XmlObject[] {schema}, null, XmlBeans.getBuiltinTypeSystem(), filer, null);
    }
}
