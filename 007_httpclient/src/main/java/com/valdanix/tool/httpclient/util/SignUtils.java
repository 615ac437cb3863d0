/*
 * Hex digests for request signing: HmacSHA256 keyed by a UTF-8 secret, and MD5 of bytes or UTF-8
 * text, each returned as lowercase hex.
 */
package com.valdanix.tool.httpclient.util;

import com.valdanix.tool.httpclient.exception.VtxException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(SignUtils.class);

  public static String hmac(String key, String content) {
    try {
      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
      byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
      // The 32 bytes of HMAC give 64 hex characters.
      return new String(Hex.encodeHex(mac.doFinal(contentBytes)));
    } catch (Exception e) {
      LOGGER.error("hmac - content[{}], exception: {}", content, e.toString(), e);
      throw new VtxException(e);
    }
  }

  public static String md5(byte[] content) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(content);
      // The 16 digest bytes give 32 hex characters.
      return new String(Hex.encodeHex(md.digest()));
    } catch (Exception e) {
      LOGGER.error(e.toString(), e);
      throw new VtxException(e);
    }
  }

  public static String md5(String content) {
    return md5(content.getBytes(StandardCharsets.UTF_8));
  }
}
