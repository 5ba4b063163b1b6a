/*
 * Exercises the receiver side. Each test opens the Receive screen and then plays a sender over
 * loopback: a TCP control connection with little-endian length-prefixed JSON, a TCP video
 * connection with 16-byte-headed packets, and UDP audio datagrams. The decoders registered in
 * setUp record the input bytes, formats and surfaces they get, which the test then asserts on.
 * Player geometry is checked by calling PlayerActivity's GL callbacks directly and reading its
 * vertex and texture buffers. The RemoteStreamPlayer and AppSettings singletons are cleared before
 * each test, and the player is stopped after it.
 */
package com.pelrorel.easycast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.android.Intents;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrorel.easycast.ScreenCast.RemoteStreamPlayer;
import com.pelrorel.easycast.ScreenCast.ScreenCastServer;
import com.pelrorel.easycast.decoder.VideoDecoder;
import com.pelrorel.easycast.util.NetworkUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The Receive screen, opened from the main screen, with a sender played by sockets on 127.0.0.1
 * speaking the wire protocol. The decoders are Robolectric's: they pass their input through.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveScreenTest {

    /** H.264 baseline SPS of a 320 x 240 picture, and a PPS and a frame the decoder only passes on. */
    static final byte[] SPS = {0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x05, 0x07, (byte) 0xe4};
    static final byte[] PPS = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    static final byte[] FRAME = {0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33};

    /**
     * Codec threads append to these lists while the test thread reads them; copy-on-write lists
     * allow that without locks.
     */
    final List<byte[]> videoInput = new CopyOnWriteArrayList<>();
    final List<MediaFormat> videoFormats = new CopyOnWriteArrayList<>();
    final List<Surface> videoSurfaces = new CopyOnWriteArrayList<>();
    final List<byte[]> played = new CopyOnWriteArrayList<>();
    /**
     * Collects each buffer written to any AudioTrack. It is added in setUp and removed in tearDown
     * so later tests do not feed this instance.
     */
    final ShadowAudioTrack.OnAudioDataWrittenListener audioListener = (track, data, format) -> played.add(data);
    MainActivity main;

    @Before
    public void setUp() {
        // Clears both singletons so each test starts from a fresh player and fresh settings.
        RemoteStreamPlayer.instance = null;
        AppSettings.instance = null;
        ShadowMediaCodec.CodecConfig.Codec video = new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                byte[] data = new byte[in.remaining()];
                in.get(data);
                videoInput.add(data);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                videoFormats.add(format);
                videoSurfaces.add(surface);
            }
        };
        // AVC and HEVC share the recording codec with 64 KiB (1 << 16) buffers.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, video));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, video));
        // The AAC decoder copies input to output, so AudioTrack receives exactly the bytes the
        // sender put in the datagram.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowAudioTrack.addAudioDataListener(audioListener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(audioListener);
        // Stops the player the screen started, so its sockets and threads do not run into the next
        // test.
        RemoteStreamPlayer.getInstance().stop();
    }

    @Test
    public void theScreenShowsThisDeviceAndAnnouncesIt() throws Exception {
        openReceiveScreen();

        // The displayed name is brand and model joined by a space; the announced name adds
        // |Android after it.
        String device = Build.BRAND + " " + Build.MODEL;
        assertEquals(device, ((TextView) main.findViewById(R.id.text_view_device)).getText().toString());
        View picture = main.findViewById(R.id.image_view_device);
        assertEquals(R.drawable.smartphone, shadowOf(picture.getBackground()).getCreatedFromResId());
        NsdServiceInfo info = shadowOf(nsdManager()).getRegisteredServiceInfo(RemoteStreamPlayer.getInstance().server.registrationListener);
        assertEquals(device + "|Android", info.getServiceName());
        assertEquals("_screencast._tcp", info.getServiceType());
        // The announced port is the one the receiver listens on.
        new Socket("127.0.0.1", info.getPort()).close();
    }

    @Test
    public void theQrCodeIsReadBackByTheBroadcastScreensScanner() throws Exception {
        openReceiveScreen();
        int port = RemoteStreamPlayer.getInstance().getServerPort();
        main.findViewById(R.id.button_qrcode).performClick();
        ImageView qrcode = latestPopup().getContentView().findViewById(R.id.image_view_qrcode);
        Bitmap bitmap = ((BitmapDrawable) qrcode.getDrawable()).getBitmap();
        // The pixels are read as 200 x 200, and PURE_BARCODE tells the reader the image holds only
        // the code, with no search for it.
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        String text = new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText();

        // The Broadcast screen's scan button; the camera's answer is the code's text.
        latestPopup().dismiss();
        main.findViewById(R.id.button_back).performClick();
        // Idles 4 s of simulated time so the main screen's 3 s click guard has passed before
        // Broadcast is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.findViewById(R.id.button_broadcast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.button_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The scan result carries the decoded text as the Intents.Scan.RESULT extra, the form in
        // which the scanner returns it.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
        shadowOf(Looper.getMainLooper()).idle();

        BroadcastFragment broadcast = (BroadcastFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // The IPv4 address is preferred; a device with no address gives a code the scanner ignores.
        String host = NetworkUtil.getIPAddress(true) != null ? NetworkUtil.getIPAddress(true) : NetworkUtil.getIPAddress(false);
        assertEquals(host, broadcast.hostAddress);
        // With no address, the fragment's port stays 0.
        assertEquals(host == null ? 0 : port, broadcast.port);
    }

    @Test
    public void theDisplayChoiceIsSavedAndThePlayerDrawsWithIt() {
        openReceiveScreen();
        main.findViewById(R.id.button_display_settings).performClick();
        PopupWindow popup = latestPopup();
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view_display_mode);
        // Lays out the list so that view holders exist to be clicked.
        list.layout(0, 0, 600, 600);
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // zoom
        popup.dismiss();
        // The choice is saved as 2 under fill-mode in the AppSettings preferences; the -1 default
        // shows up a missing key.
        assertEquals(2, main.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("fill-mode", -1));

        // A 1080 x 1920 picture zoomed into a 1920 x 1080 view: full width, the height cropped.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.onSurfaceCreated(null, null);
        VideoDecoder decoder = RemoteStreamPlayer.getInstance().videoDecoder;
        decoder.videoWidth = 1080;
        decoder.videoHeight = 1920;
        // The quad holds four corners as x,y pairs, so index 2 is the second corner's x and index
        // 7 the fourth corner's y.
        float[] quad = draw(player);
        assertEquals(1f, quad[2], 1e-3);
        // Scaled to the full 1920 width, the picture is 1920 * 1920 / 1080 ≈ 3413 tall, and 3413 /
        // 1080 ≈ 3.16 = 1920 / 608 in normalized units.
        assertEquals(1920f / 608, quad[7], 1e-3);
    }

    @Test
    public void aCastPlaysInThePlayerAndItsTeardownClosesIt() throws Exception {
        openReceiveScreen();
        Socket control = connect();
        JSONArray streams = setup(control).getJSONArray("streams");
        // The reply lists video (110) first and audio (96) second, each with the port to send it
        // on.
        assertEquals(110, streams.getJSONObject(0).getInt("type"));
        assertEquals(96, streams.getJSONObject(1).getInt("type"));
        ShadowActivity.IntentForResult launch = awaitPlayerLaunch();
        // Built from the launch intent so the player gets the same extras the screen sent.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, launch.intent).setup().get();
        // GL draws nothing here; its surface callback hands the decoder the player's surface.
        player.onSurfaceCreated(null, null);

        Socket video = new Socket("127.0.0.1", streams.getJSONObject(0).getInt("dataPort"));
        OutputStream out = video.getOutputStream();
        // Type 1 carries each set after a little-endian int32 length; the frame packet below puts
        // a big-endian 4-byte length before the NAL instead.
        out.write(videoPacket(1, ByteBuffer.allocate(8 + SPS.length + PPS.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(SPS.length).put(SPS).putInt(PPS.length).put(PPS).array()));
        out.write(videoPacket(0, ByteBuffer.allocate(4 + FRAME.length).putInt(FRAME.length).put(FRAME).array()));
        // Waits for the first frame at the decoder; the format built from the SPS was configured
        // before it.
        Screens.waitUntil(() -> !videoInput.isEmpty());
        assertSame(player.surface, videoSurfaces.get(0));
        // The 320 x 240 size comes from the SPS, not from the packet header.
        assertEquals(320, videoFormats.get(0).getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(240, videoFormats.get(0).getInteger(MediaFormat.KEY_HEIGHT));
        // The length prefix became an Annex B start code.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33}, videoInput.get(0));

        byte[] aac = {0x21, 0x1b, (byte) 0x94, 0x05};
        DatagramSocket audio = new DatagramSocket();
        for (int sequence = 0; sequence < 3; sequence++) {
            // Each datagram has a 16-byte little-endian header: the first two AAC bytes, a short
            // sequence, a zero int and a time of 23 per step. The AAC bytes follow.
            byte[] packet = ByteBuffer.allocate(16 + aac.length).order(ByteOrder.LITTLE_ENDIAN)
                    .put(aac, 0, 2).putShort((short) sequence).putInt(0).putLong(23L * sequence).put(aac).array();
            audio.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), streams.getJSONObject(1).getInt("dataPort")));
        }
        Screens.waitUntil(() -> !played.isEmpty());
        // Because the AAC decoder passes its input through, the track is written the same four
        // bytes.
        assertArrayEquals(aac, played.get(0));

        send(control, "{\"command\":\"teardown\"}");
        // The receiver answers teardown with teardown before closing the player.
        assertEquals("teardown", read(control).getString("command"));
        Screens.waitUntil(player::isFinishing);

        // Back on the Receive screen, the next cast opens the player again.
        shadowOf(main).receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
        setup(connect());
        awaitPlayerLaunch();
    }

    @Test
    public void thePlayersControlsHideAndShowAndItsCloseButtonEndsTheSession() throws Exception {
        openReceiveScreen();
        Socket control = connect();
        setup(control);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, awaitPlayerLaunch().intent).setup().get();
        ViewGroup frame = player.findViewById(R.id.frame_layout_player);
        View close = player.findViewById(R.id.button_close);

        // After 5 s of simulated idle the close button is detached from the frame, and a tap on
        // the frame puts it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(close.getParent());
        frame.performClick();
        assertSame(frame, close.getParent());

        close.performClick();
        assertTrue(player.isFinishing());
        control.setSoTimeout(5000);
        // A read of -1 shows the receiver closed the control connection after the close button.
        assertEquals(-1, control.getInputStream().read());
    }

    @Test
    public void aSenderGoneWithoutTeardownClosesThePlayerAndItsStreams() throws Exception {
        openReceiveScreen();
        Socket control = connect();
        int videoPort = setup(control).getJSONArray("streams").getJSONObject(0).getInt("dataPort");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, awaitPlayerLaunch().intent).setup().get();
        player.onSurfaceCreated(null, null);

        // Closing control without a teardown must finish the player and release the video
        // listener. refused is polled because the release lags the close.
        control.close();
        Screens.waitUntil(player::isFinishing);
        Screens.waitUntil(() -> refused(videoPort));
    }

    @Test
    public void leavingTheScreenStopsTheAnnouncementAndClosesEverySocket() throws Exception {
        openReceiveScreen();
        ScreenCastServer server = RemoteStreamPlayer.getInstance().server;
        // The registration and port are read before leaving, so they can still be checked
        // afterwards.
        NsdManager.RegistrationListener registration = server.registrationListener;
        int port = server.getPort();
        Socket control = connect();
        JSONArray streams = setup(control).getJSONArray("streams");

        main.findViewById(R.id.button_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(nsdManager()).getRegisteredServiceInfo(registration));
        control.setSoTimeout(5000);
        // A read of -1 shows the receiver closed the control connection when the screen was left.
        assertEquals(-1, control.getInputStream().read());
        int videoPort = streams.getJSONObject(0).getInt("dataPort");
        int audioPort = streams.getJSONObject(1).getInt("dataPort");
        Screens.waitUntil(() -> refused(port) && refused(videoPort));
        // The audio port is free again.
        Screens.waitUntil(() -> {
            try {
                new DatagramSocket(audioPort).close();
                return true;
            } catch (IOException inUse) {
                return false;
            }
        });
    }

    @Test
    public void eachOrientationDrawsItsTurnOfThePicture() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.onSurfaceCreated(null, null);
        VideoDecoder decoder = RemoteStreamPlayer.getInstance().videoDecoder;
        decoder.videoWidth = 1920;
        decoder.videoHeight = 1080;
        // The sender turns a portrait screen a quarter left and flags it 8.
        short[] orientations = {1, 8, 3, 6};
        float[][] turns = {
                {0, 1, 1, 1, 0, 0, 1, 0},  // none
                {1, 1, 1, 0, 0, 1, 0, 0},  // a quarter right
                {1, 0, 0, 0, 1, 1, 0, 1},  // half
                {0, 0, 0, 1, 1, 0, 1, 1}}; // a quarter left
        // The flags 1, 8, 3 and 6 select none, a quarter right, half and a quarter left, in the
        // order of turns.
        for (int i = 0; i < 4; i++) {
            decoder.orientation = orientations[i];
            draw(player);
            float[] texture = new float[8];
            // Rewinds the buffer before reading the eight texture coordinates of the last draw.
            player.textureBuffer.position(0);
            player.textureBuffer.get(texture);
            assertArrayEquals(turns[i], texture, 0f);
        }
        // A quarter turn shows the 1920 x 1080 picture upright: 608 x 1080 kept in aspect.
        decoder.orientation = 8;
        // Scaled to the 1080-high view, the upright 1080 x 1920 picture is 1080 * 1080 / 1920 =
        // 607.5 wide, and 607.5 / 1920 ≈ 0.316 is its half-width over the view's half-width.
        assertEquals(608f / 1920, draw(player)[2], 1e-3);
    }

    @Test
    public void theHevcSizeIsTheCodedSizeLessTheConformanceWindow() {
        // 1920 x 1088 coded, 8 rows cut at the bottom; escaped as the encoder sends it (00 00 03).
        byte[] sps = {0, 0, 0, 1, 0x42, 0x01, 0x01, 0x01, 0x60, 0x00, 0x00, 0x03, 0x00, (byte) 0x90, 0x00, 0x00, 0x03, 0x00,
                0x00, 0x03, 0x00, 0x78, (byte) 0xa0, 0x03, (byte) 0xc0, (byte) 0x80, 0x11, 0x07, (byte) 0xcb};
        VideoDecoder decoder = new VideoDecoder();
        // The first argument is given here and is null in the H.264 test below; the size is read
        // from the second, and the fourth is null in both.
        decoder.start(new byte[]{0, 0, 0, 1, 0x40, 0x01}, sps, new byte[]{0, 0, 0, 1, 0x44, 0x01}, null);
        assertEquals(1920, decoder.videoWidth);
        // 1088 coded rows less 8 cropped rows give 1080.
        assertEquals(1080, decoder.videoHeight);
        assertEquals(MediaFormat.MIMETYPE_VIDEO_HEVC, videoFormats.get(0).getString(MediaFormat.KEY_MIME));
        decoder.stop();
    }

    @Test
    public void anH264SpsThatGrowsPast256BytesStillStartsTheDecoder() {
        // 320 x 240, high profile with scaling lists: an SPS of 373 bytes.
        SeqParameterSet params = new SeqParameterSet();
        params.profileIdc = 100;
        params.levelIdc = 31;
        params.chromaFormatIdc = ColorSpace.YUV420J;
        // 20 x 15 macroblocks of 16 pixels give 320 x 240, since frameMbsOnlyFlag makes map units
        // whole macroblocks.
        params.picWidthInMbsMinus1 = 19;
        params.picHeightInMapUnitsMinus1 = 14;
        params.frameMbsOnlyFlag = true;
        // Six lists of 16 entries and two of 64, alternating 1 and 129, so each coded delta is
        // large and the SPS grows past 256 bytes.
        params.scalingMatrix = new int[8][];
        for (int i = 0; i < 8; i++) {
            params.scalingMatrix[i] = new int[i < 6 ? 16 : 64];
            for (int j = 0; j < params.scalingMatrix[i].length; j++) {
                params.scalingMatrix[i][j] = j % 2 == 0 ? 1 : 129;
            }
        }
        // jcodec writes the SPS body into a 1024-byte buffer, and the start code and the 0x67 NAL
        // header are added in front of it.
        ByteBuffer nal = H264Utils.writeSPS(params, 1024);
        byte[] sps = ByteBuffer.allocate(5 + nal.remaining()).putInt(1).put((byte) 0x67).put(nal).array();
        VideoDecoder decoder = new VideoDecoder();
        decoder.start(null, sps, new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}, null);
        assertEquals(320, decoder.videoWidth);
        assertEquals(240, decoder.videoHeight);
        // The configured format carries the same height as the decoder's field.
        assertEquals(240, videoFormats.get(0).getInteger(MediaFormat.KEY_HEIGHT));
        decoder.stop();
    }

    /** From the main screen, whose buttons ignore clicks in the first 3 s. */
    private void openReceiveScreen() {
        main = Screens.start();
        main.findViewById(R.id.button_receive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NsdManager nsdManager() {
        return (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Draws one frame on a 1920 x 1080 view; returns the quad's corners. */
    private static float[] draw(PlayerActivity player) {
        // Sets the view size first so the quad is computed for 1920 x 1080, and marks a frame
        // ready before the draw.
        player.onSurfaceChanged(null, 1920, 1080);
        player.frameAvailable = true;
        player.onDrawFrame(null);
        float[] quad = new float[8];
        player.vertexBuffer.position(0);
        player.vertexBuffer.get(quad);
        return quad;
    }

    private ShadowActivity.IntentForResult awaitPlayerLaunch() throws InterruptedException {
        // Polled because the player launch follows the setup off the test thread.
        Screens.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult launch = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), launch.intent.getComponent().getClassName());
        return launch;
    }

    /**
     * A socket closed while a thread waits on it is released once that thread has woken, a moment
     * after the close returns.
     */
    private static boolean refused(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    private static Socket connect() throws Exception {
        // A 5 s read timeout makes a silent receiver fail the test instead of hanging it.
        Socket socket = new Socket("127.0.0.1", RemoteStreamPlayer.getInstance().getServerPort());
        socket.setSoTimeout(5000);
        return socket;
    }

    /** A setup as the sender asks it, stereo audio and H.264; returns the reply's data. */
    private static JSONObject setup(Socket control) throws Exception {
        // The request lists audio first and video second; the receiver's reply lists them the
        // other way round.
        send(control, "{\"command\":\"setup\",\"data\":{\"streams\":[{\"type\":96,\"channels\":2},{\"type\":110,\"codec\":\"h264\"}]}}");
        JSONObject reply = read(control);
        assertEquals("setup", reply.getString("command"));
        return reply.getJSONObject("data");
    }

    /** Control messages: a little-endian length, then JSON. */
    private static void send(Socket control, String json) throws Exception {
        byte[] body = json.getBytes();
        // The length and the body go out in a single write.
        control.getOutputStream().write(ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length).put(body).array());
    }

    private static JSONObject read(Socket control) throws Exception {
        DataInputStream in = new DataInputStream(control.getInputStream());
        byte[] length = new byte[4];
        in.readFully(length);
        byte[] body = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(body);
        return new JSONObject(new String(body));
    }

    /** Video: a 16-byte little-endian header (length, type, orientation 8, time), then the payload. */
    private static byte[] videoPacket(int type, byte[] payload) {
        // The header holds the payload length, the type, orientation fixed at 8 and time 40, all
        // little-endian. The payload keeps whatever byte order the caller built.
        return ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(payload.length).putShort((short) type).putShort((short) 8).putLong(40).put(payload).array();
    }
}
