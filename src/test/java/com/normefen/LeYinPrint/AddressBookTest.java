/*
 * Drives the contact form that turns typed fields into a vCard and hands it on to
 * PlayBarcodeResult. type fills an EditText by id. The save button then either starts
 * PlayBarcodeResult with command "addressbook" and the vCard as value, or shows a toast naming a
 * missing required field and starts nothing.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * Built with a field initializer, so each test method gets its own freshly set-up form.
     */
    private final AddressBook form = Robolectric.buildActivity(AddressBook.class).setup().get();

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void filledFieldsBecomeVCardInFixedOrder() {
        // The fields are typed in a different order from the vCard lines, which shows that the
        // output order is fixed by the form and not by typing order.
        type(R.id.et_name, "张三");
        type(R.id.et_note, "老客户");
        type(R.id.et_address, "济南市经十路1号");
        type(R.id.et_mobile, "13800000000");
        type(R.id.et_email, "z@example.com");
        form.findViewById(R.id.btn_save_personal_address).performClick();

        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(PlayBarcodeResult.class.getName(), started.getComponent().getClassName());
        assertEquals("addressbook", started.getStringExtra("command"));
        // The lines are joined with \n, with no newline after END:VCARD.
        assertEquals("BEGIN:VCARD\nFN:张三\nTEL;CELL:13800000000\nADR:济南市经十路1号\nEMAIL;WORK:z@example.com"
                + "\nNOTE:老客户\nEND:VCARD", started.getStringExtra("value"));
    }

    @Test
    public void nameAndFirstMobileAreRequired() {
        // Only the mobile is filled, so the name check fails first.
        type(R.id.et_mobile, "13800000000");
        form.findViewById(R.id.btn_save_personal_address).performClick();
        assertEquals("姓名必须填写!", ShadowToast.getTextOfLatestToast());

        // With the name given and the mobile cleared, it is the mobile check that fails now.
        type(R.id.et_name, "张三");
        type(R.id.et_mobile, "");
        form.findViewById(R.id.btn_save_personal_address).performClick();
        assertEquals("手机号1必须填写!", ShadowToast.getTextOfLatestToast());
        // Neither failed save started any activity.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
