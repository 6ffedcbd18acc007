package com.galritor.agile.framework.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * A property handler adds and covers keys of the property map. Handlers are found through
 * META-INF/services per stage and run stage by stage (env, pre, post), each stage in ascending
 * order().
 */
public interface JaPropertyHandler {

    void addAndCover();

    default int order() {
        return 0;
    }

    default void addAndCover(String key, Object value) {
        JaProperty.getPropertyMap().put(key, value);
    }

    class Processor {

        private Processor() {
        }

        public static void loadSpi() {
            for (Class<? extends JaPropertyHandler> stage : Arrays.asList(
                    JaEnvPropertyHandler.class, JaPrePropertyHandler.class, JaPostPropertyHandler.class)) {
                List<JaPropertyHandler> handlers = new ArrayList<>();
                ServiceLoader.load(stage).forEach(handlers::add);
                handlers.sort(Comparator.comparingInt(JaPropertyHandler::order));
                handlers.forEach(JaPropertyHandler::addAndCover);
            }
        }
    }
}
