package com.galritor.agile.framework.core.dapper.alarm;

/**
 * An alarm sent to a chat bot's webhook.
 */
public interface JaAlarmWebhook {

    void alarm(String message);
}
