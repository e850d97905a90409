/*
 * Holds one public name string, set through the constructor.
 */
package com.rennono.seller.thirdParty.bbs.bean;

public class DataBean {
    public String name;

    public DataBean(String name) {
        this.name = name;
    }
}
