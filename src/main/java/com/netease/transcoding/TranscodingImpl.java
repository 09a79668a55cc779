/*
 * Turns caller parameter objects into ffmpeg command tokens and a filter graph, then passes them
 * to native calls that edit a short video or grab snapshot pictures. VODProcess checks the license
 * and the busy flag, copies every parameter into fields, clears and refills the shared
 * StringBuilder fields, and hands off to runTranscode. runTranscode probes each input through
 * native calls, validates it, counts the video and audio filter stages, and chains those stages
 * through labels such as [v0] and [a0] that end in [v] and [aout]. snapShot follows the same
 * pattern with its own tokens. Each operation wraps its work in native init and uninit, and the
 * busy flag lets only one operation run per instance at a time.
 */
package com.netease.transcoding;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.LSMediaRecord.lsLogUtil;
import com.netease.license.LicenseChecker;

import java.io.File;

/**
 * Holds all per-operation state in instance fields, so one instance serves one operation at a
 * time; concurrent callers are turned away with code 1 rather than queued.
 */
public final class TranscodingImpl extends TranscodingAPI {

    /**
     * Filled in by TranscodingNative.FfmpegTranscodingGetInputInfo for each probed file; the code
     * reads the have-flags as 1 or 0 and treats a non-positive duration, width or height as
     * unusable input.
     */
    public static class SInputFileInfo {
        public int iHaveVideo;           //  have video or not, entry value: 1 have  0 not have
        public int iHaveAudio;           //  have audio or not, entry value: 1 have  0 not have
        public int iVideoWidth;          //  video width in pixel
        public int iVideoHeight;         //  video height in pixel
        public int iBitrateKb;           //  input bitrate
        public int iVideoBitrateKb;      //  video bitrate
        public int iAudioBitrateKb;      //  audio bitrate
        public int iVideoFrameSize;
        public int iAudioOutBufferSize;  //  audio size of the output buffer
        public int iAudioFrameSize;      //  frame size of the input audio stream
        public long iDurationMS;         //  input file duration in MS
    }

    private final String logTag = "TranscodingImpl";

    /**
     * Set inside a synchronized block by VODProcess and snapShot, and cleared without the lock at
     * the end of each; volatile so stopVODProcess on another thread sees the current value.
     */
    private volatile boolean busy = false;

    //parameters for manual render
    private int videoWidth;
    private int videoHeight;
    private int scaleHeight;
    private int scaleWidth;
    /**
     * videoLayerCount and audioLayerCount count the filter stages runTranscode will write. A stage
     * whose label index is below count minus one writes a numbered label such as [v0]; the last
     * stage writes the bare [v] or [aout] that the output maps. Example: a single input with crop
     * and watermark gives a count of 2, so the crop writes [v0] and the overlay writes [v].
     */
    private int videoLayerCount;
    private int audioLayerCount;
    /**
     * Sum of all main input durations in milliseconds when several main files are joined; reset to
     * 0 by VODProcess before each run because runTranscode only adds to it.
     */
    private long totalInputDuration = 0;
    //parameters for snapshot
    private long snapshotInputDuration = 0;
    private float snapshotOffset;
    private float snapshotDuration;
    private float snapshotInterval;
    private int snapshotWidth;
    private int snapshotHeight;
    private boolean snapshotMultiple;

    private SInputFileInfo inputInfo = null;

    //parameters for command line string
    private StringBuilder inputArgs;
    private StringBuilder formatArgs;
    private StringBuilder overwriteArgs;
    private StringBuilder seekArgs;
    private StringBuilder seekTimeText;
    private StringBuilder durationArgs;
    private StringBuilder durationText;
    private StringBuilder videoCodecArgs;
    private StringBuilder audioEncoderArgs;
    private StringBuilder audioCodecName;
    private StringBuilder videoCodecName;
    private StringBuilder pixelFormatArgs;
    private StringBuilder pixelFormatName;
    private StringBuilder videoFilterArgs;
    private StringBuilder scaleFilterName;
    private StringBuilder cropFilterName;
    private StringBuilder padFilterName;
    private StringBuilder videoBitrateArgs;
    private StringBuilder outputBitrateText;
    private StringBuilder frameRateText;
    private StringBuilder frameRateArgs;
    private StringBuilder mapArgs;
    private StringBuilder scaleFilterArgs;
    private StringBuilder cropFilterArgs;
    private StringBuilder filterComplexArgs;
    private StringBuilder audioLoopLabel;
    private StringBuilder audioOutLabel;
    private StringBuilder fadeFilterGraph;
    private StringBuilder audioFadeFilter;
    private StringBuilder fadeAudioArgs;
    private StringBuilder padFilterArgs;
    private StringBuilder videoOutLabel;
    private StringBuilder audioOutLabelShort;
    private StringBuilder audioOutLabelFull;
    private StringBuilder videoConcatList;
    private StringBuilder audioConcatList;
    private StringBuilder overlayFilterName;
    private StringBuilder cropFilterLabel;
    private StringBuilder vframesArgs;
    private StringBuilder mjpegCodecName;
    private StringBuilder image2FormatName;
    private StringBuilder snapshotSeekFilter;
    private StringBuilder mainFilterGraph;
    private StringBuilder audioFilterGraph;
    private StringBuilder fullFilterGraph;

    //parameters for video process
    private String inputFile;
    /**
     * Exactly one of these two flags is set by runTranscode from the length of mainInputFiles: one
     * file selects the single path, more than one selects the concat path.
     */
    private boolean singleMainInput;
    private String[] mainInputFiles;
    private int mainInputCount;
    private boolean multiMainInput;
    private int fadeDuration;
    private int videoEncodeWidth;
    private int videoEncodeHeight;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;
    private String waterMarkFile;
    private int waterMarkMode;
    private int waterMarkX;
    private int waterMarkY;
    /**
     * -1 is the starting value for both watermark timing fields; runTranscode rejects a negative
     * offset or a non-positive duration before building the overlay.
     */
    private int waterMarkOffset = -1;
    private int waterMarkDuration = -1;
    private boolean hasWaterMark;
    private String[] chartletFiles;
    private int chartletMode;
    private int chartletFrequency;
    private int chartletLoop;
    private int chartletCount;
    private int chartletX;
    private int chartletY;
    private int chartletOffset;
    private int chartletDuration;
    private boolean hasChartlet;
    private boolean hasCrop;
    private boolean hasScale;
    private boolean hasColourAdjust;
    private int cutOffset;
    private int cutDuration;
    private boolean hasFade;
    private boolean hasCut;
    private String mixAudioFile;
    private float volumeLevel;
    private float mixAudioVolume;
    private int audioFadeDuration;
    private long secondaryAudioDuration;
    private float brightness;
    private float contrast;
    private float saturation;
    private float hue;
    private float sharpness;
    private boolean hasVideoOutput;
    private boolean hasVolume;
    private boolean hasMixAudio;
    private int audioLoopCount;
    private boolean loopAudio;
    /**
     * VODProcess sets this to false before each run; runTranscode initialises the hardware encoder
     * only when it is true, and mediaCodecStarted records that the encoder was started so
     * VODProcess knows to stop and release it.
     */
    private boolean mediaCodecEnabled;
    private boolean mediaCodecStarted;
    private lsVideoMediaCodec mediaCodec;
    private int outBitrate;
    private String outputFile;


    private Context context;

    /**
     * Initialises the license checker with the context and returns the verification result;
     * stopVODProcess, VODProcess and snapShot do nothing or return -1 until this verification has
     * succeeded.
     */
    @Override
    public final boolean init(Context context, String sdkLicenceKey) {

        LicenseChecker.Holder.INSTANCE.init(context);
        return LicenseChecker.Holder.INSTANCE.verify(sdkLicenceKey);
    }

    /**
     * Colour defaults are brightness 1, contrast 1, saturation 1, sharpness 0 and hue 0; the
     * watermark timing fields start at -1 and every other numeric field starts at 0.
     */
    public TranscodingImpl() {
        inputArgs = new StringBuilder();
        formatArgs = new StringBuilder();
        overwriteArgs = new StringBuilder();
        seekArgs = new StringBuilder();
        seekTimeText = new StringBuilder();
        durationArgs = new StringBuilder();
        durationText = new StringBuilder();
        videoCodecArgs = new StringBuilder();
        audioEncoderArgs = new StringBuilder();
        audioCodecName = new StringBuilder();
        videoCodecName = new StringBuilder();
        pixelFormatArgs = new StringBuilder();
        pixelFormatName = new StringBuilder();
        videoFilterArgs = new StringBuilder();
        scaleFilterName = new StringBuilder();
        cropFilterName = new StringBuilder();
        padFilterName = new StringBuilder();
        videoBitrateArgs = new StringBuilder();
        outputBitrateText = new StringBuilder();
        frameRateText = new StringBuilder();
        frameRateArgs = new StringBuilder();
        mapArgs = new StringBuilder();
        scaleFilterArgs = new StringBuilder();
        cropFilterArgs = new StringBuilder();
        filterComplexArgs = new StringBuilder();
        audioLoopLabel = new StringBuilder();
        audioOutLabel = new StringBuilder();
        fadeFilterGraph = new StringBuilder();
        audioFadeFilter = new StringBuilder();
        fadeAudioArgs = new StringBuilder();
        padFilterArgs = new StringBuilder();
        videoOutLabel = new StringBuilder();
        audioOutLabelShort = new StringBuilder();
        audioOutLabelFull = new StringBuilder();
        videoConcatList = new StringBuilder();
        audioConcatList = new StringBuilder();
        overlayFilterName = new StringBuilder();
        cropFilterLabel = new StringBuilder();
        vframesArgs = new StringBuilder();
        mjpegCodecName = new StringBuilder();
        image2FormatName = new StringBuilder();
        snapshotSeekFilter = new StringBuilder();
        mainFilterGraph = new StringBuilder();
        audioFilterGraph = new StringBuilder();
        fullFilterGraph = new StringBuilder();
        mainInputFiles = null;
        fadeDuration = 0;
        videoEncodeWidth = 0;
        videoEncodeHeight = 0;
        cropX = 0;
        cropY = 0;
        cropWidth = 0;
        cropHeight = 0;
        waterMarkFile = null;
        waterMarkMode = 0;
        waterMarkX = 0;
        waterMarkY = 0;
        waterMarkOffset = -1;
        waterMarkDuration = -1;
        chartletFiles = null;
        chartletMode = 0;
        chartletFrequency = 0;
        chartletLoop = 0;
        chartletX = 0;
        chartletY = 0;
        chartletOffset = 0;
        chartletDuration = 0;
        cutOffset = 0;
        cutDuration = 0;
        mixAudioFile = null;
        volumeLevel = 0;
        mixAudioVolume = 0;
        audioFadeDuration = 0;
        brightness = 1.0f;
        contrast = 1.0f;
        saturation = 1.0f;
        sharpness = 0;
        hue = 0;
        mediaCodecEnabled = false;
        outBitrate = 0;
        outputFile = null;
    }

    @Override
    public final void stopVODProcess() {
        if (!LicenseChecker.Holder.INSTANCE.verified) {
            lsLogUtil.instance().e(logTag, "stopVODProcess but not verify : ");
            return;
        }
        if (busy) {
            TranscodingNative.FfmpegTranscodingInterrupt();
            if(outputFile!=null){
                File outfile = new File(outputFile);
                outfile.delete();
            }
        }
    }


    /**
     * This creates each directory in path, one segment per call. The segment after the last "/" is
     * treated as the file name and is not created. A leading "/" is stripped, and a path that
     * starts with it is created under the root, not under the working directory. It returns false
     * when there is no "/" or when mkdir fails at this level, and it ignores the result of the
     * deeper levels. Example: "a/b/c.mp4" creates "a" and then "a/b".
     */
    private boolean ensureDirectories(File parent, String path)
    {
        int index = path.indexOf("/");
        if(index == -1)
        {
            return false;
        }
        // Handles an absolute path. For "/sdcard/out/a.mp4" the leading slash is dropped, giving
        // "sdcard/out/a.mp4" with index 6, and the parent becomes "/", so the method creates
        // "/sdcard" here and then "/sdcard/out" in the recursive call.
        if(index == 0)
        {
            index += 1;
            path = path.substring(index, path.length());
            index = path.indexOf("/");
            parent = parent == null ? new File("/") : parent;
        }
        String currentDirPath = path.substring(0,index);
        File currentDir;
        if(parent == null)
        {
            currentDir = new File(currentDirPath);
        }
        else
        {
            currentDir= new File(parent.getPath() + "/" + currentDirPath);
        }
        if(!currentDir.exists())
        {
            boolean res = currentDir.mkdir();
            if(!res)
            {
                return res;
            }
        }
        // Recurses only when text follows the slash. For "a/" the index is 1 and the length is 2,
        // so there is no recursion; the last recursive level, which holds only the file name,
        // returns false, and that result is discarded.
        if(index < path.length() - 1)
        {
            String childrenPath = path.substring(index+1, path.length());
            ensureDirectories(currentDir, childrenPath);
        }
        return true;
    }


    /**
     * Returns -1 when the license is unverified, 3 when there is no output path, 1 when another
     * operation is running, and otherwise the code from runTranscode. Every parameter object
     * except outPara is dereferenced without a null check, so callers must supply all of them.
     */
    @Override
    public final int VODProcess(InputFilePara inputPara, WaterMarkPara waterMarkPara, ChartletPara chartletPara, CropPara cropPara, ScalePara scalePara, FileCutPara fileCutPara, MixAudioPara mixAudioPara, ColourAdjustPara colourAdjustPara, TranscodePara transcodePara, OutputFilePara outPara, final Context context) {
        if (!LicenseChecker.Holder.INSTANCE.verified) {
            lsLogUtil.instance().e(logTag, "VODProcess but not verify : ");
            return -1;
        }
        // This check runs before the busy flag is taken, so an early return here leaves no state
        // to undo.
        if (outPara == null || outPara.getOutputFile() == null) {
            return 3;
        }
        // Test-and-set under the instance lock, so two callers cannot both see busy as false and
        // start at the same time.
        synchronized (this) {
            if (busy)
                return 1;
            busy = true;
        }

        // transcodePara is dereferenced here, so it must be non-null; the same callback goes to
        // native init and to runTranscode.
        TranscodingNative.NativeCallBack callBack = transcodePara.getCallBack();

        // The flags are fields that survive from the previous call, so each run clears them before
        // runTranscode sets the ones that apply.
        singleMainInput = false;
        multiMainInput = false;
        hasWaterMark = false;
        hasChartlet = false;
        hasCrop = false;
        hasScale = false;
        hasColourAdjust = false;
        hasFade = false;
        hasCut = false;
        hasVolume = false;
        hasMixAudio = false;
        hasVideoOutput = false;
        mediaCodecStarted = false;

        mainInputFiles = inputPara.getInputMainFileArray();
        fadeDuration = inputPara.getVideoFadeDuration();
        videoEncodeWidth = inputPara.getVideoEncodeWidth();
        videoEncodeHeight = inputPara.getVideoEncodeHeight();
        cropX = cropPara.getxPos();
        cropY = cropPara.getyPos();
        cropWidth = cropPara.getCropTargetWidth();
        cropHeight = cropPara.getCropTargetHeight();
        scaleWidth = scalePara.getScaleTargetWidth();
        scaleHeight = scalePara.getScaleTargetHeight();
        // Odd encode and crop sizes are rounded up by one, for example 641 becomes 642, because
        // the output uses yuv420p and its 2x2 chroma subsampling needs even sizes. Scale sizes are
        // not rounded here.
        if (videoEncodeWidth % 2 != 0) {
            videoEncodeWidth ++;
        }

        if (videoEncodeHeight % 2 != 0) {
            videoEncodeHeight ++;
        }
        if (cropWidth % 2 != 0) {
            cropWidth++;
        }
        if (cropHeight % 2 != 0) {
            cropHeight++;
        }


        waterMarkFile = waterMarkPara.getWaterMarkFile();
        waterMarkMode = waterMarkPara.getWaterMarkMode();
        waterMarkX = waterMarkPara.getxPos();
        waterMarkY = waterMarkPara.getyPos();
        waterMarkOffset = waterMarkPara.getWaterMarkOffset();
        waterMarkDuration = waterMarkPara.getWaterMarkDuration();

        chartletFiles = chartletPara.getChartletFileArray();
        chartletMode = chartletPara.getChartletMode();
        chartletFrequency = chartletPara.getChartletFreq();
        chartletLoop = chartletPara.getChartletLoop();
        chartletX = chartletPara.getxChartletPos();
        chartletY = chartletPara.getyChartletPos();
        chartletOffset = chartletPara.getChartletOffset();
        chartletDuration = chartletPara.getChartletDuration();

        cutOffset = fileCutPara.getOffset();
        cutDuration = fileCutPara.getDuration();

        mixAudioFile = mixAudioPara.getInputSecondaryFile();
        volumeLevel = mixAudioPara.getVolumeLevel();
        mixAudioVolume = mixAudioPara.getMixAudioVolumeLevel();
        audioFadeDuration = mixAudioPara.getAudioFadeDuration();

        brightness = colourAdjustPara.getBrightness();
        contrast = colourAdjustPara.getContrast();
        saturation = colourAdjustPara.getSaturation();
        sharpness = colourAdjustPara.getSharpenness();
        hue = colourAdjustPara.getHue();

        // Cleared on every call, so in runTranscode an lsVideoMediaCodec is created only for
        // colour adjustment and the encoder branch is skipped.
        mediaCodecEnabled = false;

        outBitrate = transcodePara.getOutBitrate();
        outputFile = outPara.getOutputFile();


        // Creates the parent folders of the output path and ignores the result; a failure here
        // shows up later as a failed native run.
        ensureDirectories(null, outputFile);
        this.context = context;

        //clear input arguments
        inputArgs.delete(0,inputArgs.length());
        formatArgs.delete(0,formatArgs.length());
        overwriteArgs.delete(0,overwriteArgs.length());
        filterComplexArgs.delete(0,filterComplexArgs.length());
        mapArgs.delete(0,mapArgs.length());
        videoOutLabel.delete(0,videoOutLabel.length());
        audioOutLabelShort.delete(0,audioOutLabelShort.length());
        audioOutLabelFull.delete(0,audioOutLabelFull.length());
        overlayFilterName.delete(0,overlayFilterName.length());
        cropFilterLabel.delete(0,cropFilterLabel.length());
        seekArgs.delete(0,seekArgs.length());
        seekTimeText.delete(0,seekTimeText.length());
        durationArgs.delete(0,durationArgs.length());
        durationText.delete(0, durationText.length());
        scaleFilterName.delete(0,scaleFilterName.length());
        cropFilterName.delete(0,cropFilterName.length());
        padFilterName.delete(0,padFilterName.length());
        mainFilterGraph.delete(0,mainFilterGraph.length());
        audioFilterGraph.delete(0,audioFilterGraph.length());
        fullFilterGraph.delete(0,fullFilterGraph.length());
        audioLoopLabel.delete(0,audioLoopLabel.length());
        audioOutLabel.delete(0,audioOutLabel.length());
        fadeFilterGraph.delete(0,fadeFilterGraph.length());
        audioFadeFilter.delete(0,audioFadeFilter.length());
        videoConcatList.delete(0,videoConcatList.length());
        audioConcatList.delete(0,audioConcatList.length());
        videoCodecArgs.delete(0,videoCodecArgs.length());
        pixelFormatArgs.delete(0,pixelFormatArgs.length());
        pixelFormatName.delete(0,pixelFormatName.length());
        videoCodecName.delete(0,videoCodecName.length());
        videoBitrateArgs.delete(0,videoBitrateArgs.length());
        outputBitrateText.delete(0,outputBitrateText.length());


        // Each flag and option name is kept as its own token and passed to the native call as a
        // separate string argument, rather than as one command line.
        inputArgs.append("-i");
        formatArgs.append("-f");
        overwriteArgs.append("-y");
        filterComplexArgs.append("-filter_complex");
        mapArgs.append("-map");
        videoOutLabel.append("[v]");
        audioOutLabelShort.append("[a]");
        audioOutLabelFull.append("[aout]");
        overlayFilterName.append("overlay");
        cropFilterLabel.append("crop");
        seekArgs.append("-ss");
        durationArgs.append("-t");
        scaleFilterName.append("scale=");
        cropFilterName.append("crop=");
        padFilterName.append("pad=");
        audioLoopLabel.append("[aloop]");
        audioOutLabel.append("[aout]");
        videoCodecArgs.append("-c:v");
        // The video is encoded with libopenh264 in yuv420p pixel format.
        videoCodecName.append("libopenh264");
        pixelFormatArgs.append("-pix_fmt");
        pixelFormatName.append("yuv420p");
        videoBitrateArgs.append("-b:v");


        // runTranscode only increments these counters, so they must start from zero on each call
        // for the label numbering to come out right.
        videoLayerCount = 0;
        audioLayerCount = 0;
        totalInputDuration = 0;
        // Native init comes before runTranscode and native uninit after it, whatever runTranscode
        // returns, including its early validation codes.
        TranscodingNative.FfmpegTranscodingInit(callBack);
        //call native function
        int res =  runTranscode(transcodePara != null ? transcodePara.getCallBack() : null);
        inputFile = null;
        waterMarkFile = null;
        TranscodingNative.FfmpegUninitTranscoding();

        // The encoder is stopped and released only when it was actually started; the reference is
        // then cleared so the next run begins without an encoder.
        if (mediaCodecEnabled && mediaCodecStarted) {
            if (mediaCodec != null) {
                if (mediaCodec.encoder != null) {
                    mediaCodec.encoder.stop();
                    mediaCodec.encoder.release();
                    mediaCodec.encoder = null;
                }
            }
        }
        mediaCodecEnabled = false;
        mediaCodecStarted = false;
        // Releases the colour filter created by runTranscode. unInit is called only on API level
        // 21 and above, but the reference is dropped on every level.
        if (hasColourAdjust) {
            if (mediaCodec != null) {
                if (mediaCodec.colourAdjustFilter != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mediaCodec.colourAdjustFilter.unInit();
                    }
                    mediaCodec.colourAdjustFilter = null;

                }
            }
        }
        hasColourAdjust = false;
        // busy is cleared last, after native uninit and the release of codec resources, so a new
        // operation cannot start while that cleanup is still running.
        busy = false;
        return res;
    }

    /**
     * Validates the inputs, builds the filter graph and runs the native job. It returns 0 on
     * success and 11 when the native run fails; other codes mark validation failures, for example
     * 4 for an unreadable input, 5 for bad probe data, 6 or 7 for a missing video or audio stream,
     * 12 for a cut past the end, 15 or 16 for a bad crop, 17 to 26 for watermark or chartlet
     * errors, 36 to 44 for volume, bitrate, colour and scale errors.
     */
    private int runTranscode(TranscodingNative.NativeCallBack callBack) {
        SInputFileInfo inputMainInfo = new SInputFileInfo();
        SInputFileInfo waterMarkInfo = new SInputFileInfo();
        SInputFileInfo secondaryAudioInfo = new SInputFileInfo();



        // An empty or null input array returns 4 before any probing.
        if (mainInputFiles == null || mainInputFiles.length == 0){
            return 4;
        }
        else if (mainInputFiles.length == 1) {
            // For a single input the video fade is applied later as its own stage; for several
            // inputs hasFade stays false and the fade is built per clip inside the concat graph.
            singleMainInput = true;
            multiMainInput = false;
            inputFile = mainInputFiles[0];

            //check fade duration
            if (fadeDuration > 0)
                hasFade = true;
            else
                hasFade = false;
        }
        else if (mainInputFiles.length > 1) {
            singleMainInput = false;
            multiMainInput = true;
        }

        // Any non-zero crop field switches cropping on; the values themselves are checked only
        // after the frame size is known.
        if (cropWidth != 0 || cropX != 0 || cropHeight != 0 || cropY != 0) {
            hasCrop = true;
        }

        if (scaleWidth != 0 || scaleHeight != 0) {
            hasScale = true;
        }

        //check water mark
        if (waterMarkFile != null) {
            hasWaterMark = true;
        }


        if (chartletFiles != null && chartletFiles.length != 0) {
            hasChartlet = true;
        }

        // Any non-zero cut field switches cutting on; cutOffset and cutDuration are whole seconds.
        if (cutDuration != 0 || cutOffset != 0)
            hasCut = true;

        if (volumeLevel != 0)
            hasVolume = true;

        // A mix file replaces the plain volume stage; volumeLevel is then applied to the main
        // audio inside the mix stage.
        if(mixAudioFile != null){
            hasMixAudio = true;
            hasVolume = false;
        }

        // Colour adjustment is switched on when any value differs from the tested neutral value,
        // and each value is range-checked: brightness -1 to 1 (38), contrast 0 to 4 (39),
        // saturation 0 to 2 (40), sharpness -4 to 4 (41), hue 0 to 360 (42).
        if (contrast != 1.0f || brightness != 0 || saturation != 1.0f || sharpness != 0 || hue != 0) {
            hasColourAdjust = true;
            if (contrast < 0.0f || contrast > 4.0f) {
                return 39;
            }

            if (brightness < -1.0f || brightness > 1.0f) {
                return 38;
            }

            if (saturation < 0.0f || saturation > 2.0f) {
                return 40;
            }

            if (sharpness < -4.0f || sharpness > 4.0f) {
                return 41;
            }

            if (hue < 0.0f || hue > 360.0f) {
                return 42;
            }
        }


        int result;
        // index of the next ffmpeg input stream
        int inputIndex = 0;
        //variable that indicate whether main input files if have audio stream
        boolean haveAudio = true;


        //setting input files duration
        int outputDuration = 0;
        if (singleMainInput) {
            if (inputFile == null)
                return 4;

            // Fills inputMainInfo from the file; a non-zero native result means the file could not
            // be read, which returns 4.
            result = TranscodingNative.FfmpegTranscodingGetInputInfo(inputFile, inputMainInfo);

            if (result != 0){
                return 4;
            }

            // A file without a positive duration, width and height returns 5, so an input must
            // report a video size even before the stream flags are checked.
            if (inputMainInfo.iDurationMS <= 0 || inputMainInfo.iVideoWidth <= 0 || inputMainInfo.iVideoHeight <= 0)
                return 5;

            if (inputMainInfo.iHaveAudio == 0 && inputMainInfo.iHaveVideo == 0)
                return 8;

            //set default output video width and height to seatch from input video
            videoWidth = inputMainInfo.iVideoWidth;
            videoHeight = inputMainInfo.iVideoHeight;
            int inputDurationMs = (int) inputMainInfo.iDurationMS;

            // With a cut, the output lasts cutDuration seconds and the cut must fit inside the
            // truncated whole-second length. Example: 65 400 ms gives 65 s, so offset 60 with
            // duration 6 (66 s) returns 12. Without a cut, adding 500 rounds to the nearest
            // second, so 65 400 ms gives 65 and 65 600 ms gives 66.
            if (hasCut) {
                outputDuration = cutDuration;
                if (cutDuration + cutOffset > inputDurationMs / 1000)
                    return 12;
            }
            else {
                inputDurationMs += 500;
                outputDuration = inputDurationMs / 1000;
            }

            // The graph opens with the main video pad, so the first stage continues from [0:v]
            // without its own input label; the next input, such as a watermark, is number 1.
            mainFilterGraph.append("[0:v]");
            inputIndex = 1;
        }

        // Video effects need a video stream (6) and volume or mixing needs an audio stream (7); a
        // single file without audio makes haveAudio false so no audio chain is built from it.
        if (singleMainInput) {
            if ((hasCrop || hasColourAdjust || hasWaterMark || hasChartlet || hasFade))
                if (inputMainInfo.iHaveVideo == 0) {
                    return 6; //not have video stream
                }

            if (hasVolume || hasMixAudio) {
                if (inputMainInfo.iHaveAudio == 0)
                    return 7;
            }

            if (singleMainInput) {
                if (inputMainInfo.iHaveAudio == 0)
                    haveAudio = false;
            }
        }



        // Joining several files adds one video and one audio concat stage, and each enabled effect
        // adds its own stage to the matching count.
        if (multiMainInput) {
            videoLayerCount++;
            audioLayerCount++;
        }

        if (hasCrop)
            videoLayerCount++;

        if (hasScale)
            videoLayerCount++;


        if (hasWaterMark)
            videoLayerCount++;

        if (hasChartlet)
            videoLayerCount++;

        if (hasFade)
            videoLayerCount++;

        if (hasVolume)
            audioLayerCount++;

        if (hasMixAudio)
            audioLayerCount++;

        // A label index of 0 means no stage has written a label yet, so the next stage continues
        // from the pad at the head of the graph; after the concat stage both indexes start at 1.
        int videoLabelIndex = 0;
        int audioLabelIndex = 0;

        if (multiMainInput) {
            SInputFileInfo[] inputInfo = null;
            mainInputCount = mainInputFiles.length;
            inputInfo = new SInputFileInfo[mainInputCount];

            //check main input files
            for (int i = 0; i < mainInputCount; i++) {
                inputInfo[i] = new SInputFileInfo();
                result = TranscodingNative.FfmpegTranscodingGetInputInfo(mainInputFiles[i], inputInfo[i]);
                if (result != 0)
                    return 4;

                if (inputInfo[i].iDurationMS <= 0 || inputInfo[i].iVideoWidth <= 0 || inputInfo[i].iVideoHeight <= 0)
                    return 5;

                if (inputInfo[i].iHaveAudio == 0 && inputInfo[i].iHaveVideo == 0)
                    return 8;


                // Durations are summed in milliseconds and converted to seconds only after the
                // loop.
                totalInputDuration += inputInfo[i].iDurationMS;
                //check has video
                if ((hasCrop || hasColourAdjust || hasWaterMark || hasChartlet || hasFade)) {
                    if (inputInfo[i].iHaveVideo == 0) {
                        return 6; //not have video stream
                    }
                }

                //check has audio
                if ((hasVolume || hasMixAudio)) {
                    if (inputInfo[i].iHaveAudio == 0) {
                        return 7; // not have audio stream
                    }
                }

                // These branches leave haveAudio true only when every main file has audio: the
                // first file sets it, and any later file without audio clears it for good.
                // Example: files with, without and with audio end as false, so no audio concat is
                // built.
                if (i == 0 && inputInfo[i].iHaveAudio == 1) {
                    haveAudio = true;
                }
                else if (i == 0 && inputInfo[i].iHaveAudio == 0) {
                    haveAudio = false;
                }
                else if (i > 0 && inputInfo[i].iHaveAudio == 1 && haveAudio == false) {
                    haveAudio = false;
                }
                else if (i > 0 && inputInfo[i].iHaveAudio == 0 && haveAudio == true) {
                    haveAudio = false;
                }
            }

            // When no encode size is given, the first file's size is used; giving only one of the
            // two dimensions fails with 9.
            if (videoEncodeWidth == 0 && videoEncodeHeight == 0) {
                videoEncodeWidth = inputInfo[0].iVideoWidth;
                videoEncodeHeight = inputInfo[0].iVideoHeight;
            }
            else if (videoEncodeWidth <= 0 || videoEncodeHeight <= 0) {
                return 9;
            }


            //genarate filter graph for fade, aspect ratio scale, crop and pad
            for (int i = 0; i < mainInputCount; i++) {
                int workLabelCount = 0;
                int workLabelIndex = 0;
                boolean aspectRatio = false;
                boolean scaleCrop = false;
                boolean scalePad = false;
                int tempVideoWidth;
                int tempVideoHeight;
                int tempCropX = 0;
                int tempCropY = 0;
                int tempCropWidth = 0;
                int tempCropHeight = 0;

                tempVideoWidth = videoEncodeWidth;
                tempVideoHeight = videoEncodeHeight;

                double inputRatio = inputInfo[i].iVideoWidth * 1.0 / inputInfo[i].iVideoHeight;
                double outputRatio = videoEncodeWidth * 1.0 / videoEncodeHeight;
                if (inputRatio > outputRatio) {
                    // When the fitted height would not be a whole number, the width is grown by
                    // growth until it divides evenly, the clip is scaled to that, and then it is
                    // cropped back to the target width, centred with growth / 2. Example: 1280x720
                    // into 650x600 grows to 656, scales to 656x369, crops 650x369 at x=3 and pads
                    // at 0:115.
                    if ((videoEncodeWidth * inputInfo[i].iVideoHeight) % inputInfo[i].iVideoWidth != 0) {
                        int growth = 0;
                        while((tempVideoWidth + growth) * inputInfo[i].iVideoHeight % inputInfo[i].iVideoWidth != 0){
                            growth++;
                        }

                        tempCropWidth = tempVideoWidth;
                        tempVideoWidth = tempVideoWidth + growth;
                        tempVideoHeight = inputInfo[i].iVideoHeight * tempVideoWidth / inputInfo[i].iVideoWidth;
                        tempCropHeight = tempVideoHeight;
                        tempCropX = growth / 2;
                        aspectRatio = true;
                    }
                    else {
                        // Here the fitted height is whole. Example: 1280x720 into 640x600 gives
                        // 640*720/1280 = 360, so the clip is scaled to 640x360 and padded at
                        // 0:120.
                        tempVideoHeight = inputInfo[i].iVideoHeight * tempVideoWidth / inputInfo[i].iVideoWidth;
                    }
                    scalePad = true;
                    // When the clip already has the target width, it is only padded and not
                    // scaled.
                    if (tempVideoWidth != inputInfo[i].iVideoWidth) {
                        scaleCrop = true;
                    }
                }
                else if (inputRatio < outputRatio) {
                    // This mirrors the wider case with the axes swapped: the height is grown until
                    // the fitted width is whole, and the crop is centred vertically with growth / 2.
                    if ((videoEncodeHeight * inputInfo[i].iVideoWidth) % inputInfo[i].iVideoHeight != 0) {

                        int growth = 0;
                        while((tempVideoHeight + growth) * inputInfo[i].iVideoWidth % inputInfo[i].iVideoHeight != 0){
                            growth++;
                        }
                        tempCropWidth = inputInfo[i].iVideoWidth * (tempVideoHeight + growth) / inputInfo[i].iVideoHeight;
                        tempCropHeight = tempVideoHeight;
                        tempVideoWidth = tempCropWidth;
                        tempVideoHeight = tempVideoHeight + growth;
                        tempCropY = growth / 2;
                        aspectRatio = true;
                    }
                    else {
                        // Example: 720x1280 into 640x480 gives a width of 720*480/1280 = 270, so
                        // the clip is scaled to 270x480 and padded at 185:0.
                        tempVideoWidth = inputInfo[i].iVideoWidth * tempVideoHeight / inputInfo[i].iVideoHeight;
                    }
                    scalePad = true;
                    if (tempVideoHeight != inputInfo[i].iVideoHeight) {
                        scaleCrop = true;
                    }
                }
                else if ((inputInfo[i].iVideoWidth * videoEncodeHeight) == (inputInfo[i].iVideoHeight * videoEncodeWidth) && inputInfo[i].iVideoWidth != videoEncodeWidth) {
                    tempVideoWidth = videoEncodeWidth;
                    tempVideoHeight = videoEncodeHeight;
                    scaleCrop = true;
                }

                // workLabelCount is the number of steps this clip gets, so the step at index
                // workLabelCount - 1 writes [vout<i>] and the earlier steps write inner labels.
                // Example: fade, scale and pad give 3 steps: [vinner0_0], [vinner0_1], [vout0].
                if (fadeDuration > 0) {
                    workLabelCount += 1;
                }

                if (scaleCrop) {
                    workLabelCount += 1;
                }


                if (aspectRatio) {
                    workLabelCount += 1;
                }

                if (scalePad) {
                    workLabelCount += 1;
                }


                //add fade filter
                if (fadeDuration > 0) {

                    // The fade must be shorter than the clip in whole seconds, or the code returns
                    // 10. The fade-out starts at the clip length minus the fade, so an 8 s clip
                    // with a 2 s fade fades out from 6 s.
                    if (fadeDuration >= inputInfo[i].iDurationMS / 1000 || fadeDuration < 0) {
                        return 10;
                    }

                    //generate fade filter for input file i
                    fadeFilterGraph.append("[");
                    fadeFilterGraph.append(inputIndex);
                    fadeFilterGraph.append(":v]");
                    fadeFilterGraph.append("fade=t=in:st=0:d=");
                    fadeFilterGraph.append(fadeDuration);
                    fadeFilterGraph.append(":alpha=0,fade=t=out:st=");
                    fadeFilterGraph.append(inputInfo[i].iDurationMS / 1000 - fadeDuration);
                    fadeFilterGraph.append(":d=");
                    fadeFilterGraph.append(fadeDuration);
                    fadeFilterGraph.append(":alpha=0");
                    if (workLabelIndex < workLabelCount - 1) {
                        fadeFilterGraph.append("[vinner" + i + "_" + workLabelIndex + "]");
                    }
                    else {
                        fadeFilterGraph.append("[vout" + i + "]");
                    }
                    fadeFilterGraph.append(";");
                    workLabelIndex = workLabelIndex + 1;
                }

                // Each step reads the clip's own pad when it is the first step, or the label
                // written by the previous step.
                if (scaleCrop) {
                    if (workLabelIndex == 0) {
                        fadeFilterGraph.append("[");
                        fadeFilterGraph.append(inputIndex);
                        fadeFilterGraph.append(":v]");
                    }
                    else {
                        fadeFilterGraph.append("[vinner" + i + "_" + (workLabelIndex - 1) + "]");
                    }
                    fadeFilterGraph.append(scaleFilterName);
                    fadeFilterGraph.append(tempVideoWidth);
                    fadeFilterGraph.append("x");
                    fadeFilterGraph.append(tempVideoHeight);
                    if (workLabelIndex < workLabelCount - 1) {
                        fadeFilterGraph.append("[vinner" + i + "_" + workLabelIndex + "]");
                    }
                    else {
                        fadeFilterGraph.append("[vout" + i + "]");
                    }
                    fadeFilterGraph.append(";");
                    workLabelIndex = workLabelIndex + 1;
                }

                // The crop trims the extra size added while growing, so the clip keeps its aspect
                // ratio exactly.
                if (aspectRatio) {
                    if (workLabelIndex == 0) {
                        fadeFilterGraph.append("[");
                        fadeFilterGraph.append(inputIndex);
                        fadeFilterGraph.append(":v]");
                    }
                    else {
                        fadeFilterGraph.append("[vinner" + i + "_" + (workLabelIndex - 1) + "]");
                    }
                    fadeFilterGraph.append(cropFilterName);
                    fadeFilterGraph.append(tempCropWidth);
                    fadeFilterGraph.append(":");
                    fadeFilterGraph.append(tempCropHeight);
                    fadeFilterGraph.append(":");
                    fadeFilterGraph.append(tempCropX);
                    fadeFilterGraph.append(":");
                    fadeFilterGraph.append(tempCropY);
                    if (workLabelIndex < workLabelCount - 1) {
                        fadeFilterGraph.append("[vinner" + i + "_" + workLabelIndex + "]");
                    }
                    else {
                        fadeFilterGraph.append("[vout" + i + "]");
                    }
                    fadeFilterGraph.append(";");
                    workLabelIndex = workLabelIndex + 1;
                }

                // The pad is the last step, so workLabelIndex is not advanced after it. Its
                // offsets centre the picture: the cropped size is used when an aspect crop ran,
                // and the scaled size otherwise.
                if (scalePad) {
                    if (workLabelIndex == 0) {
                        fadeFilterGraph.append("[");
                        fadeFilterGraph.append(inputIndex);
                        fadeFilterGraph.append(":v]");
                    }
                    else {
                        fadeFilterGraph.append("[vinner" + i + "_" + (workLabelIndex - 1) + "]");
                    }
                    fadeFilterGraph.append(padFilterName);
                    fadeFilterGraph.append(videoEncodeWidth);
                    fadeFilterGraph.append(":");
                    fadeFilterGraph.append(videoEncodeHeight);
                    fadeFilterGraph.append(":");
                    if (aspectRatio) {
                        fadeFilterGraph.append((videoEncodeWidth - tempCropWidth) / 2);
                        fadeFilterGraph.append(":");
                        fadeFilterGraph.append((videoEncodeHeight - tempCropHeight) / 2);
                    }
                    else {
                        fadeFilterGraph.append((videoEncodeWidth - tempVideoWidth) / 2);
                        fadeFilterGraph.append(":");
                        fadeFilterGraph.append((videoEncodeHeight - tempVideoHeight) / 2);
                    }

                    fadeFilterGraph.append(":black");
                    if (workLabelIndex < workLabelCount - 1) {
                        fadeFilterGraph.append("[vinner" + i + "_" + workLabelIndex + "]");
                    }
                    else {
                        fadeFilterGraph.append("[vout" + i + "]");
                    }
                    fadeFilterGraph.append(";");
                }

                // For multiple inputs inputIndex starts at 0, so here it equals i. That makes
                // [vout<inputIndex>] the same label the stages above wrote as [vout<i>].
                if (fadeDuration > 0 || scaleCrop || scalePad) {
                    videoConcatList.append("[vout");
                    videoConcatList.append(inputIndex);
                    videoConcatList.append("]");
                }
                else {
                    videoConcatList.append("[");
                    videoConcatList.append(inputIndex);
                    videoConcatList.append(":v]");
                }

                // The audio list starts with ";" so that when it is appended after the video chain
                // it begins a separate chain in the same -filter_complex string.
                if (i == 0) {
                    audioConcatList.append(";");
                }

                audioConcatList.append("[");
                audioConcatList.append(inputIndex);
                audioConcatList.append(":a]");
                inputIndex = inputIndex + 1;
            }

            // Example: two clips with no further video stage give a videoLayerCount of 1, so the
            // concat writes [v]; adding a watermark raises it to 2, so the concat writes [v0] and
            // the overlay reads it.
            videoConcatList.append("concat=n=");
            videoConcatList.append(mainInputCount);
            mainFilterGraph.append(fadeFilterGraph);
            mainFilterGraph.append(videoConcatList);
            mainFilterGraph.append(":v=1:a=0");
            mainFilterGraph.append("[v");
            if ((videoLayerCount - 1) > 0)
                mainFilterGraph.append(0);
            mainFilterGraph.append("]");

            audioConcatList.append("concat=n=");
            audioConcatList.append(mainInputCount);

            // The audio concat is built only when every clip has audio; it writes [a0] when a
            // volume or mix stage follows, and [aout] otherwise.
            if (haveAudio){
                audioFilterGraph.append(audioConcatList);
                audioFilterGraph.append(":v=0:a=1");
                audioFilterGraph.append("[a");
                if ((audioLayerCount - 1) > 0) {
                    audioFilterGraph.append(0);
                    audioFilterGraph.append("]");
                }
                else {
                    audioFilterGraph.append("out]");
                }
            }
            // The later stages and the crop bounds work on the encode size, because every clip was
            // fitted to it.
            videoWidth = videoEncodeWidth;
            videoHeight = videoEncodeHeight;
            int totalDurationMs = (int) totalInputDuration;
            if (hasCut) {
                outputDuration = cutDuration;
                if (cutDuration + cutOffset > totalDurationMs / 1000)
                    return 12;
            }
            else {
                totalDurationMs = totalDurationMs + 500;
                outputDuration = totalDurationMs / 1000;
            }
            videoLabelIndex = 1;
            audioLabelIndex = 1;
        }


        if (hasCrop) {
            // The crop rectangle must lie inside the current frame (15); a zero or negative size
            // or a negative origin returns 16. Example: 1280x720 with a 640-wide crop at x=700
            // ends at 1340 and fails.
            if (cropWidth + cropX > videoWidth)
                return 15;

            if (cropHeight + cropY > videoHeight)
                return 15;

            if (cropWidth > 0 && cropX >= 0 && cropHeight > 0 && cropY >= 0) {
                // A crop covering the whole frame from 0:0 does nothing. While no earlier stage has
                // written a label, it is dropped, and its layer is taken back from the count so the
                // final stage still writes bare [v].
                if (videoLabelIndex == 0 && (cropWidth == videoWidth && cropHeight == videoHeight) && (cropX == 0 && cropY == 0)) {
                    hasCrop = false;
                    videoLayerCount = videoLayerCount - 1;
                }
                else {
                    // A stage that follows an earlier one starts a new chain with ";" and reads
                    // that stage's label; otherwise it continues the chain that opened with [0:v].
                    if(videoLabelIndex > 0)
                    {
                        mainFilterGraph.append(";[v");
                        mainFilterGraph.append(videoLabelIndex - 1);
                        mainFilterGraph.append("]");
                    }
                    mainFilterGraph.append(cropFilterLabel);
                    mainFilterGraph.append("=");
                    mainFilterGraph.append(cropWidth);
                    mainFilterGraph.append(":");
                    mainFilterGraph.append(cropHeight);
                    mainFilterGraph.append(":");
                    mainFilterGraph.append(cropX);
                    mainFilterGraph.append(":");
                    mainFilterGraph.append(cropY);
                    mainFilterGraph.append("[v");
                    if (videoLabelIndex < videoLayerCount - 1) {
                        mainFilterGraph.append(videoLabelIndex);
                    }
                    mainFilterGraph.append("]");
                    videoLabelIndex = videoLabelIndex + 1;
                    // The stages after the crop work on the cropped frame.
                    videoWidth = cropWidth;
                    videoHeight = cropHeight;
                }
            }
            else {
                return 16;
            }
        }

        // The scale size must be positive (43) and keep the current aspect ratio (44). Example:
        // after a 640x480 crop, 320x240 passes because 640*240 = 480*320, while 320x200 fails.
        if (hasScale) {
            if (scaleWidth <= 0)
                return 43;
            if (scaleHeight <= 0)
                return 43;

            if(hasCrop)
            {
                if((cropWidth * scaleHeight) != (cropHeight * scaleWidth))
                {
                    return 44;
                }
            }
            else
            {
                if((videoWidth * scaleHeight) != (videoHeight * scaleWidth))
                {
                    return 44;
                }
            }
            // A scale to the current size does nothing. While no earlier stage has written a label,
            // it is dropped and its layer is taken back.
            if (videoLabelIndex == 0 && (scaleWidth == videoWidth) && (scaleHeight == videoHeight)) {
                hasScale = false;
                videoLayerCount = videoLayerCount - 1;
            }
            else
            {
                if(videoLabelIndex > 0)
                {
                    mainFilterGraph.append(";[v");
                    mainFilterGraph.append(videoLabelIndex - 1);
                    mainFilterGraph.append("]");
                }

                mainFilterGraph.append(scaleFilterName);
                mainFilterGraph.append(scaleWidth);
                mainFilterGraph.append("x");
                mainFilterGraph.append(scaleHeight);
                mainFilterGraph.append("[v");
                if (videoLabelIndex < videoLayerCount - 1)
                {
                    mainFilterGraph.append(videoLabelIndex);
                }
                mainFilterGraph.append("]");
                videoLabelIndex = videoLabelIndex + 1;
                // The watermark and the chartlets are placed on the scaled frame.
                videoWidth = scaleWidth;
                videoHeight = scaleHeight;
            }
        }


        //check water mask
        if (hasWaterMark) {
            // The watermark is input number inputIndex and must fit inside the current frame (17).
            // A negative position is moved to 0 and an overflowing one is pulled back, for example
            // a 100-wide mark at x=600 in a 640-wide frame moves to x=540.
            result = TranscodingNative.FfmpegTranscodingGetInputInfo(waterMarkFile, waterMarkInfo);
            if (result != 0)
                return 4;

            //check water mark video stream
            if (waterMarkInfo.iHaveVideo == 0)
                return 6;

            if (waterMarkInfo.iVideoWidth > videoWidth || waterMarkInfo.iVideoHeight > videoHeight) {
                return 17;
            }

            if (waterMarkX < 0)
                waterMarkX = 0;
            if (waterMarkY < 0)
                waterMarkY = 0;

            if ((waterMarkX + waterMarkInfo.iVideoWidth) > videoWidth) {
                waterMarkX = videoWidth - waterMarkInfo.iVideoWidth;
            }

            if ((waterMarkY + waterMarkInfo.iVideoHeight) > videoHeight) {
                waterMarkY = videoHeight - waterMarkInfo.iVideoHeight;
            }

            // A negative offset or a non-positive duration returns 18, and a mode outside 0 to 3
            // returns 19. A window that runs past the end is trimmed, for example offset 25 and
            // duration 10 in a 30 s output become duration 5, unless the offset itself is at or
            // past the end, which returns 20.
            if (waterMarkOffset < 0) {
                return 18;
            } else if (waterMarkDuration <= 0) {
                return 18;
            } else if (waterMarkMode < 0 || waterMarkMode > 3) {
                return 19;
            } else if ((waterMarkOffset + waterMarkDuration) > outputDuration) {
                if (waterMarkOffset >= outputDuration) {
                    return 20;
                } else {
                    waterMarkDuration = outputDuration - waterMarkOffset;
                }
            }

            if(videoLabelIndex > 0)
            {
                mainFilterGraph.append(";[v");
                mainFilterGraph.append(videoLabelIndex - 1);
                mainFilterGraph.append("]");
            }

            // [N:0] takes the first stream of the watermark input as the overlay source.
            mainFilterGraph.append("[");
            mainFilterGraph.append(inputIndex);
            mainFilterGraph.append(":0]");
            mainFilterGraph.append(overlayFilterName);
            mainFilterGraph.append("=");

            // The mode picks the corner that x and y are measured from: 0 top left, 1 top right, 2
            // bottom right, 3 bottom left. Example: mode 2 in a 640x360 frame with a 100x50 mark
            // at 10,10 places it at 530:300.
            if (waterMarkMode == 0) {
                mainFilterGraph.append(waterMarkX);
                mainFilterGraph.append(":");
                mainFilterGraph.append(waterMarkY);
            }
            else if (waterMarkMode == 1) {
                mainFilterGraph.append(videoWidth - waterMarkX - waterMarkInfo.iVideoWidth);
                mainFilterGraph.append(":");
                mainFilterGraph.append(waterMarkY);
            }
            else if (waterMarkMode == 2) {
                mainFilterGraph.append((videoWidth - waterMarkX - waterMarkInfo.iVideoWidth));
                mainFilterGraph.append(":");
                mainFilterGraph.append((videoHeight - waterMarkY - waterMarkInfo.iVideoHeight));
            }
            else if (waterMarkMode == 3) {
                mainFilterGraph.append(waterMarkX);
                mainFilterGraph.append(":");
                mainFilterGraph.append(videoHeight - waterMarkY - waterMarkInfo.iVideoHeight);
            }

            mainFilterGraph.append(":format=rgb");
            // The enable expression shows the mark only while t, in seconds of output, lies
            // between the offset and the offset plus the duration.
            if (waterMarkOffset != -1 || waterMarkDuration != -1) {
                mainFilterGraph.append(":enable='");
                mainFilterGraph.append("between(t,");
                mainFilterGraph.append(waterMarkOffset);
                mainFilterGraph.append(",");
                mainFilterGraph.append(waterMarkOffset + waterMarkDuration);
                mainFilterGraph.append(")'");
            }

            mainFilterGraph.append("[v");
            if (videoLabelIndex < videoLayerCount - 1)
                mainFilterGraph.append(videoLabelIndex);
            mainFilterGraph.append("]");

            videoLabelIndex = videoLabelIndex + 1;
            // Advanced so the chartlet inputs are numbered after the watermark.
            inputIndex = inputIndex + 1;
        }


        //check chartlet
        if (hasChartlet) {
            // Each chartlet image is its own input, numbered from inputIndex. Every image is
            // probed and must have video (6) and fit at chartletX, chartletY (21); the timing is
            // then checked: offset and duration (22), window past the end (23), frequency (24),
            // loop flag 0 or 1 (25), mode 0 to 3 (26).
            SInputFileInfo chartletInfo[] = null;

            chartletCount = chartletFiles.length;

            chartletInfo = new SInputFileInfo[chartletCount];

            for (int i = 0; i < chartletCount; i++) {
                chartletInfo[i] = new SInputFileInfo();
                result = TranscodingNative.FfmpegTranscodingGetInputInfo(chartletFiles[i], chartletInfo[i]);
                if (result != 0)
                    return 4;

                if (chartletInfo[i].iHaveVideo == 0)
                    return 6;

                if (chartletX < 0 || chartletY < 0 || (chartletX + chartletInfo[i].iVideoWidth) > videoWidth || (chartletY + chartletInfo[i].iVideoHeight) > videoHeight) {
                    return 21;
                }
            }

            if (chartletOffset < 0 || chartletDuration <= 0) {
                return 22;
            }

            if (chartletFrequency <= 0)
                return 24;

            if (chartletLoop != 0 && chartletLoop != 1)
                return 25;

            if (chartletMode < 0 || chartletMode > 3) {
                return 26;
            }

            if ((chartletOffset + chartletDuration) > outputDuration) {
                return 23;
            }

            // Each image shows for 1/frequency seconds and a full round of all images lasts
            // count/frequency seconds. Example: 4 images at frequency 2 show for 0.5 s each in a 2
            // s round, so image 1 shows during 0.5 to 1.0, then 2.5 to 3.0 when looping.
            final double chartletFrequencyDuration = 1.0 * chartletCount / chartletFrequency;
            final double chartletRoundPeriod = 1.0 / chartletFrequency;

            if(videoLabelIndex > 0)
            {
                mainFilterGraph.append(";[v");
                mainFilterGraph.append(videoLabelIndex - 1);
                mainFilterGraph.append("]");
            }

            for (int i =0; i < chartletCount; i++) {


                // The overlays are chained: the first reads the previous video label or [0:v], and
                // each later one reads [out<i>], written by the overlay before it.
                if(i > 0)
                {
                    mainFilterGraph.append("[out");
                    mainFilterGraph.append(i);
                    mainFilterGraph.append("]");
                }

                mainFilterGraph.append("[");
                mainFilterGraph.append(inputIndex + i);
                mainFilterGraph.append(":v]");

                mainFilterGraph.append(overlayFilterName);
                mainFilterGraph.append("=");
                // In modes 1 to 3 the position is worked out from the size of the first image, so
                // every image is placed as if it were that size.
                if (chartletMode == 0) {
                    mainFilterGraph.append(chartletX);
                    mainFilterGraph.append(":");
                    mainFilterGraph.append(chartletY);
                }
                else if (chartletMode == 1) {
                    mainFilterGraph.append((videoWidth - chartletX - chartletInfo[0].iVideoWidth));
                    mainFilterGraph.append(":");
                    mainFilterGraph.append(chartletY);
                }
                else if (chartletMode == 2) {
                    mainFilterGraph.append((videoWidth - chartletX - chartletInfo[0].iVideoWidth));
                    mainFilterGraph.append(":");
                    mainFilterGraph.append((videoHeight - chartletY - chartletInfo[0].iVideoHeight));
                }
                else if (chartletMode == 3) {
                    mainFilterGraph.append(chartletX);
                    mainFilterGraph.append(":");
                    mainFilterGraph.append((videoHeight - chartletY - chartletInfo[0].iVideoHeight));
                }

                mainFilterGraph.append(":format=rgb");
                mainFilterGraph.append(":enable=");
                mainFilterGraph.append("'");
                // The offset and duration window is multiplied by the sum of the per-round slots,
                // so an image shows only when both are true.
                if (chartletOffset != 0 || chartletDuration != 0) {
                    mainFilterGraph.append("between(t,");
                    mainFilterGraph.append(chartletOffset);
                    mainFilterGraph.append(",");
                    mainFilterGraph.append(chartletOffset + chartletDuration);
                    mainFilterGraph.append(")");
                    mainFilterGraph.append("*(");
                }


                // Without looping, only the first slot is written. With looping there is one slot
                // per round up to the output length, joined by "+". Example: a 3 s output with a 2
                // s round gives image 0 the slots 0.0 to 0.5 and 2.0 to 2.5.
                for (double j = 0.0; j < outputDuration; ) {
                    mainFilterGraph.append("between(");
                    mainFilterGraph.append("t,");
                    mainFilterGraph.append(j + i *chartletRoundPeriod);
                    mainFilterGraph.append(",");
                    mainFilterGraph.append(j + i * chartletRoundPeriod + chartletRoundPeriod);
                    mainFilterGraph.append(")");
                    if (chartletLoop == 0){
                        break;
                    }
                    if (j < (outputDuration - chartletFrequencyDuration))
                        mainFilterGraph.append("+");
                    j = j + chartletFrequencyDuration;
                }

                if (chartletOffset != 0 || chartletDuration != 0) {
                    mainFilterGraph.append(")");
                }
                mainFilterGraph.append("'");

                // Every overlay except the last writes an [out<i+1>] label; the last one writes
                // the video label below.
                if(i < (chartletCount - 1))
                {
                    mainFilterGraph.append("[out");
                    mainFilterGraph.append(i + 1);
                    mainFilterGraph.append("]");
                    mainFilterGraph.append(";");
                }

            }


            mainFilterGraph.append("[v");
            if (videoLabelIndex < videoLayerCount - 1)
                mainFilterGraph.append(videoLabelIndex);
            mainFilterGraph.append("]");
            videoLabelIndex = videoLabelIndex + 1;
            inputIndex = inputIndex + chartletCount;
            //chartlet end
        }

        // The fade must not be longer than the output (27) or negative (28). It fades in at the
        // start and out at the end of the output. With a cut, both times are moved by cutOffset:
        // an offset of 10 with a 20 s duration and a 3 s fade gives in at 10 and out at 27.
        if (hasFade) {

            if (fadeDuration > outputDuration)
                return 27;
            if (fadeDuration < 0)
                return 28;

            if(videoLabelIndex > 0)
            {
                mainFilterGraph.append(";[v");
                mainFilterGraph.append(videoLabelIndex - 1);
                mainFilterGraph.append("]");
            }
            mainFilterGraph.append("fade=t=in:st=");
            if (hasCut)
                mainFilterGraph.append(cutOffset);
            else
                mainFilterGraph.append("0");
            mainFilterGraph.append(":d=");
            mainFilterGraph.append(fadeDuration);
            mainFilterGraph.append(",fade=t=out:st=");
            if (hasCut)
                mainFilterGraph.append(cutOffset + outputDuration - fadeDuration);
            else
                mainFilterGraph.append(outputDuration - fadeDuration);
            mainFilterGraph.append(":d=");
            mainFilterGraph.append(fadeDuration);
            mainFilterGraph.append("[v");
            if (videoLabelIndex < videoLayerCount - 1)
                mainFilterGraph.append(videoLabelIndex);
            mainFilterGraph.append("]");
        }

        hasVideoOutput = true;
        // With no video stage at all, which happens only for a single input, a one-input concat
        // copies [0:v] to [v] so the label exists. Video output is then marked off, unless a
        // bitrate turns it back on below.
        if(videoLayerCount == 0)
        {
            mainFilterGraph.append("concat=n=1:v=1:a=0");
            mainFilterGraph.append("[v]");
            hasVideoOutput = false;
        }

        //has volume, adjust audio volume
        if (hasVolume) {

            // The volume must be between 0 and 2 (36). The stage starts with ";" to begin a chain
            // separate from the video, and reads the previous audio label or [0:a].
            if (volumeLevel < 0 || volumeLevel > 2.0)
                return 36;
            if (audioLabelIndex > 0) {
                audioFilterGraph.append(";[a");
                audioFilterGraph.append(audioLabelIndex - 1);
                audioFilterGraph.append("]");
            } else {
                audioFilterGraph.append(";[0:a]");
            }
            audioFilterGraph.append("volume=");
            audioFilterGraph.append(volumeLevel);
            audioFilterGraph.append("[a");
            if (audioLabelIndex < audioLayerCount - 1) {
                audioFilterGraph.append(audioLabelIndex);
                audioFilterGraph.append("];");
            } else {
                audioFilterGraph.append("out]");
            }
            audioLabelIndex = audioLabelIndex + 1;
        }

        // The mix file must be readable (4) and hold audio (7), and both volumes must not be
        // negative (13). The main audio is resampled to 44100 Hz and scaled into [ainner0]. The
        // mix copies become [ainner1] onward and are joined into [aloop], then amix with
        // duration=first gives an output as long as the main audio.
        if (hasMixAudio) {
            if (mixAudioFile != null) {
                result = TranscodingNative.FfmpegTranscodingGetInputInfo(mixAudioFile, secondaryAudioInfo);
                if (result != 0)
                    return 4;
                secondaryAudioDuration = secondaryAudioInfo.iDurationMS;
                if (secondaryAudioInfo.iHaveAudio == 0)
                    return 7;
            }

            if (volumeLevel < 0 || mixAudioVolume < 0) {
                return 13;
            }

            if (audioLabelIndex > 0) {
                audioFilterGraph.append(";[a");
                audioFilterGraph.append(audioLabelIndex - 1);
                audioFilterGraph.append("]");
            } else {
                audioFilterGraph.append(";[0:a]");
            }
            audioFilterGraph.append("aformat=sample_rates=44100,");
            audioFilterGraph.append("volume=");
            audioFilterGraph.append(volumeLevel);
            audioFilterGraph.append("[ainner0];");

            // An audio fade longer than the output returns 14.
            if (audioFadeDuration > outputDuration)
                return 14;
            // A mix file shorter than the output is looped by concatenating audioLoopCount copies.
            // Each copy is a separate input, numbered inputIndex + i, and each copy fades in
            // and out on its own. Example: a 25 s output with a 10 s mix file gives 25 / 10 + 1 =
            // 3 copies.
            if (outputDuration > secondaryAudioDuration / 1000) {
                loopAudio = true;
                audioLoopCount = (int) (outputDuration * 1000L / secondaryAudioDuration + 1);

                if (audioFadeDuration < 0)
                    return 14;
                audioFadeFilter.append("afade=t=in:st=");
                audioFadeFilter.append(0);
                audioFadeFilter.append(":d=");
                audioFadeFilter.append(audioFadeDuration);
                audioFadeFilter.append(",afade=t=out:st=");
                // The fade-out starts at the mix file length in whole seconds minus the fade, so a
                // 10 s file with a 2 s fade fades out from 8 s.
                audioFadeFilter.append(secondaryAudioDuration/1000 - audioFadeDuration);
                audioFadeFilter.append(":d=");
                audioFadeFilter.append(audioFadeDuration);
                audioFadeFilter.append(",aformat=sample_rates=44100,volume=");
                audioFadeFilter.append(mixAudioVolume);

                StringBuilder inputConcat = new StringBuilder();
                for (int i = 0; i < audioLoopCount; i++) {
                    StringBuilder concatInputLabel = new StringBuilder();
                    concatInputLabel.append("[ainner");
                    concatInputLabel.append(i + 1);
                    concatInputLabel.append("]");
                    inputConcat.append(concatInputLabel.toString());
                    inputConcat.append(" ");
                    audioFilterGraph.append("[" + (inputIndex + i) + ":a]");
                    audioFilterGraph.append(" ");
                    audioFilterGraph.append(audioFadeFilter.toString());
                    audioFilterGraph.append(concatInputLabel.toString());
                    audioFilterGraph.append(";");
                }
                audioFilterGraph.append(inputConcat.toString());
                audioFilterGraph.append(" concat=n=");
                audioFilterGraph.append(audioLoopCount);
                audioFilterGraph.append(":v=0:a=1");
                audioFilterGraph.append(audioLoopLabel);
                if (loopAudio) {
                    audioFilterGraph.append(";[ainner0]");
                    audioFilterGraph.append(audioLoopLabel.toString());
                } else {
                    audioFilterGraph.append(";[ainner0]");
                    audioFilterGraph.append("[aloop]");
                }
                audioFilterGraph.append("amix=inputs=2:duration=first:dropout_transition=2[aout]");
            } else {
                // When the mix file is at least as long as the output, one copy is used, and the
                // fades and mix volume are added only when the fade is not negative.
                loopAudio = false;
                audioLoopCount = 1;

                if (audioFadeDuration >= 0) {
                    audioFadeFilter.append("afade=t=in:st=");
                    audioFadeFilter.append(0);
                    audioFadeFilter.append(":d=");
                    audioFadeFilter.append(audioFadeDuration);
                    audioFadeFilter.append(",afade=t=out:st=");
                    audioFadeFilter.append(secondaryAudioDuration/1000 - audioFadeDuration);
                    audioFadeFilter.append(":d=");
                    audioFadeFilter.append(audioFadeDuration);
                    audioFadeFilter.append(",aformat=sample_rates=44100,volume=");
                    audioFadeFilter.append(mixAudioVolume);
                }
                StringBuilder inputConcat = new StringBuilder();
                StringBuilder concatInputLabel = new StringBuilder();
                concatInputLabel.append("[ainner");
                concatInputLabel.append(1);
                concatInputLabel.append("]");
                inputConcat.append(concatInputLabel.toString());
                inputConcat.append(" ");
                audioFilterGraph.append("[" + inputIndex + ":a]");
                audioFilterGraph.append(" ");
                audioFilterGraph.append(audioFadeFilter.toString());
                audioFilterGraph.append(concatInputLabel.toString());
                audioFilterGraph.append(";");

                audioFilterGraph.append(inputConcat.toString());
                audioFilterGraph.append(" concat=n=");
                audioFilterGraph.append(audioLoopCount);
                audioFilterGraph.append(":v=0:a=1");
                audioFilterGraph.append(audioLoopLabel);
                if(loopAudio){
                    audioFilterGraph.append(";[ainner0]");
                    audioFilterGraph.append(audioLoopLabel.toString());
                }else{
                    audioFilterGraph.append(";[ainner0]");
                    audioFilterGraph.append("[aloop]");
                }
                audioFilterGraph.append("amix=inputs=2:duration=first:dropout_transition=2[aout]");
            }

        } else if (audioLabelIndex == 0 && haveAudio){
            audioFilterGraph.append(";[0:a]concat=n=1:v=0:a=1[aout]");
        }

        // A positive bitrate forces video output even when no video stage was built.
        if (outBitrate > 0)
            hasVideoOutput = true;

        // The audio chain is appended after the video chain; each audio branch above begins with
        // ";" so the two stay separate chains.
        if (hasVideoOutput) {
            fullFilterGraph.append(mainFilterGraph);
        }

        fullFilterGraph.append(audioFilterGraph);
        // The cut offset is written as 00:MM:SS with zero padding, for example 125 becomes
        // 00:02:05, and the duration stays plain seconds.
        if (hasCut) {

            int seekMinute, seekSecond;

            seekMinute = cutOffset / 60;

            seekSecond = cutOffset % 60;

            StringBuilder tempMinute = new StringBuilder();
            StringBuilder tempSecond = new StringBuilder();

            if (seekMinute < 10)
                tempMinute.append("0");
            tempMinute.append(seekMinute);

            if (seekSecond < 10)
                tempSecond.append("0");
            tempSecond.append(seekSecond);

            seekTimeText.append("00");
            seekTimeText.append(":");
            seekTimeText.append(tempMinute.toString());
            seekTimeText.append(":");
            seekTimeText.append(tempSecond.toString());

            durationText.append(cutDuration);
        }


        if (hasVideoOutput == false)
            mediaCodecEnabled = false;

        // Any video output needs a positive bitrate, or the code returns 37.
        if (hasVideoOutput && outBitrate <= 0)
            return 37;

        if (hasVideoOutput && outBitrate > 0) {
            outputBitrateText.append(outBitrate);
        }

        // The codec object is also created for colour adjustment alone. Its size is the crop size
        // when cropping, and otherwise the current frame size, which is the scaled size after
        // scaling.
        if (mediaCodecEnabled || hasColourAdjust)
            mediaCodec = new lsVideoMediaCodec();

        if (mediaCodecEnabled) {
            if (hasCrop) {
                mediaCodecEnabled = mediaCodec.initEncoder(cropWidth, cropHeight, outBitrate);
            }
            else {
                mediaCodecEnabled = mediaCodec.initEncoder(videoWidth, videoHeight, outBitrate);
            }
        }

        if (mediaCodecEnabled)
            mediaCodecStarted = true;

        if (hasColourAdjust) {
            if (hasCrop) {
                mediaCodec.initColourAdjust(context, cropWidth, cropHeight);
            } else {
                mediaCodec.initColourAdjust(context, videoWidth, videoHeight);
            }

            mediaCodec.setColourAdjust(brightness, contrast, saturation, hue, sharpness);
        }

        // The native job receives every token and flag as its own argument, and returns 0 on
        // success.
        result = TranscodingNative.FfmpegShortVideoProcess(singleMainInput,inputFile,multiMainInput,mainInputFiles,mainInputCount,hasWaterMark,waterMarkFile,hasChartlet,chartletFiles,chartletCount,hasVolume,
                hasMixAudio,mixAudioFile,audioLoopCount,outputFile,inputArgs.toString(),formatArgs.toString(),overwriteArgs.toString(),
                filterComplexArgs.toString(),fullFilterGraph.toString(),mapArgs.toString(),videoOutLabel.toString(),audioOutLabel.toString(),
                videoCodecArgs.toString(), videoCodecName.toString(), pixelFormatArgs.toString(),
                pixelFormatName.toString(),videoBitrateArgs.toString(),outputBitrateText.toString(),hasCut,
                seekArgs.toString(),seekTimeText.toString(),durationArgs.toString(),durationText.toString(),
                outputDuration,hasVideoOutput,mediaCodecEnabled,hasColourAdjust,haveAudio,mediaCodec);


        // Progress is reported once after the native run, with the output duration in seconds as
        // both the current and the total value.
        if (callBack != null) {
            Log.d(logTag, " manual process totalDuration = " + outputDuration);
            callBack.progress(outputDuration, outputDuration);
        }

        // On failure the partly written output file is deleted and 11 is returned.
        if (result != 0) {
            File failureFile = new File(outputFile);
            if (failureFile.exists())
                failureFile.delete();
            return 11;
        }
        else {
            return 0;
        }
    }


    @Override
    public final int snapShot(SnapshotPara snapPara) {
        if (!LicenseChecker.Holder.INSTANCE.verified) {
            lsLogUtil.instance().e(logTag, "snapShot but not verify : ");
            return -1;
        }

        if (snapPara == null || snapPara.getInputFile() == null)
            return 2;


        if (snapPara.getOutputFile() == null)
            return 3;
        synchronized (this) {
            if (busy)
                return 1;
            busy = true;
        }

        inputFile = snapPara.getInputFile();
        snapshotOffset = snapPara.getOffset();
        snapshotDuration = snapPara.getDuration();
        snapshotInterval = snapPara.getInterval();
        snapshotWidth = snapPara.getPicWidth();
        snapshotHeight = snapPara.getPicHeight();
        outputFile = snapPara.getOutputFile();

        // Creates the output's parent folders; the result is ignored.
        ensureDirectories(null, outputFile);
        //convert parameters to command strings and then call native interface
        inputArgs.delete(0, inputArgs.length());
        formatArgs.delete(0, formatArgs.length());
        overwriteArgs.delete(0, overwriteArgs.length());
        seekArgs.delete(0, seekArgs.length());
        durationArgs.delete(0, durationArgs.length());
        durationText.delete(0, durationText.length());
        vframesArgs.delete(0, vframesArgs.length());
        videoFilterArgs.delete(0, videoFilterArgs.length());
        scaleFilterName.delete(0, scaleFilterName.length());
        frameRateText.delete(0, frameRateText.length());
        frameRateArgs.delete(0, frameRateArgs.length());
        mjpegCodecName.delete(0, mjpegCodecName.length());
        image2FormatName.delete(0, image2FormatName.length());
        snapshotSeekFilter.delete(0, snapshotSeekFilter.length());


        inputArgs.append("-i");
        formatArgs.append("-f");
        overwriteArgs.append("-y");
        seekArgs.append("-ss");
        durationArgs.append("-t");
        vframesArgs.append("-vframes");
        videoFilterArgs.append("-vf");
        scaleFilterName.append("scale=");
        frameRateArgs.append("-r");
        mjpegCodecName.append("mjpeg");
        image2FormatName.append("image2");

        TranscodingNative.FfmpegTranscodingInit(snapPara != null ? snapPara.getCallBack() : null);
        // The do-while(false) runs once, and each failure breaks out with its code, so every path
        // reaches the shared cleanup below.
        int result = 11;
        boolean trySnapshot = false;
        SInputFileInfo snapshotFileInfo = new SInputFileInfo();

        do {
            if (inputFile != null) {
                result = TranscodingNative.FfmpegTranscodingGetInputInfo(inputFile, snapshotFileInfo);
                if (result != 0) {
                    result = 4;
                    break;
                }

                if (snapshotFileInfo.iDurationMS <= 0 || snapshotFileInfo.iVideoWidth <= 0 || snapshotFileInfo.iVideoHeight <= 0) {
                    result = 5;
                    break;
                }

                // A file without a video stream returns 4 here, not 6 as in runTranscode.
                if (snapshotFileInfo.iHaveVideo == 0) {
                    result = 4;
                    break;
                }

                // The picture size must be positive (32) and no larger than the source (31).
                if (snapshotWidth > snapshotFileInfo.iVideoWidth || snapshotHeight > snapshotFileInfo.iVideoHeight) {
                    result = 31;
                    break;
                }

                if (snapshotWidth <= 0 || snapshotHeight <= 0) {
                    result = 32;
                    break;
                }

                snapshotInputDuration = snapshotFileInfo.iDurationMS;

                // The offset, in seconds, must lie within the file (29), and the interval must not
                // be negative (30).
                if (snapshotOffset > 1.0 * snapshotInputDuration/1000 || snapshotOffset < 0) {
                    result = 29;
                    break;
                }

                if (snapshotInterval < 0.0f) {
                    result = 30;
                    break;
                }


                //check duration and offset
                if (1.0 * snapshotInputDuration/1000 - snapshotOffset < 0.5) {
                    snapshotOffset = (float) (1.0*snapshotInputDuration/1000 - 0.5);
                    if (snapshotOffset <= 0.0f)
                        snapshotOffset = 0.0f;
                }

                snapshotSeekFilter.append(snapshotOffset);
                scaleFilterName.append(snapshotWidth);
                scaleFilterName.append("x");
                scaleFilterName.append(snapshotHeight);

                //capture multiple pictures
                if (snapshotInterval != 0) {
                    if (snapshotDuration <= 0.0f)
                        snapshotDuration = (float) (1.0 * snapshotInputDuration/1000);

                    if (snapshotOffset + snapshotInterval > 1.0 * snapshotInputDuration/1000) {
                        result = 34;
                        break;
                    }

                    if (snapshotOffset + snapshotDuration > 1.0 * snapshotInputDuration/1000) {
                        snapshotDuration = (float) (1.0*snapshotInputDuration/1000 - snapshotOffset);
                    }

                    frameRateText.append(1.0/snapshotInterval);
                    durationText.append(snapshotDuration);

                    snapshotMultiple = true;
                }
                else {
                    // An interval of 0 takes one picture; frameRateText and durationText stay
                    // empty.
                    snapshotMultiple = false;
                }


                result = TranscodingNative.FfmpegSnapshot(inputFile,outputFile,snapshotMultiple,inputArgs.toString(),formatArgs.toString(),overwriteArgs.toString(),videoFilterArgs.toString(),scaleFilterName.toString(),frameRateText.toString(),seekArgs.toString(),frameRateArgs.toString(),
                        snapshotSeekFilter.toString(),durationArgs.toString(),durationText.toString(),vframesArgs.toString(),mjpegCodecName.toString(),image2FormatName.toString(),snapshotDuration);
                // Progress is reported once, with the capture duration truncated to whole seconds
                // as both values.
                if ((snapPara != null) && (snapPara.getCallBack() != null)) {
                    Log.d(logTag, " manual FfmpegSnapshot totalDuration = " + snapshotDuration);
                    snapPara.getCallBack().progress((int)snapshotDuration,(int)snapshotDuration);
                }

                if (result != 0) {
                    result = 11;
                    break;
                }

            }
            else {
                result = 4;
                break;
            }
            trySnapshot = true;
        } while(false);


        // trySnapshot is reached only when no check broke out, so success is reported as 0.
        if (trySnapshot == true)
            result = 0;


        // Both paths are cleared, so a later stopVODProcess has no output file to delete.
        inputFile = null;
        outputFile = null;
        TranscodingNative.FfmpegUninitTranscoding();

        busy = false;
        return result;
    }

}
