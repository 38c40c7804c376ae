/*
 * A category id and name with a getter and setter for each; both getters return the fields
 * unchanged.
 */
package com.ixdatia.browser.bean;

public class NovelCate {
    public int cate_id;
    public String cate_name;

    public int getCate_id() {
        return cate_id;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
}
