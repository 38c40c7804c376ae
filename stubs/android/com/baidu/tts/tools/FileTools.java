// Stand-in for the Baidu TTS SDK (com.baidu.tts): its file helper.
package com.baidu.tts.tools;

import java.io.File;

public class FileTools {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
