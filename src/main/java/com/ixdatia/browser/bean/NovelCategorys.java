/*
 * Three-level category tree returned in rows: each NovelCategory holds SubNovelCategory children,
 * and each of those holds ThirdCate entries. Every level prints itself with toString and nests its
 * child lists, so logging one top-level category prints the whole branch as one string.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class NovelCategorys extends Base {

    public List<NovelCategory> rows;

    public static class NovelCategory {

        public int id;
        public String name;

        @Override
        public String toString() {
            // Prints child through the list's own toString, so a null list shows as null and
            // nested entries use the SubNovelCategory format below.
            return "NovelCategory{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", child=" + child +
                    '}';
        }

            public List<SubNovelCategory> child;
    }

    public static class SubNovelCategory {

        public int id;
        public String color;
        public String name;
        public List<String> cover;
        public List<ThirdCate> third;

        @Override
        public String toString() {
            return "SubNovelCategory{" +
                    "id=" + id +
                    ",color=" + color +
                    ", name='" + name + '\'' +
                    ", cover=" + cover +
                    ", third=" + third +
                    '}';
        }
    }

    public static class ThirdCate {

        public int cate_id;
        /**
         * Starts as an empty string rather than null, so the printed form shows '' when no name is
         * set.
         */
        public String cate_name = "";//分类名称;
        public int cate_pid;

        @Override
        public String toString() {
            return "ThirdCate{" +
                    "cate_id=" + cate_id +
                    ", cate_name='" + cate_name + '\'' +
                    ", cate_pid=" + cate_pid +
                    '}';
        }
    }


}
