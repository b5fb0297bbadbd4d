/*
 * Declares an empty final class with no fields or methods.
 */
package com.gardevik.glm.mobile.app_part.utils;

public final class AppPartUtilsBeta {
}
