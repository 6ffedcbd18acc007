/*
 * Builds one base address for each of several downstream services and keeps it in static holders
 * that the getters read. init() runs init0 once per service name; init0 reads protocol, domain and
 * context path from JaProperty, joins them, and falls back to the {app}.uri property when the
 * joined text is empty. The getters return null until init() has run, because each DomainConfig
 * starts with unset fields.
 */
package com.galritor.agile.biz.drarenor.aask;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.JaStringUtil;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BizCommonProperties {
    private final static Logger log = LoggerFactory.getLogger(BizCommonProperties.class);

    public static class Aask {
        public static class Sai{
        /*
        各微服务地址 = ahthena.aask.sai.{app}.protocol + ahthena.aask.sai.{app}.domain + ahthena.aask.sai.{app}.context-path
        拼接结果为空时使用 {app}.uri
            */
            private static final DomainConfig abt = new DomainConfig();
            private static final DomainConfig audc = new DomainConfig();
            private static final DomainConfig im = new DomainConfig();
            private static final DomainConfig atmc = new DomainConfig();
            private static final DomainConfig uibot = new DomainConfig();
            private static final DomainConfig atdm = new DomainConfig();
            private static final DomainConfig aam = new DomainConfig();

            /**
             * Fills every holder in turn; calling it again re-reads the properties and overwrites
             * the earlier values.
             */
            public static void init(){
                init0("abt",abt);
                init0("audc",audc);
                init0("im", im);
                init0("atmc", atmc);
                init0("uibot", uibot);
                init0("atdm", atdm);
                init0("aam", aam);

            }

            public static String getAamUri() {
                return aam.getUri();
            }

            public static String getAtdmUri() {
                return atdm.getUri();
            }

            public static String getUibotUri() {
                return uibot.getUri();
            }

            public static String getAudcUri() {
                return audc.getUri();
            }

            public static String getImUri() {
                return im.getUri();
            }

            public static String getAbtUri() {
                return abt.getUri();
            }

            /**
             * Missing keys default to "", so with protocol "p", domain "d" and context path "/c"
             * the address is "pd/c", and with all three unset it is "".
             */
            private static void init0(String app, DomainConfig domainConfig){//app=abt,im,...

                String protocol = JaProperty.get("ahthena.aask.sai." + app + ".protocol", "");
                domainConfig.setProtocol(protocol);
                String domain = JaProperty.get("ahthena.aask.sai." + app + ".domain", "");
                domainConfig.setDomain(domain);
                String contextPath = JaProperty.get("ahthena.aask.sai." + app + ".context-path", "");
                domainConfig.setContextPath(contextPath);
                String uri = protocol + domain + contextPath;

                // Alternative address read before the choice so that both candidates can be logged
                // side by side.
                String envUri = JaProperty.get(app + ".uri", "");
                // The equals flag shows whether the joined address matches the alternative, which
                // makes differing settings easy to spot in the log.
                log.info("biz common properties {} envUri:{} athenaUri:{} equals:{}", app, envUri, uri, Objects.equals(uri, envUri));
                // The joined address wins whenever it is not empty by JaStringUtil.isSafeEmpty;
                // otherwise envUri is used, which may itself be "".
                uri = JaStringUtil.isSafeEmpty(uri) ? envUri : uri;
                domainConfig.setUri(uri);

                log.info("biz common properties {} {} {} {} {}", app, protocol, domain, contextPath, uri);
            }

            /**
             * Keeps the three parts even when the stored uri came from the fallback, so the parts
             * and the uri can disagree.
             */
            static class DomainConfig {
                private String protocol;
                private String domain;
                private String contextPath;
                private String uri;

                public String getProtocol() {
                    return protocol;
                }

                public String getDomain() {
                    return domain;
                }

                public String getContextPath() {
                    return contextPath;
                }

                public String getUri() {
                    return uri;
                }

                public void setProtocol(final String protocol) {
                    this.protocol = protocol;
                }

                public void setDomain(final String domain) {
                    this.domain = domain;
                }

                public void setContextPath(final String contextPath) {
                    this.contextPath = contextPath;
                }

                public void setUri(final String uri) {
                    this.uri = uri;
                }
            }
        }
    }

}
