package com.drarenor.athena.atmc.task.model;

/**
 * 代办任务事件类
 */

public class BacklogNoticeDTO {

}
