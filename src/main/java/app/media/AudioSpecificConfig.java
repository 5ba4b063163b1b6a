/*
 * Builds the MPEG-4 AudioSpecificConfig bit string for AAC LC or ER AAC ELD. toBytes writes the
 * object type, the sampling frequency index, the channel configuration and a type-specific tail
 * into a fresh BitBuffer, whose last byte is zero-padded. The static writers throw
 * IllegalArgumentException for input their fields cannot hold.
 */
package app.media;

public final class AudioSpecificConfig {

	public int audioObjectType;
	public int channelCount;
	public int sampleRate;

	public byte[] toBytes() {

		// Only types 2 and 39 produce bytes. Placeholder type 3 and any other type
		// return null.
		if(audioObjectType != AUDIO_OBJECT_TYPE_AAC_LC
				&& audioObjectType != AUDIO_OBJECT_TYPE_ER_AAC_ELD) {
			return null;
		}
		final int channelCount = this.channelCount;
		final int sampleRate = this.sampleRate;

		final BitBuffer buffer = new BitBuffer(0);

		final int aot = audioObjectType;
		// Example: AAC LC at 44100 Hz with 2 channels writes 00010, 0100, 0010 and then 000, 16
		// bits that give the bytes 0x12 0x10.
		writeAudioObjectType(buffer, aot);

		writeSampleRateIndex(buffer, sampleRate);

		// channelConfiguration (4 bits)
		buffer.writeBits(channelConfigFor(channelCount), 4);

		// The ELD branch writes 11 bits, so with the 11-bit escaped object type and no rate escape
		// the 30 bits pad to 4 bytes.
		if(audioObjectType == AUDIO_OBJECT_TYPE_ER_AAC_ELD) {
			// ELDSpecificConfig
			buffer.writeBits(1, 1); // frameLengthFlag
			buffer.writeBits(0, 1); // aacSectionDataResilienceFlag
			buffer.writeBits(0, 1); // aacScalefactorDataResilienceFlag
			buffer.writeBits(0, 1); // aacSpectralDataResilienceFlag
			buffer.writeBits(0, 1); // ldSbrPresentFlag
			buffer.writeBits(0, 4); // eldExtType = ELDEXT_TERM
			buffer.writeBits(0, 2); // epConfig
		}
		else {
			// GASpecificConfig
			buffer.writeBits(0, 1); // frameLengthFlag
			buffer.writeBits(0, 1); // dependsOnCoreCoder
			buffer.writeBits(0, 1); // extensionFlag
		}
		return buffer.toByteArray();
	}

	public boolean isPlaceholder() {
		return this.audioObjectType == AUDIO_OBJECT_TYPE_PLACEHOLDER;
	}

	private static final int AUDIO_OBJECT_TYPE_PLACEHOLDER = 3;

	// Audio object types (ISO/IEC 14496-3)
	private static final int AUDIO_OBJECT_TYPE_AAC_LC = 2;

	private static final int AUDIO_OBJECT_TYPE_ER_AAC_ELD = 39;

	public static void writeAudioObjectType(BitBuffer bb, int aot) {
		if(aot < 1 || aot > 95) {
			throw new IllegalArgumentException("Unsupported audio object type: " + aot);
		}
		// Types below 32 fit in 5 bits; 32 to 95 write the escape 31 and then aot minus 32 in 6
		// bits, so 39 becomes 11111 000111.
		if(aot < 32) {
			bb.writeBits(aot, 5);
			return;
		}
		// Escape value followed by the 6-bit extension
		bb.writeBits(31, 5);
		bb.writeBits(aot - 32, 6);
	}

	public static int channelConfigFor(int channelCount) {
		switch(channelCount) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return channelCount;
			// Eight channels map to configuration 7; seven channels and counts outside 1 to 6
			// throw.
			case 8:
				return 7;
			default:
				throw new IllegalArgumentException("Unsupported AAC channel count: " + channelCount);
		}
	}

	public AudioSpecificConfig(int audioObjectType, int channelCount, int sampleRate) {
		this.audioObjectType = audioObjectType;
		this.channelCount = channelCount;
		this.sampleRate = sampleRate;
	}

	public static void writeSampleRateIndex(BitBuffer bb, int sampleRate) {
		// The upper bound keeps an escaped rate within its 24-bit field.
		if(sampleRate <= 0 || sampleRate > 0xFF_FF_FF) {
			throw new IllegalArgumentException("Invalid sample rate: " + sampleRate);
		}

		final int samplingFrequencyIndex;
		switch(sampleRate) {
			case 7_350:
				samplingFrequencyIndex = 0xC;
				break;
			case 8_000:
				samplingFrequencyIndex = 0xB;
				break;
			case 11_025:
				samplingFrequencyIndex = 0xA;
				break;
			case 12_000:
				samplingFrequencyIndex = 0x9;
				break;
			case 16_000:
				samplingFrequencyIndex = 0x8;
				break;
			case 22_050:
				samplingFrequencyIndex = 0x7;
				break;
			case 24_000:
				samplingFrequencyIndex = 0x6;
				break;
			case 32_000:
				samplingFrequencyIndex = 0x5;
				break;
			case 44_100:
				samplingFrequencyIndex = 0x4;
				break;
			case 48_000:
				samplingFrequencyIndex = 0x3;
				break;
			case 64_000:
				samplingFrequencyIndex = 0x2;
				break;
			case 88_200:
				samplingFrequencyIndex = 0x1;
				break;
			case 96_000:
				samplingFrequencyIndex = 0x0;
				break;
			default:
				// Any rate not listed, such as 50000, takes escape index 15 and is written in full
				// after it, 28 bits in total.
				samplingFrequencyIndex = 0xF;
		}

		bb.writeBits(samplingFrequencyIndex, 4);
		// Escape index: the explicit rate follows as 24 bits
		if(samplingFrequencyIndex == 0xF) {
			bb.writeBits((int)(sampleRate), 24);
		}
	}

	public AudioSpecificConfig() {}

	/**
	 * Note the argument order: sampleRate comes before channelCount here, unlike the
	 * three-argument constructor.
	 */
	public AudioSpecificConfig(int audioObjectType, int sampleRate, int channelCount, boolean placeholder) {
		this.audioObjectType = audioObjectType;
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
	}

	public AudioSpecificConfig(int variant) {
		// Variant 7 zeroes every field, so toBytes then returns null; any other variant gives AAC
		// LC, 44100 Hz, mono.
		switch(variant) {
			case 7:
				this.audioObjectType = 0;
				this.sampleRate = 0;
				this.channelCount = 0;
				break;
			default:
				this.audioObjectType = AUDIO_OBJECT_TYPE_AAC_LC;
				this.sampleRate = 44_100;
				this.channelCount = 1;
		}
	}
}
