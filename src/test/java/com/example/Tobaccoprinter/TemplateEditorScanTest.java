/*
 * Exercises the editor's product lookups on a label whose only element is a text bound to the
 * product name, so each test reads the outcome straight from that element. The scanner never runs:
 * the test checks that the intent the editor started for a result names the scan activity, then
 * delivers back a result intent carrying the code. Each job ends in a dialog, so tests poll with
 * until on the title of the dialog showing, then press its buttons. The smart-copy test draws a QR
 * code and an EAN-13 code into a PNG and hands it to the editor as a picked photo.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.example.Tobaccoprinter.TestUi.until;
import static com.example.Tobaccoprinter.TestUi.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.example.Tobaccoprinter.model.BarcodeElement;
import com.example.Tobaccoprinter.model.DataBinding;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.QRCodeElement;
import com.example.Tobaccoprinter.model.TextElement;
import com.example.Tobaccoprinter.utils.ProductDataManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor's code jobs: a scanned code looked up in the product data, manual entry, smart copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorScanTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private TemplateEditorActivity editor;
    private TextElement name;

    /** The editor open on a label whose text is bound to the product name. */
    @Before
    public void setUp() throws Exception {
        // Data.smokeData is static, so it is cleared to keep products from another test out of the
        // lookups.
        Data.smokeData = new ArrayList<>();
        // Binds the connection service as the print tests do; the service itself is not used here.
        BluetoothConnectionServiceTest.bound();
        LabelTemplate template = new LabelTemplate(50f, 30f);
        TextElement bound = template.createTextElement(0, 0, "品名");
        bound.setDataBinding(new DataBinding(true, DataBinding.SourceType.DATABASE, "name", ""));
        template.addElement(bound);
        // Saved and reopened through the print tests' helpers, so the editor loads the template
        // from its JSON file.
        editor = TemplateEditorPrintTest.openSaved(TemplateEditorPrintTest.save(template));
        // The editor's own element, loaded from the file; the local bound is a separate object
        // whose text would not change.
        name = (TextElement) editor.labelTemplate.getElements().get(0);
    }

    /** The scan button, with the camera allowed, and the scanner's answer under key. */
    private void scan(String key, String code) {
        // Granting the camera first skips the permission dialog, so the click starts the scanner
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        withText(editor.findViewById(R.id.editor_actions), "扫码查商品").performClick();
        answerScan(key, code);
    }

    /** The scanner the editor started answers code under key. */
    private void answerScan(String key, String code) {
        ShadowActivity.IntentForResult scan = shadowOf(editor).getNextStartedActivityForResult();
        // The result is returned under the given key; both barcode_result and SCAN_RESULT are used
        // across the tests.
        assertEquals(BarcodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(key, code));
    }

    /** A button of the dialog showing, as the dialog delivers its click. */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // idle lets the work the click posted run before the test looks at the next dialog.
        idle();
    }

    private static String latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog is showing, so until's predicates never read the
        // title of a null or dismissed dialog.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : "";
    }

    @Test
    public void aScannedCodeIsFoundInTheProductDataAndFillsTheLabel() throws Exception {
        SmokeInfo product = new SmokeInfo();
        product.setCode("6901028075022");
        product.setName("红山");
        product.setPrice("12.00");
        // Written to the database before scanning, so the lookup can find the product by its code.
        SaveToSdcard.write_to_database(editor, new ArrayList<>(List.of(product)));

        // The first scan asks for the camera, and scans once it is allowed.
        withText(editor.findViewById(R.id.editor_actions), "扫码查商品").performClick();
        // Without the camera permission, the scan button first shows a dialog whose positive
        // button requests it.
        press(AlertDialog.BUTTON_POSITIVE);
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The grant is reported back by hand under the editor's request code, and the editor then
        // starts the scanner.
        editor.onRequestPermissionsResult(TemplateEditorActivity.REQUEST_CAMERA_PERMISSION, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        answerScan("barcode_result", "6901028075022");
        until(() -> "商品信息".equals(latestTitle()));

        assertEquals("红山", name.getText());
        assertEquals("6901028075022", editor.currentProduct.getBarcode());
    }

    @Test
    public void anUnknownCodeIsEnteredByHandFillsTheLabelAndIsFoundNextTime() throws Exception {
        scan("SCAN_RESULT", "6901028075831");
        // An unknown code ends in a dialog offering manual entry; its positive button starts the
        // product form with request code 1008.
        until(() -> "未找到商品信息".equals(latestTitle()));
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult input = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1008, input.requestCode);

        ProductInputActivity form = Robolectric.buildActivity(ProductInputActivity.class, input.intent).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("红塔山");
        ((EditText) form.findViewById(R.id.et_price)).setText("10");
        // Confirming sets the form's result, which is then delivered back to the editor under the
        // form's request.
        form.findViewById(R.id.btn_confirm).performClick();
        shadowOf(editor).receiveResult(input.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("红塔山", name.getText());
        // The label is already filled, but the stored product may come later, hence the wait for
        // its code to appear.
        until(() -> new ProductDataManager(app).products.containsKey("6901028075831"));

        // The text is reset and the old dialogs are cleared, so the next title check sees only the
        // dialog of the new lookup.
        name.setText("品名");
        ShadowAlertDialog.reset();
        scan("barcode_result", "6901028075831");
        until(() -> "商品信息".equals(latestTitle()));
        assertEquals("红塔山", name.getText());
    }

    /** A photo holding a QR code and an EAN-13 bar code, side by side on white. */
    private File photo() throws Exception {
        // 600 x 260 fits the 200 px QR code at x 20 to 219 and the 300 px bar code at x 280 to 579
        // without overlap.
        Bitmap bitmap = Bitmap.createBitmap(600, 260, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas, new MultiFormatWriter().encode("https://example.com/p/42", BarcodeFormat.QR_CODE, 200, 200), 20, 30);
        draw(canvas, new MultiFormatWriter().encode("6901028075022", BarcodeFormat.EAN_13, 300, 120), 280, 70);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void draw(Canvas canvas, BitMatrix matrix, int left, int top) {
        // A new Paint draws opaque black by default; each set module becomes one 1 x 1 pixel
        // square at the given offset.
        android.graphics.Paint black = new android.graphics.Paint();
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    canvas.drawRect(left + x, top + y, left + x + 1, top + y + 1, black);
                }
            }
        }
    }

    @Test
    public void smartCopyFindsTheCodesInAPhotoAndAddsThem() throws Exception {
        // Adding a smartcopy element shows a dialog whose neutral button picks a photo.
        TemplateEditorActivityTest.addType(editor, "smartcopy");
        press(AlertDialog.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The positive button starts recognition; the result dialog's positive button then adds
        // one element for each code found.
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> "识别结果".equals(latestTitle()));
        press(AlertDialog.BUTTON_POSITIVE);

        List<String> added = new ArrayList<>();
        for (Object element : editor.labelTemplate.getElements()) {
            if (element instanceof QRCodeElement) {
                added.add("QR " + ((QRCodeElement) element).getContent());
            } else if (element instanceof BarcodeElement) {
                added.add("BAR " + ((BarcodeElement) element).getContent());
            }
        }
        // Sorted, so the check does not depend on the order in which the elements were added.
        added.sort(null);
        assertEquals(List.of("BAR 6901028075022", "QR https://example.com/p/42"), added);
        // The photo is kept as well: exactly one file appears under SmartCopy.
        assertEquals(1, new File(app.getFilesDir(), "SmartCopy").list().length);
    }
}
