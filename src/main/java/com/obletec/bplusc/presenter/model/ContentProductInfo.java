/*
 * Holds the product fields of one reply element as plain strings, read once in the constructor;
 * only curPrice is public and writable. release nulls every field, after which each getter returns
 * null.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.XmlNode;

import java.io.Serializable;

/**
 * The product to buy for a content or chapter (reply of getContentProductInfo, and of any request
 * answered 2016).
 */
public class ContentProductInfo implements Serializable {

    private String productName;

    private String productId;

    private String catalogId;

    private String chapterId;

    private String chargeMode;

    private String productCode;

    private String productType;

    public String curPrice;

    /**
     * Reads the product from the reply element that holds productName, productId, ...
     */
    public ContentProductInfo(XmlNode node) {
        // Nothing is checked, so an incomplete product element still yields an object.
        productName = node.getChildText("productName");
        productId = node.getChildText("productId");
        catalogId = node.getChildText("catalogId");
        chapterId = node.getChildText("chapterId");
        chargeMode = node.getChildText("chargeMode");
        productCode = node.getChildText("productCode");
        productType = node.getChildText("productType");
        curPrice = node.getChildText("curPrice");
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * curPrice is cleared too, so a caller reading the public field afterwards sees null.
     */
    public void release() {
        productName = null;
        productId = null;
        catalogId = null;
        chapterId = null;
        chargeMode = null;
        productCode = null;
        productType = null;
        curPrice = null;
    }
}
