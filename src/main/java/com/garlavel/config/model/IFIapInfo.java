/*
 * Holds one in-app product read from a fastjson object, with public getters and setters for each
 * field. Every field has a default when its key is missing from the object: an empty string for
 * the texts, 0 for the price and false for the managed flag, so only keys present in the object
 * change a value.
 */
package com.garlavel.config.model;

import com.alibaba.fastjson.JSONObject;

public class IFIapInfo {
    private String productName;
    private String productID;
    private String productDescription;
    /**
     * Stored as a float, so a price read from the JSON keeps only float precision.
     */
    private float productPrice;
    /**
     * Filled from the JSON key "isManaged", which differs in case from this field.
     */
    private boolean ismanaged;

    /**
     * The object must not be null; each key is tested with containsKey before it is read, so
     * missing keys never reach the getters.
     */
    public IFIapInfo(JSONObject jsonObj){
        if (jsonObj.containsKey("productName")){
            productName = jsonObj.getString("productName");
        }else {
            productName = "";
        }

        if (jsonObj.containsKey("productID")){
            productID = jsonObj.getString("productID");
        }else {
            productID = "";
        }

        if (jsonObj.containsKey("productDescription")){
            productDescription = jsonObj.getString("productDescription");
        }else {
            productDescription = "";
        }

        if (jsonObj.containsKey("productPrice")){
            // A present price is converted by fastjson's getFloat; a missing one stays 0.0f.
            productPrice = jsonObj.getFloat("productPrice");
        }else {
            productPrice = 0.0f;
        }

        if (jsonObj.containsKey("isManaged")){
            // A present flag is read through getBoolean; a missing one leaves the product
            // unmanaged.
            ismanaged = jsonObj.getBoolean("isManaged");
        }else {
            ismanaged = false;
        }
    }


    public String getProductName() {
        return productName;
    }

    public void setProductName(String title) {
        this.productName = title;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productId) {
        this.productID = productId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * Reads the flag that the constructor takes from "isManaged".
     */
    public boolean Ismanaged() {
        return  ismanaged;
    }

    public void setIsmanaged(boolean ismanaged) {
        this.ismanaged = ismanaged;
    }

    @Override
    public String toString() {
        // The text includes the name, ID, description and price, but not the managed flag.
        return "IapInfo{" +
                "productName='" + productName + '\'' +
                ", productID='" + productID + '\'' +
                ", productDescription='" + productDescription + '\'' +
                ", productPrice='" + productPrice + '}';
    }

}
