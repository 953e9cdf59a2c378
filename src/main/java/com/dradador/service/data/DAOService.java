/*
 * Holds one mutable product name string, read and replaced through a plain getter and setter.
 */
package com.dradador.service.data;

//DAOService = data access object
public class DAOService {
    String productName;
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
}
