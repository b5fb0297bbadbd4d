/*
 * Request body that pairs an identification with an item code, the two string keys shown in its
 * JSON sample, using plain accessors and no checks.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class PostGrayAuthBody {
    /**
     * {
     * "identification": "string",
     * "itemCode": "string"
     * }
     */
    private String identification;
    private String itemCode;

    public String getIdentification() {
        return identification;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
