/*
 * Request body with the business id and code whose signing status is queried.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * E-sign status query body.
 */
@Data
public class FindDetailAckBody {
    private String businessId;
    private String businessCode;
}
