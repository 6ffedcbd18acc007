/*
 * Spring injects the Environment into this bean, then refresh binds the athena.env keys onto its
 * own fields, and other beans read them through the Lombok getters, such as getAimUri, to build
 * their request URLs.
 */
package com.drarenor.athena.atmc.http.env;

import javax.annotation.PostConstruct;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Environment settings of the service (keys under {@code athena.env}), with the base URI of every remote host.
 */
@Data
@Component
public class EnvProperties {

    /**
     * Keys are read below this prefix, so for example athena.env.bpm-uri fills bpmUri.
     */
    private static final String PREFIX = "athena.env";

    /**
     * Has no getter or setter, so callers cannot reach it and the binding in refresh does not
     * target it.
     */
    @Autowired
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Environment environment;

    private String defaultLanguage;
    /**
     * Stays 3 when no key sets it, because refresh binds onto this existing instance.
     */
    private int bpmMqRetryCount = 3;
    private String externalCommonTenantId;
    private String webUri;
    private String mobileUri;
    private String consoleUri;
    private boolean testEnv;
    private String athenaMockEnv;
    private String athenaMockTenantId;
    private String athenaMockUser;

    /**
     * Base URIs end before the path; the services append paths such as /api/aim/v1, so a trailing
     * slash here would give a double slash.
     */
    private String iamUri;
    private String eocUri;
    private String ptmUri;
    private String themeMapUri;
    private String aimUri;
    private String atdmUri;
    private String audcUri;
    private String emcUri;
    private String imUri;
    private String dapUri;
    private String cacUri;
    private String abtUri;
    private String asaUri;
    private String bpmUri;
    private String taskEngineUri;
    private String smartDataUri;
    private String xiaohuiUri;
    private String aglieUri;

    /** Binds the settings again from the environment, so changed variables take effect. */
    @PostConstruct
    public void refresh() {
        Binder.get(environment).bind(PREFIX, Bindable.ofInstance(this));
    }
}
