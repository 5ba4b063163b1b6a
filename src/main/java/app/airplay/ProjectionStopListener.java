package app.airplay;

import android.media.projection.MediaProjection;

// 미디어 프로젝션(화면 녹화)이 중지될 때 세션을 함께 정리하는 콜백
// MediaProjection.Callback을 구현하여 onStop() 이벤트를 수신
public final class ProjectionStopListener extends MediaProjection.Callback {
    public final CastSession session;

    public ProjectionStopListener(CastSession session) {
        this.session = session;
    }

    /** 프로젝션이 중지되면 스트리밍 세션도 함께 종료 */
    @Override
    public final void onStop() {
        super.onStop();
        // stop() returns early once running is false, so a repeated stop has no effect.
        this.session.stop();
    }
}
