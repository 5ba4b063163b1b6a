package app.airplay;

/**
 * 재생 준비 상태를 전달받는 리스너
 */
public interface PlaybackListener {
    /** 오디오 디코더 구성이 끝난 뒤 호출 */
    void onReady();

    /**
     * AvDecoder keeps listeners in a weak reference, so hold a strong one elsewhere.
     */
    void onEnd();
}
