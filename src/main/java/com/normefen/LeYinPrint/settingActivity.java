/*
 * Shows a settings screen as a list of rows, each row a map of icon, title and current value text,
 * built by refreshItems and drawn by MyAdapter. Tapping a row runs itemClickListener, which uses
 * only the row position to start another activity or build an AlertDialog. Choice dialogs store
 * the picked index in an int preference through classpublic, then call refreshItems so every row's
 * text is rebuilt from the stored preferences. The offset and focus-mode rows are handed to two
 * static helpers that take the activity. Because dispatch is by position, the row order in
 * refreshItems and the branch numbers in the click handler must change together.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.b.a.l;

import permission.ui.PermissionDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no setting values of its own: every value shown is read back from classpublic preferences,
 * so rebuilding the rows is enough to bring the screen up to date.
 */
public class settingActivity extends Activity {
    public static final int NO_VALUE = 0;
    /**
     * Acts only when the clicked view has the leftbtn id, so attaching it to any other view does
     * nothing; for leftbtn it closes this screen.
     */
    public View.OnClickListener finishClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.leftbtn) {
                settingActivity.this.finish();
            }
        }
    };
    public ListView listView;
    public MyAdapter adapter;
    /**
     * Replaced by a new list on each refreshItems call, and the adapter built in that same call
     * keeps a reference to that list.
     */
    public List<Map<String, Object>> items = null; //存放项的数据
    /**
     * Dispatches on the tapped position i, which must match the add order in refreshItems: 0
     * version (ignored), 1 printer setup, 2 price modification, 3 density, 4 speed, 5 offset, 6
     * focus mode, 7 print price, 8 advanced labels, 9 user agreement, 10 privacy policy. Any other
     * position, such as 11 for the contact row, falls to the final else and returns.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            final EditText editText = new EditText(settingActivity.this);
            AlertDialog.Builder negativeButton;
            // Preselected index for the single-choice dialogs; it stays 0 whenever the stored
            // preference is negative, so such a dialog opens on its first choice.
            int i2 = 0;
            if (i == 0) {
                return;
            }
            // Branches that build a dialog leave the builder in negativeButton and fall through to
            // the shared show() call; branches that start an activity or hand off to a helper
            // return early instead.
            try {
                if (i == 1) {
                    try {
                        settingActivity settingactivity = settingActivity.this;
                        // A failure to start the printer browser is only logged, so the settings
                        // screen stays open and the tap has no visible effect.
                        settingactivity.startActivity(new Intent(settingactivity, printerbrowse.class));
                    } catch (Exception e) {
                        Log.e("settingActivity", classpublic.describeException(e));
                    }
                    return;
                } else if (i == 999) {
                    editText.setInputType(2);
                    editText.setText(String.valueOf(classpublic.getIntPref(settingActivity.this, "paperheight")));
                    editText.selectAll();
                    negativeButton = new AlertDialog.Builder(settingActivity.this).setTitle("默认标签纸张高度").setMessage("请输入纸张高度，单位是毫米(mm),且要整数。\n这个设置不会修改已经排版好的纸张高度。").setIcon(2131165341).setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String b = l.b(editText);
                            try {
                                i = Integer.parseInt(b);
                            } catch (Exception e) {
                                Toast.makeText(settingActivity.this, "输入的高度格式不正确！", 1).show();
                                return;
                            }
                            if (!b.equals("")) {
                                classpublic.putIntPref(settingActivity.this, "paperheight", i);
                                classGlobal.labelGap = i;
                                settingActivity.this.refreshItems();
                                dialogInterface.dismiss();
                            }
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                } else if (i == 2) {
                    String[] strArr = {"开启价格修改功能", "关闭价格修改功能"};
                    // A negative stored value is first reset to 0 in preferences and the dialog
                    // preselects index 0; for example -1 is written back as 0 and 开启价格修改功能 is
                    // shown as checked.
                    int h = classpublic.getIntPref(settingActivity.this, "jiagexiugai");
                    if (h < 0) {
                        classpublic.putIntPref(settingActivity.this, "jiagexiugai", 0);
                    } else {
                        i2 = h;
                    }
                    negativeButton = new AlertDialog.Builder(settingActivity.this).setTitle("请选择").setIcon(R.drawable.logo).setSingleChoiceItems(strArr, i2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The choice index is stored as is, 0 for enable and 1 for disable,
                            // which matches refreshItems showing 1 as 关闭 and any other value as
                            // 开启.
                            classpublic.putIntPref(settingActivity.this, "jiagexiugai", i);
                            settingActivity.this.refreshItems();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                } else if (i == 999) {
                    String[] strArr2 = {"新机器打印烟草价签", "新机器打印普通商品价签", "旧机器打印烟草价签", "旧机器打印旧烟草价签", "其他"};
                    int h2 = classpublic.getIntPref(settingActivity.this, "papertype");
                    if (h2 < 0) {
                        classpublic.putIntPref(settingActivity.this, "papertype", 0);
                    } else {
                        i2 = h2;
                    }
                    negativeButton = new AlertDialog.Builder(settingActivity.this).setTitle("请选择").setIcon(R.drawable.logo).setSingleChoiceItems(strArr2, i2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            classpublic.putIntPref(settingActivity.this, "papertype", i);
                            settingActivity.this.refreshItems();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                } else if (i == 999) {
                    editText.setInputType(2);
                    editText.setText(String.valueOf(classpublic.getIntPref(settingActivity.this, "endfeed")));
                    editText.selectAll();
                    negativeButton = new AlertDialog.Builder(settingActivity.this).setTitle("小票打印完走纸").setMessage("请输入走纸高度，单位是毫米(mm)，且必须是整数.").setIcon(2131165341).setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String b = l.b(editText);
                            try {
                                i = Integer.parseInt(b);
                            } catch (Exception e) {
                                Toast.makeText(settingActivity.this, "输入的高度格式不正确！", 1).show();
                                return;
                            }
                            if (!b.equals("")) {
                                classpublic.putIntPref(settingActivity.this, "endfeed", i);
                                classGlobal.labelMargin = i;
                                settingActivity.this.refreshItems();
                                dialogInterface.dismiss();
                            }

                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                } else if (i == 999) {
                    String[] strArr3 = {"带文字（默认）", "不带文字"};
                    negativeButton = new AlertDialog.Builder(settingActivity.this).setTitle("条形码时是否要在下方包含文字？").setIcon(2131165341).setSingleChoiceItems(strArr3, !classpublic.getBooleanPref(settingActivity.this, "barcodecontaintext") ? 1 : 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            settingActivity settingactivity = settingActivity.this;
                            classpublic.putBooleanPref(settingactivity, "barcodecontaintext", i == 0);
                            settingActivity.this.refreshItems();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                } else if (i == 3) {
                    // Sixteen labels, so a choice stores an index from 0 to 15, the same range
                    // refreshItems maps back to 浓度 text.
                    String[] strArr4 = {"浓度0", "浓度1", "浓度2", "浓度3", "浓度4", "浓度5", "浓度6", "浓度7", "浓度8", "浓度9", "浓度10", "浓度11", "浓度12", "浓度13", "浓度14", "浓度15",};
                    // The key must stay spelled exactly as refreshItems reads it, or the row would
                    // show a value other than the one saved here.
                    int h3 = classpublic.getIntPref(settingActivity.this, "setPrintDesity");
                    if (h3 < 0) {
                        classpublic.putIntPref(settingActivity.this, "setPrintDesity", 0);
                    } else {
                        i2 = h3;
                    }
                    negativeButton = new AlertDialog.Builder(settingActivity.this).setTitle("请选择").setIcon(R.drawable.logo).setSingleChoiceItems(strArr4, i2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            classpublic.putIntPref(settingActivity.this, "setPrintDesity", i);
                            settingActivity.this.refreshItems();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                } else if (i == 4) {
                    // Four labels, so the stored speed index is 0 to 3, matching the four cases
                    // refreshItems turns back into 速度 text.
                    String[] strArr5 = {"速度0", "速度1", "速度2", "速度3",};
                    int h4 = classpublic.getIntPref(settingActivity.this, "setPrintSpeed");
                    if (h4 < 0) {
                        classpublic.putIntPref(settingActivity.this, "setPrintSpeed", 0);
                    } else {
                        i2 = h4;
                    }
                    negativeButton = new AlertDialog.Builder(settingActivity.this).setTitle("请选择").setIcon(R.drawable.logo).setSingleChoiceItems(strArr5, i2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            classpublic.putIntPref(settingActivity.this, "setPrintSpeed", i);
                            settingActivity.this.refreshItems();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                } else if (i == 5) {
                    // 打印偏移量设置
                    settingActivity.showOffsetDialog(settingActivity.this);
                    // The helper builds and shows its own dialog, so this branch returns rather
                    // than reaching the shared show() call.
                    return;

                } else if (i == 6) {
                    // 相机对焦模式设置
                    settingActivity.showFocusModeDialog(settingActivity.this);
                    return;
                } else if (i == 7 ) {
                    // Index 0 means print prices and 1 means do not; refreshItems maps exactly
                    // these two values back to the same labels.
                    String[] strArr6 = {"打印价格", "不打印价格",};
                    int h5 = classpublic.getIntPref(settingActivity.this, "printprice");
                    if (h5 < 0) {
                        classpublic.putIntPref(settingActivity.this, "printprice", 0);
                    } else {
                        i2 = h5;
                    }
                    negativeButton = new AlertDialog.Builder(settingActivity.this).setTitle("请选择").setIcon(R.drawable.logo).setSingleChoiceItems(strArr6, i2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            classpublic.putIntPref(settingActivity.this, "printprice", i);
                            settingActivity.this.refreshItems();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                } else if (i == 8) {
                    settingActivity settingactivity3 = settingActivity.this;
                    // Row 8, titled 高级标签 in refreshItems, opens TemplateEmpty and needs no dialog.
                    settingactivity3.startActivity(new Intent(settingactivity3, TemplateEmpty.class));
                    return;
                } else if (i == 999) {
                    // 启动文件管理器
                    try {
                        settingActivity settingactivity7 = settingActivity.this;
                        settingactivity7.startActivityForResult(new Intent(settingactivity7, FileOpenBrowser.class), 100);
                    } catch (Exception e) {
                        Log.e("settingActivity", classpublic.describeException(e));
                    }
                    return;
                } else if (i == 999) {
                    settingActivity settingactivity4 = settingActivity.this;
                    settingactivity4.startActivity(new Intent(settingactivity4, PlayBarcode.class));
                    return;
                } else if (i == 9) {
                    // Rows 9 and 10 both open webviewActivity and differ only in the url and title
                    // extras passed with the intent.
                    Intent intent = new Intent(settingActivity.this, webviewActivity.class);
                    intent.putExtra("url", "https://www.printcloud.example/UserAgreement.html");
                    intent.putExtra("title", "用户协议");
                    settingActivity.this.startActivity(intent);
                    return;
                } else if (i == 10) {
                    Intent intent2 = new Intent(settingActivity.this, webviewActivity.class);
                    intent2.putExtra("url", "https://www.printcloud.example/PrivacyPolicy.html");
                    intent2.putExtra("title", "隐私政策");
                    settingActivity.this.startActivity(intent2);
                    return;
                } else {
                    return;
                }
                // Only the dialog-building branches reach here, each having set negativeButton.
                negativeButton.show();
            } catch (Exception e) {
                // Any exception while building or showing a dialog is logged, and the tap then
                // leaves the screen unchanged.
                Log.e("settingActivity", classpublic.describeException(e));
            }
        }
    };

    /**
     * 显示对焦模式选择对话框
     */
    public static void showFocusModeDialog(settingActivity activity) {
        // The order of the three modes sets the stored index, 0 to 2, which must line up with the
        // names refreshItems shows for focus_mode.
        final String[] modes = {"自动模式 (Auto)", "微距模式 (Macro)", "持续对焦 (Continuous)"};
        // 读取当前保存的对焦模式
        int currentMode = classpublic.getIntPref(activity, "focus_mode");

        // No confirm button is added: the tapped index goes to a PermissionDialogListener built
        // with the activity and the value 2, and this method does not call refreshItems itself.
        new AlertDialog.Builder(activity)
                .setTitle("选择对焦模式")
                .setSingleChoiceItems(modes, currentMode, new PermissionDialogListener(activity, 2))
                .show();
    }

    /**
     * 显示打印偏移量对话框，处理增减逻辑
     */
    public static void showOffsetDialog(settingActivity activity) {
        // Builds the offset dialog from the offset_dialog layout, with one value view for the
        // vertical offset and one for the horizontal offset.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // 1. 加载自定义布局
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent because setView below attaches the layout to the dialog.
        View dialogView = inflater.inflate(R.layout.offset_dialog, null);

        // 2. 绑定 UI 控件
        final TextView tvVertical = dialogView.findViewById(R.id.tv_vertical_val);
        final TextView tvHorizontal = dialogView.findViewById(R.id.tv_horizontal_val);

        // 3. 读取当前保存的值
        int vertVal = classpublic.getIntPref(activity, "print_vertical_offset");
        // The two stored offsets start the dialog; both keys are read here and shown as plain
        // integers.
        int horiVal = classpublic.getIntPref(activity, "print_horizontal_offset");

        // 4. 初始化显示
        tvVertical.setText(String.valueOf(vertVal));
        // Each arrow button below gets the value view it changes and a direction code: 0 vertical
        // up, 1 vertical down, 2 horizontal left, 3 horizontal right.
        tvHorizontal.setText(String.valueOf(horiVal));

        // 5. 绑定加减按钮事件

        // 垂直：上移
        dialogView.findViewById(R.id.btn_vert_up).setOnClickListener(new StepClickListener(tvVertical, 0));
        // 垂直：下移
        dialogView.findViewById(R.id.btn_vert_down).setOnClickListener(new StepClickListener(tvVertical, 1));
        // 水平：左移
        dialogView.findViewById(R.id.btn_hori_left).setOnClickListener(new StepClickListener(tvHorizontal, 2));
        // 水平：右移
        dialogView.findViewById(R.id.btn_hori_right).setOnClickListener(new StepClickListener(tvHorizontal, 3));

        // 6. 设置对话框按钮
        builder.setView(dialogView)
                .setPositiveButton("保存", new OffsetSaveListener(activity, tvVertical, tvHorizontal))
                .setNegativeButton("取消", null);

        // 显示对话框
        AlertDialog dialog = builder.create();
        // 保存 runs OffsetSaveListener, which is given the activity and both value views; 取消 has no
        // listener and just dismisses the dialog.
        dialog.show();
    }

    /**
     * Builds the screen, wires the back button and fills the list for the first time.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE; Android requires it to be requested before
        // setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.rt_settings);
        ((Button) findViewById(R.id.leftbtn)).setOnClickListener(this.finishClickListener);
        // listView must be assigned before refreshItems runs, because refreshItems sets its
        // adapter and click listener.
        this.listView = (ListView) findViewById(R.id.list_choice);
        refreshItems();
    }

    /**
     * Rebuilds every row from current preferences and installs a new adapter and click listener;
     * called from onCreate and after each dialog choice. If anything throws, the error is logged
     * and the list view keeps whatever adapter it had before.
     */
    public final void refreshItems() {
        try {
            items = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            // Row icons, picked by index; most rows below use iArr[5].
            int[] iArr = {R.drawable.image_item_type_1, R.drawable.image_item_type_2, R.drawable.image_item_type_3, R.drawable.image_item_type_4, R.drawable.image_item_type_6, R.drawable.image_item_type_7};
            // Row titles, picked by index rather than in array order, so the list order is set by
            // the add calls below and not by this array.
            String[] strArr = {"软件版本", "配置打印机", "默认标签高度", "小票打印完后走纸", "条形码是否包含底部文字", "价格修改功能", "打印纸类型选择", "打印浓度选择", "打印速度选择", "打印偏移量设置", "相机对焦模式", "是否打印价格"};
            classpublic.getStringPref(this, "printername");

            HashMap hashMap = new HashMap();
            hashMap.put("imageItem", Integer.valueOf(iArr[0]));
            hashMap.put("keyItem", strArr[0]);
            hashMap.put("valueItem", "40.1.0");
            items.add(hashMap);

            HashMap hashMap1 = new HashMap();
            hashMap1.put("imageItem", Integer.valueOf(iArr[1]));
            hashMap1.put("keyItem", strArr[1]);
            hashMap1.put("valueItem", ">");
            items.add(hashMap1);

            // Only a stored 1 shows 关闭; 0, negative or any other value shows 开启.
            String valueOf2 = classpublic.getIntPref(this, "jiagexiugai") == 1 ? "关闭" : "开启";

            HashMap hashMap2 = new HashMap();
            hashMap2.put("imageItem", Integer.valueOf(iArr[5]));
            hashMap2.put("keyItem", strArr[5]);
            hashMap2.put("valueItem", valueOf2);
            items.add(hashMap2);

            // 未匹配时沿用上一项的显示文字
            String valueOf4;
            int h = classpublic.getIntPref(this, "setPrintDesity");
            if (h == 0) {
                valueOf4 = "浓度0";
            } else if (h == 1) {
                valueOf4 = "浓度1";
            } else if (h == 2) {
                valueOf4 = "浓度2";
            } else if (h == 3) {
                valueOf4 = "浓度3";
            } else if (h == 4) {
                valueOf4 = "浓度4";
            } else if (h == 5) {
                valueOf4 = "浓度5";
            } else if (h == 6) {
                valueOf4 = "浓度6";
            } else if (h == 7) {
                valueOf4 = "浓度7";
            } else if (h == 8) {
                valueOf4 = "浓度8";
            } else if (h == 9) {
                valueOf4 = "浓度9";
            } else if (h == 10) {
                valueOf4 = "浓度10";
            } else if (h == 11) {
                valueOf4 = "浓度11";
            } else if (h == 12) {
                valueOf4 = "浓度12";
            } else if (h == 13) {
                valueOf4 = "浓度13";
            } else if (h == 14) {
                valueOf4 = "浓度14";
            } else {
                // For example, a stored density of 20 while jiagexiugai is 0 shows 开启 in the
                // density row.
                valueOf4 = h == 15 ? "浓度15" : valueOf2;
            }
            Map<String, Object> map8 = new HashMap<>();
            map8.put("imageItem", Integer.valueOf(iArr[5]));
            map8.put("keyItem", strArr[7]);
            map8.put("valueItem", valueOf4);
            items.add(map8);
            String valueOf5;
            int h2 = classpublic.getIntPref(this, "setPrintSpeed");
            if (h2 == 0) {
                valueOf5 = "速度0";
            } else if (h2 == 1) {
                valueOf5 = "速度1";
            } else if (h2 == 2) {
                valueOf5 = "速度2";
            } else {
                // An out-of-range speed shows the density row's text, so a stored speed of 7 with
                // density 3 displays 浓度3.
                valueOf5 = h2 == 3 ? "速度3" : valueOf4;
            }
            Map<String, Object> map9 = new HashMap<>();
            map9.put("imageItem", Integer.valueOf(iArr[5]));
            map9.put("keyItem", strArr[8]);
            map9.put("valueItem", valueOf5);
            items.add(map9);

            HashMap hashMap3 = new HashMap();
            hashMap3.put("imageItem", Integer.valueOf(iArr[5]));
            hashMap3.put("keyItem", strArr[9]);
            hashMap3.put("valueItem", ">");
            items.add(hashMap3);

            int focusMode = classpublic.getIntPref(this, "focus_mode");
            // focus_mode must be 0 to 2 here; any other value makes the array index throw, the
            // catch below logs it, and the new adapter is never set.
            String focusModeName = (new String[]{"自动模式", "微距模式", "持续对焦"})[focusMode];
            HashMap hashMap6 = new HashMap();
            hashMap6.put("imageItem", Integer.valueOf(iArr[5]));
            hashMap6.put("keyItem", strArr[10]);
            hashMap6.put("valueItem", focusModeName);
            items.add(hashMap6);

            String valueOf6;
            int h5 = classpublic.getIntPref(this, "printprice");
            if (h5 == 0) {
                valueOf6 = "打印价格";
            } else {
                // Values other than 0 or 1 show the speed row's text, so print price 5 with speed
                // 2 displays 速度2.
                valueOf6 = h5 == 1 ? "不打印价格" : valueOf5;
            }
            Map<String, Object> m7 = new HashMap<String, Object>();
            m7.put("imageItem", iArr[5]);
            m7.put("keyItem", strArr[11]);
            m7.put("valueItem", valueOf6);
            items.add(m7);

            Map<String, Object> map10 = new HashMap<String, Object>();
            // This row uses a fixed drawable id instead of an entry of iArr.
            map10.put("imageItem", 2131165354);
            map10.put("keyItem", "高级标签");
            map10.put("valueItem", ">");
            items.add(map10);

            Map<String, Object> map12 = new HashMap<String, Object>();
            map12.put("imageItem", iArr[5]);
            map12.put("keyItem", "用户协议");
            map12.put("valueItem", ">");
            items.add(map12);

            Map<String, Object> map13 = new HashMap<String, Object>();
            map13.put("imageItem", iArr[5]);
            map13.put("keyItem", "隐私政策");
            map13.put("valueItem", ">");
            items.add(map13);

            // The contact row has no branch in itemClickListener, so tapping it does nothing.
            Map<String, Object> map14 = new HashMap<String, Object>();
            map14.put("imageItem", iArr[5]);
            map14.put("keyItem", "联系我们");
            map14.put("valueItem", "123 4567 8900");
            items.add(map14);

            // A new adapter over the fresh list replaces the old one, so the whole list redraws
            // with the new values.
            adapter = new MyAdapter(this, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        } catch (Exception e) {
            Log.e("settingActivity", classpublic.describeException(e));
        }
    }

    /**
     * Binds each row map to an rt_settings_item view: imageItem must be an Integer drawable id,
     * and keyItem and valueItem must be non-null, or getView throws.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Holds the holder from the most recent getView call only; each call overwrites it.
         */
        public ViewHolder holder;
        public LayoutInflater inflater;
        /**
         * The same list object refreshItems built; the adapter reads it but never changes it.
         */
        public List<Map<String, Object>> items = null;

        public MyAdapter(Context context, List<Map<String, Object>> list) {
            this.inflater = LayoutInflater.from(context);
            this.items = list;
        }

        public int getCount() {
            // Row count is the list size, so the list passed to the constructor must not be null.
            return this.items.size();
        }

        public Object getItem(int i) {
            // Returns the position itself, not the row map, so any data for a row has to be read
            // from items directly.
            return Integer.valueOf(i);
        }

        public long getItemId(int i) {
            return (long) i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row view and holder are created only when no recycled view is passed in; recycled
            // views carry their holder in the tag, so each row view looks up its children once.
            if (view == null) {
                this.holder = new ViewHolder();
                // Inflated with no parent, so the layout's root layout parameters are not applied
                // here.
                view = this.inflater.inflate(R.layout.rt_settings_item, (ViewGroup) null);
                this.holder.imageView = (ImageView) view.findViewById(R.id.image_item);
                this.holder.titleView = (TextView) view.findViewById(R.id.key_item);
                this.holder.valueView = (TextView) view.findViewById(R.id.value_item);
                view.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) view.getTag();
            }
            // Values are set on every call, recycled or new, so a reused view never keeps a
            // previous row's text or icon.
            this.holder.imageView.setImageResource((Integer) this.items.get(i).get("imageItem"));
            this.holder.titleView.setText(this.items.get(i).get("keyItem").toString());
            this.holder.valueView.setText(this.items.get(i).get("valueItem").toString());
            return view;
        }

        /**
         * Caches the icon, title and value views of one row view so getView can skip findViewById
         * on reuse.
         */
        public final class ViewHolder {
            public ImageView imageView;
            public TextView titleView;
            public TextView valueView;

            public ViewHolder() {
            }
        }
    }
}
