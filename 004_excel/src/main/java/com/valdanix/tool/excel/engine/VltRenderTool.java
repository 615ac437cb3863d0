package com.valdanix.tool.excel.engine;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import org.apache.velocity.context.InternalContextAdapterImpl;
import org.apache.velocity.runtime.RuntimeSingleton;
import org.apache.velocity.runtime.parser.ParseException;
import org.apache.velocity.runtime.parser.node.SimpleNode;

public class VltRenderTool {
    /**
     * Parsed once so a template cell can be evaluated for many rows without re-parsing.
     * Velocity 2 drops the parser's tokens when a tree is initialised, so the tree is initialised
     * here once, as Velocity's own templates are, and eval only renders it.
     */
    public static SimpleNode parse(String template) throws ParseException {
        SimpleNode nodeTree = RuntimeSingleton.getRuntimeServices()
                .parse(new StringReader(template), new Template());
        nodeTree.init(new InternalContextAdapterImpl(new VelocityContext()), RuntimeSingleton.getRuntimeServices());
        return nodeTree;
    }

    public static String eval(Context context, String logTag, SimpleNode nodeTree) {
        StringWriter sw = new StringWriter();
        // The log tag only labels this evaluation in the engine's messages; a failed render yields
        // null instead of partial text.
        InternalContextAdapterImpl ica = new InternalContextAdapterImpl(context);
        ica.pushCurrentTemplateName(logTag);
        try {
            Boolean success = nodeTree.render(ica, sw);
            return success ? sw.toString() : null;
        } catch (IOException e) {
            return null;
        } finally {
            ica.popCurrentTemplateName();
        }
    }
}
