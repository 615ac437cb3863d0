/*
 * Spring Boot integration test of the LED service and the LedServer client, using a real database
 * through JdbcTemplate and LedProgramServerStub as the remote program server. The stub starts in a
 * static initializer, before the context is built, so @DynamicPropertySource can point the create,
 * update and publish URLs at it. Before each test both tables are emptied and refilled with fixed
 * rows. Assertions then read results back from the tables and from what the stub recorded.
 */
package com.valdanix.tool.led;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.valdanix.tool.led.api.dto.LedItemsParams;
import com.valdanix.tool.led.api.dto.LedProgram;
import com.valdanix.tool.led.api.service.LedServer;
import com.valdanix.tool.led.dto.*;
import com.valdanix.tool.led.service.LedHuZhouService;
import com.valdanix.tool.led.util.MessageUtil;
import com.valdanix.tool.stub.led.LedProgramServerStub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class LedTest {
    /**
     * Initialised on class load, so it exists before Spring calls led() or any supplier below
     * reads STUB.
     */
    static final LedProgramServerStub STUB = start();

    @Autowired LedHuZhouService service;
    @Autowired LedServer ledServer;
    @Autowired JdbcTemplate jdbc;
    long t1;
    long t2;

    /**
     * A static initializer cannot throw a checked IOException, so it is rethrown unchecked.
     */
    static LedProgramServerStub start() {
        try {
            return new LedProgramServerStub();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void led(DynamicPropertyRegistry r) {
        r.add("led.createUrl", () -> STUB.url("/create"));
        r.add("led.updateUrl", () -> STUB.url("/update"));
        r.add("led.publishUrl", () -> STUB.url("/publish"));
    }

    @AfterAll
    static void stop() {
        STUB.close();
    }

    @BeforeEach
    void rows() {
        jdbc.update("delete from led_template");
        jdbc.update("delete from led_configuration");
        // Fixture: tenant ten1 gets two format-501 templates (t1, t2) and one format-502 template,
        // and ten2 one format-503 template. One saved configuration for facility F1 under format
        // 400 starts with is_new 1.
        t1 = template(501L, "ten1");
        t2 = template(501L, "ten1");
        template(502L, "ten1");
        template(503L, "ten2");
        jdbc.update("insert into led_configuration(name, content, template_id, format_id, facility_id, type, is_new)"
                + " values('old', '旧', 40, 400, 'F1', 1, 1)");
    }

    long template(long formatId, String tenant) {
        jdbc.update("insert into led_template(format_id, type, tenant_id) values(?, 1, ?)", formatId, tenant);
        // The id just inserted is read back as the highest id, which holds because rows are
        // inserted one at a time.
        return jdbc.queryForObject("select max(id) from led_template", Long.class);
    }

    LedDTO board(String... texts) {
        LedTemplateDTO temp = new LedTemplateDTO();
        temp.setFormatId(501L);
        temp.setType(1);
        List<LedConfigurationDTO> sections = new ArrayList<>();
        for (String text : texts) {
            LedConfigurationDTO s = new LedConfigurationDTO();
            s.setContent(text);
            // The first section points at t1 and every later one at t2.
            s.setTemplateId(sections.isEmpty() ? t1 : t2);
            s.setFontSize(32);
            s.setColor("0xFFFF0000");
            s.setDisplaySpeed(5);
            sections.add(s);
        }
        LedDTO dto = new LedDTO();
        dto.setId(1L);
        dto.setFacilityId("F1");
        dto.setTenantId("ten1");
        dto.setLedTempDTO(temp);
        dto.setLedConfigurationDTOList(sections);
        return dto;
    }

    List<Map<String, Object>> configRows() {
        return jdbc.queryForList("select * from led_configuration where format_id = 501 order by id");
    }

    @Test
    void configurationSendsPublishesAndReplacesRows() {
        // The second call must replace the first: only two format-501 rows remain, both with one
        // program id. The stub's copy of that program must also hold the second call's texts.
        service.configuration(board("东门 空位 12", "西门"));
        service.configuration(board("东门 空位 11", "西门 空位 3"));

        List<Map<String, Object>> rows = configRows();
        assertEquals(2, rows.size());
        Integer programId = (Integer) rows.get(0).get("program_id");
        assertEquals(programId, rows.get(1).get("program_id"));
        // Each row's name is the current date as yyyyMMdd.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (Map<String, Object> row : rows) {
            assertEquals(1, row.get("is_new"));
            assertEquals(today, row.get("name"));
            assertEquals("ten1", row.get("tenant_id"));
        }
        // The older row of facility F1, under format 400, is demoted to is_new 0.
        assertEquals(0, jdbc.queryForObject("select is_new from led_configuration where format_id = 400", Integer.class));

        JSONObject program = STUB.program(programId);
        assertEquals("东门 空位 11", program.getJSONArray("items").getJSONObject(0).getString("Text"));
        assertEquals("西门 空位 3", program.getJSONArray("items").getJSONObject(1).getString("Text"));
        // fontSize 32 reaches the program as logFont.lfHeight.
        assertEquals(32, program.getJSONArray("items").getJSONObject(1).getJSONObject("logFont").getIntValue("lfHeight"));
        // The publish call must target terminal group 7 with terminal T1.
        JSONObject group = STUB.assignment(programId).getJSONObject("to").getJSONArray("terminals_groups").getJSONObject(0);
        assertEquals(7, group.getIntValue("id"));
        assertEquals("T1", group.getJSONArray("terminals").getString(0));
    }

    @Test
    void configurationRejectsTooManyOrNoSections() {
        // Counted first so the test can show that no program was created by a rejected call.
        int programs = STUB.programCount();
        // Three sections and no sections are both refused, with no program, row or is_new change
        // made.
        assertThrows(RuntimeException.class, () -> service.configuration(board("a", "b", "c")));
        assertThrows(RuntimeException.class, () -> service.configuration(board()));
        assertEquals(programs, STUB.programCount());
        assertTrue(configRows().isEmpty());
        assertEquals(1, jdbc.queryForObject("select is_new from led_configuration where format_id = 400", Integer.class));
    }

    @Test
    void queries() {
        List<LedTemplateDTO> templates = service.getLedTemplateDTO(501L);
        // Only format 501's templates come back, in id order: t1, then t2.
        assertEquals(List.of(t1, t2), templates.stream().map(LedTemplateDTO::getId).toList());
        assertEquals(1, templates.get(0).getType());

        // Per-format template counts for ten1: 501 has 2 and 502 has 1, while ten2's format 503 is
        // left out.
        List<TempDTO> temps = service.getTemp("ten1");
        assertEquals(2, temps.size());
        assertEquals(501L, temps.get(0).getFormatId());
        assertEquals(2, temps.get(0).getTempNum());
        assertEquals(1, temps.get(1).getTempNum());

        LedQueryDTO query = new LedQueryDTO();
        query.setFacilityId("F1");
        query.setFormatId(400L);
        query.setTemplateId(40L);
        query.setType(1);
        List<LedConfigurationDTO> saved = service.getConfiguration(query);
        assertEquals(1, saved.size());
        assertEquals("旧", saved.get(0).getContent());
        // The integer type column comes back as the String "1".
        assertEquals("1", saved.get(0).getType());
        query.setTemplateId(null);
        // Without a template id the query is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.getConfiguration(query));
    }

    @Test
    void serverClientCreatesAndSurvivesUnknownIds() {
        LedItemsParams items = new LedItemsParams();
        items.setText("hello");
        LedProgram program = new LedProgram();
        program.setItemsParams(items);
        // create returns the id the stub assigned, which is then used to look up what was stored.
        Integer id = ledServer.create(program);
        assertEquals("hello", STUB.program(id).getJSONArray("items").getJSONObject(0).getString("Text"));

        // Update and publish of the unknown id 9999 must not throw, and the stub stores nothing
        // under it.
        assertDoesNotThrow(() -> ledServer.update(program, 9999));
        assertDoesNotThrow(() -> ledServer.publish(9999, "T1", 7));
        assertNull(STUB.program(9999));
        assertNull(STUB.assignment(9999));
    }

    @Test
    void messageTemplate() {
        Map<String, String> values = new HashMap<>();
        values.put("code", " A1 ");
        values.put("name", " ");
        // Values are trimmed: " A1 " becomes A1 at both @code@ places. The name value, blank after
        // trimming, leaves @name@ in the text.
        assertEquals("车位A1由@name@使用,A1", MessageUtil.getCompleteContent(values, "车位@code@由@name@使用,@code@"));
    }
}
