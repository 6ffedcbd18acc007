/*
 * Translates message sub-category names into reminder email types through a static map. The map is
 * filled once when the class loads and is only read afterwards. needParseEmailTemplateId tells
 * whether a sub-category has a mapping, and parseEmailTypeRemindByMsgSubCategory returns that
 * mapping.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 邮件相关工具类
 *
 */
public final class EmailUtils {
    /**
     * Keys are SubTypeCategoryEnum constant names, so a lookup is case-sensitive and must match
     * name() exactly.
     */
    private static final Map<String, EmailTypeRemindEnum> EMAIL_TYPE__MSG_SUB_CATEGORY_MAPPING = new HashMap<>();

    static {
        EMAIL_TYPE__MSG_SUB_CATEGORY_MAPPING.put(SubTypeCategoryEnum.TASK_START_EMAIL_REMIND.name(), EmailTypeRemindEnum.TASK_START_EMAIL_REMIND);
        EMAIL_TYPE__MSG_SUB_CATEGORY_MAPPING.put(SubTypeCategoryEnum.TASK_CLOSED_EMAIL_REMIND.name(), EmailTypeRemindEnum.TASK_CLOSED_EMAIL_REMIND);
        EMAIL_TYPE__MSG_SUB_CATEGORY_MAPPING.put(SubTypeCategoryEnum.PROJECT_CLOSED_EMAIL_REMIND.name(), EmailTypeRemindEnum.PROJECT_CLOSED_EMAIL_REMIND);
        EMAIL_TYPE__MSG_SUB_CATEGORY_MAPPING.put(SubTypeCategoryEnum.PROJECT_START_EMAIL_REMIND.name(), EmailTypeRemindEnum.PROJECT_START_EMAIL_REMIND);
    }

    private EmailUtils() {
    }

    /**
     * Returns null for an unmapped key, and also for a null key, since HashMap allows null
     * lookups.
     */
    public static EmailTypeRemindEnum parseEmailTypeRemindByMsgSubCategory(String msgSubCategory) {
        return EMAIL_TYPE__MSG_SUB_CATEGORY_MAPPING.get(msgSubCategory);
    }

    /**
     * The blank check rejects null, empty and whitespace input before the key test;
     * "TASK_START_EMAIL_REMIND" returns true.
     */
    public static boolean needParseEmailTemplateId(String msgSubCategory) {
        return StringUtils.isNotBlank(msgSubCategory) && EMAIL_TYPE__MSG_SUB_CATEGORY_MAPPING.keySet().contains(msgSubCategory);
    }
}
