/*
 * Builds a command string by appending BytesUtil.xorChecksum of the sub-command and a "|"
 * terminator, and logs the result.
 */
package com.solrera.oilcivil.format;

import android.util.Log;

public class CommandEncoder {

    private static final String logTag = CommandEncoder.class.getSimpleName();

    /**
     * 获取带校验位的指令字符串
     */
    public static String generateCommand(String subCmd) {
        String cmd = subCmd + BytesUtil.xorChecksum(subCmd) + "|";
        Log.d(logTag, "Comamnd Generate" + cmd);
        return cmd;
    }
}
