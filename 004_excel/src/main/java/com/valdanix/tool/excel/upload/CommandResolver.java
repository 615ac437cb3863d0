/*
 * Turns a template cell expression such as "$name::Cmd('a','b')" into an UploadItem. The text is
 * split on "::"; a segment starting with "$" names the target property, and every other segment is
 * parsed into a command name plus quoted parameters and built by CommandFactory. Validate commands
 * pile up in order, while at most one evaluate command is accepted. extractParameters handles the
 * quoting, where a backslash before a quote keeps that quote inside the parameter.
 */
package com.valdanix.tool.excel.upload;

import com.valdanix.tool.excel.upload.command.CommandFactory;
import com.valdanix.tool.excel.upload.command.EvaluateCmd;
import com.valdanix.tool.excel.upload.command.ExcelCmd;
import com.valdanix.tool.excel.upload.command.ValidateCmd;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommandResolver {
    private static final String SPLIT = "::";
    private static final String PROPERTY_PREFIX = "$";
    private CommandFactory commandFactory = new CommandFactory();

    /**
     * Segments are handled left to right, and if several start with "$" the last one sets the
     * property. A command that is both a validate and an evaluate command is registered in both
     * roles. A null from the factory aborts the whole expression with an exception.
     */
    public UploadItem resolve(String value) {
        String[] items = value.split(SPLIT);
        UploadItem uploadItem = new UploadItem();
        for (String item : items) {
            if (item.startsWith(PROPERTY_PREFIX)) {
                uploadItem.setProperty(item.substring(1));
            } else {
                ExcelCmd cmd = resolveCommand(item);
                if(cmd==null){
                    throw new RuntimeException("unknown excel command,please check it");
                }
                if (cmd instanceof ValidateCmd) {
                    uploadItem.addValidateCmd((ValidateCmd) cmd);
                }
                if(cmd instanceof EvaluateCmd){
                    if(uploadItem.getEvaluateCmd()!=null){
                        throw new RuntimeException("multiple evaluate cmds found,only one allowed in your cmd expression");
                    }
                    uploadItem.setEvaluateCmd((EvaluateCmd) cmd);
                }
            }
        }

        return uploadItem;
    }

    /**
     * Only the leading "$" is checked, so "$name" with no commands also counts as an expression.
     */
    public boolean isExpression(String value) {
        if(value==null){
            return false;
        }
        if (value.startsWith(PROPERTY_PREFIX)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For "Cmd('a','b')" the name is "Cmd" and the text between the first "(" and the final
     * character, "'a','b'", goes to extractParameters; without a bracket the whole item is the
     * name and no parameters are passed.
     */
    private ExcelCmd resolveCommand(String item) {
        String className;
        String parameterString = null;
        int bracketIndex = item.indexOf("(");
        if (bracketIndex != -1) {
            className = item.substring(0, bracketIndex);
            parameterString = item.substring(bracketIndex + 1, item.length() - 1);
        } else {
            className = item;
        }
        String[] parameters = extractParameters(parameterString);

        return commandFactory.createCommand(className, parameters);
    }

    public String[] extractParameters(String parameterString) {
        if (StringUtils.isEmpty(parameterString)) {
            return new String[0];
        }
        if (parameterString.length() < 2 || !parameterString.startsWith("'") || !parameterString.endsWith("'")) {
            throw new RuntimeException("parameter illegal,must start with ' and end with '");
        }

        List<String> parameters = new ArrayList<String>();
        // Each pass strips the opening quote, finds the closing quote that has no backslash before
        // it, turns \' into ' inside the parameter, then jumps to the next quote so separators
        // such as commas are skipped; text after the last closing quote that holds no further
        // quote is ignored.
        while (StringUtils.isNotEmpty(parameterString) && parameterString.startsWith("'")) {
            parameterString = parameterString.substring(1);
            StringBuilder sb = new StringBuilder();
            int index = parameterString.indexOf("'");
            if (index == -1) {
                throw new RuntimeException("the ' is not match,must appear in couple");
            }
            //检测'是否是转义
            while (index > 0 && parameterString.charAt(index - 1) == '\\') {
                index = parameterString.indexOf("'", index + 1);
            }
            sb.append(parameterString.substring(0, index).replace("\\'", "'"));
            parameters.add(sb.toString());
            parameterString = parameterString.substring(index + 1);
            if (StringUtils.isEmpty(parameterString)) {
                break;
            } else {
                index = parameterString.indexOf("'");
                if (index == -1) {
                    break;
                }
                //跳过分隔符，定位到下一个参数的'
                parameterString = parameterString.substring(index);
            }
        }

        return parameters.toArray(new String[parameters.size()]);
    }



   public static void main(String[] args) {
        CommandResolver resolver = new CommandResolver();
        // This input yields four parameters: 123, a single quote, an empty string and two quotes.
        for(String str:resolver.extractParameters("'123','\\'','','\\'\\''")){
            System.out.println(str);
        }
    }
}
