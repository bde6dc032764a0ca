/*
 * A Robolectric test of the printer chooser: it lists the adapter's bonded devices, returns the
 * picked device's MAC address as its result, and shows that printer as checked the next time it
 * opens.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class printerbrowseTest {

    /**
     * Returns the adapter's device for the given MAC address after setting the name that the
     * chooser shows.
     */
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
        // The chooser's own order is not assumed to match insertion order, so the row of "jy58" is
        // looked up.
        int jy58 = chooser.printers.get(0).getName().equals("jy58") ? 0 : 1;
        shadowOf(list).performItemClick(jy58);
        // One click picks the printer: the chooser finishes with RESULT_OK and the MAC address in
        // "macaddress".
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("66:77:88:99:AA:BB", shadowOf(chooser).getResultIntent().getStringExtra("macaddress"));

        chooser = Robolectric.buildActivity(printerbrowse.class).setup().get();
        list = chooser.findViewById(R.id.printerList);
        // A fresh chooser reads back the saved choice and checks the same row.
        assertEquals(jy58, list.getCheckedItemPosition());
    }

}
