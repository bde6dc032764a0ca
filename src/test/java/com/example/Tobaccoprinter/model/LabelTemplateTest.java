/*
 * Tests LabelTemplate saving, loading and editing. A template with a text element, a barcode and
 * an image element is saved as JSON and loaded back. duplicateSelectedElement is checked against
 * the current selection, and a template saved in binary form is loaded and edited. Files go under
 * the Robolectric application's filesDir, and elements keep the order they were added in, so the
 * tests read them back by index.
 */
package com.example.Tobaccoprinter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelTemplateTest {

    @Test
    public void savedJsonReadsBackWithElementsAndTheImagePicture() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // A 12 by 8 bitmap filled with red; its width is what the loaded picture is checked
        // against.
        Bitmap picture = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File pictureFile = new File(dir, "picture.png");
        try (FileOutputStream out = new FileOutputStream(pictureFile)) {
            // The PNG is written first so that the path given to the ImageElement points at a real
            // file the load can decode.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Width 40 and height 30, read back later through getWidthMm.
        LabelTemplate template = new LabelTemplate(40f, 30f);
        template.setTemplateName("价签");
        // createTextElement only builds the element; it joins the template when addElement is
        // called.
        TextElement text = template.createTextElement(5f, 6f, "品名");
        text.setBold(true);
        // The serial data type has to come back through getNumericDataType after the round trip.
        text.setDataType(TextElement.DATA_TYPE_SERIAL);
        template.addElement(text);
        template.addElement(template.createBarcodeElement(10f, 40f, "6901234567890"));
        template.addElement(new ImageElement(50f, 50f, 60f, 40f, picture, pictureFile.getAbsolutePath()));

        File file = new File(dir, "round_trip.json");
        template.saveToJsonFile(file);
        LabelTemplate loaded = LabelTemplate.loadFromJsonFile(file);

        // The template code survives the save, so the loaded copy keeps the same code.
        assertEquals(template.getTemplateCode(), loaded.getTemplateCode());
        assertEquals("价签", loaded.getTemplateName());
        assertEquals(40f, loaded.getWidthMm(), 0.001f);
        // Three elements go in and three come out, in the order they were added.
        assertEquals(3, loaded.getElementCount());
        TextElement loadedText = (TextElement) loaded.getElements().get(0);
        assertEquals("品名", loadedText.getText());
        assertTrue(loadedText.isBold());
        assertEquals(TextElement.DATA_TYPE_SERIAL, loadedText.getNumericDataType());
        assertEquals("6901234567890", ((BarcodeElement) loaded.getElements().get(1)).getContent());
        // JSON keeps only the picture's path: the bitmap the canvas draws is read back from it.
        Bitmap loadedPicture = ((ImageElement) loaded.getElements().get(2)).getImageBitmap();
        assertNotNull(loadedPicture);
        assertEquals(12, loadedPicture.getWidth());
    }

    @Test
    public void duplicateCopiesTheSelectedElementOnly() {
        LabelTemplate template = new LabelTemplate();
        TextElement text = template.createTextElement(5f, 5f, "A");
        template.addElement(text);
        // addElement does not select the element, so with nothing selected
        // duplicateSelectedElement returns null.
        assertNull(template.duplicateSelectedElement());

        // The element is already in the list, and the count of 2 after duplicating shows this
        // selects it without adding it again.
        template.insertElementQuietly(text);
        LabelElement copy = template.duplicateSelectedElement();

        assertEquals(2, template.getElementCount());
        assertNotSame(text, copy);
        assertEquals("A", ((TextElement) copy).getText());
        // The copy is offset by 10 on x: from 5 to 15.
        assertEquals(15f, copy.getX(), 0.001f);
        // The copy is now the selection, so the next duplicate copies the copy.
        assertEquals(copy, template.getSelectedElement());
    }

    @Test
    public void aTemplateReadFromItsBinaryFileTakesNewAndLosesOldElements() throws Exception {
        LabelTemplate template = new LabelTemplate(40f, 30f);
        template.addElement(template.createTextElement(5f, 5f, "A"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "label.bin");
        // The binary file is the other save format besides JSON.
        template.saveToBinaryFile(file);

        // The editor and the product library open non-JSON templates this way, then edit them.
        LabelTemplate loaded = LabelTemplate.loadFromBinaryFile(file);
        loaded.addElement(loaded.createTextElement(5f, 20f, "B"));
        // removeElement returns true because the element was in the list; removing the loaded A
        // leaves only B.
        assertTrue(loaded.removeElement(loaded.getElements().get(0)));
        assertEquals(1, loaded.getElementCount());
        assertEquals("B", ((TextElement) loaded.getElements().get(0)).getText());
    }
}
