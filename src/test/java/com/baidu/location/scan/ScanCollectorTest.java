/*
 * Drives the ScanCollector singleton under Robolectric and checks the query strings it builds from
 * cell and Wi-Fi scans. Each test resets the shared instance and seeds the shadowed system
 * services. It then calls setupListener and init with the application before building a query.
 * Results are checked as text: prefixes, contained fragments and, for the cell list, the
 * Base64-decoded payload. The Wi-Fi tests pass a ScanResultSnapshot whose time is fixed at 1000,
 * so wf_st can be asserted exactly.
 */
package com.baidu.location.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.baidu.location.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ScanCollectorTest {
    private Application app;
    private ScanCollector collector;

    /**
     * Builds a registered or neighbouring LTE cell with MCC 460 and the given MNC, TAC, CI and
     * RSRP. The MNC is unique per cell, so it serves as the marker for finding that cell in the
     * decoded list.
     */
    private static CellInfo lte(String mnc, int tac, int ci, int rsrp, boolean registered) {
        return CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc(mnc).setTac(tac).setCi(ci).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build()).build();
    }

    /**
     * Every access point is on 2412 MHz. A level of 0 marks an entry the collector leaves out of
     * the query, as the "Gone" cases below show.
     */
    private static ScanResult ap(String ssid, String bssid, String caps, int level) {
        return ShadowScanResult.newInstance(ssid, bssid, caps, level, 2412);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the collector starts, because the platform gates cell
        // and Wi-Fi scan data behind it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The collector is a process-wide singleton, so reset clears whatever an earlier test left
        // in it.
        collector = ScanCollector.getInstance();
        collector.reset();
    }

    @Test
    public void buildsTheCellQueryServingCellFirstThenStrongest() {
        // The serving cell is the weakest at -100 dBm, with neighbours at -90 and -80 dBm.
        // Strength order therefore differs from list order.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setAllCellInfo(Arrays.asList(
                lte("701", 4101, 55501, -100, true), lte("702", 4102, 55502, -90, false),
                lte("703", 4103, 55503, -80, false)));
        // cellListLimit is a static shared by every test. With 2, cl_list holds the serving cell
        // plus only the strongest neighbour.
        Utils.cellListLimit = 2;
        collector.setupListener();
        collector.init(app);

        String query = collector.buildLocationParam(collector.collectCellInfo());
        String prefix = "&cl=460|701|4101|55501&cl_list=";
        assertTrue(query, query.startsWith(prefix));
        // Decoding the bytes as ISO-8859-1 maps each byte to one char. That lets indexOf look for
        // the MNC digits even if the payload is not valid text.
        String list = new String(Base64.decode(query.substring(prefix.length()), Base64.DEFAULT), StandardCharsets.ISO_8859_1);
        // The serving cell, then the strongest other one (-80 dBm); the limit of two drops -90 dBm.
        assertTrue(list.indexOf("701") >= 0 && list.indexOf("703") > list.indexOf("701"));
        assertEquals(-1, list.indexOf("702"));
    }

    @Test
    public void buildsTheWifiQueryWithTheConnectedAccessPoint() {
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(connection).setRssi(-40);
        shadowOf(wifi).setConnectionInfo(connection);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        collector.setupListener();
        collector.init(app);
        // Three results: the connected AP with a quoted SSID and the connection's BSSID and level,
        // an open AP, and a level-0 AP that must not appear.
        ScanResultSnapshot scan = new ScanResultSnapshot(Arrays.asList(
                ap("\"Shop\"", "aa:bb:cc:dd:ee:01", "[WPA2-PSK-CCMP]", -40),
                ap("Cafe", "aa:bb:cc:dd:ee:02", "[ESS]", -70),
                ap("Gone", "aa:bb:cc:dd:ee:03", "[ESS]", 0)), 1000L);

        // With a cut of five, every usable entry fits in wf. BSSIDs lose their colons, levels lose
        // their sign, the quotes round Shop are dropped and Cafe's SSID is left empty.
        String query = collector.buildWifiParams(5, false, scan, 5);
        assertTrue(query, query.startsWith("&wf=aabbccddee01;40;Shop|aabbccddee02;70;"));
        // wf_rs=40 matches the connection's RSSI of -40, and wf_st is the snapshot's 1000. wf_et
        // is only checked as present.
        assertTrue(query, query.contains("&wf_n=1&wf_rs=40&wf_st=1000&wf_et="));
        assertTrue(query, query.endsWith("&wf_en=1&wf_gw=192.168.1.1"));

        // Cut to one entry, the rest go into the wf2 supplement.
        query = collector.buildWifiParams(1, false, scan, 5);
        // A cut of one keeps the connected AP alone in wf and moves Cafe into wf2, which comes
        // before the remaining fields.
        assertTrue(query, query.startsWith("&wf=aabbccddee01;40;Shop&wf2=aabbccddee02;70;&wf_n=1"));

        // Without a usable result there is no query.
        assertNull(collector.buildWifiParams(5, false, new ScanResultSnapshot(Arrays.asList(
                ap("Gone", "aa:bb:cc:dd:ee:03", "[ESS]", 0)), 1000L), 5));
    }

    @Test
    public void theWifiSupplementGoesOnAfterTheLastListedAccessPoint() {
        // No services are seeded here, so the snapshot alone supplies the entries.
        collector.setupListener();
        collector.init(app);
        // With a cut to one entry, wf takes two and wf2 lists the rest, skipping a null one.
        String query = collector.buildWifiLocParam(new ScanResultSnapshot(Arrays.asList(
                ap("A", "aa:bb:cc:dd:ee:01", "[ESS]", -40), ap("B", "aa:bb:cc:dd:ee:02", "[ESS]", -50),
                null, ap("D", "aa:bb:cc:dd:ee:04", "[ESS]", -60)), 1000L), 1, null, false, 5);
        // Even with a cut of one, wf carries A and B, and wf2 resumes at D, past the null entry.
        assertTrue(query, query.startsWith("&wf=aabbccddee01;40;|aabbccddee02;50;&wf2=aabbccddee04;60;"));

        // A level-0 entry skipped in wf does not make wf2 repeat the last one wf listed.
        query = collector.buildWifiLocParam(new ScanResultSnapshot(Arrays.asList(
                ap("A", "aa:bb:cc:dd:ee:01", "[ESS]", -40), ap("Gone", "aa:bb:cc:dd:ee:03", "[ESS]", 0),
                ap("B", "aa:bb:cc:dd:ee:02", "[ESS]", -50), ap("D", "aa:bb:cc:dd:ee:04", "[ESS]", -60)), 1000L),
                1, null, false, 5);
        // The level-0 entry between A and B shifts list positions, yet wf2 still starts at D and
        // does not repeat B.
        assertTrue(query, query.startsWith("&wf=aabbccddee01;40;|aabbccddee02;50;&wf2=aabbccddee04;60;"));
    }
}
