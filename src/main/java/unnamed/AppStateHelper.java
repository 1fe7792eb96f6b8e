package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import io.healthy.urine.model.Model;
import io.healthy.urine.model.reducers.Actions;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

public final class AppStateHelper {
    /**
     * Deletes only when the file exists under the root folder (empty folder argument); a missing
     * file is a no-op.
     */
    public static final void deleteFileIfExists(ExamFolderStore examFolderStore, String fileName) {
        if (examFolderStore.fileExists("", fileName)) {
            // Mask 1 makes the folder argument take its default value, so the null passed here is
            // not used.
            ExamFolderStore.deleteFile$default(examFolderStore, null, fileName, 1);
        }
    }

    public static final void deleteFolderIfReadable(ExamFolderStore examFolderStore, String folderName) {
        boolean readable = false;
        try {
            // Any exception while building or probing the path counts as unreadable, so the folder
            // is left alone and the reset carries on.
            readable = new File(examFolderStore.rootDirectory + File.separator + folderName).canRead();
        } catch (Exception ignored) {
        }
        if (readable) {
            examFolderStore.deleteFolder(folderName);
        }
    }

    public static final Locale getCurrentLocale(Context context) {
        Locale locale;
        // API 24 and later hold a locale list whose first entry is the primary locale; older
        // versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
            Intrinsics.l(locale, "{\n        resources.configuration.locales.get(0)\n    }");
        } else {
            locale = context.getResources().getConfiguration().locale;
            Intrinsics.l(locale, "{\n        resources.configuration.locale\n    }");
        }
        return locale;
    }

    /**
     * Falls back to 1.0, meaning no scaling, when the system setting has never been written.
     */
    public static final float getFontScale(Context context) {
        try {
            return Settings.System.getFloat(context.getContentResolver(), "font_scale");
        } catch (Settings.SettingNotFoundException unused) {
            return 1.0f;
        }
    }

    /**
     * Plays the raw resource named str; the view stays as it is until the player is ready, then
     * fades in.
     */
    public static final void loadVideo(final PlayerView playerView, String str) {
        playerView.getContext();
        int codecSelector = com.google.android.exoplayer2.mediacodec.d.a;
        Context context = playerView.getContext();
        PlayerRenderersFactory renderersFactory = new PlayerRenderersFactory(context);
        PlayerExtractorsFactory extractorsFactory = new PlayerExtractorsFactory();
        com.google.android.exoplayer2.u.b builder = new com.google.android.exoplayer2.u.b(context, renderersFactory, extractorsFactory);
        com.google.android.exoplayer2.util.a.d(!builder.s);
        builder.s = true;
        final com.google.android.exoplayer2.u player = new com.google.android.exoplayer2.u(builder);
        playerView.setPlayer(player);
        player.d(false);
        RawResourceDataSource dataSource = new RawResourceDataSource(playerView.getContext());
        Uri rawUri = RawResourceDataSource.buildRawResourceUri(playerView.getResources()
                .getIdentifier(str, "raw", playerView.getContext().getPackageName()));
        dataSource.i(new MediaDataSpec(rawUri));
        RawDataSourceFactory dataSourceFactory = new RawDataSourceFactory(dataSource, 0);
        // A null URI aborts with IllegalStateException before any media source is built.
        Uri uri = dataSource.g;
        if (uri == null) {
            throw new IllegalStateException("loadVideo - uri is null".toString());
        }
        PlayerExtractorsFactory mediaExtractorsFactory = new PlayerExtractorsFactory();
        ExtractorFactoryAdapter extractorFactory = new ExtractorFactoryAdapter(mediaExtractorsFactory);
        com.google.android.exoplayer2.drm.a drmProvider = new com.google.android.exoplayer2.drm.a();
        com.google.android.exoplayer2.upstream.a loadErrorPolicy = new com.google.android.exoplayer2.upstream.a();
        int mediaItemFlag = com.google.android.exoplayer2.n.f;
        com.google.android.exoplayer2.n.c mediaItemBuilder = new com.google.android.exoplayer2.n.c();
        mediaItemBuilder.b = uri;
        com.google.android.exoplayer2.n mediaItem = mediaItemBuilder.a();
        Objects.requireNonNull(mediaItem.b);
        com.google.android.exoplayer2.n.g playbackProperties = mediaItem.b;
        Object tag = playbackProperties.h;
        com.google.android.exoplayer2.n.e drmConfiguration = playbackProperties.c;
        com.google.android.exoplayer2.drm.c drmSessionManager = com.google.android.exoplayer2.drm.c.a_4;
        // DRM setup only runs when the item has a DRM configuration and the SDK is 18 or above;
        // otherwise the default manager from the line above is kept.
        if (drmConfiguration != null && DeviceUtil.sdkInt >= 18) {
            synchronized (drmProvider.a_4) {
                // The provider caches the last configuration with its manager and rebuilds only on
                // change; the lock keeps the pair consistent.
                if (!DeviceUtil.areEqual(drmConfiguration, drmProvider.b)) {
                    drmProvider.b = drmConfiguration;
                    drmProvider.c = drmProvider.a(drmConfiguration);
                }
                drmSessionManager = drmProvider.c;
                Objects.requireNonNull(drmSessionManager);
            }
        }
        player.i0(new com.google.android.exoplayer2.source.m(mediaItem, dataSourceFactory, extractorFactory, drmSessionManager, loadErrorPolicy, 1048576, null));
        player.prepare();
        // playbackState 3 is ExoPlayer's ready state.
        player.i(new com.google.android.exoplayer2.r.e() {
            @Override
            public void b0(PlaybackException playbackException) {
                if (playbackException != null) {
                    ErrorTracker.report(new VideoPlaybackError(playbackException, null, 2));
                }
            }

            @Override
            public void h(boolean playWhenReady, int playbackState) {
                if (playbackState == 3) {
                    // The listener removes itself so the 500 ms fade-in runs only once per load.
                    player.v(this);
                    playerView.animate().alpha(1.0f).setDuration(500L).withEndAction(new ViewActionListener(playerView)).start();
                }
            }
        });
    }

    public static final void stopVideo(PlayerView playerView) {
        // Alpha goes back to 0 so the next loadVideo can fade in from transparent.
        playerView.setAlpha(0.0f);
        com.google.android.exoplayer2.r player = playerView.getPlayer();
        if (player != null) {
            player.stop();
        }
        // Each step re-reads the player; with no player attached both steps are skipped.
        com.google.android.exoplayer2.r player2 = playerView.getPlayer();
        if (player2 != null) {
            player2.release();
        }
        playerView.setPlayer(null);
    }

    public static final void resetAppState(Activity activity, Model model, Dependencies dependencies, ExamFolderStore examFolderStore, SupportChatProvider supportChatProvider, Function0<Unit> completionBlock) {
        Intrinsics.m(activity, "<this>");
        Intrinsics.m(model, "model");
        Intrinsics.m(dependencies, "preferences");
        Intrinsics.m(examFolderStore, "serializer");
        Intrinsics.m(supportChatProvider, "supportChatProvider");
        Intrinsics.m(completionBlock, "completionBlock");
        // State is reset and saved before preferences and files are cleared.
        model.dispatchAndSave(Actions.ResetState.INSTANCE);
        // The version and environment are read before both preference stores are wiped, then
        // written back so they survive the reset.
        int preferencesVersion = Dependencies.getInt$default(dependencies, "PreferencesVersion", 0, false, 4);
        Enum environment = dependencies.getEnvironment();
        PreferencesCleaner.clear(dependencies.primaryPreferences);
        PreferencesCleaner.clear(dependencies.secondaryPreferences);
        Dependencies.putInt$default(dependencies, "PreferencesVersion", preferencesVersion, false, 4);
        Intrinsics.m(environment, "value");
        Dependencies.putString$default(dependencies, "Environment", environment.toString(), false, 4);
        // Folders are removed only if readable, files only if present, so absent data never fails
        // the reset.
        deleteFolderIfReadable(examFolderStore, "config");
        deleteFolderIfReadable(examFolderStore, "questionnaires");
        deleteFileIfExists(examFolderStore, "activityTimestamp.json");
        deleteFileIfExists(examFolderStore, "orders.json");
        deleteFileIfExists(examFolderStore, "exams.json");
        deleteFileIfExists(examFolderStore, "resultHistory.json");
        supportChatProvider.reset();
        AppContainer appContainer = AppContainer.INSTANCE;
        // The component is rebuilt after the stores are cleared, so new instances start from the
        // emptied state.
        appContainer.component = new AppComponent(new AppModule(activity.getApplication()), null);
        // The completion block runs before the camera screen is launched.
        completionBlock.invoke();
        CameraLauncher.launch$default(activity, false, false, false, 7);
    }

    public static void resetAppState$default(Activity activity, Model model, Dependencies dependencies, ExamFolderStore examFolderStore, SupportChatProvider supportChatProvider, Function0 completionBlock, int mask) {
        // When bit 0x10 of mask is set, the no-op DefaultCompletionBlock replaces completionBlock.
        resetAppState(activity, model, dependencies, examFolderStore, supportChatProvider, (mask & 0x10) != 0 ? DefaultCompletionBlock.INSTANCE : completionBlock);
    }
}
