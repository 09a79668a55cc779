/*
 * Walks through the transcoding library's calls in the order an app makes them: init with a
 * licence key, one VODProcess job that cuts, scales, watermarks and re-encodes a clip, one
 * snapShot, then stopVODProcess. Every para object is filled by setters and passed straight in,
 * and the stages that are not wanted go in as freshly constructed, unset objects. Results are only
 * printed, never asserted, so running it under Robolectric shows the calls without checking them.
 */
package com.cc.chiChaoKeJi.xiniuhui;

import android.content.Context;

import com.netease.transcoding.TranscodingAPI.*;
import com.netease.transcoding.TranscodingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The README's example, not a test: app code using the transcoding library as a caller does.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscodingExample {

    @Test
    public void example() {
        Context context = RuntimeEnvironment.getApplication();
        // All paths below are built from this one folder, so clip.mp4 and logo.png must already be
        // there before the job runs.
        String folder = context.getExternalFilesDir(null).getPath();

        TranscodingImpl transcoding = new TranscodingImpl();
        // init's boolean is printed, not checked; the library's own tests show that while the
        // licence is unverified, later calls return -1 and write nothing.
        System.out.println("init: " + transcoding.init(context, "your licence key"));

        // Cut seconds 2 to 7 of a clip, scale it to 640x360 and lay a watermark over it.
        InputFilePara input = new InputFilePara();
        input.setInputMainFileArray(new String[]{folder + "/clip.mp4"});
        WaterMarkPara waterMark = new WaterMarkPara();
        waterMark.setWaterMarkFile(folder + "/logo.png");
        waterMark.setWaterMarkDuration(5);
        ScalePara scale = new ScalePara();
        scale.setScaleTargetWidth(640);
        scale.setScaleTargetHeight(360);
        FileCutPara cut = new FileCutPara();
        cut.setOffset(2);
        cut.setDuration(5);
        TranscodePara transcode = new TranscodePara();
        transcode.setOutBitrate(1000000);
        OutputFilePara output = new OutputFilePara();
        output.setOutputFile(folder + "/edited/clip.mp4");
        // VODProcess takes every stage in a fixed argument order; chartlet, crop, mix and colour
        // go in empty here. In the library's tests a result of 0 means success.
        int result = transcoding.VODProcess(input, waterMark, new ChartletPara(), new CropPara(), scale, cut,
                new MixAudioPara(), new ColourAdjustPara(), transcode, output, context);
        System.out.println("VODProcess: " + result);

        // One 320x180 picture at second 3.
        SnapshotPara snapshot = new SnapshotPara();
        snapshot.setInputFile(folder + "/clip.mp4");
        snapshot.setOutputFile(folder + "/snap.jpg");
        snapshot.setOffset(3);
        snapshot.setPicWidth(320);
        snapshot.setPicHeight(180);
        System.out.println("snapShot: " + transcoding.snapShot(snapshot));

        // VODProcess only returns once its job ends, so by this point there is no job left for
        // stopVODProcess to end.
        transcoding.stopVODProcess();
        System.out.println("output made: " + new File(folder + "/edited/clip.mp4").exists());
    }
}
