package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

/**
 * Work-config request model handed to SpecialPermissionPresenter (the presenter holds it only).
 */
public class WorkConfigRequestModel {
}
