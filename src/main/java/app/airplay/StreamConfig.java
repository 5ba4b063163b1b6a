package app.airplay;

import android.util.Size;

public final class StreamConfig {
    public int codec;      // 선택된 코덱 타입 (0: H.264, 그 외: HEVC)
    /**
     * Must not be zero, because CaptureTask divides one second by it.
     */
    public int frameRate;  // 선택된 프레임레이트 (FPS)
    public Size size;      // 선택된 해상도 (Width x Height)
    public boolean audioEnabled; // 오디오 스트리밍 활성화 여부
}
