/*
 * Shows a three-page swipeable guide to importing a spreadsheet of product records, with previous,
 * next and close buttons and a step counter. Button clicks and swipes both move the ViewPager. Its
 * page-change listener copies the shown position back into currentStep and refreshes the counter,
 * the previous button and the next button's label. The inner adapter builds each page on demand
 * from one shared item layout, fills the image, title and body by position, and removes the page
 * when the pager discards it. The page count 3 in the adapter, the last index 2 in the listeners
 * and the total in the step text must change together.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ExcelImportGuideActivity extends Activity {
    private ViewPager viewPager;
    private Button prevButton;
    private Button nextButton;
    private Button closeButton;
    private TextView stepText;
    /**
     * Zero-based index of the shown page, from 0 to 2. onPageSelected keeps it equal to the pager
     * position, so button clicks and swipes agree.
     */
    private int currentStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131427364);

        // 初始化UI组件
        viewPager = findViewById(R.id.view_pager);
        prevButton = findViewById(R.id.prev_button);
        nextButton = findViewById(R.id.next_button);
        closeButton = findViewById(R.id.close_button);
        stepText = findViewById(R.id.step_text);

        // 设置按钮点击事件
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at page 0. setCurrentItem then fires onPageSelected, which assigns the
                // same value to currentStep and updates the buttons.
                if (currentStep > 0) {
                    currentStep--;
                    viewPager.setCurrentItem(currentStep);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page, index 2, this button has been relabelled by onPageSelected and
                // closes the guide instead of advancing.
                if (currentStep < 2) { // 共3步
                    currentStep++;
                    viewPager.setCurrentItem(currentStep);
                } else {
                    // 最后一步，点击"完成"按钮关闭指南
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置ViewPager适配器
        GuidePageAdapter adapter = new GuidePageAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 不需要处理
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes arrive here without going through the buttons, so the step is taken again
                // from the pager's position.
                currentStep = position;
                updateStepText();
                
                // 更新按钮状态
                prevButton.setEnabled(currentStep > 0);
                // INVISIBLE rather than GONE keeps the previous button's space, so the layout does
                // not shift on page 0.
                prevButton.setVisibility(currentStep > 0 ? View.VISIBLE : View.INVISIBLE);
                nextButton.setText(currentStep == 2 ? "完成" : "下一步"); // 共3步
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 不需要处理
            }
        });

        // 更新步骤文本
        updateStepText();
    }

    private void updateStepText() {
        // Shows the step counting from one, e.g. currentStep 1 gives step 2 of 3.
        stepText.setText("第 " + (currentStep + 1) + " 步 / 共 " + 3 + " 步"); // 共3步
    }

    // 引导页适配器
    private class GuidePageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Must stay one more than the last index 2 that the button and page listeners test.
            return 3; // 三个引导页
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison matches it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(ExcelImportGuideActivity.this);
            // Inflated without attaching (false) because the view is added to the container
            // explicitly before returning.
            View view = inflater.inflate(R.layout.item_guide_page, container, false);

            ImageView imageView = view.findViewById(R.id.guide_image);
            TextView titleText = view.findViewById(R.id.guide_title);
            TextView contentText = view.findViewById(R.id.guide_content);

            // 根据位置设置不同的内容
            switch (position) {
                case 0: // 第一步：准备Excel文件
                    imageView.setImageResource(R.drawable.guide_step1_excel_preparation);
                    titleText.setText("第一步：准备Excel文件");
                    contentText.setText("将包含条码、品名、产地、规格、单位、价格等商品信息的Excel文件发送到手机微信。\n\n" +
                            "Excel文件格式要求：\n" +
                            "• 第一行为表头（条码、品名、产地、规格、单位、价格等）\n" +
                            "• 每行包含一个商品的完整信息\n" +
                            "• 支持.xls和.xlsx格式，行数过多可能导致导入失败，建议不超过10000行");
                    break;
                case 1: // 第二步：在微信中打开Excel文件
                    imageView.setImageResource(R.drawable.guide_step2_open_in_app);
                    titleText.setText("第二步：在微信中打开Excel文件");
                    contentText.setText("1. 在手机微信中找到Excel文件\n" +
                            "2. 点击打开Excel文件\n" +
                            "3. 点击Excel文件右上角的\"更多\"按钮（三个点）\n" +
                            "4. 选择\"在其他应用中打开\"\n" +
                            "5. 选择\"京印标签\"应用");
                    break;
                case 2: // 第三步：字段映射和导入
                    imageView.setImageResource(R.drawable.guide_step3_mapping_and_import);
                    titleText.setText("第三步：字段映射和导入");
                    contentText.setText("1. 系统会自动打开字段映射界面\n" +
                            "2. 将Excel的表头与系统字段对应：\n" +
                            "   • 条码 → 条码\n" +
                            "   • 品名 → 品名\n" +
                            "   • 产地 → 产地\n" +
                            "   • 规格 → 规格\n" +
                            "   • 单位 → 单位\n" +
                            "   • 价格 → 价格\n" +
                            "3. 确认映射无误后，点击\"导入\"按钮");
                    break;
            }

            // The pager expects the page added here. destroyItem removes this same object when the
            // page moves out of the kept range.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
