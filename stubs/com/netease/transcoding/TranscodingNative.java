/*
 * Stand-in for the transcoding library's JNI layer, whose native library can't be had. It does
 * the same work with the ffmpeg and ffprobe programs of the org.bytedeco:ffmpeg package: it
 * probes inputs with ffprobe and runs one ffmpeg command line, assembled from the tokens that
 * TranscodingImpl hands in, for each job. One job runs at a time.
 */
package com.netease.transcoding;

import android.util.Log;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranscodingNative {

    public interface NativeCallBack {
        /**
         * Seconds done of the job's total seconds.
         */
        void progress(int current, int total);
    }

    private static final String TAG = "TranscodingNative";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)");
    private static NativeCallBack callBack;
    private static Process process;
    private static boolean interrupted;

    public static void FfmpegTranscodingInit(NativeCallBack nativeCallBack) {
        callBack = nativeCallBack;
    }

    public static synchronized void FfmpegUninitTranscoding() {
        callBack = null;
        process = null;
        interrupted = false;
    }

    /**
     * Ends the running ffmpeg and waits until it has gone. A job that has not started yet won't.
     */
    public static synchronized void FfmpegTranscodingInterrupt() {
        interrupted = true;
        if (process != null) {
            process.destroyForcibly();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Fills info from ffprobe. Returns 0, or non-zero for a file that ffprobe can't read.
     */
    public static int FfmpegTranscodingGetInputInfo(String file, TranscodingImpl.SInputFileInfo info) {
        StringBuilder output = new StringBuilder();
        int code = execute(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error",
                "-show_entries", "format=duration,bit_rate:stream=codec_type,width,height,bit_rate", "-of", "flat", file), 0, output);
        if (code != 0) {
            return code;
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String line : output.toString().split("\n")) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                values.put(line.substring(0, equals), line.substring(equals + 1).replace("\"", ""));
            }
        }
        for (int i = 0; values.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String stream = "streams.stream." + i + ".";
            if (values.get(stream + "codec_type").equals("video") && info.iHaveVideo == 0) {
                info.iHaveVideo = 1;
                info.iVideoWidth = (int) number(values.get(stream + "width"));
                info.iVideoHeight = (int) number(values.get(stream + "height"));
                info.iVideoBitrateKb = (int) (number(values.get(stream + "bit_rate")) / 1000);
            } else if (values.get(stream + "codec_type").equals("audio") && info.iHaveAudio == 0) {
                info.iHaveAudio = 1;
                info.iAudioBitrateKb = (int) (number(values.get(stream + "bit_rate")) / 1000);
            }
        }
        info.iBitrateKb = (int) (number(values.get("format.bit_rate")) / 1000);
        info.iDurationMS = (long) (number(values.get("format.duration")) * 1000);
        return info.iHaveVideo == 0 && info.iHaveAudio == 0 ? 1 : 0;
    }

    /**
     * Runs one edit. The inputs are given in the order that the graph's labels number them: the
     * main inputs, the watermark, the chartlets, then the mix audio once for each loop. The colour
     * values that mediaCodec holds are applied to the video output as eq, hue and unsharp, with
     * sharpness -4..4 as unsharp's luma amount -2..2. Returns 0 on success.
     */
    public static int FfmpegShortVideoProcess(boolean singleMainInput, String inputFile, boolean multiMainInput, String[] mainInputFiles, int mainInputCount,
                                              boolean hasWaterMark, String waterMarkFile, boolean hasChartlet, String[] chartletFiles, int chartletCount,
                                              boolean hasVolume, boolean hasMixAudio, String mixAudioFile, int audioLoopCount, String outputFile,
                                              String inputArgs, String formatArgs, String overwriteArgs, String filterComplexArgs, String filterGraph,
                                              String mapArgs, String videoOutLabel, String audioOutLabel, String videoCodecArgs, String videoCodecName,
                                              String pixelFormatArgs, String pixelFormatName, String videoBitrateArgs, String outputBitrateText,
                                              boolean hasCut, String seekArgs, String seekTimeText, String durationArgs, String durationText,
                                              int outputDuration, boolean hasVideoOutput, boolean mediaCodecEnabled, boolean hasColourAdjust,
                                              boolean haveAudio, lsVideoMediaCodec mediaCodec) {
        List<String> inputs = new ArrayList<String>();
        if (singleMainInput) {
            inputs.add(inputFile);
        }
        if (multiMainInput) {
            inputs.addAll(Arrays.asList(mainInputFiles).subList(0, mainInputCount));
        }
        if (hasWaterMark) {
            inputs.add(waterMarkFile);
        }
        if (hasChartlet) {
            inputs.addAll(Arrays.asList(chartletFiles).subList(0, chartletCount));
        }
        for (int i = 0; hasMixAudio && i < audioLoopCount; i++) {
            inputs.add(mixAudioFile);
        }

        List<String> command = new ArrayList<String>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-hide_banner", "-nostdin", overwriteArgs));
        for (String input : inputs) {
            command.add(inputArgs);
            command.add(input);
        }
        // An audio-only graph starts with the ';' that would join it to the video chain.
        String graph = filterGraph.replaceFirst("^;+", "");
        String videoLabel = videoOutLabel;
        if (hasVideoOutput && hasColourAdjust && mediaCodec != null && mediaCodec.colourAdjustFilter != null) {
            lsVideoMediaCodec.ColourAdjustFilter colour = mediaCodec.colourAdjustFilter;
            videoLabel = "[vcolour]";
            graph += String.format(Locale.ROOT, ";%seq=brightness=%f:contrast=%f:saturation=%f,hue=h=%f,unsharp=la=%f%s",
                    videoOutLabel, colour.brightness, colour.contrast, colour.saturation, colour.hue, colour.sharpness / 2, videoLabel);
        }
        if (graph.length() > 0) {
            command.addAll(Arrays.asList(filterComplexArgs, graph));
        }
        if (hasVideoOutput) {
            command.addAll(Arrays.asList(mapArgs, videoLabel, videoCodecArgs, videoCodecName, pixelFormatArgs, pixelFormatName, videoBitrateArgs, outputBitrateText));
        }
        if (haveAudio) {
            command.addAll(Arrays.asList(mapArgs, audioOutLabel));
        }
        if (hasCut) {
            command.addAll(Arrays.asList(seekArgs, seekTimeText, durationArgs, durationText));
        }
        command.add(outputFile);
        return execute(command, outputDuration, new StringBuilder());
    }

    /**
     * One picture at the offset, or with multiple a series at frameRateText pictures a second over
     * durationText seconds; for a series outputFile is an image2 pattern such as snap%03d.jpg.
     * Returns 0 on success.
     */
    public static int FfmpegSnapshot(String inputFile, String outputFile, boolean multiple, String inputArgs, String formatArgs, String overwriteArgs,
                                     String videoFilterArgs, String scaleFilter, String frameRateText, String seekArgs, String frameRateArgs,
                                     String seekText, String durationArgs, String durationText, String vframesArgs, String mjpegCodecName,
                                     String image2FormatName, float snapshotDuration) {
        List<String> command = new ArrayList<String>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-hide_banner", "-nostdin",
                overwriteArgs, seekArgs, seekText, inputArgs, inputFile, videoFilterArgs, scaleFilter));
        if (multiple) {
            command.addAll(Arrays.asList(durationArgs, durationText, frameRateArgs, frameRateText));
        } else {
            command.addAll(Arrays.asList(vframesArgs, "1"));
        }
        command.addAll(Arrays.asList("-c:v", mjpegCodecName, formatArgs, image2FormatName, outputFile));
        return execute(command, (int) snapshotDuration, new StringBuilder());
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Runs the command, reports its progress against totalSeconds and collects its output.
     * Returns its exit code, or -1 when it could not run or was interrupted before it started.
     */
    private static int execute(List<String> command, int totalSeconds, StringBuilder output) {
        Process running;
        try {
            synchronized (TranscodingNative.class) {
                if (interrupted) {
                    return -1;
                }
                running = new ProcessBuilder(command).redirectErrorStream(true).start();
                process = running;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                Matcher time = TIME.matcher(line);
                NativeCallBack progress = callBack;
                if (time.find() && progress != null) {
                    progress.progress(Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60 + Integer.parseInt(time.group(3)), totalSeconds);
                }
            }
            int code = running.waitFor();
            if (code != 0) {
                Log.e(TAG, command + " exited with " + code + ":\n" + output);
            }
            return code;
        } catch (Exception e) {
            Log.e(TAG, "can't run " + command, e);
            return -1;
        }
    }
}
