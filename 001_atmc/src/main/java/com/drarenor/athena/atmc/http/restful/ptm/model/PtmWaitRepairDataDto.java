package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * A piece of PTM data waiting for repair, as the caller gives it: its fields are handed on to ABT unchanged.
 */
@Data
public class PtmWaitRepairDataDto {

    @JsonIgnore
    private Map<String, Object> fields = new LinkedHashMap<>();

    @JsonAnySetter
    public void putField(String name, Object value) {
        fields.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> anyFields() {
        return fields;
    }
}
