/*
 * Runs the transcoding library end to end through TranscodingImpl, on media that the ffmpeg
 * bundled by JavaCPP makes once for the class and that ffprobe then measures. Each test fills its
 * own fresh para objects and, except in the licence test, sets LicenseChecker's verified flag to
 * pass the licence check. It then calls VODProcess through vod, or snapShot, and checks the return
 * code and, through probe, the output's stream sizes and duration. The flag is cleared after each
 * test so that the licence state does not carry over.
 */
package com.netease.transcoding;

import com.netease.license.LicenseChecker;
import com.netease.transcoding.TranscodingAPI.*;

import org.bytedeco.javacpp.Loader;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The library through TranscodingImpl, with media that the same ffmpeg makes. Every test but the
 * licence one passes the check by setting verified itself.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscodingImplTest {
    /**
     * Static because makeMedia creates these files once and every test shares them.
     */
    private static File dir;
    private static String main, second, music, mark, chartlet1, chartlet2;

    /**
     * JUnit makes a new instance for each test, so these para objects start unset every time and
     * one test's settings never reach another.
     */
    private final TranscodingImpl impl = new TranscodingImpl();
    private final InputFilePara input = new InputFilePara();
    private final WaterMarkPara waterMark = new WaterMarkPara();
    private final ChartletPara chartlet = new ChartletPara();
    private final CropPara crop = new CropPara();
    private final ScalePara scale = new ScalePara();
    private final FileCutPara cut = new FileCutPara();
    private final MixAudioPara mix = new MixAudioPara();
    private final ColourAdjustPara colour = new ColourAdjustPara();
    private final TranscodePara transcode = new TranscodePara();
    private final OutputFilePara output = new OutputFilePara();
    private final SnapshotPara snapshot = new SnapshotPara();

    private static void ffmpeg(String... args) throws Exception {
        // Loader.load unpacks the bundled ffmpeg binary and returns its path; "-v error" keeps the
        // output quiet and "-y" overwrites files from earlier runs.
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        // inheritIO shows ffmpeg's errors in the test output, and a non-zero exit fails the
        // calling test at once.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /**
     * "codec_type,width,height" of each stream, then the duration, by ffprobe.
     */
    private static String[] probe(String file) throws Exception {
        // With csv=p=0 each stream prints one line, for example "video,320,240" and then "audio",
        // and the format duration comes last; for main.mp4 that gives a third line of about 6.
        Process process = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error", "-show_entries",
                "stream=codec_type,width,height:format=duration", "-of", "csv=p=0", file).start();
        // The output is read in full before waitFor, so a full pipe cannot stall ffprobe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        // Index 2 is the duration only when the file has exactly one video stream and one audio
        // stream, in that order.
        return out.split("\n");
    }

    private static void assertMedia(String file, String video, double seconds) throws Exception {
        String[] streams = probe(file);
        assertEquals(Arrays.asList(video, "audio"), Arrays.asList(streams).subList(0, 2));
        // The tolerance is 0.1 s, so a 4-second result must measure between 3.9 and 4.1.
        assertEquals(seconds, Double.parseDouble(streams[2]), 0.1);
    }

    @BeforeClass
    public static void makeMedia() throws Exception {
        dir = Files.createTempDirectory("media").toFile();
        main = new File(dir, "main.mp4").getPath();
        second = new File(dir, "second.mp4").getPath();
        music = new File(dir, "music.m4a").getPath();
        mark = new File(dir, "mark.png").getPath();
        chartlet1 = new File(dir, "c1.png").getPath();
        chartlet2 = new File(dir, "c2.png").getPath();
        // main is 6 s of 320x240 at 25 fps with a sine tone. second is 4 s of 320x180 with an 880
        // Hz tone, a different frame size from main.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=6", "-f", "lavfi", "-i", "sine=duration=6",
                "-c:v", "libopenh264", "-b:v", "500k", "-c:a", "aac", main);
        ffmpeg("-f", "lavfi", "-i", "testsrc2=size=320x180:rate=25:duration=4", "-f", "lavfi", "-i", "sine=frequency=880:duration=4",
                "-c:v", "libopenh264", "-b:v", "500k", "-c:a", "aac", second);
        // music is 2 s long; mark and the two chartlets are single-frame solid-colour pictures.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=220:duration=2", "-c:a", "aac", music);
        ffmpeg("-f", "lavfi", "-i", "color=red:size=32x32", "-frames:v", "1", mark);
        ffmpeg("-f", "lavfi", "-i", "color=blue:size=16x16", "-frames:v", "1", chartlet1);
        ffmpeg("-f", "lavfi", "-i", "color=green:size=16x16", "-frames:v", "1", chartlet2);
    }

    @After
    public void refuseAgain() {
        // verified lives on the checker's shared singleton, so it must be cleared; otherwise a
        // test that set it would leave the licence open for the licence test.
        LicenseChecker.Holder.INSTANCE.verified = false;
    }

    private int vod(String out) {
        output.setOutputFile(out);
        // Every stage object is passed on each call, so the stages a test never touches go in with
        // their defaults.
        return impl.VODProcess(input, waterMark, chartlet, crop, scale, cut, mix, colour, transcode, output, RuntimeEnvironment.getApplication());
    }

    @Test
    public void everyCallRefusesWithoutALicence() {
        String out = new File(dir, "refused.mp4").getPath();
        input.setInputMainFileArray(new String[]{main});
        snapshot.setInputFile(main);
        snapshot.setOutputFile(out);

        // An arbitrary key fails init, and afterwards VODProcess and snapShot both return -1 and
        // write no output.
        assertFalse(impl.init(RuntimeEnvironment.getApplication(), "any-key"));
        assertEquals(-1, vod(out));
        assertEquals(-1, impl.snapShot(snapshot));
        // stopVODProcess with no job running must return without throwing.
        impl.stopVODProcess();
        assertFalse(new File(out).exists());
    }

    @Test
    public void editsOneInputWithEveryStage() throws Exception {
        LicenseChecker.Holder.INSTANCE.verified = true;
        input.setInputMainFileArray(new String[]{main});
        input.setVideoFadeDuration(1);
        waterMark.setWaterMarkFile(mark);
        waterMark.setxPos(8);
        waterMark.setyPos(8);
        waterMark.setWaterMarkDuration(2);
        chartlet.setChartletFileArray(new String[]{chartlet1, chartlet2});
        chartlet.setChartletFreq(2);
        chartlet.setChartletLoop(1);
        chartlet.setChartletDuration(3);
        crop.setCropTargetWidth(240);
        crop.setCropTargetHeight(180);
        scale.setScaleTargetWidth(160);
        scale.setScaleTargetHeight(120);
        // The 6-s main is cut from second 1 for 4 s and cropped to 240x180, then scaled to
        // 160x120, so the output measures 160x120 and about 4 s.
        cut.setOffset(1);
        cut.setDuration(4);
        mix.setInputSecondaryFile(music);
        mix.setVolumeLevel(1.0f);
        mix.setMixAudioVolumeLevel(0.5f);
        mix.setAudioFadeDuration(1);
        colour.setBrightness(0.1f);
        colour.setHue(30);
        transcode.setOutBitrate(500000);
        String out = new File(dir, "edit/out.mp4").getPath();

        assertEquals(0, vod(out));
        assertMedia(out, "video,160,120", 4);
    }

    @Test
    public void joinsInputsAtOneEncodeSize() throws Exception {
        LicenseChecker.Holder.INSTANCE.verified = true;
        input.setInputMainFileArray(new String[]{main, second});
        // Inputs of 320x240 and 320x180 are encoded at a single 320x240 size, and their lengths of
        // 6 s and 4 s join into 10 s.
        input.setVideoEncodeWidth(320);
        input.setVideoEncodeHeight(240);
        transcode.setOutBitrate(500000);
        String out = new File(dir, "joined.mp4").getPath();

        assertEquals(0, vod(out));
        assertMedia(out, "video,320,240", 10);

        // A crop equal to the whole encode frame must still succeed, with the same result.
        crop.setCropTargetWidth(320);
        crop.setCropTargetHeight(240);
        assertEquals(0, vod(out));
        assertMedia(out, "video,320,240", 10);
    }

    @Test
    public void laterStagesWorkOnTheFrameThatCropAndScaleLeave() throws Exception {
        LicenseChecker.Holder.INSTANCE.verified = true;
        input.setInputMainFileArray(new String[]{main});
        transcode.setOutBitrate(500000);
        // Cropping to 160x120 and then scaling to 320x240 gives an output at the scale size, not
        // the crop size.
        crop.setCropTargetWidth(160);
        crop.setCropTargetHeight(120);
        scale.setScaleTargetWidth(320);
        scale.setScaleTargetHeight(240);
        String out = new File(dir, "rescaled.mp4").getPath();
        assertEquals(0, vod(out));
        assertMedia(out, "video,320,240", 6);

        // Zero crop sizes turn crop off. A chartlet at x 400 is accepted here because the frame is
        // 640 wide after scaling, while the source is only 320 wide.
        crop.setCropTargetWidth(0);
        crop.setCropTargetHeight(0);
        scale.setScaleTargetWidth(640);
        scale.setScaleTargetHeight(480);
        chartlet.setChartletFileArray(new String[]{chartlet1});
        chartlet.setxChartletPos(400);
        chartlet.setChartletFreq(1);
        chartlet.setChartletDuration(2);
        assertEquals(0, vod(out));
        assertMedia(out, "video,640,480", 6);
    }

    @Test
    public void mixLoopsAFileShorterThanASecond() throws Exception {
        LicenseChecker.Holder.INSTANCE.verified = true;
        String blip = new File(dir, "blip.m4a").getPath();
        // A half-second file mixed under 6 s of main audio; the output keeps main's 6 s length.
        ffmpeg("-f", "lavfi", "-i", "sine=duration=0.5", "-c:a", "aac", blip);
        input.setInputMainFileArray(new String[]{main});
        mix.setInputSecondaryFile(blip);
        mix.setVolumeLevel(1.0f);
        mix.setMixAudioVolumeLevel(0.5f);
        transcode.setOutBitrate(500000);
        String out = new File(dir, "mixed.mp4").getPath();

        assertEquals(0, vod(out));
        assertMedia(out, "video,320,240", 6);
    }

    @Test
    public void snapshotsOnePictureAndASeries() throws Exception {
        LicenseChecker.Holder.INSTANCE.verified = true;
        snapshot.setInputFile(main);
        snapshot.setOffset(1);
        snapshot.setPicWidth(160);
        snapshot.setPicHeight(120);
        // One 160x120 picture taken at second 1, written into a snap folder that does not exist
        // yet.
        snapshot.setOutputFile(new File(dir, "snap/one.jpg").getPath());
        assertEquals(0, impl.snapShot(snapshot));
        assertEquals("video,160,120", probe(snapshot.getOutputFile())[0]);

        File series = new File(dir, "series");
        // With interval 1 and duration 3 the output name is a pattern; pic%02d numbers the
        // pictures from 01, so three pictures end at pic03.jpg.
        snapshot.setInterval(1);
        snapshot.setDuration(3);
        snapshot.setOutputFile(new File(series, "pic%02d.jpg").getPath());
        assertEquals(0, impl.snapShot(snapshot));
        assertEquals(3, series.list().length);
        assertEquals("video,160,120", probe(new File(series, "pic03.jpg").getPath())[0]);
    }

    @Test
    public void stopEndsTheJobAndDeletesItsOutput() throws Exception {
        LicenseChecker.Holder.INSTANCE.verified = true;
        String longInput = new File(dir, "long.mp4").getPath();
        // A 120-s 640x480 input, long enough that the job is still running when stopVODProcess is
        // called.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x480:rate=25:duration=120", "-c:v", "mpeg4", longInput);
        input.setInputMainFileArray(new String[]{longInput});
        scale.setScaleTargetWidth(320);
        scale.setScaleTargetHeight(240);
        transcode.setOutBitrate(500000);
        final File out = new File(dir, "stopped.mp4");
        // -100 shows that the job thread has not returned yet.
        final int[] result = {-100};
        Thread job = new Thread(() -> result[0] = vod(out.getPath()));
        job.start();
        // Waits up to 10 s (200 x 50 ms) for the output file to appear, which shows the job has
        // started writing.
        for (int i = 0; i < 200 && !out.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(out.exists());

        impl.stopVODProcess();
        job.join(20000);
        // A stopped job returns 11 and deletes its partial output.
        assertEquals(11, result[0]);
        assertFalse(out.exists());
    }

    @Test
    public void badParametersGetTheirErrorCodes() {
        LicenseChecker.Holder.INSTANCE.verified = true;
        String out = new File(dir, "bad.mp4").getPath();
        // A null context gives 3. No input files, or an input file that does not exist, gives 4.
        assertEquals(3, impl.VODProcess(input, waterMark, chartlet, crop, scale, cut, mix, colour, transcode, output, null));
        assertEquals(4, vod(out));
        input.setInputMainFileArray(new String[]{new File(dir, "missing.mp4").getPath()});
        assertEquals(4, vod(out));

        input.setInputMainFileArray(new String[]{main});
        // A 400x100 crop is wider than the 320x240 source and gives 15. A 200x100 crop fits and
        // the call then returns 37. Once a bitrate is set, saturation 2.5 gives 40.
        crop.setCropTargetWidth(400);
        crop.setCropTargetHeight(100);
        assertEquals(15, vod(out));
        crop.setCropTargetWidth(200);
        assertEquals(37, vod(out));
        transcode.setOutBitrate(500000);
        colour.setSaturation(2.5f);
        assertEquals(40, vod(out));
        // None of these failed calls leaves an output file behind.
        assertFalse(new File(out).exists());

        snapshot.setInputFile(main);
        snapshot.setOutputFile(new File(dir, "bad.jpg").getPath());
        snapshot.setPicWidth(640);
        snapshot.setPicHeight(120);
        // For snapshots, width 640 against the 320-wide source gives 31, width 0 gives 32, and
        // offset 10 past the end of the 6-s input gives 29.
        assertEquals(31, impl.snapShot(snapshot));
        snapshot.setPicWidth(0);
        assertEquals(32, impl.snapShot(snapshot));
        snapshot.setPicWidth(160);
        snapshot.setOffset(10);
        assertEquals(29, impl.snapShot(snapshot));
    }
}
