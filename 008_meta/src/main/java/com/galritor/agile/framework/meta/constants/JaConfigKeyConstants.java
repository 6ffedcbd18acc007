/*
 * Deprecated string keys for the Nacos configuration properties that control listener use and the
 * server address.
 */
package com.galritor.agile.framework.meta.constants;

/**
 * 配置相关Key常量池
 */
@Deprecated
public interface JaConfigKeyConstants {

    /**
     * NACOS配置key常量
     */
    interface Nacos {

        String UseListener = "ja.nacos.useListener";

        String ServerAddr = "ja.nacos.serverAddr";

    }

}
