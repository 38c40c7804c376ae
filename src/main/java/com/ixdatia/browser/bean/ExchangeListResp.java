/*
 * Lists the user's exchange orders in result, one ExchangeInfo each with the goods, a status code
 * plus its name, coins and courier details.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class ExchangeListResp extends BaseBean {

    public List<ExchangeInfo> result;

    /**
     * status 2: delivered.
     */
    public static class ExchangeInfo {
        public String goods_name;
        public String goods_image;
        public String status_name;
        public int status;
        public int coin;
        public String express_name;
        public String express_number;
    }
}
