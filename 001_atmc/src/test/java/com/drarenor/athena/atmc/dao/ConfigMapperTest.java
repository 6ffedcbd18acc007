package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.domain.config.ConfigDTO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ConfigMapperTest extends MapperTestBase {

    @Autowired
    private ConfigMapper configMapper;

    @Test
    void configsByName() {
        String name = "cfg-" + id();
        ConfigDTO config = new ConfigDTO();
        config.setName(name);
        config.setValue("1");
        configMapper.insert(config);
        assertThat(configMapper.selectAllConfigs()).extracting(ConfigDTO::getName).contains(name);
        assertThat(configMapper.updateConfigsByName(name, "2")).isEqualTo(1);
        assertThat(configMapper.selectConfigsByName(name).getValue()).isEqualTo("2");
        assertThat(configMapper.deleteConfigsByName(name)).isEqualTo(1);
        assertThat(configMapper.selectConfigsByName(name)).isNull();
    }
}
