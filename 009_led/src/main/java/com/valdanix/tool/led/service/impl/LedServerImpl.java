/*
 * Sends LED program data to a remote HTTP service as JSON POST requests through a shared
 * RestTemplate, and reads the "rc" code in each reply. issued turns each configuration entry into
 * a LogFont and item parameters, creates a program from the first entry and updates that same
 * program with each later entry. publish then assigns a program id to one terminal within a
 * terminal group. Endpoint URLs and the default terminal values come from Spring properties whose
 * defaults are empty. Exceptions thrown inside the request calls are logged, not rethrown: create
 * then returns null, while update and publish return normally.
 */
package com.valdanix.tool.led.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdanix.tool.led.api.dto.LedItemsParams;
import com.valdanix.tool.led.api.dto.LedProgram;
import com.valdanix.tool.led.api.dto.LogFont;
import com.valdanix.tool.led.api.service.LedServer;
import com.valdanix.tool.led.dto.LedConfigurationDTO;
import com.valdanix.tool.led.util.RestTemplateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class LedServerImpl implements LedServer, com.valdanix.tool.led.service.LedServer {
    private static final Logger log = LoggerFactory.getLogger(LedServerImpl.class);
    @Value("${led.createUrl:}")
    private String ledCreateUrl;
    @Value("${led.updateUrl:}")
    private String ledUpdateUrl;
    @Value("${led.publishUrl:}")
    private String ledPublishUrl;
    @Value("${led.terminal:}")
    private String ledTerminal;
    @Value("${led.terminalGroupId:}")
    private Integer ledTerminalGroupId;
    /**
     * Key of the result code in every reply; 0 means success and anything else is logged with the
     * reply's "err" text.
     */
    public static final String RC = "rc";

    @Override
    public Integer create(LedProgram ledProgram) {

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The program is serialized once for the request and again for the log line below, so both
        // show the same JSON.
        HttpEntity<String> entity = new HttpEntity<>(JSONObject.toJSONString(ledProgram), headers);
        log.info("createBodyJson:{}", JSONObject.toJSONString(ledProgram));

        try {
            ResponseEntity<JSONObject> response = RestTemplateUtil.getRestTemplate().exchange(ledCreateUrl, HttpMethod.POST, entity, new ParameterizedTypeReference<JSONObject>() {
            });
            JSONObject body = response.getBody();
            // A reply without rc throws on unboxing, which the catch handles, so the method
            // returns null just as for a nonzero rc.
            if (body.getInteger(RC) == 0) {
                JSONObject ret = body.getJSONObject("ret");
                return ret.getInteger("id");
            } else {
                log.error("请求接口失败{}", body.getString("err"));
            }
        } catch (Exception e) {
            log.error("创建节目出错:{}", e.getMessage());
        }
        // Null is the failure signal that issued checks to stop processing.
        return null;
    }

    @Override
    public void update(LedProgram ledProgram, Integer programId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<String> entity = new HttpEntity<>(JSONObject.toJSONString(ledProgram), headers);
        log.info("createBodyJson:{}", JSONObject.toJSONString(ledProgram));

        try {
            // The program id travels as a query parameter, not in the body; a null id is appended
            // as the text "null".
            ResponseEntity<JSONObject> response = RestTemplateUtil.getRestTemplate().exchange(ledUpdateUrl + "?programId=" + programId, HttpMethod.POST, entity, new ParameterizedTypeReference<JSONObject>() {
            });
            JSONObject body = response.getBody();
            if (body.getInteger(RC) == 0) {
                log.info("更新节目成功");
                JSONObject ret = body.getJSONObject("ret");
            } else {
                log.error("请求接口失败{}", body.getString("err"));
            }
        } catch (Exception e) {
            log.error("更新节目出错:{}", e.getMessage());
        }
    }

    @Override
    public void publish(Integer programId, String terminal, Integer terminalGroupId) {
        // The body names a single terminal inside a single group, built by getBody.
        Map<String, Object> body = getBody(terminal, terminalGroupId);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        log.info("publishBodyJson:{}", JSON.toJSONString(body));
        HttpEntity<String> entity = new HttpEntity<>(JSON.toJSONString(body), headers);

        try {
            ResponseEntity<JSONObject> response = RestTemplateUtil.getRestTemplate().exchange(ledPublishUrl + "?programId=" + programId, HttpMethod.POST, entity, new ParameterizedTypeReference<JSONObject>() {
            });
            // As in create and update, any rc other than 0 is logged as a failure.
            if (response.getBody().getInteger(RC) != 0) {
                log.error("请求接口失败{}", response.getBody().getString("err"));
            }

        } catch (Exception e) {
            log.error("发布节目出错:{}", e.getMessage());

        }
    }

    @Override
    public void publish(Integer programId) {
        // Uses the configured led.terminal and led.terminalGroupId in place of caller-supplied
        // values.
        publish(programId, ledTerminal, ledTerminalGroupId);
    }

    /**
     * 各分屏作为节目的一项：第一项创建节目，其余项更新到同一节目；创建失败时返回 null
     */
    @Override
    public Integer issued(List<LedConfigurationDTO> ledConfigurationDTOList) {
        Integer programId = null;
        for (LedConfigurationDTO dto : ledConfigurationDTOList) {
            LogFont logFont = new LogFont();
            if (dto.getFontSize() != null) {
                logFont.setLfHeight(dto.getFontSize());
            }
            if (dto.getFontName() != null) {
                logFont.setLfFaceName(dto.getFontName());
            }
            // fontStyle 同 java.awt.Font：1 粗体，2 斜体
            if (dto.getFontStyle() != null) {
                // Worked cases: fontStyle 3 gives weight 700 and italic 1, fontStyle 2 gives
                // weight 400 and italic 1, fontStyle 0 gives 400 and 0; a null fontStyle leaves
                // both fields unset.
                logFont.setLfWeight((dto.getFontStyle() & 1) != 0 ? 700 : 400);
                logFont.setLfItalic((dto.getFontStyle() & 2) != 0 ? 1 : 0);
            }
            LedItemsParams itemsParams = new LedItemsParams();
            itemsParams.setLogFont(logFont);
            itemsParams.setText(dto.getContent());
            itemsParams.setTextColor(dto.getColor());
            // displayStyle is copied as-is into the scroll flag, and displaySpeed into speed, with
            // no range checks.
            itemsParams.setIsScroll(dto.getDisplayStyle());
            itemsParams.setSpeed(dto.getDisplaySpeed());
            LedProgram ledProgram = new LedProgram();
            ledProgram.setItemsParams(itemsParams);
            // Example: with three entries, the first create returns an id such as 17 and the next
            // two entries each call update with 17; an empty list skips the loop and returns null.
            if (programId == null) {
                programId = create(ledProgram);
                if (programId == null) {
                    // A failed create stops at once, so later entries are neither created nor
                    // updated; a failed update only logs and the loop continues.
                    return null;
                }
            } else {
                update(ledProgram, programId);
            }
        }
        return programId;
    }

    /**
     * Produces
     * {"what":"assign_program_to_terminal_group","to":{"terminals_groups":[{"all":false,"id":groupId,"terminals":[terminal]}]}},
     * with exactly one group and one terminal.
     */
    private Map<String, Object> getBody(String terminal, Integer terminalGroupId) {
        Map<String, Object> body = new HashMap<>();
        List<String> terminals = new ArrayList<>();
        terminals.add(terminal);

        List<Map<String, Object>> terminals_groups = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("all", false);
        data.put("id", terminalGroupId);
        data.put("terminals", terminals);
        terminals_groups.add(data);

        Map<String, Object> map = new HashMap<>();
        map.put("terminals_groups", terminals_groups);
        body.put("to", map);
        body.put("what", "assign_program_to_terminal_group");

        return body;
    }


}
