/*
 * Reply carrying a list of chapter entries under result; each entry starts with index 0, isvip 1,
 * paymoney 0 and _id 0 until those fields are set.
 */
package com.ixdatia.browser.bean;

import java.io.Serializable;
import java.util.List;

public class BookCatalogs extends Base {

    public List<BookCatalog> result;

    public static class BookCatalog implements Serializable {
        public String add_time;
        public String name;
        public String url;
        public Integer index = 0;
        public Integer isvip = 1;
        public Integer paymoney = 0;
        public int _id = 0;
    }
}
