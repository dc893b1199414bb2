// Stand-in for the JuHe aggregation SDK's JuHePayInfo: one payment order.
package com.gartavia.utils;

public class JuHePayInfo {
    private String juHeOrderId = "";
    private String productId = "";
    private String productPrice = "";   // 整数字符串(容器用 Integer.parseInt)
    private String productName = "";

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
