/*
 * Tests that createPreviewTemplate fills a template's database-bound elements from a SmokeInfo
 * product into a new template. The source template's texts and barcode content stay as they were.
 * Elements are read back by index, so the preview keeps the source element order, and an unbound
 * element keeps its own text.
 */
package com.example.Tobaccoprinter.utils;

import static org.junit.Assert.assertEquals;

import com.example.Tobaccoprinter.SmokeInfo;
import com.example.Tobaccoprinter.model.BarcodeElement;
import com.example.Tobaccoprinter.model.DataBinding;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.TextElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateDataBindingUtilTest {

    @Test
    public void previewBindsProductFieldsIntoACopy() {
        LabelTemplate template = new LabelTemplate();
        TextElement name = template.createTextElement(0f, 0f, "品名");
        // Bound to the product's name field from the database, with an empty default.
        name.setDataBinding(new DataBinding(true, DataBinding.SourceType.DATABASE, "name", ""));
        BarcodeElement code = template.createBarcodeElement(0f, 50f, "0000");
        code.setDataBinding(new DataBinding(true, DataBinding.SourceType.DATABASE, "code", ""));
        TextElement price = template.createTextElement(0f, 100f, "价格");
        // This binding has a non-empty default, and the product leaves its price unset, which
        // tests which of the two wins.
        price.setDataBinding(new DataBinding(true, DataBinding.SourceType.DATABASE, "price", "无价"));
        // This element has no binding, so its own text should pass through unchanged.
        TextElement fixed = template.createTextElement(0f, 150f, "固定");
        template.addElement(name);
        template.addElement(code);
        template.addElement(price);
        template.addElement(fixed);
        // Only the name and code are set; the price stays unset.
        SmokeInfo smoke = new SmokeInfo();
        smoke.setName("中华");
        smoke.setCode("6901028075015");

        LabelTemplate preview = TemplateDataBindingUtil.createPreviewTemplate(template, smoke);

        assertEquals("中华", ((TextElement) preview.getElements().get(0)).getText());
        // For a barcode element the bound value replaces the content rather than a text.
        assertEquals("6901028075015", ((BarcodeElement) preview.getElements().get(1)).getContent());
        // A field the product leaves empty is bound as "", not the default.
        assertEquals("", ((TextElement) preview.getElements().get(2)).getText());
        assertEquals("固定", ((TextElement) preview.getElements().get(3)).getText());
        // The template itself is left unbound.
        assertEquals("品名", name.getText());
        assertEquals("0000", code.getContent());
    }
}
