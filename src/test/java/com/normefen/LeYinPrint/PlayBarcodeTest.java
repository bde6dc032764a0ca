/*
 * Drives the code menu and its forms. Each list row either opens a text dialog or starts a form or
 * contact picker for a result, with request codes 800, 900 and 700. The result is handed back to
 * the menu with receiveResult, and the menu then starts PlayBarcodeResult with a "command" and a
 * payload "value". The tests also call the menu's handlers for scanned SMS and Wi-Fi codes
 * directly, and check WifiConnect's configuration builder. Form tests run in this order: click the
 * row, answer the form, feed its result back, then read the last started activity.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayBarcodeTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts with a fresh, fully
     * set-up menu.
     */
    private final PlayBarcode menu = Robolectric.buildActivity(PlayBarcode.class).setup().get();

    /**
     * A form counts as answered only when it has finished with RESULT_OK. Its result intent is
     * what the menu receives next.
     */
    private Intent resultOf(Activity form) {
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        return shadowOf(form).getResultIntent();
    }

    /**
     * Returns the start-for-result that the row click made, so callers can check its request code
     * and build the form from its intent.
     */
    private ShadowActivity.IntentForResult openRow(int row) {
        shadowOf((ListView) menu.findViewById(R.id.barcode_list)).performItemClick(row);
        return shadowOf(menu).getNextStartedActivityForResult();
    }

    /**
     * Idling the main looper runs whatever the positive button posted, so its effects exist before
     * the next assertion.
     */
    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertQrScreen(String command, String value) {
        Intent started = shadowOf(menu).getNextStartedActivity(); // the latest one
        assertEquals(PlayBarcodeResult.class.getName(), started.getComponent().getClassName());
        assertEquals(command, started.getStringExtra("command"));
        assertEquals(value, started.getStringExtra("value"));
    }

    @Test
    public void typedTextBecomesTextCode() {
        shadowOf((ListView) menu.findViewById(R.id.barcode_list)).performItemClick(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("  价签 12.5  ");
        click(dialog);
        // Leading and trailing spaces are trimmed, but the inner space is kept.
        assertQrScreen("text", "价签 12.5");
    }

    @Test
    public void smsFormBecomesSmstoPayload() {
        ShadowActivity.IntentForResult open = openRow(5);
        assertEquals(800, open.requestCode);
        SMSBarcode form = Robolectric.buildActivity(SMSBarcode.class, open.intent).setup().get();
        form.findViewById(R.id.gererate_btn).performClick();
        assertTrue("an empty receiver is refused", !form.isFinishing());
        ((EditText) form.findViewById(R.id.receiver)).setText("10086");
        ((EditText) form.findViewById(R.id.content)).setText("hello");
        // With a receiver filled in, the same click now finishes the form.
        form.findViewById(R.id.gererate_btn).performClick();

        shadowOf(menu).receiveResult(open.intent, Activity.RESULT_OK, resultOf(form));
        // The payload joins receiver and content as smsto:<receiver>:<content>.
        assertQrScreen("sms", "smsto:10086:hello");
    }

    @Test
    public void wifiFormBecomesWifiPayload() {
        ShadowActivity.IntentForResult open = openRow(6);
        assertEquals(900, open.requestCode);
        WIFIBarcode form = Robolectric.buildActivity(WIFIBarcode.class, open.intent).setup().get();
        ((EditText) form.findViewById(R.id.edit_ssid)).setText("home");
        ((EditText) form.findViewById(R.id.edit_pwd)).setText("pw");
        ((RadioButton) form.findViewById(R.id.radio_wep)).setChecked(true);
        form.findViewById(R.id.btn_ok).performClick();
        shadowOf(menu).receiveResult(open.intent, Activity.RESULT_OK, resultOf(form));
        // A WEP network gives WIFI:S:<ssid>;T:WEP;P:<password>;.
        assertQrScreen("wifi", "WIFI:S:home;T:WEP;P:pw;");

        // A second pass through the same row covers an open network. With no password typed, T is
        // nopass and the P field is left out.
        open = openRow(6);
        form = Robolectric.buildActivity(WIFIBarcode.class, open.intent).setup().get();
        ((EditText) form.findViewById(R.id.edit_ssid)).setText("cafe");
        ((RadioButton) form.findViewById(R.id.radio_none)).setChecked(true);
        form.findViewById(R.id.btn_ok).performClick();
        shadowOf(menu).receiveResult(open.intent, Activity.RESULT_OK, resultOf(form));
        assertQrScreen("wifi", "WIFI:S:cafe;T:nopass;");
    }

    @Test
    public void pickedContactBecomesVCard() {
        // Contacts queries go to ContactsTestProvider, whose static contact and data rows this
        // test fills: one phone row, one postal row and one e-mail row for contact 7.
        Robolectric.setupContentProvider(ContactsTestProvider.class, ContactsContract.AUTHORITY);
        ContactsTestProvider.contact = values(ContactsContract.Contacts._ID, "7",
                ContactsContract.Contacts.DISPLAY_NAME, "王五", ContactsContract.Contacts.HAS_PHONE_NUMBER, "1");
        ContactsTestProvider.rows.add(values(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                CommonDataKinds.Phone.NUMBER, "13800000000", CommonDataKinds.Phone.TYPE, "2"));
        ContactsTestProvider.rows.add(values(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                CommonDataKinds.StructuredPostal.CITY, "济南", CommonDataKinds.StructuredPostal.STREET, "经十路1号",
                CommonDataKinds.StructuredPostal.POSTCODE, "250000", CommonDataKinds.StructuredPostal.TYPE, "2",
                CommonDataKinds.StructuredPostal.COUNTRY, null, CommonDataKinds.StructuredPostal.REGION, null,
                CommonDataKinds.StructuredPostal.POBOX, null));
        ContactsTestProvider.rows.add(values(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                CommonDataKinds.Email.DATA, "w@example.com", CommonDataKinds.Email.TYPE, "2"));

        ShadowActivity.IntentForResult pick = openRow(2);
        assertEquals(700, pick.requestCode);
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Type 2 is the platform's mobile phone type and its work type for addresses and e-mail,
        // which gives TEL;CELL, ADR;WORK and EMAIL;WORK. The address is city, street and postcode
        // run together; the null country, region and PO box add nothing.
        assertQrScreen("addressbook", "BEGIN:VCARD\nFN:王五\nTEL;CELL:13800000000\nADR;WORK:济南经十路1号250000"
                + "\nEMAIL;WORK:w@example.com\nEND:VCARD");
    }

    @Test
    public void scannedSmsCodeOpensMessageToItsReceiver() {
        // The scanned text is split at its colons into SENDTO smsto:10086, with hello as the
        // sms_body extra.
        menu.sendSms("smsto:10086:hello");
        Intent sent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:10086", sent.getDataString());
        assertEquals("hello", sent.getStringExtra("sms_body"));
    }

    @Test
    public void scannedWifiCodeJoinsWepAndOpenNetworks() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Each call shows a confirmation dialog, which must be accepted before the network is
        // added.
        menu.connectWifi("WIFI:S:home;T:WEP;P:abc;;");
        click(ShadowAlertDialog.getLatestAlertDialog());
        menu.connectWifi("WIFI:S:cafe;T:nopass;;");
        click(ShadowAlertDialog.getLatestAlertDialog());

        assertNull("no failure toast", org.robolectric.shadows.ShadowToast.getLatestToast());
        StringBuilder joined = new StringBuilder();
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            joined.append(config.SSID);
        }
        // The saved SSIDs carry the quotes WifiConfiguration expects, in the order the networks
        // were joined.
        assertEquals("\"home\"\"cafe\"", joined.toString());
    }

    @Test
    public void invalidCipherGivesNoConfiguration() {
        // Null is enough here because createConfiguration is called on its own. The invalid cipher
        // yields null, and an open network still gets the quoted SSID.
        WifiConnect connect = new WifiConnect(null);
        assertNull(connect.createConfiguration("x", "p", WifiConnect.WifiCipherType.WIFICIPHER_INVALID));
        assertEquals("\"x\"", connect.createConfiguration("x", "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS).SSID);
    }

    /**
     * Builds ContentValues from alternating keys and values. A null value is stored as null, and
     * an odd count throws on the missing value.
     */
    static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }
}
