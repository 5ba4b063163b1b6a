/*
 * Drives a whole cast end to end under Robolectric. Each test opens the Broadcast screen, feeds a
 * fake DNS-SD discovery and resolve that point at two loopback listeners, answers the capture and
 * permission prompts, and starts the service the app asked for. The test then plays the receiver.
 * It reads length-prefixed JSON control packets on one connection and 16-byte-headed video packets
 * on the other. The shadow codec publishes the encoder the app starts in a static field, so
 * queueEncodedFrame can push bytes through the pass-through codec as if the screen had been
 * encoded. setUp clears that field, and tearDown clears the session's running flag and closes
 * every socket.
 */
package com.pelrorel.easycast;

import static com.pelrorel.easycast.Screens.idle;
import static com.pelrorel.easycast.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import app.airplay.CastSession;

/**
 * Issue 5: the cast from the Start button of the Broadcast screen, through the fragment and the
 * service as the app joins them, to a receiver on 127.0.0.1 played by the test. The screen and the
 * hardware encoder are device parts: Robolectric's codec turns what is queued into it into output,
 * so the test plays the screen by queueing encoded bytes into the encoder the app started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CastTest.ShadowScreenEncoder.class)
public class CastTest {
    /**
     * Minimal SPS and PPS NAL units without start codes. The encoder's output format gets them in
     * Annex B form through annexB, and the first video packet must carry them back stripped of the
     * start code.
     */
    private static final byte[] SPS = {0x67, 0x42, 0x00, 0x1f};
    private static final byte[] PPS = {0x68, (byte) 0xce, 0x3c};

    /**
     * Robolectric's codec, keeping the encoder the app starts within the test's reach, with an
     * input surface as a device's encoder gives (Robolectric's is null).
     */
    @Implements(MediaCodec.class)
    public static class ShadowScreenEncoder extends ShadowMediaCodec {
        /**
         * Written by native_start on whichever thread starts the codec and read by
         * queueEncodedFrame on the test thread, hence volatile. It stays null until the app starts
         * its encoder.
         */
        static volatile MediaCodec started;
        /**
         * Robolectric injects the real MediaCodec that this shadow backs, so native_start can
         * publish it.
         */
        @RealObject MediaCodec self;

        @Implementation
        protected void native_start() {
            // Publishing only after the real start means a waiter in queueEncodedFrame never gets
            // a codec that cannot yet take input buffers.
            super.native_start();
            started = self;
        }

        @Implementation
        public Surface createInputSurface() {
            // A Surface on a texture named 0, so the app's capture gets a non-null input surface
            // to render into.
            return new Surface(new SurfaceTexture(0));
        }
    }

    private MainActivity activity;
    private BroadcastFragment fragment;
    private ServerSocket controlServer;
    private ServerSocket videoServer;
    private Socket control;
    private Socket video;
    private ServiceController<MediaProjectionService> service;

    @Before
    public void setUp() throws IOException {
        // Clears an encoder left by an earlier test, so queueEncodedFrame waits for the one this
        // test's app starts.
        ShadowScreenEncoder.started = null;

        // An H.264 encoder whose output format carries the parameter sets, as a device's does.
        MediaCodecInfo.CodecProfileLevel main = new MediaCodecInfo.CodecProfileLevel();
        // Main profile at level 4.1 is the single profile and level the codec list reports for
        // this encoder.
        main.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
        main.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // Registers the encoder in the codec list with surface input as its only colour format, so
        // the app's lookup for an AVC encoder finds it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {main})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // Backs that encoder with a codec using 4096-byte input and output buffers. Each queued
        // input is copied unchanged to the output, so whatever the test queues comes out as the
        // encoder's output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                        // Runs when the app configures the encoder. It puts the parameter sets
                        // into the format as csd-0 and csd-1, each with a 4-byte start code, so
                        // the app can send them before any frame.
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(annexB(SPS)));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(annexB(PPS)));
                    }
                }));

        // The control listener's address and port reach the app through the resolve in pressStart;
        // the video listener's port reaches it in the setup reply.
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, and a backlog of 1 covers the single connection
        // each listener takes.
        controlServer = new ServerSocket(0, 1, loopback);
        videoServer = new ServerSocket(0, 1, loopback);
        // A 5 s accept timeout turns an app that never connects into a failed test instead of a
        // hang.
        controlServer.setSoTimeout(5000);
        videoServer.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws IOException {
        // Ends the session's threads before the next test.
        if (CastSession.instance != null) {
            CastSession.instance.running = false;
        }
        // Any of these can still be null when a test failed before it opened or accepted them,
        // hence the null check.
        for (Closeable c : new Closeable[] {control, video, controlServer, videoServer}) {
            if (c != null) {
                c.close();
            }
        }
    }

    @Test
    public void startStreamsTheParameterSetsAndFramesToTheReceiver() throws Exception {
        openBroadcastScreen();
        // Premium is set before Start so no upgrade dialog stands between the click and the
        // capture request.
        AppSession.getInstance().isPremium = true;
        pressStart();
        answerCapture();
        startRequestedService();
        // The service must have posted a foreground notification during its start command.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        JSONObject setup = acceptSetup();
        assertEquals("setup", setup.getString("command"));
        JSONArray streams = setup.getJSONObject("data").getJSONArray("streams");
        // The app's request lists the audio stream first (type 96, two channels) and the H.264
        // video stream second (type 110).
        assertEquals(96, streams.getJSONObject(0).getInt("type"));
        assertEquals(2, streams.getJSONObject(0).getInt("channels"));
        assertEquals(110, streams.getJSONObject(1).getInt("type"));
        assertEquals("h264", streams.getJSONObject(1).getString("codec"));

        // Parameter packet: type 1, then each set after an int32 LE length, without start code.
        ByteBuffer packet = readVideoPacket();
        assertEquals(1, packet.getShort(4));
        // Expected payload for a 4-byte SPS and a 3-byte PPS: 8 + 4 + 3 = 15 bytes, laid out as
        // length 4, SPS, length 3, PPS, with the lengths little-endian.
        ByteBuffer sets = ByteBuffer.allocate(8 + SPS.length + PPS.length).order(ByteOrder.LITTLE_ENDIAN);
        sets.putInt(SPS.length).put(SPS).putInt(PPS.length).put(PPS);
        assertArrayEquals(sets.array(), payload(packet));

        // A frame of two NAL units: type 0, orientation 8 (display rotation 0), pts in ms, and
        // 4-byte big-endian lengths in place of the start codes.
        queueEncodedFrame(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 0, 0, 0, 1, 0x41, 3}, 66_000);
        packet = readVideoPacket();
        assertEquals(0, packet.getShort(4));
        assertEquals(8, packet.getShort(6));
        assertEquals(66, packet.getLong(8));
        assertArrayEquals(new byte[] {0, 0, 0, 3, 0x65, 1, 2, 0, 0, 0, 2, 0x41, 3}, payload(packet));

        // The button must read Stop while the cast runs. It is polled because the label can change
        // after the frame has already been read here.
        waitUntil(() -> startButtonText().equals(activity.getString(R.string.stop)));
    }

    @Test
    public void stopSendsTeardownAndShowsStartAgain() throws Exception {
        startPremiumCast();

        // A second click on the same button, which now reads Stop, makes the app request the
        // service's stop.
        activity.findViewById(R.id.button_start).performClick();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MediaProjectionService.class.getName(), stopped.getComponent().getClassName());
        // Robolectric only records the stop request, so the test destroys the service itself, as
        // the system would.
        service.destroy();

        // The app sends teardown on the control connection, and the test, as receiver, answers
        // with its own teardown before the button is checked.
        DataInputStream in = new DataInputStream(control.getInputStream());
        assertEquals("teardown", new JSONObject(new String(readPacket(in))).getString("command"));
        writePacket("{\"command\":\"teardown\"}");
        idle();
        assertEquals(activity.getString(R.string.start), startButtonText());
        // The capture ends and closes the stream connection.
        assertEquals(-1, video.getInputStream().read());
    }

    @Test
    public void aReceiverThatDropsTheConnectionEndsTheCastWithReceiverTerminated() throws Exception {
        startPremiumCast();

        // Linger 0 makes close send a reset instead of a normal close, so the app's later writes
        // to the video connection fail instead of being buffered.
        video.setSoLinger(true, 0);
        video.close();
        control.close();
        // The app finds the receiver gone when it writes the next frame.
        long deadline = System.currentTimeMillis() + 5000;
        // Queues frames 33 000 us apart with a 600 ms pause each, until the session stops running
        // or 5 s pass.
        for (long pts = 0; CastSession.getInstance().running && System.currentTimeMillis() < deadline; pts += 33_000) {
            try {
                // The app may release the encoder between the loop check and this call, which then
                // throws IllegalStateException. Ignoring it lets the loop reach its own end check.
                queueEncodedFrame(new byte[] {0, 0, 0, 1, 0x41, 7}, pts);
            } catch (IllegalStateException encoderReleasedMeanwhile) {
            }
            Thread.sleep(600);
        }
        waitUntil(() -> startButtonText().equals(activity.getString(R.string.start)));
        // The latest toast tells why the cast ended.
        assertEquals(activity.getString(R.string.receiver_terminated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void theUpgradeDialogOfNonPremiumUsersLeadsToUpgradeToTheAdOrOnToCapture() throws Exception {
        openBroadcastScreen();
        // Built once, so each path's started activity can be compared with it by component.
        Intent captureIntent = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();

        // No thanks: the capture permission is asked.
        pressStart();
        // For a non-premium user, Start opens the dialog and starts no capture request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(captureIntent.getComponent(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());

        // Watch ad (the locale rule shows it here): the rewarded ad, then the capture permission.
        pressStart();
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // The ad path leaves BroadcastFragment.castStarting set before the capture request
        // follows.
        assertTrue(BroadcastFragment.castStarting);
        assertEquals(captureIntent.getComponent(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());

        // Upgrade: the Upgrade screen.
        pressStart();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Upgrade starts no activity for result; the navigation moves to the Upgrade destination
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(R.id.UpgradeFragment,
                NavHostFragment.findNavController(fragment).getCurrentDestination().getId());
    }

    @Test
    public void aRefusedRecordAudioPermissionCastsWithoutAudio() throws Exception {
        openBroadcastScreen();
        AppSession.getInstance().isPremium = true;
        // With sendAudio on, the app asks for RECORD_AUDIO after the capture is allowed.
        AppSettings.getInstance().sendAudio = true;
        pressStart();
        answerCapture();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // The denial is handed straight to the activity, as the system's permission dialog would
        // deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();

        Intent intent = startRequestedService();
        // The default is true, so only an explicit false extra passes this check.
        assertFalse(intent.getBooleanExtra("streamAudio", true));
        assertEquals("setup", acceptSetup().getString("command"));
        assertEquals(1, readVideoPacket().getShort(4));
        // No audio socket was opened for this session.
        assertNull(CastSession.getInstance().audioSocket);
    }

    // ---- the app's steps, as a user and the system take them ----

    /** The Broadcast screen of a new process, with a receiver announced. */
    private void openBroadcastScreen() {
        activity = Screens.start();
        fragment = Screens.openBroadcast(activity);
        // The receiver announces itself over DNS-SD.
        NsdServiceInfo found = new NsdServiceInfo();
        // The name joins a display name and a device type with a pipe, as the receiver's own
        // announcement does in ReceiveScreenTest.
        found.setServiceName("Living room|TV");
        found.setServiceType("_screencast._tcp");
        // Calls the fragment's discovery listener directly, standing in for the platform reporting
        // the service.
        fragment.serviceBrowser.discoveryListener.onServiceFound(found);
        idle();
    }

    /** Start, with the checked receiver resolved to the test's receiver. */
    private void pressStart() {
        // Fails early if the discovered receiver has not enabled Start.
        assertTrue(activity.findViewById(R.id.button_start).isEnabled());
        activity.findViewById(R.id.button_start).performClick();
        // The click starts a resolve of the first listed service; the test answers it with the
        // control listener's address and port.
        NsdServiceInfo found = fragment.serviceBrowser.services.get(0).getService();
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(found.getServiceName());
        resolved.setHost(controlServer.getInetAddress());
        resolved.setPort(controlServer.getLocalPort());
        // Only the first resolve listener registered for that service is answered.
        shadowOf(fragment.serviceBrowser.getNsdManager()).getResolveListeners(found).get(0).onServiceResolved(resolved);
        idle();
    }

    private void answerDialog(int button) {
        // Takes the most recent dialog, so each answer goes to the one the last Start opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        idle();
    }

    /** The user allows the screen capture; the result carries the projection token. */
    private void answerCapture() {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle token = new Bundle();
        // Any Binder serves as the token, stored under the platform's media projection extra key.
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(token));
        idle();
    }

    /** The system starts the service the app asked for. */
    private Intent startRequestedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaProjectionService.class.getName(), intent.getComponent().getClassName());
        // Builds and starts the service with the app's own intent, so its extras reach the start
        // command, using flags 0 and startId 1.
        service = Robolectric.buildService(MediaProjectionService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    private void startPremiumCast() throws Exception {
        openBroadcastScreen();
        AppSession.getInstance().isPremium = true;
        pressStart();
        answerCapture();
        startRequestedService();
        acceptSetup();
        // Consumes the parameter-set packet so the callers begin at the frame stream.
        readVideoPacket();
        waitUntil(() -> startButtonText().equals(activity.getString(R.string.stop)));
    }

    // ---- the receiver's side (wire protocol) ----

    /** Takes the setup request, answers with the video port, and takes the stream connection. */
    private JSONObject acceptSetup() throws Exception {
        // The app connects to control after the resolve; the accepted socket gets a 5 s read
        // timeout.
        control = controlServer.accept();
        control.setSoTimeout(5000);
        JSONObject setup = new JSONObject(new String(readPacket(new DataInputStream(control.getInputStream()))));
        // The reply gives the video listener's port for type 110 and port 9 for type 96.
        writePacket("{\"command\":\"setup\",\"data\":{\"streams\":[{\"type\":110,\"dataPort\":"
                + videoServer.getLocalPort() + "},{\"type\":96,\"dataPort\":9}]}}");
        // The app opens the video connection only after the reply, so this accept must follow
        // writePacket.
        video = videoServer.accept();
        video.setSoTimeout(5000);
        return setup;
    }

    private static byte[] readPacket(DataInputStream in) throws IOException {
        byte[] length = new byte[4];
        in.readFully(length);
        // A 4-byte little-endian length, then that many bytes. For example, length bytes 14 00 00
        // 00 read as 20.
        byte[] body = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(body);
        return body;
    }

    private void writePacket(String json) throws IOException {
        byte[] body = json.getBytes();
        // The length and the body go in two writes; the reader gets them whole either way because
        // it uses readFully.
        control.getOutputStream().write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length).array());
        control.getOutputStream().write(body);
    }

    /** One packet of the video connection: the 16-byte LE header and its payload. */
    private ByteBuffer readVideoPacket() throws IOException {
        DataInputStream in = new DataInputStream(video.getInputStream());
        byte[] header = new byte[16];
        in.readFully(header);
        // The header's first int is the payload length, so a 13-byte payload makes a 29-byte
        // buffer. Offsets 4, 6 and 8 hold the type, orientation and time that the tests read.
        ByteBuffer packet = ByteBuffer.allocate(16 + ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt());
        packet.put(header);
        in.readFully(packet.array(), 16, packet.capacity() - 16);
        // Returned little-endian so the callers' absolute getShort and getLong read the header
        // fields in the wire order.
        return packet.order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] payload(ByteBuffer packet) {
        // Everything after the 16-byte header.
        byte[] payload = new byte[packet.capacity() - 16];
        System.arraycopy(packet.array(), 16, payload, 0, payload.length);
        return payload;
    }

    // ---- helpers ----

    /** What the encoder would make of the screen: the test queues it as the encoder's input. */
    private static void queueEncodedFrame(byte[] annexB, long ptsUs) throws InterruptedException {
        // Polls every 10 ms, for up to 5 s, for the encoder the app starts. If none appears,
        // encoder stays null and the next call throws.
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowScreenEncoder.started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        MediaCodec encoder = ShadowScreenEncoder.started;
        // Waits up to 1 s for a free input buffer.
        int index = encoder.dequeueInputBuffer(1_000_000);
        encoder.getInputBuffer(index).put(annexB);
        // The pts is in microseconds; the pass-through codec emits the bytes as output with the
        // same time.
        encoder.queueInputBuffer(index, 0, annexB.length, ptsUs, 0);
    }

    private static byte[] annexB(byte[] nal) {
        // Prepends 00 00 00 01, so a 4-byte SPS becomes 8 bytes.
        return ByteBuffer.allocate(4 + nal.length).putInt(1).put(nal).array();
    }

    private String startButtonText() {
        return ((TextView) activity.findViewById(R.id.button_start)).getText().toString();
    }
}
