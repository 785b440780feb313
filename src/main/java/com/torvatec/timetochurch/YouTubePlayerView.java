package com.torvatec.timetochurch;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.common.base.Preconditions;
import com.torvatec.timetochurch.GlobalClass.ServiceUtil;
import com.torvatec.timetochurch.models.ImageLoader;
import com.torvatec.timetochurch.models.YouTubePlayerType;

/**
 * {@link FrameLayout} for setting and handling YouTube video play. It attempts to play YouTube
 * video
 * using the native YouTube application if installed, else fallbacks to the web player. You might
 * experience some performance issues on lower end devices
 */
public class YouTubePlayerView extends FrameLayout {
    /**
     * Tag for the {@link YouTubeFragment} and the {@link YouTubeWebviewFragment}
     */
    public static final String TAG = "YouTubeFragmentTAG";

    /**
     * Height-to-width ratio: a 320 px wide view is measured 180 px tall.
     */
    private static final double ASPECT_RATIO = 9f / 16f;

    private ImageView thumbnailImageView;
    protected ImageView playIcon;
    private FrameLayout playerContainer;

    private String key;
    private String videoId;
    private String webViewUrl;
    private int playerType;
    private YouTubeEventListener listener;

    private Fragment fragment;
    private ImageLoader imageLoader;

    public YouTubePlayerView(Context context) {
        super(context);
        init(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        // Height always follows the width, whatever heightMeasureSpec asked for. The cast
        // truncates: 333 * 0.5625 = 187.3, which becomes 187.
        int h = (int) (w * ASPECT_RATIO);

        setMeasuredDimension(w, h);

        // Runs only when the container's height differs, so repeated measure passes do not reset
        // layout params or reload the thumbnail.
        if (playerContainer != null && playerContainer.getMeasuredHeight() != h) {
            // Set the container's height
            ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
            params.height = h;
            playerContainer.setLayoutParams(params);

            // Also update the big size thumbnail
            String thumbnail = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
            // imageLoader stays null until initPlayer, so no thumbnail is requested before a video
            // id is set. The loader takes height before width.
            if (imageLoader != null) {
                imageLoader.loadImage(thumbnailImageView, thumbnail, getMeasuredHeight(), getMeasuredWidth());
            }
        }
    }

    /**
     * Must run before the thumbnail is tapped, because attachPlayer uses every field set here.
     * apiKey, videoId, fragment and imageLoader are checked; webViewUrl and listener are not, and
     * listener may be null.
     */
    public void initPlayer(String apiKey,
                           String videoId,
                           String webViewUrl,
                           int playerType,
                           YouTubeEventListener listener,
                           Fragment fragment,
                           ImageLoader imageLoader) {
        Preconditions.checkArgument(!TextUtils.isEmpty(apiKey), "apiKey cannot be null");
        Preconditions.checkArgument(!TextUtils.isEmpty(videoId), "videoId cannot be null");
        Preconditions.checkArgument(fragment != null, "Fragment cannot be null");
        Preconditions.checkArgument(imageLoader != null, "ImageLoader cannot be null");
        this.key = apiKey;
        this.videoId = videoId;
        this.webViewUrl = webViewUrl;
        this.playerType = playerType;
        this.listener = listener;
        this.fragment = fragment;
        this.imageLoader = imageLoader;
        // onMeasure loads the thumbnail only when the height changes, so a view that is already
        // measured loads the new video's thumbnail here.
        if (getMeasuredHeight() > 0) {
            imageLoader.loadImage(thumbnailImageView, "https://img.youtube.com/vi/" + videoId + "/0.jpg", getMeasuredHeight(), getMeasuredWidth());
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching to the root, then added explicitly as the only child.
        View view = inflater.inflate(R.layout.video_container, this, false);
        addView(view);

        playerContainer = view.findViewById(R.id.youtubeFragmentContainer);
        // Id 0 marks the container as holding no player. Only the container that currently hosts a
        // player carries youtubeFragmentContainer, so views inflated from the same layout never
        // share that id.
        playerContainer.setId(0);
        thumbnailImageView = view.findViewById(R.id.video_thumbnail_image);
        playIcon = view.findViewById(R.id.play_btn);

        ProgressBar pb = view.findViewById(R.id.recycler_progressbar);
        // The indeterminate drawable is tinted only below API 21.
        if (pb != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int fallbackColor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fallbackColor = context.getResources()
                        .getColor(R.color.default_progress_bar_color, null);
            } else {
                fallbackColor = context.getResources().getColor(R.color.default_progress_bar_color);
            }
            pb.getIndeterminateDrawable().setColorFilter(fallbackColor, PorterDuff.Mode.MULTIPLY);
        }

        setListeners();
    }

    private void setListeners() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBindPlayer();
            }
        };

        // Tapping either the thumbnail or the play icon starts the player.
        thumbnailImageView.setOnClickListener(onClickListener);
        playIcon.setOnClickListener(onClickListener);
    }

    /**
     * Based on the configuration, either the native player or the web player is inflated
     */
    private void handleBindPlayer() {
        // Type 2 is native only and reports onNativeNotSupported when the service is missing. Type
        // 3 is web only. Any other value tries native and falls back to the web player.
        switch (playerType) {
            case YouTubePlayerType.STRICT_NATIVE:
                bindPlayer(false);
                break;
            case YouTubePlayerType.WEB_VIEW:
                // Always use the web player
                attachPlayer(false);
                break;
            default:
                // Fallback
                bindPlayer(true);
                break;
        }
    }

    /**
     * Inflate the native player if the required service is available, else inflate the web player
     * as a fallback
     *
     * @param fallback To fallback to the web player if the service is unavailable
     */
    private void bindPlayer(boolean fallback) {
        boolean serviceAvailable = ServiceUtil.isYouTubeServiceAvailable(getContext());
        if (!serviceAvailable) {
            // With no listener, even the native-only mode falls through to the web player.
            if (!fallback && listener != null) {
                listener.onNativeNotSupported();
            } else {
                attachPlayer(false);
            }
        } else {
            attachPlayer(true);
        }
    }

    /**
     * Attaches either {@link YouTubeFragment} or {@link YouTubeWebviewFragment} to the container
     *
     * @param youTubeFragment {@code true} if native player to be added, else web player
     */
    private void attachPlayer(boolean youTubeFragment) {
        // The container's id works as a lock. While it equals youtubeFragmentContainer, this view
        // already hosts a player and further taps do nothing.
        if (playerContainer.getId() != R.id.youtubeFragmentContainer) {
            // This container is not attached to a video and hence we need to check if there is one
            // other (we always want a single video active at any time)
            YouTubeBaseFragment oldYouTubeFragment = removeCurrentYouTubeFragment();

            // Set this container's id, effectively 'locking it'
            playerContainer.setId(R.id.youtubeFragmentContainer);

            YouTubeBaseFragment youTubeBaseFragment;
            if (youTubeFragment) {
                youTubeBaseFragment = YouTubeFragment.newInstance(key, videoId);
            } else {
                YouTubeWebviewFragment youTubeWebviewFragment =
                        YouTubeWebviewFragment.newInstance(webViewUrl, videoId);
                youTubeBaseFragment = youTubeWebviewFragment;
                // When both the old and the new player are web players, the old WebView is moved
                // into the new fragment instead of creating another one.
                if (oldYouTubeFragment instanceof YouTubeWebviewFragment) {
                    youTubeWebviewFragment.setWebView(
                            ((YouTubeWebviewFragment) oldYouTubeFragment).removeWebView());
                }
            }
            youTubeBaseFragment.setYouTubeEventListener(listener);
            // The add resolves the container by id, so the previous container must already have
            // lost that id. That is why the old player is removed before this container's id is
            // set. The fade applies only to operations added after it, so it is set before the add.
            FragmentTransaction transaction = fragment.getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(R.id.youtubeFragmentContainer, (Fragment) youTubeBaseFragment, TAG);
            transaction.commit();
        }
    }

    /**
     * Remove the current YouTube player associated with this view
     *
     * @return YouTube player if found, else null
     */
    private YouTubeBaseFragment removeCurrentYouTubeFragment() {
        YouTubeBaseFragment youTubeBaseFragment = null;
        // Get the tag used and then check if this was a YouTubeFragment or a YouTubeWebviewFragment
        FragmentManager fm = fragment.getChildFragmentManager();
        // All players share TAG in the host fragment's child manager, so this finds the player of
        // whichever view holds one. Only one video is active per host fragment.
        Fragment oldFragment = fm.findFragmentByTag(TAG);
        if (oldFragment instanceof YouTubeBaseFragment) {
            youTubeBaseFragment = (YouTubeBaseFragment) oldFragment;
            // Keep a reference to the parent view before the removal to remove the id too
            ViewParent parentView = oldFragment.getView() != null ? oldFragment.getView()
                    .getParent() : null;
            // Now clean up the resources
            youTubeBaseFragment.release();
            // Then remove the fragment
            fm.beginTransaction()
                    .remove(oldFragment)
                    .commitAllowingStateLoss();
            // Runs the removal immediately, so the old fragment is gone before the new one is
            // added with the same tag and container id.
            fm.executePendingTransactions();
            // The old container gets id 0 back so it can bind a player again later.
            if (parentView instanceof View && ((View) parentView).getId() ==
                    R.id.youtubeFragmentContainer) {
                // Unset the id on the old fragment's parent to ensure that the same isn't used
                // accidentally for the new video
                ((View) parentView).setId(0);
            }
        }
        // Returned so attachPlayer can take over its WebView.
        return youTubeBaseFragment;
    }

    /**
     * Unbinds the current player from this view
     */
    public void unbindPlayer() {
        // Only the view that holds the lock removes the player. Because the tag is shared, any
        // other view would remove a player that isn't its own.
        if (playerContainer.getId() == R.id.youtubeFragmentContainer) {
            removeCurrentYouTubeFragment();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // When the view leaves the window, its player is removed and released.
        unbindPlayer();
        super.onDetachedFromWindow();
    }
}
