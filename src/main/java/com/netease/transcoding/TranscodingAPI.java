package com.netease.transcoding;

import android.content.Context;

/**
 * The transcoding API. Every call but init refuses (-1) until init's licence check has passed.
 */
public abstract class TranscodingAPI {

    public abstract boolean init(Context context, String sdkLicenceKey);

    /**
     * Edits the main input(s) into the output file. Returns 0 on success or an error code.
     */
    public abstract int VODProcess(InputFilePara inputPara, WaterMarkPara waterMarkPara, ChartletPara chartletPara, CropPara cropPara, ScalePara scalePara, FileCutPara fileCutPara, MixAudioPara mixAudioPara, ColourAdjustPara colourAdjustPara, TranscodePara transcodePara, OutputFilePara outPara, Context context);

    public abstract int snapShot(SnapshotPara snapPara);

    /**
     * Ends the running job and deletes its partial output.
     */
    public abstract void stopVODProcess();

    /**
     * The main input files: one is edited, several are joined at one encode size.
     */
    public static class InputFilePara {
        private String[] inputMainFileArray;
        private int videoFadeDuration;
        private int videoEncodeWidth;
        private int videoEncodeHeight;

        public String[] getInputMainFileArray() {
            return inputMainFileArray;
        }

        public void setInputMainFileArray(String[] inputMainFileArray) {
            this.inputMainFileArray = inputMainFileArray;
        }

        public int getVideoFadeDuration() {
            return videoFadeDuration;
        }

        public void setVideoFadeDuration(int videoFadeDuration) {
            this.videoFadeDuration = videoFadeDuration;
        }

        public int getVideoEncodeWidth() {
            return videoEncodeWidth;
        }

        public void setVideoEncodeWidth(int videoEncodeWidth) {
            this.videoEncodeWidth = videoEncodeWidth;
        }

        public int getVideoEncodeHeight() {
            return videoEncodeHeight;
        }

        public void setVideoEncodeHeight(int videoEncodeHeight) {
            this.videoEncodeHeight = videoEncodeHeight;
        }
    }

    /**
     * A picture laid over the video; no file means none.
     */
    public static class WaterMarkPara {
        private String waterMarkFile;
        private int waterMarkMode;
        private int xPos;
        private int yPos;
        private int waterMarkOffset;
        private int waterMarkDuration;

        public String getWaterMarkFile() {
            return waterMarkFile;
        }

        public void setWaterMarkFile(String waterMarkFile) {
            this.waterMarkFile = waterMarkFile;
        }

        public int getWaterMarkMode() {
            return waterMarkMode;
        }

        public void setWaterMarkMode(int waterMarkMode) {
            this.waterMarkMode = waterMarkMode;
        }

        public int getxPos() {
            return xPos;
        }

        public void setxPos(int xPos) {
            this.xPos = xPos;
        }

        public int getyPos() {
            return yPos;
        }

        public void setyPos(int yPos) {
            this.yPos = yPos;
        }

        public int getWaterMarkOffset() {
            return waterMarkOffset;
        }

        public void setWaterMarkOffset(int waterMarkOffset) {
            this.waterMarkOffset = waterMarkOffset;
        }

        public int getWaterMarkDuration() {
            return waterMarkDuration;
        }

        public void setWaterMarkDuration(int waterMarkDuration) {
            this.waterMarkDuration = waterMarkDuration;
        }
    }

    /**
     * Pictures shown in turn, freq a second, over a time window; no files means none.
     */
    public static class ChartletPara {
        private String[] chartletFileArray;
        private int chartletMode;
        private int chartletFreq;
        private int chartletLoop;
        private int xChartletPos;
        private int yChartletPos;
        private int chartletOffset;
        private int chartletDuration;

        public String[] getChartletFileArray() {
            return chartletFileArray;
        }

        public void setChartletFileArray(String[] chartletFileArray) {
            this.chartletFileArray = chartletFileArray;
        }

        public int getChartletMode() {
            return chartletMode;
        }

        public void setChartletMode(int chartletMode) {
            this.chartletMode = chartletMode;
        }

        public int getChartletFreq() {
            return chartletFreq;
        }

        public void setChartletFreq(int chartletFreq) {
            this.chartletFreq = chartletFreq;
        }

        public int getChartletLoop() {
            return chartletLoop;
        }

        public void setChartletLoop(int chartletLoop) {
            this.chartletLoop = chartletLoop;
        }

        public int getxChartletPos() {
            return xChartletPos;
        }

        public void setxChartletPos(int xChartletPos) {
            this.xChartletPos = xChartletPos;
        }

        public int getyChartletPos() {
            return yChartletPos;
        }

        public void setyChartletPos(int yChartletPos) {
            this.yChartletPos = yChartletPos;
        }

        public int getChartletOffset() {
            return chartletOffset;
        }

        public void setChartletOffset(int chartletOffset) {
            this.chartletOffset = chartletOffset;
        }

        public int getChartletDuration() {
            return chartletDuration;
        }

        public void setChartletDuration(int chartletDuration) {
            this.chartletDuration = chartletDuration;
        }
    }

    /**
     * All zero means no crop.
     */
    public static class CropPara {
        private int xPos;
        private int yPos;
        private int cropTargetWidth;
        private int cropTargetHeight;

        public int getxPos() {
            return xPos;
        }

        public void setxPos(int xPos) {
            this.xPos = xPos;
        }

        public int getyPos() {
            return yPos;
        }

        public void setyPos(int yPos) {
            this.yPos = yPos;
        }

        public int getCropTargetWidth() {
            return cropTargetWidth;
        }

        public void setCropTargetWidth(int cropTargetWidth) {
            this.cropTargetWidth = cropTargetWidth;
        }

        public int getCropTargetHeight() {
            return cropTargetHeight;
        }

        public void setCropTargetHeight(int cropTargetHeight) {
            this.cropTargetHeight = cropTargetHeight;
        }
    }

    /**
     * Zero means no scale.
     */
    public static class ScalePara {
        private int scaleTargetWidth;
        private int scaleTargetHeight;

        public int getScaleTargetWidth() {
            return scaleTargetWidth;
        }

        public void setScaleTargetWidth(int scaleTargetWidth) {
            this.scaleTargetWidth = scaleTargetWidth;
        }

        public int getScaleTargetHeight() {
            return scaleTargetHeight;
        }

        public void setScaleTargetHeight(int scaleTargetHeight) {
            this.scaleTargetHeight = scaleTargetHeight;
        }
    }

    /**
     * Offset and duration in seconds; both zero means no cut.
     */
    public static class FileCutPara {
        private int offset;
        private int duration;

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    /**
     * A volume level of 0 leaves the volume alone; no secondary file means no mixing.
     */
    public static class MixAudioPara {
        private String inputSecondaryFile;
        private float volumeLevel;
        private float mixAudioVolumeLevel;
        private int audioFadeDuration;

        public String getInputSecondaryFile() {
            return inputSecondaryFile;
        }

        public void setInputSecondaryFile(String inputSecondaryFile) {
            this.inputSecondaryFile = inputSecondaryFile;
        }

        public float getVolumeLevel() {
            return volumeLevel;
        }

        public void setVolumeLevel(float volumeLevel) {
            this.volumeLevel = volumeLevel;
        }

        public float getMixAudioVolumeLevel() {
            return mixAudioVolumeLevel;
        }

        public void setMixAudioVolumeLevel(float mixAudioVolumeLevel) {
            this.mixAudioVolumeLevel = mixAudioVolumeLevel;
        }

        public int getAudioFadeDuration() {
            return audioFadeDuration;
        }

        public void setAudioFadeDuration(int audioFadeDuration) {
            this.audioFadeDuration = audioFadeDuration;
        }
    }

    /**
     * The defaults are the neutral values, which mean no adjustment.
     */
    public static class ColourAdjustPara {
        private float brightness;
        private float contrast = 1.0f;
        private float saturation = 1.0f;
        private float sharpenness;
        private float hue;

        public float getBrightness() {
            return brightness;
        }

        public void setBrightness(float brightness) {
            this.brightness = brightness;
        }

        public float getContrast() {
            return contrast;
        }

        public void setContrast(float contrast) {
            this.contrast = contrast;
        }

        public float getSaturation() {
            return saturation;
        }

        public void setSaturation(float saturation) {
            this.saturation = saturation;
        }

        public float getSharpenness() {
            return sharpenness;
        }

        public void setSharpenness(float sharpenness) {
            this.sharpenness = sharpenness;
        }

        public float getHue() {
            return hue;
        }

        public void setHue(float hue) {
            this.hue = hue;
        }
    }

    /**
     * The output video bitrate in bits a second, and the progress callback.
     */
    public static class TranscodePara {
        private int outBitrate;
        private TranscodingNative.NativeCallBack callBack;

        public int getOutBitrate() {
            return outBitrate;
        }

        public void setOutBitrate(int outBitrate) {
            this.outBitrate = outBitrate;
        }

        public TranscodingNative.NativeCallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(TranscodingNative.NativeCallBack callBack) {
            this.callBack = callBack;
        }
    }

    public static class OutputFilePara {
        private String outputFile;

        public String getOutputFile() {
            return outputFile;
        }

        public void setOutputFile(String outputFile) {
            this.outputFile = outputFile;
        }
    }

    /**
     * One picture at offset, or with an interval a series over duration, in seconds.
     */
    public static class SnapshotPara {
        private String inputFile;
        private String outputFile;
        private float offset;
        private float duration;
        private float interval;
        private int picWidth;
        private int picHeight;
        private TranscodingNative.NativeCallBack callBack;

        public String getInputFile() {
            return inputFile;
        }

        public void setInputFile(String inputFile) {
            this.inputFile = inputFile;
        }

        public String getOutputFile() {
            return outputFile;
        }

        public void setOutputFile(String outputFile) {
            this.outputFile = outputFile;
        }

        public float getOffset() {
            return offset;
        }

        public void setOffset(float offset) {
            this.offset = offset;
        }

        public float getDuration() {
            return duration;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }

        public float getInterval() {
            return interval;
        }

        public void setInterval(float interval) {
            this.interval = interval;
        }

        public int getPicWidth() {
            return picWidth;
        }

        public void setPicWidth(int picWidth) {
            this.picWidth = picWidth;
        }

        public int getPicHeight() {
            return picHeight;
        }

        public void setPicHeight(int picHeight) {
            this.picHeight = picHeight;
        }

        public TranscodingNative.NativeCallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(TranscodingNative.NativeCallBack callBack) {
            this.callBack = callBack;
        }
    }
}
