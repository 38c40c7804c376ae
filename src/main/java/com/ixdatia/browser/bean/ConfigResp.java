/*
 * Server config reply; rows wraps bookshelf_st, an Integer that stays null when absent.
 */
package com.ixdatia.browser.bean;

public class ConfigResp extends Base {

    public ConfigWrapper rows;

    public static class ConfigWrapper {
        public Integer bookshelf_st;
    }
}
