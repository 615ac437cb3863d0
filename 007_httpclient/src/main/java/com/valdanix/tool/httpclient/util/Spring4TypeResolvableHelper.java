package com.valdanix.tool.httpclient.util;

import java.lang.reflect.Type;

import org.springframework.core.GenericTypeResolver;

/**
 * Resolves a response type through Spring's GenericTypeResolver when Spring is on the classpath.
 */
public class Spring4TypeResolvableHelper {

  private static final boolean SUPPORT = isPresent("org.springframework.core.GenericTypeResolver");

  private static boolean isPresent(String className) {
    try {
      Class.forName(className, false, Spring4TypeResolvableHelper.class.getClassLoader());
      return true;
    } catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }

  public static boolean isSupport() {
    return SUPPORT;
  }

  /**
   * Type variables are resolved against contextClass; a null contextClass gives the type as is.
   */
  public static Type getType(Type type, Class<?> contextClass) {
    return GenericTypeResolver.resolveType(type, contextClass);
  }

}
