package com.galritor.agile.middleware.apollo.meta;

/**
 * @describe ja apollo configuration const
 */
public interface JaApolloConfigConstants {

    /**
     * Namespace read at startup; the .yml suffix marks it as YAML format in Apollo.
     */
    String DefaultYmlNamespace = "application-yml.yml";
}
