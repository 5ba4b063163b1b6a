/*
 * Runs one of three receive loops for a ScreenCastServer, selected by kind: 0 reads audio
 * datagrams, 1 accepts a single video stream connection and reads framed packets from it, and any
 * other value hands the thread to the server's receiveCommand. The audio and video loops run until
 * an exception, then tell the server's delegate that reception finished and log the exit. Each
 * received payload is passed with its timestamp to the delegate, which is looked up through a
 * Reference on every packet. The payload is skipped when the delegate is absent or cleared.
 */
package unnamed;

import android.util.Log;

import com.pelrorel.easycast.ScreenCast.BufferConverter;
import com.pelrorel.easycast.ScreenCast.ScreenCastServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.net.DatagramPacket;
import java.util.Arrays;

public final class ScreenCastThread implements Runnable {
    public final int kind;
    public final ScreenCastServer server;

    public ScreenCastThread(ScreenCastServer server, int kind) {
        this.kind = kind;
        this.server = server;
    }

    /**
     * Reads exactly length bytes, looping because InputStream.read may return fewer than asked;
     * length 100000, for example, uses a 65536-byte chunk and needs at least two reads. Zero
     * length returns an empty array, a negative length throws IOException, and end of stream
     * before length bytes throws EOFException.
     */
    private static byte[] readPayload(InputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid payload length: " + length);
        }
        // Caps the chunk so a large length from the header is not allocated up front; the output
        // stream grows as data actually arrives.
        int chunkSize = Math.min(length, 65536);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int read = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ScreenCastServer server = this.server;
                try {
                    // One buffer and packet are reused for every datagram, and datagrams over 2048
                    // bytes are truncated by receive.
                    byte[] buffer = new byte[2048];
                    DatagramPacket packet = new DatagramPacket(buffer, 2048);
                    while (true) {
                        server.audioSocket.receive(packet);
                        byte[] data = packet.getData();
                        // the payload follows a 16-byte header
                        byte[] payload = Arrays.copyOfRange(data, 16, packet.getLength());
                        // The timestamp is read from offset 8 of the header; the first 8 header
                        // bytes are not used in this loop.
                        long timestamp = BufferConverter.bytesToLong(data, 8);
                        Reference delegate = server.delegate;
                        if (delegate != null && delegate.get() != null) {
                            server.delegate.get().serverDidReceiveAudioData(server, payload, timestamp);
                        }
                    }
                } catch (Exception e) {
                    Reference delegate = server.delegate;
                    if (delegate != null && delegate.get() != null) {
                        server.delegate.get().serverDidFinishReceiveAudioData();
                    }
                    Log.v("Server", "audio thread exit");
                    return;
                }
            }
            case 1: {
                ScreenCastServer server = this.server;
                try {
                    // Blocks until a client connects; only this one connection is read, and a
                    // failure ends the thread without accepting another.
                    server.videoSocket = server.videoServerSocket.accept();
                    byte[] header = new byte[16];
                    while (true) {
                        // 16-byte header: payload length, two shorts, timestamp
                        ScreenCastServer.readFully(server.videoSocket.getInputStream(), header);
                        int length = BufferConverter.bytesToInt(header, 0);
                        short packetType = BufferConverter.bytesToShort(header, 4);
                        short orientation = BufferConverter.bytesToShort(header, 6);
                        long timestamp = BufferConverter.bytesToLong(header, 8);
                        // The length field decides how many bytes follow, which keeps the stream
                        // aligned on the next 16-byte header.
                        byte[] payload = readPayload(server.videoSocket.getInputStream(), length);
                        Reference delegate = server.delegate;
                        if (delegate != null && delegate.get() != null) {
                            server.delegate.get()
                                    .serverDidReceiveVideoData(server, payload, timestamp, orientation, packetType);
                        }
                    }
                } catch (Exception e) {
                    Reference delegate = server.delegate;
                    if (delegate != null && delegate.get() != null) {
                        server.delegate.get().serverDidFinishReceiveVideoData();
                    }
                    Log.v("Server", "video thread exit");
                    return;
                }
            }
            default: {
                ScreenCastServer server = this.server;
                server.receiveCommand();
                Log.v("Server", "command thread exit");
                return;
            }
        }
    }
}
