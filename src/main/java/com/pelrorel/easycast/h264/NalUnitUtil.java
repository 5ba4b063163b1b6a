package com.pelrorel.easycast.h264;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.decode.CAVLCReader;
import org.jcodec.common.io.BitReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class NalUnitUtil {

    public static final class H265SpsData {
        public int width;
        public int height;
    }

    /**
     * Reads the picture size from an H.265 SPS NAL unit of length bytes at offset, its 2-byte NAL
     * header first: the luma size less the conformance window.
     */
    public static H265SpsData parseH265SpsNalUnit(byte[] data, int offset, int length) {
        ByteBuffer rbsp = ByteBuffer.wrap(Arrays.copyOfRange(data, offset + 2, offset + length));
        // H.265 escapes its payload as H.264 does (00 00 03).
        H264Utils.unescapeNAL(rbsp);
        BitReader reader = BitReader.createBitReader(rbsp);
        reader.skip(4); // sps_video_parameter_set_id
        int maxSubLayersMinus1 = reader.readNBit(3);
        reader.skip(1); // sps_temporal_id_nesting_flag
        // profile_tier_level: 88 bits of general profile, then level_idc
        reader.skip(96);
        boolean[] subLayerProfilePresent = new boolean[maxSubLayersMinus1];
        boolean[] subLayerLevelPresent = new boolean[maxSubLayersMinus1];
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            subLayerProfilePresent[i] = reader.readBool();
            subLayerLevelPresent[i] = reader.readBool();
        }
        if (maxSubLayersMinus1 > 0) {
            // The flags are padded to eight pairs.
            reader.skip(2 * (8 - maxSubLayersMinus1));
        }
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            reader.skip((subLayerProfilePresent[i] ? 88 : 0) + (subLayerLevelPresent[i] ? 8 : 0));
        }
        CAVLCReader.readUE(reader); // sps_seq_parameter_set_id
        int chromaFormatIdc = CAVLCReader.readUE(reader);
        if (chromaFormatIdc == 3) {
            reader.skip(1); // separate_colour_plane_flag
        }
        H265SpsData sps = new H265SpsData();
        sps.width = CAVLCReader.readUE(reader);
        sps.height = CAVLCReader.readUE(reader);
        if (reader.readBool()) {
            // Window offsets count chroma samples: two luma samples each way for 4:2:0, two
            // across for 4:2:2, one for 4:4:4.
            int subWidth = chromaFormatIdc == 1 || chromaFormatIdc == 2 ? 2 : 1;
            int subHeight = chromaFormatIdc == 1 ? 2 : 1;
            sps.width -= subWidth * (CAVLCReader.readUE(reader) + CAVLCReader.readUE(reader));
            sps.height -= subHeight * (CAVLCReader.readUE(reader) + CAVLCReader.readUE(reader));
        }
        return sps;
    }
}
