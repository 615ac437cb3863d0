/*
 * Builds commands by simple class name through reflection. The name is resolved in this package,
 * and the public constructor taking one String per parameter is called with those strings. Callers
 * then branch on ValidateCmd or EvaluateCmd, and every reflective failure becomes a
 * RuntimeException that keeps its cause.
 */
package com.valdanix.tool.excel.upload.command;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 命令行构建工厂
 */
public class CommandFactory {
    private String packagePath = CommandFactory.class.getPackage().getName();

    /**
     * 	根据命令构建命令行实例
     * @param name
     * @return
     */
    public ExcelCmd createCommand(String name,String... params) {
         try {
             // The name is a simple class name resolved in this package, so "NotEmpty" loads
             // com.valdanix.tool.excel.upload.command.NotEmpty.
             Class<?> clazz = Class.forName(packagePath+"."+name);
             // The lookup matches exact types, so two params need a (String, String) constructor,
             // and no params picks the no-arg one, as NotEmpty has.
             Class[] parameterTypes=new Class[params.length];
             for(int i=0;i<params.length;i++){
                 parameterTypes[i]=String.class;
             }
             Constructor<?> constructor = clazz.getConstructor(parameterTypes);
             return (ExcelCmd) constructor.newInstance(params);
         }catch (ClassNotFoundException e){
            throw new RuntimeException("command class is not found!",e);
        }catch (NoSuchMethodException e){
            throw new RuntimeException("no such constructor,please check the parameters",e);
        } catch (IllegalAccessException e) {
             throw new RuntimeException("can not access the constructor!",e);
         } catch (InstantiationException e) {
             throw new RuntimeException("instance error",e);
         } catch (InvocationTargetException e) {
             // Exceptions thrown inside the constructor, such as a malformed regex passed to
             // IsPattern, arrive here wrapped.
             throw new RuntimeException("invocation error",e);
         }
    }

    public static void main(String[] args) {
	    CommandFactory factory=new CommandFactory();
		ExcelCmd cmd = factory.createCommand("NotEmpty");
		// NotEmpty only implements ValidateCmd, so only this branch prints.
		if(cmd instanceof ValidateCmd){
			System.out.println(((ValidateCmd) cmd).test("1888-01-08"));
		}
		if(cmd instanceof EvaluateCmd){
			System.out.println(((EvaluateCmd) cmd).eval("1998-08-08 12:33:43"));
		}
    }
}
