/*
 * Checks the template editor's scan flow. Its scan button starts BarcodeScanActivity for a result,
 * a decoded code is fed to the scanner the way its analyzer would feed it, and the editor uses the
 * returned SCAN_RESULT to look up the product. setUp stores one product in the database and in
 * Data.smokeData, binds a Bluetooth service for the app's screens, and only then opens a new
 * editor.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor's bar-code scan: the scanner screen (no camera here, so a decoded code is handed to it
 * as its analyzer does) returns the code, and the editor looks the product up.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanActivityTest {
    private TemplateEditorActivity editor;

    @Before
    public void setUp() {
        // Grants the camera permission the scanner screen may check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // what ML Kit's start-up provider (declared in the manifest) does on a device; Robolectric creates no providers
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        ArrayList<SmokeInfo> list = new ArrayList<SmokeInfo>();
        list.add(ProductDataTest.smoke("6900000000011", "红山"));
        // The list write_to_database returns becomes Data.smokeData, so the editor's lookup finds
        // the stored record.
        Data.smokeData = SaveToSdcard.write_to_database(Robolectric.buildActivity(Activity.class).create().get(), list);
        BluetoothConnectionServiceTest.bound();
        editor = TemplateEditorActivityTest.openNew();
    }

    /** An EAN-13 code as ML Kit reports it. */
    private static Barcode ean13(String code) {
        // A dynamic proxy plays BarcodeSource: getFormat reports EAN-13 and getRawValue the code.
        // Every other int method returns 0 and the rest return null.
        BarcodeSource source = (BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(),
                new Class<?>[]{BarcodeSource.class}, (proxy, method, args) -> method.getName().equals("getFormat")
                        ? Barcode.FORMAT_EAN_13 : method.getName().equals("getRawValue") ? code
                        : method.getReturnType() == int.class ? 0 : null);
        return new Barcode(source);
    }

    private ShadowActivity.IntentForResult startScan() {
        // Clicks the editor's scan action by its label and returns the activity it started for a
        // result.
        TestUi.withText(editor.findViewById(R.id.editor_actions), "扫码查商品").performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    private void scanned(String code) {
        // Skips the scanner screen and hands the code back as a RESULT_OK result.
        shadowOf(editor).receiveResult(startScan().intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void aScannedCodeIsReturnedToTheEditorWhichShowsItsProduct() throws Exception {
        ShadowActivity.IntentForResult request = startScan();
        assertEquals(BarcodeScanActivity.class.getName(), request.intent.getComponent().getClassName());

        BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class, request.intent).setup().get();
        // Runs on the scanner the same UI action its analyzer posts for a decoded code.
        scanner.runOnUiThread(new UiActionRunnable(scanner, ean13("6900000000011"), "6900000000011", 2));
        // Advances the main looper by 600 ms so that any delayed finish of the scanner runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The scanner's own result intent is passed to the editor, so both sides of the exchange
        // are exercised.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The lookup completes asynchronously. The product dialog titled 商品信息 follows it.
        TestUi.until(() -> editor.currentProduct != null);
        assertEquals("红山", editor.currentProduct.getProductName());
        assertEquals("商品信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aMalformedCodeThatTheProductDataLacksIsRefusedWithoutTheSecondLookup() throws Exception {
        // 69A1 is neither all digits nor in the product data, so the editor refuses it with a
        // toast and sets no current product.
        scanned("69A1");
        TestUi.until(() -> "无效的条码格式".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(editor.currentProduct);
    }
}
