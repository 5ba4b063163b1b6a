package app.video;

/**
 * What SurfaceEncoder is asked to encode. configureEncoder writes back the size, frame rate and
 * bitrate the encoder supports.
 */
public final class EncoderConfig {
	/** The longer side, so the values do not depend on rotation. */
	public int width;
	/** The shorter side. */
	public int height;
	public int bitrate;
	public int frameRate;
	public String mime;
}
