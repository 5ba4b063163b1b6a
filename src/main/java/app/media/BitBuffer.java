package app.media;

import java.io.ByteArrayOutputStream;

/**
 * Fields change meaning by kind, and methods cast storage without checking kind, so a mismatch
 * throws ClassCastException. Stream kinds keep pending bits in bufferValue and bitCount.
 */
public final class BitBuffer {

	public int bufferValue;
	public int bitCount;
	public Object storage;
	public final int kind;

	public byte[] toByteArray() {

		final ByteArrayOutputStream out = (ByteArrayOutputStream) storage;

		if(bitCount > 0) {
			// Pads the last partial byte with zero bits on the right: pending bits 101 become
			// 10100000, or 0xA0.
			bufferValue <<= 8 - bitCount;
			out.write(bufferValue);
			bufferValue = 0;
			bitCount = 0;
		}
		return out.toByteArray();
	}

	public void writeBits(final int value, final int numBits) {

		// Zero bits writes nothing; 31 is the maximum.
		if(numBits < 0 || numBits > 31) {
			throw new IllegalArgumentException("Invalid bit count: " + numBits);
		}
		// At 31 bits the fit check is skipped, so bit 31 of value is never written.
		if(numBits < 31 && (value >>> numBits) != 0) {
			throw new IllegalArgumentException("Value " + value + " does not fit in " + numBits + " bits");
		}

		// Most significant bit first, flushing a byte every 8 bits: writeBits(5, 3) appends 1, 0,
		// 1.
		for(int i = numBits - 1; i >= 0; i--) {
			final int bit = (value >>> i) & 1;
			bufferValue = (bufferValue << 1) | bit;
			bitCount++;

			if(bitCount == 8) {
				((ByteArrayOutputStream)storage).write(bufferValue);
				bufferValue = 0;
				bitCount = 0;
			}
		}
	}

	/**
	 * Kind 5 leaves storage null, so the stream methods cannot be used on it.
	 */
	public BitBuffer(int kind) {
		this.kind = kind;
		switch(kind) {
			case 5:
				break;
			default:
				this.storage = new ByteArrayOutputStream();
		}
	}
}
