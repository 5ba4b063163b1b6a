package app.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.internal.consent_sdk.q_2;

import common.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import layout.LayoutConstraints;
import layout.LayoutStyleables;

import model.Entry;

/**
 * Fields change meaning by kind, and methods cast storage without checking kind, so a mismatch
 * throws ClassCastException. Stream kinds keep pending bits in bufferValue and bitCount. Kind 2 is
 * a byte grid with bufferValue as width and bitCount as height.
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
			throw new IllegalArgumentException(CommonUtils.concat("Invalid bit count: ", numBits));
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
	 * Indexes row then column as [index][bitAddress]; setValue takes its arguments in the opposite
	 * order.
	 */
	public void setBit(final int bitAddress, final int index, final boolean bit) {

		((byte[][])(storage))[index][bitAddress] = (byte)(bit ? 1 : 0);
	}

	public byte getBit(final int bitAddress, final int index) {

		return ((byte[][])(storage))[index][bitAddress];
	}

	public void setValue(final int position, final int bitAddress, final int value) {

		((byte[][])(storage))[bitAddress][position] = (byte)(value);
	}


	@Override
	public String toString() {

		final String s;
		switch(kind) {
			case 2:
				final int rowLength = bufferValue;
				final int numRows = bitCount;
				final byte[][] arr = (byte[][])storage;

				final StringBuilder sb = new StringBuilder(rowLength * 2 * numRows + 2);

				for(int i = 0; i < numRows; i++) {

					final byte[] row = arr[i];
					for(int j = 0; j < rowLength; j++) {

						// Each cell gets a leading space; values other than 0 and 1 print blank. A
						// row of {1, 0, -1} prints " 1 0  " and a newline.
						switch(row[j]) {
							case 1:
								sb.append(' ').append('1');
								break;

							case 0:
								sb.append(' ').append('0');
								break;

							default:
								sb.append(' ').append(' ');
						}
					}
					sb.append('\n');
				}
				s = sb.toString();
				break;

			default:
				s = super.toString();
		}
		return s;
	}

	/**
	 * Storage must hold a String or the cast throws.
	 */
	public Entry toEntry() {
		final Entry info = new Entry();
		info.first = bufferValue;
		info.second = bitCount;
		info.text = (String)(storage);
		return info;
	}

	public BitBuffer(int initialBitValue, int initialBitCount, q_2 codeSize) {

		this.kind = 1;
		this.bufferValue = initialBitValue;
		this.bitCount = initialBitCount;
		this.storage = codeSize;
	}

	public BitBuffer(View view) {
		this.kind = 3;
		this.storage = view;
	}

	public BitBuffer(int width, int height) {
		this.kind = 2;
		this.storage = new byte[height][width];
		this.bufferValue = width;
		this.bitCount = height;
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

	public BitBuffer(Context context, XmlResourceParser parser) {
		kind = 4;
		storage = new ArrayList<>();
		// Stays -1 unless the second styled attribute supplies a resource id.
		bitCount = -1;

		final TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), LayoutStyleables.state);
		final int n = a.getIndexCount();
		for(int i = 0; i < n; i++) {
			final int attr = a.getIndex(i);
			// getIndex returns a position within LayoutStyleables.state, not an attribute id.
			if(attr == 0) {
				bufferValue = a.getResourceId(attr, bufferValue);
			}
			else if(attr == 1) {
				bitCount = a.getResourceId(attr, bitCount);
				final String type = context.getResources().getResourceTypeName(bitCount);
				context.getResources().getResourceName(bitCount);

				if("layout".equals(type)) {
					final LayoutConstraints cv = new LayoutConstraints();
					// Inflated without a parent; the root must be a ConstraintLayout or the cast
					// throws.
					final View view = LayoutInflater.from(context).inflate(bitCount, null);
					cv.copyFrom((ConstraintLayout)(view));
				}
			}
		}
		// Must run after all reads, since the TypedArray is returned to the pool.
		a.recycle();
	}
}
