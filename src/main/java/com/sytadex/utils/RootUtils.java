/*
 * Reports root access when either of two fixed su paths exists and its ls -l listing shows an
 * owner execute or setuid flag; the second path is checked only when the first fails.
 */
package com.sytadex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootUtils {
    /**
     * 判断是否有root权限
     */
    public static boolean isRoot() {
        //通过判断路径后文件是否存在来判断是否有Root权限
        boolean flag = false;
        String path1 = "/system/bin/su";
        String path2 = "/system/xbin/su";
        // 先判断该文件是否存在
        if (new File(path1).exists() && isCanExecute(path1)) {
            flag = true;
        } else if (new File(path2).exists() && isCanExecute(path2)) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断是否有root权限（该文件是否可执行）
     */
    private static boolean isCanExecute(String filePath) {
        Process process = null;
        boolean isRoot = false;
        try {
            // 获取该文件信息
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            // Only the first output line is read, which for a single file is its permission line.
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();//输出的格式为  -rwsr-xr-x
            // The length check guards charAt(3) against empty or short output, which leaves the
            // result false.
            if (str != null && str.length() >= 4) {
                // 获取用户执行权限判断字符
                char flag = str.charAt(3);
                // Index 3 is the owner execute slot: for "-rwsr-xr-x" it holds 's', so the path
                // counts.
                if (flag == 's' || flag == 'x') {
                    isRoot = true;
                }
            }
        } catch (IOException e) {
            // An exec or read failure leaves isRoot false.
            e.printStackTrace();
        } finally {
            if (process != null) {
                // Ends the ls process whether or not reading succeeded.
                process.destroy();
            }
        }
        return isRoot;
    }
}
