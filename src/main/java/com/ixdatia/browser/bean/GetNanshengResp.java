package com.ixdatia.browser.bean;

import java.util.List;

public class GetNanshengResp extends Base {

    public Nansheng rows;

    /**
     * combine is filled on the client from fine, hot and end.
     */
    public static class Nansheng {
        public List<SlideInfo> slide;
        public List<Books.Book> fine;
        public List<Books.Book> hot;
        public List<Books.Book> end;
        public List<Books.Book> recommend;
        public List<Books.Book> alllook;
        public GetJingxuanResp.FreeLimit free;
        public List<Books.Book> combine;
    }
}
