/*
 * Opens ProductInputActivity with a "barcode" extra, types into its fields, presses confirm and
 * then reads the finished result or the latest toast. A valid entry ends the screen with RESULT_OK
 * and a ProductInfo under "product_info", whose bar code comes from the extra. A missing name or a
 * price that is not a plain number keeps the screen open with a toast. Starting with no extra at
 * all closes the screen at once.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.Tobaccoprinter.model.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Manual product entry for a bar code the lookups did not find (editor request 1008). */
@RunWith(RobolectricTestRunner.class)
public class ProductInputActivityTest {

    /**
     * The first two tests start from this bar code; the submit test checks that it is carried into
     * the returned product.
     */
    private static ProductInputActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInputActivity.class)
                .putExtra("barcode", "6901028075831");
        return Robolectric.buildActivity(ProductInputActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void submitReturnsTheProductFromItsOwnFields() {
        ProductInputActivity activity = open();
        type(activity, R.id.et_name, "红塔山(经典)");
        type(activity, R.id.et_spec, "84mm");
        type(activity, R.id.et_origin, "云南");
        type(activity, R.id.et_spell, "hts");
        type(activity, R.id.et_price, "12.35");
        activity.findViewById(R.id.btn_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ProductInfo product = (ProductInfo) shadowOf(activity).getResultIntent().getSerializableExtra("product_info");
        assertEquals("6901028075831", product.getBarcode());
        assertEquals("红塔山(经典)", product.getProductName());
        assertEquals("12.35", product.getPrice());
        assertEquals("84mm", product.getSpecification());
        assertEquals("hts", product.getSpell());
        // No unit or carton price is typed, so unit comes back empty and the carton price is
        // worked out by the activity from "12.35".
        assertEquals("", product.getUnit());
        assertEquals("123", product.getTiaoprice());
    }

    @Test
    public void anEmptyNameOrABadPriceIsRefused() {
        ProductInputActivity activity = open();
        // The price is valid here, so the refusal comes from the empty name; "12元" then fails the
        // price format, and neither refusal finishes the screen.
        type(activity, R.id.et_price, "12");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_name, "红塔山");
        type(activity, R.id.et_price, "12元");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("价格格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutABarCodeTheScreenCloses() {
        ProductInputActivity activity = Robolectric.buildActivity(ProductInputActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
