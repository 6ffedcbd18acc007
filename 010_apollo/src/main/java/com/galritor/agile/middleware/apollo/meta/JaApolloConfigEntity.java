/*
 * Holds the app id, meta, cluster and namespace used to select an Apollo config; Lombok generates
 * the builder, both constructors and accessors.
 */
package com.galritor.agile.middleware.apollo.meta;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * @describe ja apollo config entity
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Setter
@Getter
public class JaApolloConfigEntity {

    private String appId;
    private String meta;
    private String cluster;
    private String namespace;
}
