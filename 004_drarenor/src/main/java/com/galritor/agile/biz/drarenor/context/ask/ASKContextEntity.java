/*
 * Holds two mutable string values, with Lombok generating both constructors, getters, setters and
 * a builder, alongside two public constant key names.
 */
package com.galritor.agile.biz.drarenor.context.ask;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class ASKContextEntity {

    public static final String HeaderArchiveRouteKey = "archive-route-key";

    public static final String HeaderJsonViewKey = "digi-json-view";

    /**
     * Fields not set through the builder or setters stay null.
     */
    private String archiveRouteKey;

    private String jsonViewKey;
}
