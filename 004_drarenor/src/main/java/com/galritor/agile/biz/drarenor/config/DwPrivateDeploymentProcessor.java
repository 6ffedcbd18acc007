package com.galritor.agile.biz.drarenor.config;

import com.galritor.agile.framework.core.util.JaStringUtil;

public class DwPrivateDeploymentProcessor {


    /**
     * 添加mongo DB项目内配置处理
     */
    public static String getMongoUri() {
        String mongoCluster = System.getenv().get("custom.data.mongodb.cluster");
        if (JaStringUtil.isSafeEmpty(mongoCluster)) {
            return null;
        } else {
            String mongoUserName = System.getenv().get("spring.data.mongodb.username");
            String mongoPassWord = System.getenv().get("spring.data.mongodb.password");
            return String.format("mongodb://%s:%s@%s", mongoUserName, mongoPassWord, mongoCluster);
        }

    }

}
