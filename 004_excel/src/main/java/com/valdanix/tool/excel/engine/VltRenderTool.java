package com.valdanix.tool.excel.engine;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.RuntimeSingleton;
import org.apache.velocity.runtime.parser.ParseException;
import org.apache.velocity.runtime.parser.node.SimpleNode;

public class VltRenderTool {
    /**
     * Parsed once so a template cell can be evaluated for many rows without re-parsing.
     */
    public static SimpleNode parse(String template) throws ParseException {
        return RuntimeSingleton.getRuntimeServices()
                .parse(new StringReader(template), new Template());
    }

    public static String eval(Context context, String logTag, SimpleNode nodeTree) {
        StringWriter sw = new StringWriter();
        // The log tag only labels this evaluation in the engine's messages; a failed render yields
        // null instead of partial text.
        Boolean success = ((RuntimeInstance)RuntimeSingleton.getRuntimeServices())
                .render(context, sw, logTag, nodeTree);

        return success ? sw.toString() : null;
    }
}
