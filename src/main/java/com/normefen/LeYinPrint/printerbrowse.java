/*
 * onCreate fills printers with the bonded devices and shows one row per device in the same order,
 * so a row's position also indexes printers. It reads the saved default with readDefaultPrinter
 * and checks its row. A click rebuilds the name and address pairs in that order and saves them
 * with writePrinterList. The activity only returns once the save succeeds. listPath gives both the
 * read and the write the same file.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Printer chooser. Lists the bonded Bluetooth devices with the default printer checked. Picking
 * one writes every listed printer to <app root>/printerlist.xml, the picked one as default, and
 * returns RESULT_OK with its address in the "macaddress" extra.
 */
public class printerbrowse extends Activity {

    public ListView printerList;
    public final List<BluetoothDevice> printers = new ArrayList<BluetoothDevice>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.printerbrowse);
        findViewById(R.id.printerBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        printerList = (ListView) findViewById(R.id.printerList);

        // getDefaultAdapter returns null on a device without Bluetooth, leaving the list empty.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getBondedDevices can throw SecurityException when the Bluetooth permission is missing;
        // the error is logged and the list stays empty.
        try {
            if (adapter != null) {
                printers.addAll(adapter.getBondedDevices());
            }
        } catch (SecurityException e) {
            Log.e("printerbrowse", classpublic.describeException(e));
        }
        if (printers.isEmpty()) {
            Toast.makeText(this, "没有已配对的打印机，请先在手机的蓝牙设置中配对打印机", Toast.LENGTH_LONG).show();
        }
        // An empty result matches no device address, so no row is checked.
        String defaultMac = readDefaultPrinter(listPath(this));
        String[] labels = new String[printers.size()];
        for (int i = 0; i < labels.length; i++) {
            // Each row shows the name, or an empty line when the name is unknown, then the address
            // on a second line.
            labels[i] = deviceName(printers.get(i)) + "\n" + printers.get(i).getAddress();
        }
        printerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        printerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < labels.length; i++) {
            // Addresses are compared ignoring case. In single-choice mode each setItemChecked
            // clears the others, so at most one row stays checked.
            if (printers.get(i).getAddress().equalsIgnoreCase(defaultMac)) {
                printerList.setItemChecked(i, true);
            }
        }
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every bonded device is written, not just the picked one, so the file keeps the
                // full list with the picked device as default.
                String[][] entries = new String[printers.size()][];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new String[]{deviceName(printers.get(i)), printers.get(i).getAddress()};
                }
                try {
                    writePrinterList(listPath(printerbrowse.this), entries, position);
                } catch (IOException e) {
                    Log.e("printerbrowse", classpublic.describeException(e));
                    Toast.makeText(printerbrowse.this, "保存打印机列表失败！", Toast.LENGTH_LONG).show();
                    // On a failed save no result is set and the activity stays open, so the user
                    // can pick again.
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("macaddress", entries[position][1]));
                finish();
            }
        });
    }

    public static String deviceName(BluetoothDevice device) {
        String name = device.getName();
        // getName can return null when the name is not yet known; "" keeps null out of the labels
        // and the name attribute.
        return name == null ? "" : name;
    }

    public static String listPath(Context context) {
        return classpublic.getAppRootPath(context) + "/printerlist.xml";
    }

    /** The address of the printer marked default="true" in the list file, or "" when none is. */
    public static String readDefaultPrinter(String path) {
        try {
            // A missing file means no default and yields "".
            if (new File(path).exists()) {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
                        .getDocumentElement().getElementsByTagName("printer");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element printer = (Element) nodes.item(i);
                    // The first element whose default is exactly "true" wins; writePrinterList
                    // writes this lower-case form through String.valueOf.
                    if ("true".equals(printer.getAttribute("default"))) {
                        // The text is trimmed so whitespace around the address in the file does
                        // not break the match in onCreate.
                        return printer.getTextContent().trim();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("printerbrowse", classpublic.describeException(e));
        }
        return "";
    }

    /**
     * Writes {@code <printers><printer name="MODEL" default="true|false">MAC</printer>...</printers>};
     * each entry is {name, address}, and the one at {@code defaultIndex} is the default.
     */
    public static void writePrinterList(String path, String[][] entries, int defaultIndex) throws IOException {
        File file = new File(path);
        // Creates the app root folder when it is missing. If that fails, the FileOutputStream
        // below throws FileNotFoundException, which is an IOException.
        file.getParentFile().mkdirs();
        // The stream truncates the file, so the old list is fully replaced.
        FileOutputStream out = new FileOutputStream(file);
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", null);
            serializer.startTag(null, "printers");
            for (int i = 0; i < entries.length; i++) {
                serializer.startTag(null, "printer");
                serializer.attribute(null, "name", entries[i][0]);
                // A defaultIndex outside 0..entries.length-1 writes every printer as "false".
                serializer.attribute(null, "default", String.valueOf(i == defaultIndex));
                serializer.text(entries[i][1]);
                serializer.endTag(null, "printer");
            }
            serializer.endTag(null, "printers");
            // endDocument closes any open tags and flushes the output before the stream is closed.
            serializer.endDocument();
        } finally {
            // Closed in finally so the file is released even when serializing throws.
            out.close();
        }
    }
}
