/*
 * Orders entries newest first, with undated entries such as folders placed ahead of dated files.
 */
package com.sec.print.plugin.dropbox.utils;

import java.util.Comparator;
import java.util.Date;

public class SortByModify implements Comparator<FileForm> {
    @Override
    public int compare(FileForm obj1, FileForm obj2) {
        Date date1 = obj1.getFileDate();
        Date date2 = obj2.getFileDate();

        if (date1 != null && date2 != null) {
            return date2.compareTo(date1);
        } else if (date1 != null) {
            // Returning 1 when only obj1 has a date puts undated entries before dated ones.
            return 1;
        } else if (date2 != null) {
            return -1;
        } else {
            return 0;
        }
    }
}
