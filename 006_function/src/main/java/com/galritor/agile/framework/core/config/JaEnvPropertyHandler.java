package com.galritor.agile.framework.core.config;

/**
 * Property handler of the env stage.
 */
public interface JaEnvPropertyHandler extends JaPropertyHandler {
}
