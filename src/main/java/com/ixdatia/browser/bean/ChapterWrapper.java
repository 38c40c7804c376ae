/*
 * Reply carrying one chapter's content, a flag marking it free (0) or VIP (1), and wallet counts
 * held in WalletInfo.
 */
package com.ixdatia.browser.bean;

public class ChapterWrapper extends Base {


    public class WalletInfo {
        public int booktickets;//月票
        public int bookcoins;//书币
        public int paycount;//已消费
    }

    public ChapterContent rows;

    public static class ChapterContent {
        public String content;
        public int isvip = 0;//书籍类型0:免费, 1:vip
        public WalletInfo info = null;

    }
}
