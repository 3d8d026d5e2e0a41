/*
 * Reads and writes Android system properties through reflection on the hidden
 * android.os.SystemProperties class, and reads board information by running a shell command.
 * Wrappers fix the property keys for the box model, the build increment and the voice-input
 * switch. getChipId parses the lines of the sys_info file into a chip id and falls back to the
 * serial. Every public method catches its failures: reads return a default or empty value, and
 * writes are dropped after printing.
 */
package com.weltevel.tv.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SystemPropertiesProxy {
    /**
     * 机顶盒型号
     */
    private static final String MODEL2_KEY = "ro.product.model2";
    /**
     * UB box的build版本号
     */
    private static final String UB_BOX_BUILD_VERSION_KEY = "ro.build.version.incremental";
    /**
     * 是否开启语音输入
     */
    private static final String CONTROL_UB_BOX_VOICE_KEY = "persist.ub_voice.running";

    /**
     * 设置
     */
    public static void set(final String key, final String value) {
        // The target method is static, so invoke ignores its first argument; any reflection or
        // permission failure is caught and only printed.
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("set", String.class, String.class);
            method.invoke(spClz, key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取String
     */
    private static String getStringMethod(String key, String defValue) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            // get returns defValue for an unset property, so unset and failed lookups both give
            // defValue.
            return  method.invoke(null, key,defValue).toString();
        } catch (Throwable e) {
            return defValue;
        }
    }


    /**
     * 获取机顶盒型号
     */
    public static String getModel2() {
        // Empty string when the property is unset or unreadable.
        return SystemPropertiesProxy.getStringMethod(SystemPropertiesProxy.MODEL2_KEY,"");
    }

    /**
     * 获取 UB box的build版本号
     */
    public static String getUBBoxBuildVersionKey() {
        return SystemPropertiesProxy.getStringMethod(SystemPropertiesProxy.UB_BOX_BUILD_VERSION_KEY,"");
    }

    /**
     *通过改变配置属性来控制UB box是否允许语音输入:
     *      语音功能开启
     */
    public static void enableUBVoice() {
        SystemPropertiesProxy.set(SystemPropertiesProxy.CONTROL_UB_BOX_VOICE_KEY,"true");
    }

    /**
     *通过改变配置属性来控制UB box是否允许语音输入:
     *      语音功能关闭
     */
    public static void disableUBVoice() {
        SystemPropertiesProxy.set(SystemPropertiesProxy.CONTROL_UB_BOX_VOICE_KEY,"false");
    }



    /**
     * 获取盒子id，没有chipid时用serial
     */
    public static String getChipId() {
        String chipid = "";
        try {
            String chipidData = "";
            String data = "";
            List<String> list = SystemPropertiesProxy.getSunXiInfoList();
            for (String innerData : list) {
                // Skips blank lines and the trailing null entry that getSunXiInfo appends.
                if(!TextUtils.isEmpty(innerData)) {
                    // Spaces are stripped first, so a line like "serial : ab12" becomes
                    // "serial:ab12" and splits into key and value.
                    innerData = innerData.replaceAll(" ","");
                    String[] data2 = innerData.split(":");
                    // Keys match by substring, and a later matching line overrides an earlier one;
                    // a matching line without a colon throws on data2[1], and the catch then
                    // returns an empty id.
                    if(data2[0].contains("chipid")) {
                        chipidData = data2[1];
                    }
                    if(data2[0].contains("serial")) {
                        data = data2[1];
                    }
                }
            }
            // A non-empty chipid wins; otherwise the serial is used, else the result is empty.
            chipid = !TextUtils.isEmpty(chipidData) ? chipidData : data;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return chipid;
    }


    public static String getSunXiInfo() {
        String data = "";
        try {
            // Returns the lines in List.toString form, for example "[line1, line2, null]".
            data = SystemPropertiesProxy.getSunXiInfoList().toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }


    private static List<String> getSunXiInfoList() {
        List<String> data = new ArrayList<>();
        try {
            data = SystemPropertiesProxy.getSunXiInfo("cat /sys/class/sunxi_info/sys_info");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;

    }

    private static List<String> getSunXiInfo(String cmd) {
        List<String> innerGet = new ArrayList<>();
        Process process = null;
        try {
            // exec splits the command on spaces, so cat runs directly without a shell.
            process = Runtime.getRuntime().exec(cmd);
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(inputStreamReader);
            String line = "";
            // Each readLine result is added, including the null that ends the loop, so a completed
            // read leaves null as the last element.
            while (line != null) {
                line = input.readLine();
                innerGet.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ends the process and closes its streams.
            if (process != null) {
                process.destroy();
            }
        }
        return innerGet;
    }
}
