/*
 * Reply for getZoneNew(type, page). rows lists books with cover, author, category and status. The
 * JSON keys "109", "110", "111", "112" and "114" are not valid Java names, so @SerializedName
 * binds them to MenudescBean fields. Gson skips any other key in menudesc.
 */
package com.ixdatia.browser.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A zone page: menudesc holds the header text of each zone type under its number.
 */
public class BookCity extends Base {

    public List<RowsBean> rows;
    public MenudescBean menudesc;

    public static class RowsBean {
        public int book_id;
        public String cover;
        public String book_name;
        public String intro;
        public String author;
        public String cate_name;
        public int status;
    }

    public static class MenudescBean {
        @SerializedName("109")
        public Desc _$109;
        @SerializedName("110")
        public Desc _$110;
        @SerializedName("111")
        public Desc _$111;
        @SerializedName("112")
        public Desc _$112;
        @SerializedName("114")
        public Desc _$114;
    }

    public static class Desc {
        public String content;
        public String head_image;
        public String author;
    }
}
