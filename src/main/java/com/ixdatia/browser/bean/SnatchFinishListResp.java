/*
 * Finished snatch rounds, reusing SnatchResp.SnatchBean for each entry.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class SnatchFinishListResp extends BaseBean {
    public List<SnatchResp.SnatchBean> result;
}
