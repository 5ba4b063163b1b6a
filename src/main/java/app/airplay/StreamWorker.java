/*
 * Runnable whose mode picks one of three loops over sockets kept in a shared OwnerHolder. Mode 0
 * serves length-prefixed JSON commands, mode 1 receives audio datagrams, and any other mode reads
 * framed video from one TCP client. A "setup" command opens a TCP server and a UDP socket on free
 * ports, starts mode 2 and mode 1 workers on them, configures audio on the AvDecoder weakly held
 * as owner, and replies with the ports. "teardown" replies, calls closeAll and releases the
 * decoder. The media loops hand payloads and timestamps to that decoder until a socket error, then
 * release the matching codec.
 */
package app.airplay;

import android.media.MediaCodec;
import android.util.Log;

import app.media.AudioSpecificConfig;
import app.util.ByteCodec;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StreamWorker implements Runnable {
    public final int mode;
    /**
     * Shared with the workers that setup starts: each socket field is assigned before the thread
     * that uses it is started.
     */
    public final OwnerHolder server;


    public StreamWorker(OwnerHolder server, int mode) {
        this.mode = mode;
        this.server = server;
    }

    @Override
    public final void run() {
        byte[] header;
        switch (this.mode) {
            case 0:
                OwnerHolder server = this.server;
                while (true) {
                    try {
                        // The outer loop serves one command client at a time. A client error
                        // breaks only the inner loop and returns here to accept again; only a
                        // failing accept ends the thread.
                        server.commandClient = ((ServerSocket) server.commandServer).accept();
                        while (true) {
                            try {
                                // Each message is a 4-byte length, read by ByteCodec.readInt from
                                // offset 0, followed by that many bytes of JSON. A length above
                                // 10485760 (10 MiB) throws and ends this client, and a negative
                                // one fails the array allocation, which the same catch handles.
                                byte[] bLen = new byte[4];
                                OwnerHolder.readFully(((Socket) server.commandClient).getInputStream(), bLen);
                                int len = ByteCodec.readInt(0, bLen);
                                if (len > 10485760) {
                                    throw new IOException();
                                }
                                byte[] body = new byte[len];
                                OwnerHolder.readFully(((Socket) server.commandClient).getInputStream(), body);
                                // Decodes with the platform default charset.
                                String str = new String(body);
                                JSONObject cmd = new JSONObject(str);
                                String c = cmd.getString("command");
                                // Commands other than setup and teardown are read and ignored, and
                                // the loop waits for the next message.
                                if (c.equals("setup")) {
                                    // Port 0 lets the system pick a free port, whose number is
                                    // read back with getLocalPort for the reply.
                                    server.videoServer = new ServerSocket(0);
                                    (new Thread(new StreamWorker(server, 2))).start();
                                    server.audioSocket = new DatagramSocket(0);
                                    (new Thread(new StreamWorker(server, 1))).start();
                                    Log.v("command", "setup video =" + ((ServerSocket) server.videoServer).getLocalPort() + ",audio = " + ((DatagramSocket) server.audioSocket).getLocalPort());
                                    JSONObject res = new JSONObject();
                                    res.put("command", "setup");
                                    // Starts from AudioSpecificConfig(0). Type 96 entries below
                                    // override the channel count, the sample rate and, for
                                    // "aac-eld", the object type; later entries overwrite earlier
                                    // ones.
                                    AudioSpecificConfig asc = new AudioSpecificConfig(0);
                                    if (cmd.has("data") && cmd.getJSONObject("data").has("streams")) {
                                        JSONArray ss = cmd.getJSONObject("data").getJSONArray("streams");

                                        for (int i = 0; i < ss.length(); ++i) {
                                            JSONObject s = ss.getJSONObject(i);
                                            int t = s.getInt("type");
                                            if (t == 96) { //audio stream
                                                if (s.has("channels")) {
                                                    asc.channelCount = s.getInt("channels");
                                                }

                                                if (s.has("sampleRate")) {
                                                    asc.sampleRate = s.getInt("sampleRate");
                                                }

                                                if (s.has("codec") && s.getString("codec").equals("aac-eld")) {
                                                    // 39 is the MPEG-4 audio object type for AAC-ELD.
                                                    asc.audioObjectType = 39;
                                                }
                                            } else if (t == 110) { //video stream
                                                if (s.has("codec")) {
                                                    s.getString("codec").equals("hevc");
                                                }
                                            }
                                        }
                                        // With a stream list, the reply lists video as type 110
                                        // and audio as type 96, each with a dataPort, for example
                                        // {"command":"setup","data":{"streams":[{"type":110,"dataPort":V},{"type":96,"dataPort":A}]}}.
                                        JSONObject data = new JSONObject();
                                        res.put("data", data);
                                        JSONArray streams = new JSONArray();
                                        data.put("streams", streams);
                                        JSONObject videoStream = new JSONObject();
                                        videoStream.put("type", 110);
                                        videoStream.put("dataPort", ((ServerSocket) server.videoServer).getLocalPort());
                                        streams.put(videoStream);
                                        JSONObject audioStream = new JSONObject();
                                        audioStream.put("type", 96);
                                        audioStream.put("dataPort", ((DatagramSocket) server.audioSocket).getLocalPort());
                                        streams.put(audioStream);
                                    } else {
                                        // No stream list in the request: answer with plain ports
                                        JSONObject data = new JSONObject();
                                        res.put("data", data);
                                        data.put("videoPort", ((ServerSocket) server.videoServer).getLocalPort());
                                        data.put("audioPort", ((DatagramSocket) server.audioSocket).getLocalPort());
                                    }
                                    // configureAudio gets the defaults when no audio stream was
                                    // described, and it is skipped if the decoder is gone. The
                                    // reply is sent only after this step.
                                    Reference owner = (WeakReference) server.owner;
                                    if (owner != null && owner.get() != null) {
                                        ((AvDecoder) ((WeakReference) server.owner).get()).configureAudio(asc);
                                    }

                                    server.sendBytes(res.toString().getBytes());
                                } else if (c.equals("teardown")) {
                                    // The acknowledgement goes out before closeAll. Then the
                                    // decoder is released and its playback listener, if still
                                    // reachable, gets onEnd.
                                    JSONObject res = new JSONObject();
                                    res.put("command", "teardown");
                                    server.sendBytes(res.toString().getBytes());
                                    server.closeAll();
                                    Reference owner = (WeakReference) server.owner;
                                    if (owner != null && owner.get() != null) {
                                        AvDecoder d = (AvDecoder) ((WeakReference) server.owner).get();
                                        d.release();
                                        if (d.listener != null && d.listener.get() != null) {
                                            ((PlaybackListener) d.listener.get()).onEnd();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any read, parse or handling error closes this client, and the
                                // inner loop breaks back to accept.
                                try {
                                    ((Socket) server.commandClient).close();
                                } catch (Exception alreadyClosed) {
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
                Log.v("Server", "command thread exit");
                break;
            case 1:
                server = this.server;
                try {
                    // One 2048-byte buffer is reused for every datagram, and receive drops any
                    // bytes beyond the buffer.
                    header = new byte[2048];
                    DatagramPacket packet = new DatagramPacket(header, header.length);
                    while (true) {
                        ((DatagramSocket) server.audioSocket).receive(packet);
                        // Layout read here: bytes 2–3 hold a little-endian 16-bit sequence number,
                        // bytes 8–15 a little-endian 64-bit timestamp, and the payload runs from
                        // byte 16 to the received length. A 216-byte datagram yields a 200-byte
                        // payload.
                        byte[] in = packet.getData();
                        byte[] buffer = Arrays.copyOfRange(in, 16, packet.getLength());
                        byte p = in[1];
                        ByteBuffer b = ByteBuffer.wrap(in, 2, 2);
                        b.order(ByteOrder.LITTLE_ENDIAN);
                        short seq = b.getShort();
                        b = ByteBuffer.wrap(in, 8, 8);
                        b.order(ByteOrder.LITTLE_ENDIAN);
                        long timestamp = b.getLong();
                        Reference owner = (WeakReference) server.owner;
                        if (owner != null && owner.get() != null) {
                            ((AvDecoder) ((WeakReference) server.owner).get()).decodeAudio(timestamp, buffer);
                        }
                    }
                } catch (Exception e) {
                    // Any receive error, including a closed socket, lands here. Cleanup runs only
                    // if the decoder is still reachable.
                    Reference owner = (WeakReference) server.owner;
                    if (owner != null && owner.get() != null) {
                        AvDecoder decoder = (AvDecoder) ((WeakReference) server.owner).get();
                        // Stop and release the audio codec
                        MediaCodec codec = decoder.audioDecoder.codec;
                        if (codec != null) {
                            try {
                                codec.stop();
                                decoder.audioDecoder.codec.release();
                            } catch (Exception ignored) {
                            }
                            // Cleared even if stop or release threw, so the field never keeps a
                            // codec that failed partway through.
                            decoder.audioDecoder.codec = null;
                        }
                        decoder.audioDecoder.config = null;
                    }

                    Log.v("Server", "audio thread exit");
                    // The receive loop can only leave through an exception, so this break is the
                    // only exit and case 1 never falls through into the video code.
                    break;
                }
            default:
                server = this.server;
                try {
                    // Accepts exactly one video client. When its stream fails or ends, the thread
                    // exits instead of accepting again.
                    server.videoClient = ((ServerSocket) server.videoServer).accept();
                    while (true) {
                        // Each frame has a 16-byte header. Bytes 0–3 hold the body length, read by
                        // ByteCodec.readInt, and must lie within 0..10485760. Bytes 4–5 hold the
                        // width and 6–7 the height, both little-endian shorts, and bytes 8–15 hold
                        // a little-endian timestamp. A header with length 5000 is followed by a
                        // 5000-byte body.
                        header = new byte[16];
                        OwnerHolder.readFully(((Socket) server.videoClient).getInputStream(), header);
                        int len = ByteCodec.readInt(0, header);
                        if (len < 0 || len > 10485760) {
                            throw new IOException();
                        }
                        ByteBuffer b = ByteBuffer.wrap(header, 4, 2);
                        b.order(ByteOrder.LITTLE_ENDIAN);
                        short w = b.getShort();
                        b = ByteBuffer.wrap(header, 6, 2);
                        b.order(ByteOrder.LITTLE_ENDIAN);
                        short h = b.getShort();
                        b = ByteBuffer.wrap(header, 8, 8);
                        b.order(ByteOrder.LITTLE_ENDIAN);
                        long timestamp = b.getLong();
                        byte[] body = new byte[len];
                        OwnerHolder.readFully(((Socket) server.videoClient).getInputStream(), body);
                        Reference owner = (WeakReference) server.owner;
                        if (owner != null && owner.get() != null) {
                            ((AvDecoder) ((WeakReference) server.owner).get()).feedVideo(body, timestamp, h, w);
                        }
                    }
                } catch (Exception e) {
                }

                // Reached after any read or decode error. Releases the video decoder only if the
                // owner is still reachable.
                Reference owner = (WeakReference) server.owner;
                if (owner != null && owner.get() != null) {
                    ((AvDecoder) ((WeakReference) server.owner).get()).videoDecoder.release();
                }

                Log.v("Server", "video thread exit");
        }

    }

}
