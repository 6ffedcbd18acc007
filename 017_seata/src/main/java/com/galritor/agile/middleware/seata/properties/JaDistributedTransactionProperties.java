package com.galritor.agile.middleware.seata.properties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.env.ConfigurableEnvironment;

public class JaDistributedTransactionProperties {
	
	/** 是否开启 seata */
	private Boolean enabled = Boolean.TRUE;
	
	/** seata application id，未配置时取 spring.application.name */
	private String applicationId;
	/** 是否开启 seata 数据源代理 */
	private Boolean enableAutoDataSourceProxy = Boolean.TRUE;
	/** 事务分组 */
	private String txServiceGroup;

	// seata 注册中心配置

	/** registry 类型, 需要 seata-file 配置为固定值， 其他要么使用 nacos 的配置 */
	private String registryType = "file";
	/** nacos 注册中心服务地址 */
	private String nacosRegistryServerAddr;
	/** nacos 注册中心应用 */
	private String nacosRegistryApplication = "seata-server";
	/** nacos 注册中心集群 */
	private String nacosRegistryCluster = "default";
	/** nacos 注册中心命名空间 */
	private String nacosRegistryNameSpace = "";
	/** nacos 注册中心 group */
	private String nacosRegistryGroup = "SEATA_GROUP";
	/** nacos 注册中心用户名 */
	private String nacosRegistryUsername = "";
	/** nacos 注册中心密码 */
	private String nacosRegistryPassword = "";
	
	
	// seata 配置中心配置

	/** config 类型, 需要 seata-file 配置为固定值， 其他要么使用 nacos 的配置 */
	private String configType = "file";
	/** nacos 配置中心服务地址 */
	private String nacosConfigServerAddr;
	/** nacos 配置中心命名空间 */
	private String nacosConfigNamespace = "";
	/** nacos 配置中心 group */
	private String nacosConfigGroup = "SEATA_GROUP";
	/** nacos 配置中心用户名 */
	private String nacosConfigUsername = "";
	/** nacos 配置中心密码 */
	private String nacosConfigPassword = "";
	/** nacos 配置中心配置 id */
	private String nacosConfigDataId = "seata.properties";
	
	/** 服务分组关系，基于 txServiceGroup 配置 */
	private Map<String, String> serviceVgroupMapping = new HashMap<>();
	/** 服务地址列表关系，基于 txServiceGroup 配置 */
	private Map<String, String> serviceGrouplist = new HashMap<>();
	/** seata 默认事务超时时间 */
	private int clientTmDefaultGlobalTransactionTimeout = 120000;
	/** seata 默认事务提交重试次数 */
	private int clientTmCommitRetryCount = 5;
	/** seata 默认事务回滚重试次数 */
	private int clientTmRollbackRetryCount = 5;
	
	/**
	 * Reads spring.application.name only while applicationId is null and caches the result in the
	 * field, so later environment changes are not seen. If the property is absent, getProperty
	 * returns null, the field stays null, and the lookup repeats on the next call.
	 */
	public String getApplicationId(ConfigurableEnvironment environment) {
		// Only null triggers the fallback, so an empty string set through the setter is returned
		// as is.
		if (applicationId == null) {
			applicationId = environment.getProperty("spring.application.name");
		}
		return applicationId;
	}
	
	/**
	 * Writes the fallback into the field on first read, so getTxServiceGroup and later reads of
	 * the field agree. The fallback name is the key that getServiceVgroupMapping adds by default.
	 */
	public String getTxServiceGroup() {
		if (txServiceGroup == null) {
			txServiceGroup = "default_tx_group";
		}
		return txServiceGroup;
	}
	
	public Map<String, String> getServiceVgroupMapping() {
		// The default is added only when the map has no entries. A map holding any entry, even one
		// for another group, is returned unchanged, so a custom txServiceGroup needs its own entry
		// here.
		if (serviceVgroupMapping.isEmpty()) {
			serviceVgroupMapping.put("default_tx_group", "default");
		}
		return serviceVgroupMapping;
	}
	
	/**
	 * As with the group mapping, the default is inserted only into an empty map and mutates the
	 * stored map. A configured list without a "default" key gets no fallback address.
	 */
	public Map<String, String> getServiceGrouplist() {
		if (serviceGrouplist.isEmpty()) {
			serviceGrouplist.put("default", "127.0.0.1:8091");
		}
		return serviceGrouplist;
	}

	public Boolean getEnabled() {
		return enabled;
	}
	
	/**
	 * Returns the field without consulting the environment, so it is null until setApplicationId
	 * or getApplicationId(environment) has filled it.
	 */
	public String getApplicationId() {
		return applicationId;
	}
	
	public Boolean getEnableAutoDataSourceProxy() {
		return enableAutoDataSourceProxy;
	}
	
	public String getRegistryType() {
		return registryType;
	}
	
	public String getNacosRegistryServerAddr() {
		return nacosRegistryServerAddr;
	}
	
	public String getNacosRegistryApplication() {
		return nacosRegistryApplication;
	}
	
	public String getNacosRegistryCluster() {
		return nacosRegistryCluster;
	}
	
	public String getNacosRegistryNameSpace() {
		return nacosRegistryNameSpace;
	}
	
	public String getNacosRegistryGroup() {
		return nacosRegistryGroup;
	}
	
	public String getNacosRegistryUsername() {
		return nacosRegistryUsername;
	}
	
	public String getNacosRegistryPassword() {
		return nacosRegistryPassword;
	}
	
	public String getConfigType() {
		return configType;
	}
	
	public String getNacosConfigServerAddr() {
		return nacosConfigServerAddr;
	}
	
	public String getNacosConfigNamespace() {
		return nacosConfigNamespace;
	}
	
	public String getNacosConfigGroup() {
		return nacosConfigGroup;
	}
	
	public String getNacosConfigUsername() {
		return nacosConfigUsername;
	}
	
	public String getNacosConfigPassword() {
		return nacosConfigPassword;
	}
	
	public String getNacosConfigDataId() {
		return nacosConfigDataId;
	}
	
	/**
	 * Returns the stored value, 120000 unless set, with no range check applied here.
	 */
	public int getClientTmDefaultGlobalTransactionTimeout() {
		return clientTmDefaultGlobalTransactionTimeout;
	}
	
	public int getClientTmCommitRetryCount() {
		return clientTmCommitRetryCount;
	}
	
	public int getClientTmRollbackRetryCount() {
		return clientTmRollbackRetryCount;
	}
	
	public void setEnabled(final Boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setApplicationId(final String applicationId) {
		this.applicationId = applicationId;
	}
	
	public void setEnableAutoDataSourceProxy(final Boolean enableAutoDataSourceProxy) {
		this.enableAutoDataSourceProxy = enableAutoDataSourceProxy;
	}
	
	public void setTxServiceGroup(final String txServiceGroup) {
		this.txServiceGroup = txServiceGroup;
	}
	
	public void setRegistryType(final String registryType) {
		this.registryType = registryType;
	}
	
	public void setNacosRegistryServerAddr(final String nacosRegistryServerAddr) {
		this.nacosRegistryServerAddr = nacosRegistryServerAddr;
	}
	
	public void setNacosRegistryApplication(final String nacosRegistryApplication) {
		this.nacosRegistryApplication = nacosRegistryApplication;
	}
	
	public void setNacosRegistryCluster(final String nacosRegistryCluster) {
		this.nacosRegistryCluster = nacosRegistryCluster;
	}
	
	public void setNacosRegistryNameSpace(final String nacosRegistryNameSpace) {
		this.nacosRegistryNameSpace = nacosRegistryNameSpace;
	}
	
	public void setNacosRegistryGroup(final String nacosRegistryGroup) {
		this.nacosRegistryGroup = nacosRegistryGroup;
	}
	
	public void setNacosRegistryUsername(final String nacosRegistryUsername) {
		this.nacosRegistryUsername = nacosRegistryUsername;
	}
	
	public void setNacosRegistryPassword(final String nacosRegistryPassword) {
		this.nacosRegistryPassword = nacosRegistryPassword;
	}
	
	public void setConfigType(final String configType) {
		this.configType = configType;
	}
	
	public void setNacosConfigServerAddr(final String nacosConfigServerAddr) {
		this.nacosConfigServerAddr = nacosConfigServerAddr;
	}
	
	public void setNacosConfigNamespace(final String nacosConfigNamespace) {
		this.nacosConfigNamespace = nacosConfigNamespace;
	}
	
	public void setNacosConfigGroup(final String nacosConfigGroup) {
		this.nacosConfigGroup = nacosConfigGroup;
	}
	
	public void setNacosConfigUsername(final String nacosConfigUsername) {
		this.nacosConfigUsername = nacosConfigUsername;
	}
	
	public void setNacosConfigPassword(final String nacosConfigPassword) {
		this.nacosConfigPassword = nacosConfigPassword;
	}
	
	public void setNacosConfigDataId(final String nacosConfigDataId) {
		this.nacosConfigDataId = nacosConfigDataId;
	}
	
	/**
	 * Stores the caller's map itself rather than a copy. When that map is empty, the next
	 * getServiceVgroupMapping call puts the default entry into it.
	 */
	public void setServiceVgroupMapping(final Map<String, String> serviceVgroupMapping) {
		this.serviceVgroupMapping = serviceVgroupMapping;
	}
	
	/**
	 * Same sharing as setServiceVgroupMapping: an empty map passed here receives the "default"
	 * address entry on the next getServiceGrouplist call.
	 */
	public void setServiceGrouplist(final Map<String, String> serviceGrouplist) {
		this.serviceGrouplist = serviceGrouplist;
	}
	
	public void setClientTmDefaultGlobalTransactionTimeout(final int clientTmDefaultGlobalTransactionTimeout) {
		this.clientTmDefaultGlobalTransactionTimeout = clientTmDefaultGlobalTransactionTimeout;
	}
	
	public void setClientTmCommitRetryCount(final int clientTmCommitRetryCount) {
		this.clientTmCommitRetryCount = clientTmCommitRetryCount;
	}
	
	/**
	 * Accepts any int, including zero or negative values, without validation.
	 */
	public void setClientTmRollbackRetryCount(final int clientTmRollbackRetryCount) {
		this.clientTmRollbackRetryCount = clientTmRollbackRetryCount;
	}
	
}
