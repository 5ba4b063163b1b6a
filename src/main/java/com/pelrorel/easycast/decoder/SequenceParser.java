/*
 * Parses H.264 sequence and picture parameter sets from NAL bytes into plain field holders. Each
 * decoder method resets a shared byte and bit cursor, then reads fields in stream order through a
 * bit reader and Exp-Golomb readers that advance that cursor, so one instance must not parse two
 * sets at once. The SPS path removes the NAL header and emulation prevention bytes first; the PPS
 * path reads the bytes after the header as they are. Sets using scaling matrices, picture order
 * count type 1 or several slice groups are rejected by throwing.
 */
package com.pelrorel.easycast.decoder;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jcodec.codecs.h264.H264Utils;

public class SequenceParser {


    /**
     * Index of the byte being read; with bitPosition (0 is the most significant bit) it forms the
     * cursor shared by every reader below.
     */
    private int bytePosition;
    private int bitPosition;

    public SPS SPS_Decoder(byte[] SpsInfo) throws Exception
    {
        SPS sps = new SPS();
        // Starting at byte 3 skips profile_idc, the constraint-flag byte and level_idc, which are
        // read by index instead.
        bytePosition = 3;
        bitPosition = 0;
        // The input must begin with the one-byte NAL header, with no start code before it. The
        // emulation prevention bytes (00 00 03) are removed before parsing.
        ByteBuffer rbsp = ByteBuffer.wrap(Arrays.copyOfRange(SpsInfo, 1, SpsInfo.length));
        H264Utils.unescapeNAL(rbsp);
        // unescapeNAL shortens the data in place and lowers the limit, so only limit bytes are
        // copied.
        byte[] sps_rbsp = Arrays.copyOf(rbsp.array(), rbsp.limit());
        sps.profile_idc=sps_rbsp[0] & 0xFF;
        sps.level_idc=sps_rbsp[2];
        sps.seq_parameter_set_id = get_uev_code_num(sps_rbsp);
        // Only these profiles carry chroma format and bit-depth fields before
        // log2_max_frame_num_minus4; the rest go straight to it.
        if (sps.profile_idc == 100 || sps.profile_idc == 110 ||
                sps.profile_idc == 122 || sps.profile_idc == 244 ||
                sps.profile_idc == 44 || sps.profile_idc == 83 ||
                sps.profile_idc == 86 || sps.profile_idc == 118 ||
                sps.profile_idc == 128)
        {
            sps.chroma_format_idc = get_uev_code_num(sps_rbsp);
            if (sps.chroma_format_idc == 3)
                sps.separate_colour_plane_flag = get_bit_at_position(sps_rbsp);
            sps.bit_depth_luma_minus8 = get_uev_code_num(sps_rbsp);
            sps.bit_depth_chroma_minus8= get_uev_code_num(sps_rbsp);
            sps.qpprime_y_zero_transform_bypass_flag=get_bit_at_position(sps_rbsp);
            sps.seq_scaling_matrix_present_flag = get_bit_at_position(sps_rbsp);
            if (sps.seq_scaling_matrix_present_flag == 1){
                throw new Exception();

            }
        }
        sps.log2_max_frame_num_minus4 = get_uev_code_num(sps_rbsp);
        sps.pic_order_cnt_type = get_uev_code_num(sps_rbsp);
        if (sps.pic_order_cnt_type == 0)
        {
            sps.log2_max_pic_order_cnt_lsb_minus4 = get_uev_code_num(sps_rbsp);
        } else if (sps.pic_order_cnt_type == 1){
            // Type 1 is rejected by throwing; type 2 has no extra field and falls through.
            throw new Exception();
        }
        sps.max_num_ref_frames = get_uev_code_num(sps_rbsp);
        sps.gaps_in_frame_num_value_allowed_flag = get_bit_at_position(sps_rbsp);
        sps.pic_width_in_mbs_minus1 = get_uev_code_num(sps_rbsp);
        sps.pic_height_in_map_units_minus1 = get_uev_code_num(sps_rbsp);
        sps.frame_mbs_only_flag = get_bit_at_position(sps_rbsp);
        // Present only when field coding is possible; otherwise the field keeps its default 0.
        if (sps.frame_mbs_only_flag == 0){
            sps.mb_adaptive_frame_field_flag = get_bit_at_position(sps_rbsp);
        }
        sps.direct_8x8_inference_flag = get_bit_at_position(sps_rbsp);
        sps.frame_cropping_flag = get_bit_at_position(sps_rbsp);
        // The four offsets are read only when cropping is on; otherwise they stay 0.
        if (sps.frame_cropping_flag == 1)
        {
            sps.frame_crop_left_offset = get_uev_code_num(sps_rbsp);
            sps.frame_crop_right_offset = get_uev_code_num(sps_rbsp);
            sps.frame_crop_top_offset = get_uev_code_num(sps_rbsp);
            sps.frame_crop_bottom_offset = get_uev_code_num(sps_rbsp);
        }
        sps.vui_parameters_present_flag = get_bit_at_position(sps_rbsp);

        if (sps.vui_parameters_present_flag == 1 ){

        }
        return sps;
    }

    public PPS PPS_Decoder(byte[] PpsInfo) throws Exception {

        PPS pps = new PPS();
        // The cursor starts at the first bit after the one-byte NAL header.
        byte[] pps_rbsp  = Arrays.copyOfRange(PpsInfo, 1, PpsInfo.length);
        bytePosition = 0;
        bitPosition = 0;
        pps.pic_parameter_set_id = get_uev_code_num(pps_rbsp);
        pps.seq_parameter_set_id = get_uev_code_num(pps_rbsp);
        pps.entropy_coding_mode_flag = get_bit_at_position(pps_rbsp);
        pps.pic_order_present_flag = get_bit_at_position(pps_rbsp);
        pps.num_slice_groups_minus1 = get_uev_code_num(pps_rbsp);
        // More than one slice group is rejected by throwing.
        if (pps.num_slice_groups_minus1 > 0) {
            throw new Exception();
        }
        pps.num_ref_idx_l0_active_minus1 = get_uev_code_num(pps_rbsp);
        pps.num_ref_idx_l1_active_minus1 = get_uev_code_num(pps_rbsp);
        pps.weighted_pred_flag = get_bit_at_position(pps_rbsp);
        // weighted_bipred_idc is a 2-bit field read most significant bit first; bits 1 then 0 give
        // 2.
        int temp = get_bit_at_position(pps_rbsp);
        temp = (temp << 1) + get_bit_at_position(pps_rbsp);
        pps.weighted_bipred_idc = temp;

        // These three fields are signed Exp-Golomb values.
        pps.pic_init_qp_minus26 =  get_sev_code_num(pps_rbsp);
        pps.pic_init_qs_minus26 =  get_sev_code_num(pps_rbsp);
        pps.chroma_qp_index_offset =  get_sev_code_num(pps_rbsp);
        pps.deblocking_filter_control_present_flag = get_bit_at_position(pps_rbsp);
        pps.constrained_intra_pred_flag = get_bit_at_position(pps_rbsp);
        pps.redundant_pic_cnt_present_flag = get_bit_at_position(pps_rbsp);
        return pps;
    }

    /**
     * Tests the cursor bit, most significant first, and returns 0 or 1; after bit 7 the cursor
     * moves to bit 0 of the next byte. Reading past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    private int  get_bit_at_position(byte[]  source){
        int val = 0;
        val = source[bytePosition] & (1 << (7-bitPosition)) ;
        val  = val>0?1:0;
        bitPosition++;
        if (bitPosition > 7)
        {
            bytePosition++;
            bitPosition = 0;
        }
        return val;
    }

    /**
     * Unsigned Exp-Golomb: counts zero bits up to the first 1, then reads that many bits as a
     * suffix; the value is 2^zeros − 1 + suffix. Example: bits 00111 give 2 zeros, base 3, suffix
     * 11 = 3, value 6; a lone 1 gives 0.
     */
    private int get_uev_code_num(byte[]  source){
        int val = 0;
        int leadingZeroBits = 0;
        while(true){
            if(get_bit_at_position(source)==0)
                leadingZeroBits++;
            else
                break;
        }

        int base = (1<<leadingZeroBits)-1;
        int suffix = 0;
        for(int i=0;i<leadingZeroBits; i++){
            int bit = get_bit_at_position(source)>0?1:0;
            suffix += bit * (1<<(leadingZeroBits - 1 - i));
        }
        val = base+suffix;
        return val;
    }

    /**
     * Maps codeword k to (-1)^(k+1) times ceil(k/2): 0→0, 1→1, 2→-1, 3→2, 4→-2. For k = 0 the sign
     * is -1 but the magnitude (int)(0.5) is 0, so the result stays 0.
     */
    private int get_sev_code_num(byte[]  source){
        int codeword = get_uev_code_num(source);
        int v = ((int) Math.pow(-1, codeword-1)) * ((int) (codeword / 2.0 + 0.5));
        return v;
    }


    /**
     * Filled by SPS_Decoder; fields absent from the stream keep 0. As an inner class each instance
     * is tied to a SequenceParser.
     */
    public class SPS {
        public int profile_idc;
        public int level_idc;
        public int seq_parameter_set_id;
        public int chroma_format_idc;
        public int separate_colour_plane_flag;
        public int bit_depth_luma_minus8;
        public int bit_depth_chroma_minus8;
        public int qpprime_y_zero_transform_bypass_flag;
        public int seq_scaling_matrix_present_flag;
        public int log2_max_frame_num_minus4;
        public int pic_order_cnt_type;
        public int log2_max_pic_order_cnt_lsb_minus4;
        public int max_num_ref_frames;
        public int gaps_in_frame_num_value_allowed_flag;
        public int pic_width_in_mbs_minus1;
        public int pic_height_in_map_units_minus1;
        public int frame_mbs_only_flag;
        public int mb_adaptive_frame_field_flag;
        public int direct_8x8_inference_flag;
        public int frame_cropping_flag;
        public int frame_crop_left_offset;
        public int frame_crop_right_offset;
        public int frame_crop_top_offset;
        public int frame_crop_bottom_offset;
        public int vui_parameters_present_flag;
    }

    /**
     * Filled by PPS_Decoder in stream order; as an inner class each instance is tied to a
     * SequenceParser.
     */
    public class PPS {
        public int pic_parameter_set_id;
        public int seq_parameter_set_id;
        public int entropy_coding_mode_flag;
        public int pic_order_present_flag;
        public int num_slice_groups_minus1;
        public int num_ref_idx_l0_active_minus1;
        public int num_ref_idx_l1_active_minus1;
        public int weighted_pred_flag;
        public int weighted_bipred_idc;
        public int pic_init_qp_minus26;
        public int pic_init_qs_minus26;
        public int chroma_qp_index_offset;
        public int deblocking_filter_control_present_flag;
        public int constrained_intra_pred_flag;
        public int redundant_pic_cnt_present_flag;
    }
}
