/*
 * REST endpoints for reading and changing configuration entries. Reads are served from the
 * in-memory list that ConfigLoadScheduler refreshes on a schedule, not from the database directly,
 * and each result holds copies in request order. Add, delete and modify requests are passed to
 * ConfigService, and its result is wrapped as an OK response.
 */
package com.drarenor.athena.atmc.config;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.config.dto.OperationConfigDTO;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.domain.config.ConfigDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/config")
public class ConfigController {
    
    @Autowired
    private ConfigService configService;

    /**
     * 查询配置
     *
     */
    @GetMapping("/query")
    public ResponseEntity<?> queryConfig(@RequestParam("name") List<String> configNames) {
        // An absent or empty name list returns an empty list straight away.
        if (CollectionUtils.isEmpty(configNames)) {
            return ResponseEntityWrapper.wrapperOk(Collections.emptyList());
        }
        // Sized for every name being found; names with no cached config are skipped, so the result
        // can be shorter than the request.
        List<ConfigDTO> configs = new ArrayList<>(configNames.size());
        for (String configName : configNames) {
            ConfigDTO config = ConfigLoadScheduler.getConfig(configName);
            if (null != config) {
                configs.add(config);
            }
        }
        return ResponseEntityWrapper.wrapperOk(configs);
    }

    /**
     * 查询配置（国际化）
     *
     */
    @GetMapping("/queryWithLocal")
    public ResponseEntity<?> queryWithLocal(@RequestParam("name") List<String> configNames) {
        if (CollectionUtils.isEmpty(configNames)) {
            return ResponseEntityWrapper.wrapperOk(Collections.emptyList());
        }

        // The locale's toString form is appended after an underscore, so name "menu" under locale
        // zh_CN is looked up as "menu_zh_CN". The locale comes from LocaleContextHolder for the
        // current request thread.
        String locale = LocaleContextHolder.getLocale().toString();

        List<ConfigDTO> configs = new ArrayList<>(configNames.size());
        for (String configName : configNames) {
            ConfigDTO config = ConfigLoadScheduler.getConfig(configName + '_' + locale);
            if (null != config) {
                configs.add(config);
            }
        }
        return ResponseEntityWrapper.wrapperOk(configs);
    }

    /**
     * 操作配置文件（增加 删除 修改）
     */
    @PostMapping("/operationConfig")
    public ResponseEntity<?> operationConfig(@RequestBody OperationConfigDTO operationConfigDTO) {
        // Hands name, operation and configName from the JSON body to ConfigService and wraps
        // whatever it returns.
        return ResponseEntityWrapper.wrapperOk(configService.operationConfig(operationConfigDTO.getName(), operationConfigDTO.getOperation(),operationConfigDTO.getConfigName()));
    }

    /**
     * 根据name值、配置文件中的操作、以及value值操作配置文件（增加 删除 修改）
     */
    @GetMapping("/operationValueConfig")
    public ResponseEntity<?> operationValueConfig(@RequestParam("name") String name, @RequestParam("operation") Integer operation, @RequestParam("configName") String configName) {
        // Same delegation as operationConfig but with query-string parameters; what each Integer
        // operation value means is decided by ConfigService.
        return ResponseEntityWrapper.wrapperOk(configService.operationValueConfig(name, operation, configName));
    }
}
