/*
 * Checks that MessageUtils resolves message keys for a language and falls back to zh_CN when the
 * language has no text. It also checks that a name kept as JSON per language gives the text for
 * the language, or zh_CN, or the plain string as it stands.
 */
package com.drarenor.athena.atmc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.athena.appcore.util.MessageUtils;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.NoSuchMessageException;

class MessageUtilsTest extends AtmcTestBase {

    @Autowired
    private MessageUtils messageUtils;

    @Test
    void keysResolvePerLanguageAndFallBackToZhCn() {
        assertThat(messageUtils.getMessageByLangName("msg.record.task.closed", "en_US")).isEqualTo("The task is closed");
        assertThat(messageUtils.getMessageByLangName("msg.record.task.closed", "zh_TW")).isEqualTo("任務已結束");
        // ja_JP has no text for the key, so the zh_CN text comes back.
        assertThat(messageUtils.getMessageByLangName("msg.record.task.closed", "ja_JP")).isEqualTo("任务已结束");
        // The two arguments fill the pattern's placeholders in order.
        assertThat(messageUtils.getMessageByLangNameWithFormat("calendar.notice.team.admin.member.quit", "en_US", "Ann", "Blue"))
                .isEqualTo("Ann left the team \"Blue\"");
        // A missing key throws and is not returned as text.
        assertThatThrownBy(() -> messageUtils.getMessage("no.such.key")).isInstanceOf(NoSuchMessageException.class);
    }

    @Test
    void namesKeptPerLanguageGiveTheLanguageOrZhCn() {
        String name = "{\"zh_CN\":\"已执行\",\"en_US\":\"executed\"}";
        assertThat(MessageUtils.getMessageByLanguage(name, "en_US")).isEqualTo("executed");
        // The JSON has no zh_TW entry, so the zh_CN value is used.
        assertThat(MessageUtils.getMessageByLanguage(name, "zh_TW")).isEqualTo("已执行");
        // Text that is not JSON comes back unchanged.
        assertThat(MessageUtils.getMessageByLanguage("plain", "en_US")).isEqualTo("plain");
    }
}
