/*
 * Adapts one TextElement to three small editor callback interfaces, using kind to choose which
 * property each call reads or writes. get reads the day, hour or minute offset for kinds 0, 2 and
 * 4, and the second offset otherwise. set writes them for kinds 1, 3 and 5, and the second offset
 * otherwise. onTextUpdated writes the serial start, step, digits or prefix for kinds 8 to 11 and
 * the suffix otherwise. An instance built for one role still answers the other methods, but those
 * fall to their seconds or suffix branch.
 */
package com.example.Tobaccoprinter;

import android.util.Log;

import com.example.Tobaccoprinter.model.TextElement;

import helpers.Logs;

/**
 * 文本元素访问器，用于统一管理元素偏移量的getter/setter操作
 */
public final class TextElementAccessor implements TemplateEditorActivity.IntGetter, TemplateEditorActivity.IntSetter, TemplateEditorActivity.TextUpdateCallback {
    /**
     * Each getter, setter and text callback uses its own kind numbers, e.g. kind 1 sets the day
     * offset, yet get on the same instance returns the second offset.
     */
    public final int kind;
    public final TextElement element;

    public TextElementAccessor(TextElement element, int kind) {
        this.kind = kind;
        this.element = element;
    }

    @Override
    public int get() {
        switch (kind) {
            case 0: return element.getDayOffset();
            case 2: return element.getHourOffset();
            case 4: return element.getMinuteOffset();
            default: return element.getSecondOffset();
        }
    }

    @Override
    public void set(int value) {
        switch (kind) {
            case 1: element.setDayOffset(value); break;
            case 3: element.setHourOffset(value); break;
            case 5: element.setMinuteOffset(value); break;
            default: element.setSecondOffset(value); break;
        }
    }

    @Override
    public void onTextUpdated(String text) {
        switch (kind) {
            case 8:
                try {
                    // Text such as "12" parses to 12, while "", "1.5" or a number beyond the int
                    // range throws NumberFormatException; that is logged and the serial start
                    // stays unchanged.
                    int start = Integer.parseInt(text);
                    element.setSerialStart(start);
                    Log.d("TemplateEditorActivity", "序列号起始值已更新: " + start);
                } catch (NumberFormatException e) {
                    Logs.error("序列号起始值格式错误: ", text, "TemplateEditorActivity");
                }
                break;

            case 9:
                try {
                    // Non-numeric input leaves the step unchanged; negative or zero values pass
                    // straight to setSerialStep because no range is checked here.
                    int step = Integer.parseInt(text);
                    element.setSerialStep(step);
                    Log.d("TemplateEditorActivity", "序列号步长已更新: " + step);
                } catch (NumberFormatException e) {
                    Logs.error("序列号步长格式错误: ", text, "TemplateEditorActivity");
                }
                break;

            case 10:
                try {
                    // Only the parse can fail here; the digit count is passed on without a range
                    // check.
                    int digits = Integer.parseInt(text);
                    element.setSerialDigits(digits);
                    Log.d("TemplateEditorActivity", "序列号位数已更新: " + digits);
                } catch (NumberFormatException e) {
                    Logs.error("序列号位数格式错误: ", text, "TemplateEditorActivity");
                }
                break;

            case 11:
                // 更新序列号前缀
                element.setSerialPrefix(text);
                Log.d("TemplateEditorActivity", "序列号前缀已更新: " + text);
            break;

            default:
                // 更新序列号后缀
                element.setSerialSuffix(text);
                Log.d("TemplateEditorActivity", "序列号后缀已更新: " + text);
        }
    }
}
