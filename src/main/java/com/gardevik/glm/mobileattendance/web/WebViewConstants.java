/*
 * A final class with no members, so it holds nothing to use.
 */
package com.gardevik.glm.mobileattendance.web;

public final class WebViewConstants {
}
