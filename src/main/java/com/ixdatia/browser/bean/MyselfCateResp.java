package com.ixdatia.browser.bean;

import java.util.List;

public class MyselfCateResp extends Base {

    public MyselfCateWrapper rows;

    /**
     * catestr: the user's chosen categories; cateinfo: every category with its subcategories.
     */
    public static class MyselfCateWrapper {
        public List<SelectedCate> catestr;
        public List<CateInfo> cateinfo;
    }

    /**
     * child holds the chosen subcategories' cate_id.
     */
    public static class SelectedCate {
        public int id;
        public List<Integer> child;
    }

    public static class CateInfo {
        public int id;
        public String name;
        public List<SubCateInfo> child;
    }

    public static class SubCateInfo {
        public int id;
        public int cate_id;
        public int cate_pid;
        public String cate_name;
        public String name;
        public String title;
    }
}
