/*
 * Declares an empty public class with no fields or methods.
 */
package com.utilities.utils;

public class ImageLoaderExample {
}
