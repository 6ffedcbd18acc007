package com.galritor.agile.framework.core.config;

import lombok.Getter;
import lombok.Setter;

/**
 * Deployment facts: application name and env (from spring.application.name and ja.env unless set
 * on the entity), and the image data that an env handler fills in a CD deployment.
 */
public class JaEnvProperty {

    private static final Entity entity = new Entity();

    private JaEnvProperty() {
    }

    public static Entity getEntity() {
        return entity;
    }

    public static String getApplicationName() {
        return null != entity.getApplicationName() ? entity.getApplicationName() : JaProperty.get("spring.application.name");
    }

    public static String getEnv() {
        return null != entity.getEnv() ? entity.getEnv() : JaProperty.get("ja.env");
    }

    public static boolean isLocal() {
        return "local".equalsIgnoreCase(getEnv());
    }

    /**
     * Deployed through CD: the env handler found the image environment.
     */
    public static boolean isCD() {
        return null != entity.getImageEnv();
    }

    /**
     * The config center's settings cover the local ones (ja.env.priorityCenter): its handler then loads
     * them in the post stage, else in the pre stage.
     */
    public static boolean priorityCenter() {
        return JaProperty.getBoolean("ja.env.priorityCenter", false);
    }

    @Getter
    @Setter
    public static class Entity {
        private String env;
        private String applicationName;
        private String imageEnv;
        private String imageVersion;
        private String imageName;
        private String cdVersion;
        private String cdName;
        private String podName;
    }
}
