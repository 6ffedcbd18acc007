/*
 * Exposes one static JaThreadLocal slot holding a JaDataSourceAnnotation, and every caller of
 * getRoute gets that same shared instance.
 */
package com.galritor.agile.middleware.db.datasource;

import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;
import com.galritor.agile.middleware.db.datasource.meta.JaDataSourceAnnotation;

public class JaDataSourceRoute {
    private static final JaThreadLocal<JaDataSourceAnnotation> route = new JaThreadLocal<>();

    public static JaThreadLocal<JaDataSourceAnnotation> getRoute() {
        return route;
    }
}
