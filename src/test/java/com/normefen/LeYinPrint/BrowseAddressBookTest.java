/*
 * Checks the screen that shows a vCard passed in the addresscontent extra and saves it as a device
 * contact. FN and TITLE fill the two heading views, and the other fields go into the list. The
 * save button writes data rows into ContactsTestProvider, registered under the contacts authority,
 * and the test reads those rows back keyed by MIME type.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseAddressBookTest {

    @Test
    public void scannedCardIsListedAndSavedAsContact() {
        // Registering under ContactsContract.AUTHORITY sends the screen's contact writes to the
        // test provider; setting it up also clears its static rows.
        Robolectric.setupContentProvider(ContactsTestProvider.class, ContactsContract.AUTHORITY);
        String card = "BEGIN:VCARD\nFN:李四\nTITLE:经理\nORG:示例公司\nTEL;CELL:13900000000\nTEL;WORK;FAX:0531-1234"
                + "\nEMAIL;WORK:l@example.com\nEND:VCARD";
        BrowseAddressBook screen = Robolectric.buildActivity(BrowseAddressBook.class,
                new Intent().putExtra("addresscontent", card)).setup().get();

        assertEquals("李四", ((TextView) screen.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("经理", ((TextView) screen.findViewById(R.id.textViewTitle2)).getText().toString());
        ListView list = screen.findViewById(R.id.listViewVCard);
        assertEquals(4, list.getAdapter().getCount()); // ORG, TEL, fax and EMAIL; FN and TITLE head the screen

        screen.findViewById(R.id.buttonSave).performClick();
        Map<String, String> saved = new HashMap<String, String>();
        // Rows without a MIME type are skipped. Each kept row is keyed by MIME type plus its type
        // column when present; Phone, Email and Organization all use the same data2 column for
        // TYPE. That puts the mobile and the fax under separate keys and gives the email and
        // company keys their types too. A later row with the same key replaces an earlier one.
        for (ContentValues row : ContactsTestProvider.rows) {
            String mime = row.getAsString(ContactsContract.Data.MIMETYPE);
            if (mime != null) {
                saved.put(mime + (row.containsKey(CommonDataKinds.Phone.TYPE) ? row.getAsString(CommonDataKinds.Phone.TYPE) : ""),
                        row.getAsString(mime.equals(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                                ? CommonDataKinds.Organization.COMPANY : "data1"));
            }
        }
        // The name row is looked up by MIME type alone, so it must have been saved without a data2
        // value.
        assertEquals("李四", saved.get(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        assertEquals("13900000000", saved.get(CommonDataKinds.Phone.CONTENT_ITEM_TYPE + CommonDataKinds.Phone.TYPE_MOBILE));
        assertEquals("0531-1234", saved.get(CommonDataKinds.Phone.CONTENT_ITEM_TYPE + CommonDataKinds.Phone.TYPE_FAX_WORK));
        assertEquals("l@example.com", saved.get(CommonDataKinds.Email.CONTENT_ITEM_TYPE + CommonDataKinds.Email.TYPE_WORK));
        assertEquals("示例公司", saved.get(CommonDataKinds.Organization.CONTENT_ITEM_TYPE + CommonDataKinds.Organization.TYPE_WORK));
    }
}
