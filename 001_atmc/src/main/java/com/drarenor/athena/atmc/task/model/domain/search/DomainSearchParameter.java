/*
 * Search request naming a domain type and code, plus an open key-value map of extra search
 * options.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

import lombok.Data;

import java.util.HashMap;

import javax.validation.constraints.NotBlank;

@Data
public class DomainSearchParameter {
    /**
     * Enforced only when the object passes through Bean Validation.
     */
    @NotBlank
    private String domainType;
    private String domainCode;
    private DomainSearch domainSearch;

    public static class DomainSearch extends HashMap<String, Object> {
        public String getMethod() {
            // Returns the "method" entry's toString(), or null when the key is absent or maps to
            // null.
            return (null != this.get("method")) ? this.get("method").toString() : null;
        }
    }
}
