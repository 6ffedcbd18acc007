/*
 * Registers the current instance with Nacos service discovery once the Spring Boot application
 * context has started. Registration is skipped when JaSpringBootUtil reports a cloud container, or
 * when the Nacos naming API is not on the classpath. The other run-listener callbacks do nothing.
 */
package com.galritor.agile.middleware.nacos.discovery;

import com.galritor.agile.framework.core.util.reflect.clazz.JaClassUtil;
import com.galritor.agile.spring.boot.util.JaSpringBootUtil;

import org.springframework.boot.ConfigurableBootstrapContext;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

public class JaNacosDiscoverySpringApplicationRunListener implements SpringApplicationRunListener, Ordered {
	
	/**
	 * 构造
	 */
	public JaNacosDiscoverySpringApplicationRunListener(SpringApplication application, String[] args) {
	}

	@Override
	public int getOrder() {
		// Lower values run first under Ordered, so this listener's callbacks come before those of
		// listeners ordered at 0 or above.
		return -5;
	}

	@Override
	public void contextLoaded(ConfigurableApplicationContext context) {
		//获取上下文之后
	}
	
	@Override
	public void starting(ConfigurableBootstrapContext bootstrapContext) {
		//执行run的方法一上来
	}
	
	@Override
	public void environmentPrepared(ConfigurableBootstrapContext bootstrapContext, ConfigurableEnvironment environment) {
		//环境变量准备
		
	}
	
	@Override
	public void contextPrepared(ConfigurableApplicationContext context) {
		//环境变量准备之后
		
	}

	@Override
	public void started(ConfigurableApplicationContext context) {
		//SpringApplication对象创建完成，上下文对象加载完成，检测运行环境最后
		if(JaSpringBootUtil.isCloudContainer()){
			// Inside a cloud container no registration is done here.
			return;
		}
		// Checking the class by name first keeps Nacos types from being touched when the Nacos
		// client dependency is absent.
		if (!JaClassUtil.hashClass("com.alibaba.nacos.api.naming.NamingService")) {
			return;
		}
		JaNamingService.registerInstancesByCurrentInstance();
	}
	
	@Override
	public void running(ConfigurableApplicationContext context) {
		//执行run，整个准备完毕最后
		if(JaSpringBootUtil.isCloudContainer()){
			// Returns early, though this callback does no other work either way.
			return;
		}
	}
	
	@Override
	public void failed(ConfigurableApplicationContext context, Throwable exception) {
		//表示任何环节失败时调用
		
	}

}
