package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class printerbrowseTest {

    private static BluetoothDevice printer(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void pickedPrinterBecomesDefaultAndIsShownSoNextTime() throws Exception {
        Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>();
        bonded.add(printer("00:11:22:33:44:55", "leyin2"));
        bonded.add(printer("66:77:88:99:AA:BB", "jy58"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        printerbrowse chooser = Robolectric.buildActivity(printerbrowse.class).setup().get();
        ListView list = chooser.findViewById(R.id.printerList);
        assertEquals(2, list.getAdapter().getCount());
        int jy58 = chooser.printers.get(0).getName().equals("jy58") ? 0 : 1;
        shadowOf(list).performItemClick(jy58);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("66:77:88:99:AA:BB", shadowOf(chooser).getResultIntent().getStringExtra("macaddress"));

        chooser = Robolectric.buildActivity(printerbrowse.class).setup().get();
        list = chooser.findViewById(R.id.printerList);
        assertEquals(jy58, list.getCheckedItemPosition());
    }

    /** The file in the form the editors and price-tag screens read: the MAC as first child, the model as name. */
    @Test
    public void listFileIsReadTheWayItsCallersReadIt() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Leprint/printerlist.xml").getPath();
        printerbrowse.writePrinterList(path, new String[][]{{"PT-66DC <&>", "00:11:22:33:44:55"}, {"tm900n", "66:77:88:99:AA:BB"}}, 0);

        NodeList printers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
                .getDocumentElement().getElementsByTagName("printer");
        assertEquals(2, printers.getLength());
        Node first = printers.item(0);
        assertEquals("00:11:22:33:44:55", first.getFirstChild().getNodeValue());
        assertEquals("PT-66DC <&>", first.getAttributes().getNamedItem("name").getNodeValue());
        assertEquals("true", first.getAttributes().getNamedItem("default").getNodeValue());
        assertEquals("false", printers.item(1).getAttributes().getNamedItem("default").getNodeValue());
        assertEquals("00:11:22:33:44:55", printerbrowse.readDefaultPrinter(path));
        assertEquals("", printerbrowse.readDefaultPrinter(path + ".missing"));
    }
}
