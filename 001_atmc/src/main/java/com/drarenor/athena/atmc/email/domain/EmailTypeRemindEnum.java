/*
 * Pairs four reminder kinds with integer codes 1 to 4 and dotted names. Callers can look a kind up
 * by its code, or test whether a code is a task or a project reminder.
 */
package com.drarenor.athena.atmc.email.domain;

/**
 * 邮件模板类型
 */
public enum EmailTypeRemindEnum {

	TASK_START_EMAIL_REMIND(1, "task.start"),
	TASK_CLOSED_EMAIL_REMIND(2, "task.close"),
	PROJECT_START_EMAIL_REMIND(3, "project.start"),
	PROJECT_CLOSED_EMAIL_REMIND(4, "project.close")
	;
	private Integer type;
	private String typeName;

	EmailTypeRemindEnum(Integer type, String typeName) {
		this.type = type;
		this.typeName = typeName;
	}

	public Integer getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Scans values() in order; returns null when no constant has the code, including a null
	 * argument, because equals(null) is false.
	 */
	public static EmailTypeRemindEnum parseByType(Integer type) {
		for (EmailTypeRemindEnum emailTypeRemindEnum : EmailTypeRemindEnum.values()) {
			if (emailTypeRemindEnum.getType().equals(type)) {
				return emailTypeRemindEnum;
			}
		}
		return null;
	}

	/**
	 * Code 3 gives "project.start"; an unknown or null code gives an empty string instead of null.
	 */
	public static String parseNameByType(Integer type) {
		EmailTypeRemindEnum emailTypeRemindEnum = parseByType(type);
		return null != emailTypeRemindEnum ? emailTypeRemindEnum.getTypeName() : "";
	}

	/**
	 * 是否为待办类型
	 */
	public static boolean isBacklog(int type) {
		// The Integer codes unbox before the == comparison, so code 2 yields true and code 3
		// yields false.
		return TASK_START_EMAIL_REMIND.getType() == type || TASK_CLOSED_EMAIL_REMIND.getType() == type;
	}

	/**
	 * 是否为项目类型
	 */
	public static boolean isProject(int type) {
		return PROJECT_START_EMAIL_REMIND.getType() == type || PROJECT_CLOSED_EMAIL_REMIND.getType() == type;
	}
}
