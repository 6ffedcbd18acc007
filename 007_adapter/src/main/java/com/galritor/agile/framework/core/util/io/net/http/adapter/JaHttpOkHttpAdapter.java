/*
 * Declares a class with no fields or methods, so it adds no behavior.
 */
package com.galritor.agile.framework.core.util.io.net.http.adapter;

public class JaHttpOkHttpAdapter {
}
