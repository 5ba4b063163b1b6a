/*
 * Acts as the receiving end of a screen cast. start opens a control listener on a free port,
 * advertises it through NSD as a "_screencast._tcp" service and starts a ScreenCastThread.
 * receiveCommand accepts one client at a time and reads length-prefixed JSON commands from it. A
 * "setup" command opens a new TCP video listener and a UDP audio socket on free ports, starts a
 * ScreenCastThread for each, notifies the delegate and replies with the ports; "teardown" replies,
 * closes the session and notifies. The socket fields are shared with those threads, and
 * closeClient and stop close them.
 */
package com.pelrorel.easycast.ScreenCast;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.pelrorel.easycast.util.SystemUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ScreenCastThread;
import app.airplay.EmptyRegistrationListener;

public class ScreenCastServer {
    public NsdManager nsdManager;
    public EmptyRegistrationListener registrationListener;
    public ServerSocket listenSocket;
    public Socket clientSocket;
    public ServerSocket videoServerSocket;
    public DatagramSocket audioSocket;
    public Socket videoSocket;
    public WeakReference<ScreenCastServerDelegate> delegate;

    /**
     * ScreenCastService reads the part after '|' as the platform, so a service built from this
     * name gets SERVICE_PLATFORM_ANDROID.
     */
    public String getServerName() {
        return SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel() + "|Android";
    }
    public void start(Context context) {
        try {
            // Port 0 lets the system choose a free port, which is advertised and returned by
            // getPort.
            listenSocket = new ServerSocket(0);
            NsdServiceInfo serviceInfo  = new NsdServiceInfo();
            serviceInfo.setServiceName(this.getServerName());
            serviceInfo.setServiceType("_screencast._tcp");
            serviceInfo.setPort(listenSocket.getLocalPort());

            registrationListener = new EmptyRegistrationListener();
            nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
        } catch (Exception e) {
            // After any failure no thread is started, so the server does not come up.
            return;
        }
        new Thread(new ScreenCastThread(this, 2)).start();
    }
    /**
     * Serves clients one after another: the inner loop handles messages until an exception, then
     * the outer loop waits for the next client. An exception from accept, as after stop closes
     * listenSocket, ends the method.
     */
    public void receiveCommand() {
        try {
            while (true) {
                //在客户端没出现前 一直阻塞 等待客户端连接
                clientSocket = listenSocket.accept();
                try {
                    while (true) {
                        byte[] dataLengthBytes = new byte[4];
                        readFully(clientSocket.getInputStream(), dataLengthBytes);

                        // The length uses BufferConverter's byte order, as sendMessage does; more
                        // than 10 MiB drops the client through the exception path.
                        int dataLength = BufferConverter.bytesToInt(dataLengthBytes, 0);
                        if (dataLength > 10 * 1024 * 1024)
                            throw new IOException();

                        byte[] data = new byte[dataLength];
                        readFully(clientSocket.getInputStream(), data);

                        // Decoded with the platform default charset; invalid JSON or a missing
                        // "command" key also ends the session.
                        String s = new String(data);
                        JSONObject requestObject = new JSONObject(s);

                        // Commands other than "setup" and "teardown" are read and ignored, with no
                        // reply.
                        String command = requestObject.getString("command");
                        if (command.equals("setup")) {
                            // Defaults for a request without streams: one audio channel and H.264
                            // (0).
                            int audioChannel = 1;
                            int videoCodec = 0;
                            boolean iphoneLegacy = true;
                            // Both data sockets are open and their threads started before the
                            // reply, so the ports sent back are already listening.
                            videoServerSocket = new ServerSocket(0);

                            new Thread(new ScreenCastThread(this, 1)).start();

                            audioSocket = new DatagramSocket(0); //这两句将监听两个随机端口
                            new Thread(new ScreenCastThread(this, 0)).start();

                            Log.v("command", "setup video =" + videoServerSocket.getLocalPort() + ",audio = " + audioSocket.getLocalPort());
                            JSONObject json = new JSONObject();
                            json.put("command", "setup");
                            if (requestObject.has("data")) {
                                JSONObject streamsObject = requestObject.getJSONObject("data");
                                if (streamsObject.has("streams")) {
                                    iphoneLegacy = false;

                                    JSONArray streams = streamsObject.getJSONArray("streams");
                                    for (int i = 0; i < streams.length(); i++) {
                                        JSONObject stream = streams.getJSONObject(i);
                                        int streamType = stream.getInt("type");
                                        // Type 96 describes audio and 110 video, and only the
                                        // exact codec string "hevc" selects 1. Example: streams
                                        // [{type 96, channels 2}, {type 110, codec "hevc"}] give
                                        // audioChannel 2 and videoCodec 1.
                                        if (streamType == 96)
                                            audioChannel = stream.getInt("channels");
                                        else if (streamType == 110 && stream.has("codec")) {
                                            if (stream.getString("codec").equals("hevc"))
                                                videoCodec = 1;
                                        }
                                    }

                                    // The reply mirrors the request: a "streams" array holding a
                                    // video and an audio entry, each with its dataPort.
                                    JSONObject dataObject = new JSONObject();
                                    json.put("data", dataObject);

                                    JSONArray dataStreams = new JSONArray();
                                    dataObject.put("streams", dataStreams);

                                    JSONObject videoStream = new JSONObject();
                                    videoStream.put("type", 110);
                                    videoStream.put("dataPort", videoServerSocket.getLocalPort());
                                    dataStreams.put(videoStream);

                                    JSONObject audioStream = new JSONObject();
                                    audioStream.put("type", 96);
                                    audioStream.put("dataPort", audioSocket.getLocalPort());
                                    dataStreams.put(audioStream);
                                }
                            }
                            // Requests without data.streams get the flat form, with videoPort and
                            // audioPort keys.
                            if (iphoneLegacy) {
                                JSONObject dataObject = new JSONObject();
                                json.put("data", dataObject);
                                dataObject.put("videoPort", videoServerSocket.getLocalPort());
                                dataObject.put("audioPort", audioSocket.getLocalPort());
                            }

                            // The delegate runs before the reply is sent, so decoders are
                            // restarted before the sender learns the ports.
                            if (delegate != null && delegate.get() != null) {
                                delegate.get().serverDidSetup(this, audioChannel, videoCodec);
                            }

                            sendMessage(json.toString().getBytes());
                        } else if (command.equals("teardown")) {
                            JSONObject json = new JSONObject();
                            json.put("command", "teardown");
                            sendMessage(json.toString().getBytes());
                            // Once closeClient nulls clientSocket, the next read throws and the
                            // catch below finds null, so the delegate is told only once, here, and
                            // the loop goes back to accept.
                            closeClient();

                            if (delegate != null && delegate.get() != null) {
                                delegate.get().serverDidTeardownByClient(this);
                            }
                        }
                    }

                } catch (Exception ignored) {
                    // A sender gone without a teardown ends the session as a teardown does.
                    if (clientSocket != null) {
                        closeClient();
                        if (delegate != null && delegate.get() != null) {
                            delegate.get().serverDidTeardownByClient(this);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 0 before start or after stop.
     */
    public int getPort() {
        return listenSocket != null? listenSocket.getLocalPort() : 0;
    }
    /**
     * Same framing as the requests: a 4-byte length from BufferConverter, then the body.
     */
    public final void sendMessage(byte[] data) throws IOException {
        clientSocket.getOutputStream().write(BufferConverter.intToBytes(data.length));
        clientSocket.getOutputStream().write(data);
        clientSocket.getOutputStream().flush();
    }

    /**
     * Closes the video connection, the video listener, the UDP socket and the control connection
     * in that order, nulling each; errors are ignored.
     */
    public void closeClient() {
        try {
            if(videoSocket != null) {
                videoSocket.shutdownInput();
                videoSocket.close();
                videoSocket = null;
            }

            if(videoServerSocket != null) {
                videoServerSocket.close();
                videoServerSocket = null;
            }
            if(audioSocket != null) {
                audioSocket.close();
                audioSocket = null;
            }
            if(clientSocket != null) {
                clientSocket.shutdownInput();
                clientSocket.close();
                clientSocket = null;
            }
        } catch (Exception e) {

        }
    }
    /**
     * Loops because InputStream.read may return fewer bytes than asked; for example, a 4-byte
     * buffer filled by reads of 3 and then 1. End of stream before the buffer is full throws
     * IOException, which receiveCommand treats as the client leaving.
     */
    public static void readFully(InputStream in, byte[] buf) throws IOException {
        int len = buf.length;
        int pos = 0;
        int read;

        while (pos < len) {
            read = in.read(buf, pos, len - pos);
            if (read == -1) {
                throw new IOException("Socket Read failed");
            } else {
                pos += read;
            }
        }
    }

    /**
     * Unregisters the NSD service, ends the session and closes the listener, which makes a blocked
     * accept in receiveCommand throw and so ends that method.
     */
    public void stop() {
        if (registrationListener != null) {
            try {
                nsdManager.unregisterService(registrationListener);
            } catch (Exception e) {

            }
            registrationListener = null;
        }
        closeClient();
        if (listenSocket != null) {
            try {
                listenSocket.close();
                listenSocket = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Held weakly; each call in receiveCommand first checks that the delegate still exists.
     */
    public interface ScreenCastServerDelegate{
        /** 初始化完成*/
        void serverDidSetup(ScreenCastServer server, int channel, int videoCodec);
        /** 视频数据收到*/
        void serverDidReceiveVideoData(ScreenCastServer server, byte[] data, long pts, short orientation, short packetType);
        /**视频数据收完*/
        void serverDidFinishReceiveVideoData();
        /** 音频数据收到*/
        void serverDidReceiveAudioData(ScreenCastServer server, byte[] audioData, long audioPts);
        /**音频数据收完*/
        void serverDidFinishReceiveAudioData();
        /** 远端已经断开*/
        void serverDidTeardownByClient(ScreenCastServer server);
    }
}
