package com.ixdatia.browser.bean;

import java.util.List;

public class GetNvshengResp extends Base {

    public Nvsheng rows;

    /**
     * combine is filled on the client from fine, hot, end and readnews.
     */
    public static class Nvsheng {
        public List<SlideInfo> slide;
        public List<Books.Book> fine;
        public List<Books.Book> hot;
        public List<Books.Book> end;
        public List<Books.Book> readnews;
        public List<Books.Book> recommend;
        public List<Books.Book> alllook;
        public GetJingxuanResp.FreeLimit free;
        public List<Books.Book> combine;
    }
}
