/*
 * Holds the property keys the Nacos module reads from the shared property map, all under the
 * ja.nacos prefix. KeyArray groups the five keys that can also come from environment variables.
 * The config switches and the cluster id are not in it, so they can only come from other property
 * sources.
 */
package com.galritor.agile.middleware.nacos.config.meta;

public class JaNacosConstants {

    private JaNacosConstants() {

    }

    public final static String KeyServerAddr = "ja.nacos.serverAddr";
    public final static String KeyUsername = "ja.nacos.username";
    public final static String KeyPassword = "ja.nacos.password";
    public final static String KeyNameSpaceApplication = "ja.nacos.namespace.application";
    public final static String KeyNameSpaceCommon = "ja.nacos.namespace.common";
    /**
     * loadPropertiesByEnv copies exactly these five keys, and only when the server address
     * variable is non-empty.
     */
    public final static String[] KeyArray = new String[]{KeyServerAddr, KeyUsername, KeyPassword, KeyNameSpaceApplication, KeyNameSpaceCommon};
    public final static String KeyConfigEnabled = "ja.nacos.configEnabled";
    public final static String KeyUseListener = "ja.nacos.useListener";
    //----------------------------------------------------------------------------
    //服务注册使用的clusterId
    public final static String KeyMetaDataClusterId = "ja.nacos.clusterId";

}
