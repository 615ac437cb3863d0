/*
 * Builds one RestTemplate when the class loads and hands the same instance to every caller. Its
 * converter list replaces Spring's defaults, so only these two converters apply, and the UTF-8
 * string converter is tried first.
 */
package com.valdanix.tool.led.util;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * 共用的 RestTemplate：请求体按字符串发送，应答 JSON 由 fastjson 读成 JSONObject
 */
public class RestTemplateUtil {
    private static final RestTemplate REST_TEMPLATE = new RestTemplate(List.of(
            new StringHttpMessageConverter(StandardCharsets.UTF_8), new FastJsonHttpMessageConverter()));

    public static RestTemplate getRestTemplate() {
        return REST_TEMPLATE;
    }
}
