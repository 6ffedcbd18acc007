/*
 * Holds one email rule and is serializable, built through the Lombok builder or either
 * constructor. The name, description and type fields carry LanguageMark, while the other fields
 * are plain values.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.appcore.domain.LanguageMark;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class EmailRulesDTO implements Serializable {

    private Long emailId;

    @LanguageMark
    private String emailName;

    /**
     * Each activity is a loosely typed map from string keys to arbitrary values, not a fixed
     * class.
     */
    private List<Map<String,Object>> activityList;

    @LanguageMark
    private String description;

    @LanguageMark
    private String type;

    private String pushTiming;

    /**
     * Receiving staff is kept here as one string, unlike the list in the template binding.
     */
    private String receiveStaff;

    private String templateUrl;
}
