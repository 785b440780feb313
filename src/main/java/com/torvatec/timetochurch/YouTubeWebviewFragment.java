package com.torvatec.timetochurch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvatec.timetochurch.models.PlayerStateList;

/**
 * The web player that YouTubePlayerView attaches when the YouTube service is missing. It loads the
 * player page with the video id as "v" in its address; the page reports each state by name
 * (PlayerStateList) through the "Android" JavaScript interface, and the states reach the listener.
 */
public class YouTubeWebviewFragment extends Fragment implements YouTubeBaseFragment {

    private WebView webView;
    private YouTubeEventListener listener;
    private String playerState = PlayerStateList.NONE;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static YouTubeWebviewFragment newInstance(String webViewUrl, String videoId) {
        YouTubeWebviewFragment fragment = new YouTubeWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("webViewUrl", webViewUrl);
        bundle.putString("videoId", videoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes over the WebView of the web player this one replaces.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Hands this player's WebView over and forgets it.
     */
    public WebView removeWebView() {
        WebView view = webView;
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        webView = null;
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (webView == null) {
            webView = new WebView(getActivity());
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new PlayerBridge(), "Android");
        webView.loadUrl(getArguments().getString("webViewUrl") + "?v=" + getArguments().getString("videoId"));
        return webView;
    }

    /**
     * Called by the page on its own thread; the state is passed on on the main thread.
     */
    public class PlayerBridge {
        @JavascriptInterface
        public void onStateChange(final String state, final int currentTimeMillis, final int durationMillis) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportState(state, currentTimeMillis, durationMillis);
                }
            });
        }
    }

    private void reportState(@PlayerStateList.PlayerState String state, int currentTimeMillis, int durationMillis) {
        String previous = playerState;
        playerState = state;
        if (listener == null) {
            return;
        }
        if (previous.equals(PlayerStateList.BUFFERING) && !state.equals(PlayerStateList.BUFFERING)) {
            listener.onBuffering(currentTimeMillis, false);
        }
        switch (state) {
            case PlayerStateList.NOT_STARTED:
                listener.onReady();
                break;
            case PlayerStateList.CUED:
                listener.onCued();
                break;
            case PlayerStateList.PLAYING:
                listener.onPlay(currentTimeMillis);
                break;
            case PlayerStateList.PAUSED:
                listener.onPause(currentTimeMillis);
                break;
            case PlayerStateList.BUFFERING:
                listener.onBuffering(currentTimeMillis, true);
                break;
            case PlayerStateList.STOPPED:
            case PlayerStateList.ENDED:
                listener.onStop(durationMillis, currentTimeMillis);
                break;
        }
    }

    @Override
    public void setYouTubeEventListener(YouTubeEventListener listener) {
        this.listener = listener;
    }

    /**
     * Unloads the page, which stops the video; the WebView stays usable for the next web player.
     */
    @Override
    public void release() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }
}
