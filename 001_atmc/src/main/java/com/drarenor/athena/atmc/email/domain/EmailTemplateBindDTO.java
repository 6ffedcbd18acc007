/*
 * Holds the binding of an email template within a tenant and app code. Its name and description
 * are JSON objects under LanguageMark, where the rules holder uses strings, and its type and state
 * are integer codes.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.appcore.domain.LanguageMark;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

/**
 * 通知模板对应的通知触发环节的实体类
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EmailTemplateBindDTO {

    private Long emailId;

    private String tenantId;

    private String appCode;

    /**
     * Activities here map string keys to string values only.
     */
    private List<Map<String,String>> activityList;

    @LanguageMark
    private JSONObject emailName;

    @LanguageMark
    private JSONObject description;

    private Integer type;

    private Integer state;

    private String uptateBy;

    private LocalDateTime updateTime;

    private String previewId;

    /**
     * Receiving staff is a list of strings, one entry per recipient value.
     */
    private List<String> receiveStaff;

    private String langName;
}
