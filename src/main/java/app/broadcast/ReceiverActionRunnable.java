package app.broadcast;

import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.R;
import com.pelrorel.easycast.UpgradeFragment;

import app.airplay.CastSession;
import app.codec.AacEncoder;
import app.media.AudioSpecificConfig;

import java.lang.ref.WeakReference;

/**
 * {@link Runnable} wrapper for a Receiver task.
 */
public final class ReceiverActionRunnable implements Runnable {
	/** The object the task runs on. */
	public final Object target;

	public final int arg;

	/** Identifier of the action that should be run. */
	public final int mode;

	/**
	 * Binds the target to the task that should be run on it. The meaning of the argument
	 * depends on the task, e.g. a status flag or the number of channels in audio buffers.
	 *
	 * @param target object the task runs on
	 * @param arg stores the argument to be used by the target
	 * @param mode task identifier
	 */
	public ReceiverActionRunnable(Object target, int arg, int mode) {
		this.mode = mode;
		this.target = target;
		this.arg = arg;
	}

	/**
	 * Forwards the execution to the instances and their methods that are listed in this
	 * class method's switch statement.
	 */
	@Override
	public final void run() {
		// The target must match the mode's cast, or a ClassCastException is thrown.
		switch (this.mode) {
			case 0:
				BroadcastFragment fragment = (BroadcastFragment) this.target;

				// Only arg 1 adds the termination toast. The start button is refreshed either way.
				if (this.arg == 1) {
					try {
						Toast.makeText(fragment.requireContext(), R.string.receiver_terminated, Toast.LENGTH_SHORT).show();
					} catch (Exception ignored) {}
				}

				try {
					fragment.updateStartButton();
				} catch (Exception ignored) {}
				break;
			case 1:
				UpgradeFragment upgradeFragment = (UpgradeFragment) this.target;

				try {
					// arg 0 hides the progress layout and navigates. Any other value keeps the
					// screen and shows a centred failure toast.
					if (this.arg == 0) {
						upgradeFragment.requireView().findViewById(R.id.constraint_layout_progress).setVisibility(View.INVISIBLE);
						NavHostFragment.findNavController(upgradeFragment).popBackStack();
					} else {
						upgradeFragment.requireView().findViewById(R.id.constraint_layout_progress).setVisibility(View.INVISIBLE);
						Toast toast = Toast.makeText(upgradeFragment.getContext(), R.string.purchase_fail, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} catch (Exception ignored) {}
				break;
			case 2:
				CastSession session = (CastSession) this.target;
				int channels = this.arg;
				// One chunk holds 1024 samples of 16 bits per channel. For example, stereo gives
				// 1024 × 2 × 2 = 4096 bytes.
				int bufSize = 1024 * 2 * channels; // chunk size

				AudioRecord recorder;

				try {
					// Any channel count other than 1 records in stereo.
					int channelMask = (channels == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

					MediaApiCompat.noOpInit();

					AudioPlaybackCaptureConfiguration.Builder configBuilder =
							MediaApiCompat.createCaptureConfigBuilder(session.projection);

					MediaApiCompat.addMatchingUsage(configBuilder);
					MediaApiCompat.addGamingUsage(configBuilder);

					// Captures other apps' playback through session.projection.
					// AudioPlaybackCaptureConfiguration needs API 29 or later.
					AudioPlaybackCaptureConfiguration config = configBuilder.build();

					AudioFormat format = new AudioFormat.Builder()
							.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
							.setSampleRate(44100)
							.setChannelMask(channelMask)
							.build();

					recorder = new AudioRecord.Builder()
							.setAudioFormat(format)
							.setBufferSizeInBytes(bufSize)
							.setAudioPlaybackCaptureConfig(config)
							.build();

					recorder.startRecording();

				} catch (Exception e) {
					// If setup fails, the task ends before the encoder, sequence or socket are
					// touched.
					return;
				}

				AacEncoder encoder;
				AudioSpecificConfig audioSpecificConfig = new AudioSpecificConfig(0);

				audioSpecificConfig.channelCount = channels;

				// Create encoder
				encoder = new AacEncoder(audioSpecificConfig);
				encoder.sessionRef = new WeakReference<>(session);
				// The sequence counter restarts for every capture run.
				session.sequence = 0;

				byte[] chunk = new byte[bufSize];

				// Streaming loop
				while (session.running) {
					recorder.read(chunk, 0, bufSize);

					try {
						encoder.encodeFrame(System.nanoTime(), chunk);
					} catch (Exception e) {
						// Recreate the encoder after a failure
						if (encoder.codec != null) {
							try { encoder.codec.stop(); encoder.codec.release(); } catch (Exception ignored) {}
							encoder.codec = null;
						}
						encoder.bufferInfo = null;
						encoder = new AacEncoder(audioSpecificConfig);
						encoder.sessionRef = new WeakReference<>(session);
					}
				}

				// Cleanup
				if (encoder.codec != null) {
					try { encoder.codec.stop(); encoder.codec.release(); } catch (Exception ignored) {}
					encoder.codec = null;
				}

				encoder.bufferInfo = null;

				try {
					recorder.stop();
					recorder.release();
				} catch (Exception ignored) {}

				if (session.audioSocket != null) {
					try { session.audioSocket.close(); } catch (Exception ignored) {}
					session.audioSocket = null;
				}
				break;
		}
	}
}
