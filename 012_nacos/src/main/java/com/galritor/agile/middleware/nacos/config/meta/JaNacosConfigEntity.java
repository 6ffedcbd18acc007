/*
 * Describes one Nacos config entry by data id, namespace and group, with a listener and a timeout.
 * The timeout defaults to 5000 ms when the object is built through the builder.
 */
package com.galritor.agile.middleware.nacos.config.meta;

import com.galritor.agile.middleware.nacos.config.listenter.JaNacosConfigListener;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class JaNacosConfigEntity {

    private String dataId;
    private String namespace;
    private String group;
    @Builder.Default
    private long timeoutMs = 5000L;
    private JaNacosConfigListener listener;

}
