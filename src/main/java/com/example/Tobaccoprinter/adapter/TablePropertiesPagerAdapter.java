package com.example.Tobaccoprinter.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.example.Tobaccoprinter.fragment.TableCellFragment;
import com.example.Tobaccoprinter.fragment.TableFormatFragment;
import com.example.Tobaccoprinter.model.TableElement;

/**
 * 表格属性页适配器
 * 管理表格格式和单元格属性两个Fragment
 */
public class TablePropertiesPagerAdapter extends FragmentStateAdapter {

    /**
     * Both fragments are created or restored once and kept, so the update methods below always
     * reach the same instances that the pager shows.
     */
    private final TableFormatFragment formatFragment;
    private final TableCellFragment cellFragment;

    public TablePropertiesPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        
        // 创建Fragment实例; after a recreation the pager shows the pages it restored (tagged "f" +
        // position), so those are the ones kept
        Fragment restoredFormat = fragmentActivity.getSupportFragmentManager().findFragmentByTag("f0");
        Fragment restoredCell = fragmentActivity.getSupportFragmentManager().findFragmentByTag("f1");
        formatFragment = restoredFormat instanceof TableFormatFragment ? (TableFormatFragment) restoredFormat : new TableFormatFragment();
        cellFragment = restoredCell instanceof TableCellFragment ? (TableCellFragment) restoredCell : new TableCellFragment();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Page 0 is table format and page 1 is cell properties. Any other position throws, which
        // matches getItemCount of 2.
        switch (position) {
            case 0:
                // 第一页显示表格格式设置
                return formatFragment;
            case 1:
                // 第二页显示单元格属性设置
                return cellFragment;
            default:
                throw new IllegalArgumentException("Invalid position: " + position);
        }
    }

    @Override
    public int getItemCount() {
        return 2; // 两个Tab
    }

    /**
     * 更新表格格式属性
     */
    public void updateFormatFragment(TableElement tableElement) {
        formatFragment.setTableElement(tableElement);
    }

    /**
     * 更新单元格属性
     */
    public void updateCellFragment(TableElement tableElement, int row, int col) {
        cellFragment.setSelectedCell(tableElement, row, col);
    }

    /**
     * 清除单元格选择
     */
    public void clearCellFragmentSelection() {
        cellFragment.clearSelectedCell();
    }
}
