/*
 * Loads the native CommandCaller library at class initialization and exposes its execute function.
 */
package com.dorteren.vibran2;

public class CommandCaller {
    
    static {
        System.loadLibrary("CommandCaller");
    }
    
    public static native boolean execute(String application, String parameters, String workingDirectory);
    
}
