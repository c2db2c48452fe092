/*
 * Sorts undated entries such as folders ahead of dated files, then orders each group by name,
 * ignoring case.
 */
package com.sec.print.plugin.dropbox.utils;

import java.util.Comparator;
import java.util.Date;

public class SortByName implements Comparator<FileForm> {
    @Override
    public int compare(FileForm obj1, FileForm obj2) {
        Date date1 = obj1.getFileDate();
        Date date2 = obj2.getFileDate();

        if (date1 != null && date2 == null) {
            return 1;
        } else if (date2 != null && date1 == null) {
            return -1;
        }

        String fileName1 = obj1.getFileName();
        String fileName2 = obj2.getFileName();
        // Both names are lowercased, so "apple" sorts before "Banana" instead of after it, as a
        // raw comparison of uppercase-first code points would put it.
        return fileName1.toLowerCase().compareTo(fileName2.toLowerCase());
    }
}
