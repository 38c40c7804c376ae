/*
 * One slide: image address and target url, serializable for passing along.
 */
package com.ixdatia.browser.bean;

import java.io.Serializable;

public class SlideInfo implements Serializable{

    public String image;

    public String url;

}
