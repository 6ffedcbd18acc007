/*
 * Builds a MongoDB connection string from process environment variables. A cluster value is
 * required. Credentials are added only when a user name is present, and both the user name and the
 * password are URL-encoded.
 */
package com.galritor.agile.biz.drarenor.config;

import com.galritor.agile.framework.core.util.JaStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DwPrivateDeploymentProcessor {


    /**
     * 添加mongo DB项目内配置处理
     */
    public static String getMongoUri() {
        // When the cluster variable is empty, null is returned, so callers must handle a missing
        // address.
        String mongoCluster = System.getenv().get("custom.data.mongodb.cluster");
        if (JaStringUtil.isSafeEmpty(mongoCluster)) {
            return null;
        } else {
            String mongoUserName = System.getenv().get("spring.data.mongodb.username");
            String mongoPassWord = System.getenv().get("spring.data.mongodb.password");
            // Without a user name, no credentials are added and the password is ignored.
            if (JaStringUtil.isSafeEmpty(mongoUserName)) {
                return "mongodb://" + mongoCluster;
            }
            // URLEncoder turns a space into '+' and ':' into "%3A", so a user "a b" becomes "a+b".
            // A null password becomes "", which gives "user:@cluster".
            return String.format("mongodb://%s:%s@%s", encode(mongoUserName),
                    encode(mongoPassWord == null ? "" : mongoPassWord), mongoCluster);
        }

    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this wrap only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

}
