// Stand-in for the Baidu TTS SDK (com.baidu.tts): a synthesis error.
package com.baidu.tts.client;

public class SpeechError {
}
