/*
 * Derives the image environment from environment variables and, when one is found, copies all
 * environment variables into JaProperty and records image and pod details on the JaEnvProperty
 * entity. The local flag is computed once at class load; when it is set, the Nacos listener key is
 * switched off and a property default is used for the image environment.
 */
package com.galritor.agile.biz.drarenor.config.env;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaEnvPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.middleware.nacos.config.meta.JaNacosConstants;

public class DwEnvPropertyHandler implements JaEnvPropertyHandler {

    /**
     * True only when the deploy_cloud variable equals "local", ignoring case. A missing variable
     * gives false.
     */
    private static final boolean isLocal = "local".equalsIgnoreCase(System.getenv().get("deploy_cloud"));

    static {
        if (isLocal) {
            // Runs when the class is loaded, before addAndCover, so the listener setting is
            // already in place.
            JaProperty.put(JaNacosConstants.KeyUseListener, false);
        }
    }
    public static boolean getIsLocal() {
        return isLocal;
    }

    @Override
    public void addAndCover() {
        // 项目内所有环境配置处理
        String imageEnv = initImageEnv();
        // With no image environment, nothing is copied and the entity is left unchanged.
        if (null != imageEnv) {
            // putAll replaces existing entries that have the same keys, so environment variables
            // override earlier property values.
            JaProperty.getPropertyMap().putAll(System.getenv());

            JaEnvProperty.Entity entity = JaEnvProperty.getEntity();
            entity.setImageEnv(imageEnv);
            String imageVersion = System.getenv().get("VERSION");
            // A version "1.0" becomes "1.0-local" when running locally; a missing version stays
            // null.
            if (isLocal && null != imageVersion) {
                imageVersion += "-local";
            }
            entity.setImageVersion(imageVersion);
            entity.setImageName(System.getenv().get("APPIMAGENAME"));
            entity.setCdVersion(System.getenv().get("SMALLVERSION"));
            entity.setCdName(System.getenv().get("APPID"));
            entity.setPodName(System.getenv().get("HOSTNAME"));
        }

    }

    @Override
    public int order() {
        return -10;
    }


    /**
     * CDMCLOUD " Foo " and CDMAREA "Bar" give "foo-bar". If either variable is empty, the result
     * depends on the local flag.
     */
    private static String initImageEnv() {
        String cdmCloud = System.getenv().get("CDMCLOUD");
        if (JaStringUtil.isSafeNotEmpty(cdmCloud)) {
            String cdmArea = System.getenv().get("CDMAREA");
            if (JaStringUtil.isSafeNotEmpty(cdmArea)) {
                return cdmCloud.trim().toLowerCase() + "-" + cdmArea.trim().toLowerCase();
            }
        }
        return isLocal
                ? JaProperty.get("athena.ops.local.nacos", "azure-prod")
                : null;//local时未配置则默认azure-prod，非local返回null
    }

}
