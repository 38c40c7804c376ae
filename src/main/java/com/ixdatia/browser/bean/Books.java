/*
 * Reply holding book lists in two fields, result and rows, plus the Book record that the other
 * reply types reuse. Book carries catalog data, reading state and chapter lists. It can also carry
 * view objects in transient fields that are never serialized. Two Books compare equal when their
 * book_id values match, and hashCode follows the same rule, so sets and maps treat copies of one
 * book as one entry.
 */
package com.ixdatia.browser.bean;

import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.Serializable;
import java.util.List;

public class Books extends Base {

    public static class Book implements Serializable {

        /**
         * Fixed so that serialized Books keep loading after fields are added or removed, as long
         * as the field types stay compatible.
         */
        static final long serialVersionUID = -7529465430283206278L;

        /**
         * Defaults to -1; equals and hashCode call methods on it directly, so it must never be set
         * to null.
         */
        public Integer book_id = -1;
        public Integer status = 0;
        public long read_time = 0;
        public int has_new = 0; //是否有最新章节
        public int is_recommend;
        public int read_num;

        public String author;
        public String book_name;
        public String name;//书籍名字
        public String created_at;
        public String title;
        public String intro;
        public String cover;
        public String info;
        public String newest_chapter = "";//最新章节
        public String cate_name; //分类名称
        public String types;
        public int types_id; //分类id
        public String book_price;
        public int is_expire;
        public int word_num;    //书籍字数
        public int readnum;     //热度
        public String corver_url;
        public String corver_path;
        public String source;   //书籍源
        public int source_id;   //书籍源ID
        public int weight;  //权重
        public int source_status;
        public boolean is_action;
        public String update_time;   //书籍更新时间
        public long last_uptime;   //最新章节更新时间
        public int last_index;
        public boolean has_content;
        public String last_name;    //最新章节名称
        public String url;

        public List<BookCatalogs.BookCatalog> chapters;//目录列表
        public Integer size;
        public List<BookCatalogs.BookCatalog> new_chapter;//最新章节列表
        /**
         * Transient, so these view references and is_ad are skipped when a Book is serialized and
         * come back empty or zero.
         */
        public transient NativeExpressADView adView;
        public transient View mainisAdView;
        public transient int is_ad = 0;

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            // Any Book, including a ShuJiaRecommendBook, matches on book_id alone.
            if (o instanceof Book) {
                Book book = (Book) o;
                return book_id.equals(book.book_id);
            }
            // Non-Book objects fall through to Object.equals, which compares identity and so gives
            // false here.
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return book_id.hashCode();
        }
    }

    public List<Book> result;

    public List<Book> rows;

    public class ShuJiaRecommendBook extends Book{
    }

}
