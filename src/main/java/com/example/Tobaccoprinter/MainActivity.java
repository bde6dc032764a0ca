/*
 * Screen that owns one LabelTemplate and adds a preset element to it whenever
 * ElementTypeSelectionFragment reports a chosen type through the listener interface. `onCreate`
 * creates the template, so it must run before any selection arrives. Each handled case then
 * confirms the result with a short toast.
 */
package com.example.Tobaccoprinter;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.Tobaccoprinter.model.BarcodeElement;
import com.example.Tobaccoprinter.model.ElementType;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.QRCodeElement;
import com.example.Tobaccoprinter.model.ShapeElement;
import com.example.Tobaccoprinter.model.TableElement;
import com.example.Tobaccoprinter.model.TextElement;
import com.example.Tobaccoprinter.ui.ElementTypeSelectionFragment;

/**
 * 主活动类。
 */
public class MainActivity extends AppCompatActivity implements ElementTypeSelectionFragment.ElementTypeSelectedListener {
    public static final int defaultIndex = 0;


    // 应用数据
    public LabelTemplate template;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // 初始化数据
        template = new LabelTemplate(300.0f, 200.0f);

        // 初始化按钮
        Button instructionButton = findViewById(R.id.hint_send);

        // The listener receives this activity and the code 4; what that code triggers is decided
        // inside ActivityClickListener.
        instructionButton.setOnClickListener(new ActivityClickListener(this, 4));

    }

    
    @Override
    public void onElementTypeSelected(ElementType elementType) {
        // An empty message means no toast at the end. The switch has no default, so any type not
        // listed here adds nothing and stays silent.
        String message = "";
        
        switch (elementType) {
            case TEXT:
                // Each added element passes 50, 50 as its first two arguments.
                TextElement textElement = new TextElement(50.0f, 50.0f, 100.0f, 30.0f, "新文本");
                template.addElement(textElement);
                message = "已添加文本元素";
                break;
                
            case BARCODE:
                BarcodeElement barcodeElement = new BarcodeElement(50.0f, 50.0f, 150.0f, 60.0f, "12345678");
                template.addElement(barcodeElement);
                message = "已添加条码元素";
                break;
                
            case QRCODE:
                QRCodeElement qrcodeElement = new QRCodeElement(50.0f, 50.0f, 100.0f, 100.0f, "https://example.com");
                template.addElement(qrcodeElement);
                message = "已添加二维码元素";
                break;
                
            case IMAGE:
                // Only a message is shown; no element is created and the template is unchanged.
                message = "图片元素 - 将显示图片选择器";
                break;
                
            case SHAPE:
                ShapeElement shapeElement = new ShapeElement(50.0f, 50.0f, 100.0f, 100.0f);
                // The shape type is set explicitly rather than relying on the constructor's
                // default.
                shapeElement.setShapeType(ShapeElement.ShapeType.RECTANGLE);
                template.addElement(shapeElement);
                message = "已添加形状元素";
                break;
                
            case TABLE:
                // This case shows its own toast and leaves `message` empty, so exactly one toast
                // appears whether creation succeeds or throws.
                try {
                    TableElement tableElement = new TableElement(50.0f, 50.0f, 200.0f, 100.0f);
                    // Starts the table as a 2 × 2 grid.
                    tableElement.setRowCount(2);
                    tableElement.setColumnCount(2);
                    template.addElement(tableElement);
                    Toast.makeText(this, "已添加表格元素", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any exception from the constructor, the setters or addElement is caught
                    // here, and its message is appended to the toast text.
                    Toast.makeText(this, "创建表格元素失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        
        if (!message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
    
}
