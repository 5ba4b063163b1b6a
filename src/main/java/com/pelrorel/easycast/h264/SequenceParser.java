/*
 * Decodes H.264 sequence and picture parameter set NAL units into field objects by reading the
 * payload most-significant-bit first, as single bits and Exp-Golomb codes. Both decoders share the
 * bytePosition/bitPosition cursor and reset it before reading, so one instance can decode only one
 * unit at a time. Syntax they do not parse (slice groups, scaling matrices, picture order count
 * type 1) makes them throw a bare Exception instead of misreading later fields.
 */
package com.pelrorel.easycast.h264;

import java.util.Arrays;

public class SequenceParser {

	/**
	 * Flags are stored as 0/1 ints, and any field whose syntax element is absent for the given
	 * profile or flags keeps its default 0.
	 */
	public class SPS {
		public int bit_depth_chroma_minus8;
		public int bit_depth_luma_minus8;
		public int chroma_format_idc;
		public int direct_8x8_inference_flag;
		public int frame_crop_bottom_offset;
		public int frame_crop_left_offset;

		public int frame_crop_right_offset;
		public int frame_crop_top_offset;
		public int frame_cropping_flag;
		public int frame_mbs_only_flag;
		public int gaps_in_frame_num_value_allowed_flag;
		public int level_idc;
		public int log2_max_frame_num_minus4;
		public int log2_max_pic_order_cnt_lsb_minus4;

		public int max_num_ref_frames;
		public int mb_adaptive_frame_field_flag;
		public int pic_height_in_map_units_minus1;
		public int pic_order_cnt_type;
		public int pic_width_in_mbs_minus1;
		public int profile_idc;
		public int qpprime_y_zero_transform_bypass_flag;
		public int separate_colour_plane_flag;

		public int seq_parameter_set_id;
		public int seq_scaling_matrix_present_flag;
		public int vui_parameters_present_flag;
	}

	public class PPS {
		public int chroma_qp_index_offset;
		public int constrained_intra_pred_flag;
		public int deblocking_filter_control_present_flag;
		public int entropy_coding_mode_flag;
		public int num_ref_idx_l0_active_minus1;
		public int num_ref_idx_l1_active_minus1;
		public int num_slice_groups_minus1;
		public int pic_init_qp_minus26;
		public int pic_init_qs_minus26;
		public int pic_order_present_flag;
		public int pic_parameter_set_id;
		public int redundant_pic_cnt_present_flag;
		public int seq_parameter_set_id;
		public int weighted_bipred_idc;
		public int weighted_pred_flag;
	}

	/**
	 * Index of the current byte in the array being read, which the decoders count from after the
	 * dropped header byte.
	 */
	public int bytePosition;

	/**
	 * Bit within the current byte, from 0 (most significant) to 7.
	 */
	public int bitPosition;

	public PPS PPS_Decoder(byte[] pps) throws Exception {
		PPS pps_ = new PPS();

		// skip the NAL unit header byte
		byte[] temp = Arrays.copyOfRange(pps, 1, pps.length);

		pps = temp;

		bytePosition = 0;
		bitPosition = 0;

		pps_.pic_parameter_set_id = readUnsignedExpGolomb(pps);
		pps_.seq_parameter_set_id = readUnsignedExpGolomb(pps);
		pps_.entropy_coding_mode_flag = readBit(pps);
		pps_.pic_order_present_flag = readBit(pps);

		pps_.num_slice_groups_minus1 = readUnsignedExpGolomb(pps);
		// Slice group map syntax would follow here and is not parsed, so any value above 0 is
		// rejected.
		if (pps_.num_slice_groups_minus1 > 0) {
			throw new Exception();
		}

		pps_.num_ref_idx_l0_active_minus1 = readUnsignedExpGolomb(pps);
		pps_.num_ref_idx_l1_active_minus1 = readUnsignedExpGolomb(pps);
		pps_.weighted_pred_flag = readBit(pps);

		int weighted_bipred_idc_bitL = readBit(pps);
		int weighted_bipred_idc_bitR = readBit(pps);
		// Two bits form a u(2) value: for example, bits 1 then 0 give 2.
		pps_.weighted_bipred_idc = (weighted_bipred_idc_bitL << 1) | weighted_bipred_idc_bitR;

		pps_.pic_init_qp_minus26 = readSignedExpGolomb(pps);
		pps_.pic_init_qs_minus26 = readSignedExpGolomb(pps);
		pps_.chroma_qp_index_offset = readSignedExpGolomb(pps);
		pps_.deblocking_filter_control_present_flag = readBit(pps);
		pps_.constrained_intra_pred_flag = readBit(pps);
		pps_.redundant_pic_cnt_present_flag = readBit(pps);

		return pps_;
	}

	public SPS SPS_Decoder(byte[] sps) throws Exception {
		SPS sps_ = new SPS();

		// start after profile_idc, constraint flags and level_idc
		bytePosition = 3;
		bitPosition = 0;

		// skip the NAL unit header byte
		byte[] temp = Arrays.copyOfRange(sps, 1, sps.length);

		sps = temp;
		// After the header byte is dropped, index 0 is profile_idc (masked to unsigned), index 1
		// holds the constraint flags (unused here) and index 2 is level_idc.
		sps_.profile_idc = sps[0] & 0xFF;
		sps_.level_idc = sps[2];

		sps_.seq_parameter_set_id = readUnsignedExpGolomb(sps);

		// Only these profiles carry chroma format, bit depth and scaling syntax; for others those
		// fields stay 0.
		if (sps_.profile_idc == 100 || sps_.profile_idc == 110 || sps_.profile_idc == 122 || sps_.profile_idc == 244
				|| sps_.profile_idc == 44 || sps_.profile_idc == 83 || sps_.profile_idc == 86 || sps_.profile_idc == 118
				|| sps_.profile_idc == 128) {
			sps_.chroma_format_idc = readUnsignedExpGolomb(sps);

			if (sps_.chroma_format_idc == 3) {
				sps_.separate_colour_plane_flag = readBit(sps);
			}

			sps_.bit_depth_luma_minus8 = readUnsignedExpGolomb(sps);
			sps_.bit_depth_chroma_minus8 = readUnsignedExpGolomb(sps);
			sps_.qpprime_y_zero_transform_bypass_flag = readBit(sps);
			sps_.seq_scaling_matrix_present_flag = readBit(sps);
			// Scaling lists are not parsed, so their presence is rejected.
			if (sps_.seq_scaling_matrix_present_flag == 1) {
				throw new Exception();
			}
		}

		sps_.log2_max_frame_num_minus4 = readUnsignedExpGolomb(sps);
		sps_.pic_order_cnt_type = readUnsignedExpGolomb(sps);

		// Type 0 adds one field, type 2 adds none, and type 1 carries offset cycles that are not
		// parsed.
		if (sps_.pic_order_cnt_type == 0) {
			sps_.log2_max_pic_order_cnt_lsb_minus4 = readUnsignedExpGolomb(sps);
		} else if (sps_.pic_order_cnt_type == 1) {
			throw new Exception();
		}

		sps_.max_num_ref_frames = readUnsignedExpGolomb(sps);
		sps_.gaps_in_frame_num_value_allowed_flag = readBit(sps);
		sps_.pic_width_in_mbs_minus1 = readUnsignedExpGolomb(sps);
		sps_.pic_height_in_map_units_minus1 = readUnsignedExpGolomb(sps);
		sps_.frame_mbs_only_flag = readBit(sps);

		// The adaptive frame/field flag is present only when field coding is allowed.
		if (sps_.frame_mbs_only_flag == 0) {
			sps_.mb_adaptive_frame_field_flag = readBit(sps);
		}

		sps_.direct_8x8_inference_flag = readBit(sps);
		sps_.frame_cropping_flag = readBit(sps);
		if (sps_.frame_cropping_flag == 1) {
			sps_.frame_crop_left_offset = readUnsignedExpGolomb(sps);
			sps_.frame_crop_right_offset = readUnsignedExpGolomb(sps);
			sps_.frame_crop_top_offset = readUnsignedExpGolomb(sps);
			sps_.frame_crop_bottom_offset = readUnsignedExpGolomb(sps);
		}

		// Parsing stops here, so VUI content is never read.
		sps_.vui_parameters_present_flag = readBit(sps);

		return sps_;
	}

	/**
	 * Reading past the array end throws ArrayIndexOutOfBoundsException.
	 */
	public final int readBit(byte[] data) {

		int result = (data[bytePosition] & (1 << (7 - bitPosition))) != 0 ? 1 : 0;
		bitPosition++;
		if (bitPosition > 7) {
			bytePosition++;
			bitPosition = 0;
		}

		return result;

	}

	/**
	 * Maps codeNum k to alternating signs: 0→0, 1→1, 2→−1, 3→2, 4→−2.
	 */
	public final int readSignedExpGolomb(byte[] data) {
		int result_idx = readUnsignedExpGolomb(data);
		int result = (result_idx % 2 == 0 ? -1 : 1) * ((result_idx + 1) >> 1);
		return result;
	}

	/**
	 * Counts leading zero bits and consumes the terminating 1, then reads that many suffix bits.
	 * The value is 2^count − 1 + suffix: for example, bits 00110 give count 2, base 3, suffix 2,
	 * result 5. Zeros running to the array end throw out of bounds.
	 */
	public final int readUnsignedExpGolomb(byte[] data) {
		int count = 0;
		while (readBit(data) == 0) {
			count++;
		}

		int result = 0;
		int base = (1 << count) - 1;
		for (int index = 0; index < count; index++) {
			// Suffix bits are read most-significant first, so bit index gets weight
			// 2^(count−index−1).
			result += readBit(data) * (1 << (count - index - 1));
		}

		return base + result;
	}

}
