/*
 * Plain public data holder for hypothetical reference decoder parameters, with arrays for bit
 * rate, buffer size and constant-bit-rate flags, and no logic of its own.
 */
package com.pelrorel.easycast.h264;

public class HRDParameters {

	public int cpbCntMinus1;
	public int bitRateScale;
	public int cpbSizeScale;
	public int[] bitRateValueMinus1;
	public int[] cpbSizeValueMinus1;
	public boolean[] cbrFlag;
	public int initialCpbRemovalDelayLengthMinus1;
	public int cpbRemovalDelayLengthMinus1;
	public int dpbOutputDelayLengthMinus1;
	public int timeOffsetLength;

}
