/*
 * Helpers for clearing stored app data, reading the display locale and font scale, and playing a
 * raw-resource video in a PlayerView. resetAppState is the main flow: it resets the model, clears
 * both preference stores while carrying two values across, and deletes stored folders and files
 * through the two delete helpers. It then resets support chat and the app container, runs the
 * completion block and launches the camera screen. loadVideo and stopVideo work as a pair:
 * stopVideo sets the view's alpha to 0 and releases the player, and the fade in loadVideo brings
 * the view back to full opacity once the player is ready.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.BundledExtractorsAdapter;
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

import io.healthy.urine.model.Model;
import io.healthy.urine.model.reducers.Actions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AppStateHelper {
    public static final void deleteFileIfExists(ExamFolderStore examFolderStore, String fileName) {
        // The file is deleted only when fileExists reports it, so a missing file is skipped rather
        // than passed to deleteFile.
        if (examFolderStore.fileExists("", fileName)) {
            examFolderStore.deleteFile("", fileName);
        }
    }

    public static final void deleteFolderIfReadable(ExamFolderStore examFolderStore, String folderName) {
        boolean readable = false;
        // Any exception while building the path or checking access leaves readable false, so the
        // folder is kept rather than deleted.
        try {
            readable = new File(examFolderStore.getRootDirectory() + File.separator + folderName).canRead();
        } catch (Exception ignored) {
        }
        if (readable) {
            examFolderStore.deleteFolder(folderName);
        }
    }

    public static final Locale getCurrentLocale(Context context) {
        Locale locale;
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older releases expose only the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
            Intrinsics.checkNotNullExpressionValue(locale, "{\n        resources.configuration.locales.get(0)\n    }");
        } else {
            locale = context.getResources().getConfiguration().locale;
            Intrinsics.checkNotNullExpressionValue(locale, "{\n        resources.configuration.locale\n    }");
        }
        return locale;
    }

    public static final float getFontScale(Context context) {
        try {
            return Settings.System.getFloat(context.getContentResolver(), "font_scale");
        } catch (Settings.SettingNotFoundException unused) {
            return 1.0f;
        }
    }

    /**
     * Plays the raw resource named videoName; the view stays as it is until the player is ready, then
     * fades in.
     */
    public static final void loadVideo(final PlayerView playerView, String videoName) throws IOException {
        playerView.getContext();
        MediaCodecSelector codecSelector = new BlockedCodecFilter();
        Context context = playerView.getContext();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context).setMediaCodecSelector(codecSelector);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, renderersFactory, extractorsFactory);
        final SimpleExoPlayer player = builder.build();
        playerView.setPlayer(player);
        // The player is prepared below but does not start by itself; playback waits for a later
        // play request.
        player.setPlayWhenReady(false);
        RawResourceDataSource dataSource = new RawResourceDataSource(playerView.getContext());
        // The resource id is looked up by name among the app's raw resources; getIdentifier
        // returns 0 when no such name exists.
        Uri rawUri = RawResourceDataSource.buildRawResourceUri(playerView.getResources()
                .getIdentifier(videoName, "raw", playerView.getContext().getPackageName()));
        // Opening the source now makes getUri below return the resolved URI; the factory then
        // hands out this same opened instance every time it is asked.
        dataSource.open(new DataSpec(rawUri));
        DataSource.Factory dataSourceFactory = () -> dataSource;
        Uri uri = dataSource.getUri();
        // Without a URI there is nothing to build the media item from, so loading stops with
        // IllegalStateException.
        if (uri == null) {
            throw new IllegalStateException("loadVideo - uri is null".toString());
        }
        DefaultExtractorsFactory mediaExtractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaExtractor.Factory extractorFactory = playerId -> new BundledExtractorsAdapter(mediaExtractorsFactory);
        DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(uri);
        MediaItem mediaItem = mediaItemBuilder.build();
        // Setting a URI on the builder gives the built item a local configuration, so this check
        // passes for items built this way.
        Objects.requireNonNull(mediaItem.localConfiguration);
        MediaItem.LocalConfiguration playbackProperties = mediaItem.localConfiguration;
        Object tag = playbackProperties.tag;
        MediaItem.DrmConfiguration drmConfiguration = playbackProperties.drmConfiguration;
        // The manager stays DRM_UNSUPPORTED unless the item carries a DRM configuration and the
        // SDK is at least 18.
        DrmSessionManager drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
        if (drmConfiguration != null && Util.SDK_INT >= 18) {
            // The provider caches the last configuration with its manager and rebuilds only on
            // change.
            drmSessionManager = drmProvider.get(mediaItem);
            Objects.requireNonNull(drmSessionManager);
        }
        DrmSessionManager sessionManager = drmSessionManager;
        // The media source reads through the single opened data source and uses the chosen DRM
        // manager for every item; 1048576 is 1024 × 1024 bytes, passed as the factory's final size
        // argument.
        player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorFactory, item -> sessionManager, loadErrorPolicy, 1048576).createMediaSource(mediaItem));
        player.prepare();
        // Player errors are logged by PlayerEventListener for as long as the player lives.
        player.addListener(new PlayerEventListener());
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // State 3 is Player.STATE_READY; the listener removes itself first, so the 500 ms
                // fade to full opacity runs only once per load.
                if (playbackState == 3) {
                    player.removeListener(this);
                    playerView.animate().alpha(1.0f).setDuration(500L).withEndAction(new ViewActionListener(playerView)).start();
                }
            }
        });
    }

    public static final void stopVideo(PlayerView playerView) {
        // Hiding first means the next loadVideo fades the view back in from zero opacity.
        playerView.setAlpha(0.0f);
        Player player = playerView.getPlayer();
        // A view without a player skips both stop and release, so a second call only sets alpha
        // and clears the player again.
        if (player != null) {
            player.stop();
        }
        Player player2 = playerView.getPlayer();
        if (player2 != null) {
            player2.release();
        }
        playerView.setPlayer(null);
    }

    public static final void resetAppState(Activity activity, Model model, Dependencies dependencies, ExamFolderStore examFolderStore, SupportChatProvider supportChatProvider, Function0<Unit> completionBlock) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(dependencies, "preferences");
        Intrinsics.checkNotNullParameter(examFolderStore, "serializer");
        Intrinsics.checkNotNullParameter(supportChatProvider, "supportChatProvider");
        Intrinsics.checkNotNullParameter(completionBlock, "completionBlock");
        model.dispatchAndSave(Actions.ResetState.INSTANCE);
        // The preferences version and the environment are read before both stores are cleared and
        // written back afterwards, so they survive the reset; a missing version is restored as 0.
        int preferencesVersion = dependencies.getInt("PreferencesVersion", 0, false);
        String environment = dependencies.getEnvironment();
        dependencies.clear(false);
        dependencies.clear(true);
        dependencies.putInt("PreferencesVersion", preferencesVersion, false);
        Intrinsics.checkNotNullParameter(environment, "value");
        dependencies.putString("Environment", environment.toString(), false);
        // Each folder and file is removed only when its check passes; absent ones are skipped.
        deleteFolderIfReadable(examFolderStore, "config");
        deleteFolderIfReadable(examFolderStore, "questionnaires");
        deleteFileIfExists(examFolderStore, "activityTimestamp.json");
        deleteFileIfExists(examFolderStore, "orders.json");
        deleteFileIfExists(examFolderStore, "exams.json");
        deleteFileIfExists(examFolderStore, "resultHistory.json");
        supportChatProvider.reset();
        // Later lookups through AppContainer get this new component rather than the one built
        // before the reset.
        AppContainer appContainer = AppContainer.INSTANCE;
        appContainer.component = new AppComponent(new AppModule(activity.getApplication()), null);
        // The completion block runs after all clearing and before the camera screen is launched.
        completionBlock.invoke();
        CameraLauncher.launch(activity, false, false, false);
    }

    public static void resetAppState$default(Activity activity, Model model, Dependencies dependencies, ExamFolderStore examFolderStore, SupportChatProvider supportChatProvider, Function0 completionBlock, int mask) {
        // When bit 0x10 of mask is set, the given block is ignored and DefaultCompletionBlock is
        // used; for example, mask 0x10 gives the no-op block and mask 0 keeps completionBlock.
        resetAppState(activity, model, dependencies, examFolderStore, supportChatProvider, (mask & 0x10) != 0 ? DefaultCompletionBlock.INSTANCE : completionBlock);
    }
}
