/*
 * An anonymous subclass fixes T in its declaration, and the constructor reads that argument back
 * from the generic superclass. getType therefore returns the full type, e.g. List<Item>.
 */
package com.valdanix.tool.httpclient;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic response type: {@code new ParameterizedTypeReference<List<Item>>() {}}.
 */
public abstract class ParameterizedTypeReference<T> {

  private final Type type;

  protected ParameterizedTypeReference() {
    this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
  }

  public Type getType() {
    return type;
  }

}
