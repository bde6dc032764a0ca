/*
 * Filters directory listings for thumbnail images by a name prefix, with the type choosing which
 * matching rule applies.
 */
package com.example.Tobaccoprinter;

import java.io.File;
import java.io.FilenameFilter;

public final class ThumbnailFileFilter implements FilenameFilter {
    public final int type;
    public final String prefix;

    public ThumbnailFileFilter(String str, int i) {
        this.type = i;
        this.prefix = str;
    }

    @Override
    public final boolean accept(File file, String str) {
        switch (this.type) {
            case 0:
                return HomeFragment.matchesThumbnailName(this.prefix, file, str);
            case 1:
                return MyTemplatesFragment.isThumbnailFor(this.prefix, file, str);
            case 2:
                // Type 2 and the default accept only names of the form prefix_…png. With prefix
                // abc, abc_1.png passes, while abc.png and abcd_1.png fail.
                return str.startsWith(this.prefix + "_") && str.endsWith(".png");
            case 3:
                return RecentTemplatesFragment.matchesThumbnailName(this.prefix, file, str);
            default:
                String str2 = this.prefix;
                return str.startsWith(str2 + "_") && str.endsWith(".png");
        }
    }
}
