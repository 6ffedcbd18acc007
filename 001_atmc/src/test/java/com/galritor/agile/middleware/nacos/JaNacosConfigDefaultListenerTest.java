/*
 * Checks that a YAML text handed to the Nacos default listener is flattened into dotted keys in
 * the property map and that the common property listeners run again afterwards.
 */
package com.galritor.agile.middleware.nacos;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.middleware.nacos.config.listenter.JaNacosConfigDefaultListener;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** A Nacos YAML change merges into the property map and reruns the property listeners. */
class JaNacosConfigDefaultListenerTest {

    @Test
    void changedYamlReachesTheListeners() {
        AtomicReference<String> seen = new AtomicReference<>();
        // The listener also runs once on registration, so seen holds changed only if it ran again
        // after the YAML was received.
        JaPropertyListener.addAndRunCommonListener(() -> seen.set(JaProperty.get("ja-test.nacos.value")));
        JaNacosConfigDefaultListener.DefaultListener.receiveConfigInfo("ja-test:\n  nacos:\n    value: changed\n");
        assertThat(seen.get()).isEqualTo("changed");
    }
}
