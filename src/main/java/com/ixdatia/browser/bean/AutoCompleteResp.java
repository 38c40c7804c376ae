/*
 * Search suggestions for a keyword; each result entry carries one name.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class AutoCompleteResp extends BaseBean {

    public List<AutoComplete> result;

    public static class AutoComplete {
        public String name;
    }
}
