/*
 * Decides which file names a directory listing keeps, according to the type fixed at construction;
 * the six static instances cover types 0 to 5. Types 1, 2 and 3 defer to static checks in
 * HomeFragment, MyTemplatesFragment and RecentTemplatesFragment. Types 0, 4, 5 and any other value
 * accept names ending in .json.
 */
package com.example.Tobaccoprinter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 模板文件过滤器
 */
public final class TemplateFileFilter implements FilenameFilter {
    public final int filterType;

    public TemplateFileFilter(int type) {
        this.filterType = type;
    }

    // 静态实例
    public static final TemplateFileFilter jsonFilter = new TemplateFileFilter(0);
    public static final TemplateFileFilter homeFilter = new TemplateFileFilter(1);
    public static final TemplateFileFilter myTemplatesFilter = new TemplateFileFilter(2);
    public static final TemplateFileFilter recentTemplatesFilter = new TemplateFileFilter(3);
    public static final TemplateFileFilter editorJsonFilter = new TemplateFileFilter(4);
    public static final TemplateFileFilter defaultJsonFilter = new TemplateFileFilter(5);

    @Override
    public boolean accept(File file, String name) {
        switch (filterType) {
            case 0: // jsonFilter
                // Lowercasing first makes the match case-insensitive: "Card.JSON" is accepted,
                // while "card.json.bak" is not.
                return name.toLowerCase().endsWith(".json");
            case 1: // homeFilter
                return HomeFragment.isJsonFile(file, name);
            case 2: // myTemplatesFilter
                return MyTemplatesFragment.isPngFile(file, name);
            case 3: // recentTemplatesFilter
                return RecentTemplatesFragment.isJsonFile(file, name);
            case 4: // editorJsonFilter
                return name.toLowerCase().endsWith(".json");
            case 5: // defaultJsonFilter
                return name.toLowerCase().endsWith(".json");
            default:
                return name.toLowerCase().endsWith(".json");
        }
    }

}
