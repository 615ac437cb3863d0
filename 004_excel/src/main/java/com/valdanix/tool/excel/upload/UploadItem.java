/*
 * Collects the parsed commands for one template column and itself acts as one validate and
 * evaluate command, so UploadProcessor can test and convert a cell value through a single object.
 */
package com.valdanix.tool.excel.upload;

import com.valdanix.tool.excel.upload.command.EvaluateCmd;
import com.valdanix.tool.excel.upload.command.ValidateCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * model中成员变量的导入对象，包括成员变量名称及一些命令
 */
public class UploadItem implements ValidateCmd, EvaluateCmd {
    private String property;
    private EvaluateCmd evaluateCmd;
    /**
     * LinkedList keeps commands in expression order, which decides which error test reports first.
     */
    private List<ValidateCmd> validateCmds = new LinkedList<ValidateCmd>();

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void addValidateCmd(ValidateCmd cmd) {
        validateCmds.add(cmd);
    }

    public void setEvaluateCmd(EvaluateCmd evaluateCmd) {
        this.evaluateCmd = evaluateCmd;
    }

    public EvaluateCmd getEvaluateCmd() {
        return evaluateCmd;
    }

    public List<ValidateCmd> getValidateCmds() {
        return validateCmds;
    }

    @Override
    public String toString() {
        return "UploadItem{" +
                "property='" + property + '\'' +
                ", evaluateCmd=" + evaluateCmd +
                ", validateCmds=" + validateCmds +
                '}';
    }

    @Override
    public String test(String value) {
        for (ValidateCmd cmd : validateCmds) {
            String error = cmd.test(value);
            if (StringUtils.isNotEmpty(error)) {
                return error;
            }
        }
        return null;
    }

    @Override
    public Object eval(String value) {
        if(evaluateCmd==null){
            return value;
        }else{
            return evaluateCmd.eval(value);
        }
    }
}
