/*
 * Bundles several strategy roles in one class, with the int variant choosing what installApk and
 * installExtraDexFiles do. The install paths reach into a class loader's pathList by reflection.
 * Dex archives go through DexInstaller, with instances of this class as helpers. Native libraries
 * are handled by appending their parent directories to nativeLibraryDirectories and passing newly
 * built path elements to nativeLibraryPathElements. Separately, parseSettings turns a settings
 * JSON object into AppSettings with a resolved expiry, newExecutor supplies a single-thread
 * executor, and throwNullArgumentException formats a null-argument error.
 */
package unnamed;

import com.google.android.play.core.internal.bp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DexPathPatcher implements DexPatchStrategy, FileResultProcessor, ExecutorProvider, ElementMaker, OverlayDrawer {
    /**
     * Selects the branch in installApk and installExtraDexFiles: 7 and 8 have their own paths, and
     * every other value takes the default. Instances made with 6, 9 and 10 are passed as helpers
     * to DexInstaller and installNativeLibraryPaths.
     */
    public final int variant;

    public DexPathPatcher(int variant) {
        this.variant = variant;
    }

    public void drawOverlay(DrawTarget drawTarget, float x, float y, float extent) {
        throw null;
    }

    /**
     * Adds the directories holding the given files to the class loader's native library search. An
     * empty set returns at once without touching the class loader.
     */
    public static void installNativeLibraryPaths(ClassLoader classLoader, Set<File> files, ElementMaker elementMaker) {
        if (files.isEmpty()) {
            return;
        }
        // Parent directories go into a set, so several files in one directory add that directory
        // only once.
        HashSet<File> uniqueFiles = new HashSet<File>();
        for (File file : files) {
            uniqueFiles.add(file.getParentFile());
        }
        Object pathList = DexInstaller.getPathList(classLoader);
        ReflectField pathListField = ReflectionUtils.field(pathList, "nativeLibraryDirectories", List.class);
        List list = null;
        // Copies the current directory list, drops directories already present from the new set
        // and writes back the copy with the remainder appended. Locking on the class serializes
        // this read-modify-write among callers. Example: existing [/a] and files in /a and /b
        // leave {/b} and write [/a, /b].
        synchronized (DexPathPatcher.class) {
            list = new ArrayList((Collection) pathListField.get());
            uniqueFiles.removeAll(list);
            list.addAll(uniqueFiles);
            pathListField.set(list);
        }
        // Elements are built only for the newly added directories. Any exceptions the builder
        // collects become suppressed causes of one bp error, which is thrown before
        // nativeLibraryPathElements is touched.
        List exceptions = new ArrayList();
        Object[] pathElements = elementMaker.buildPathElements(pathList, new ArrayList(uniqueFiles), null, exceptions);
        if (!exceptions.isEmpty()) {
            bp exception = new bp("Error in makePathElements");
            int i = 0;
            for (int size = exceptions.size(); i < size; ++i) {
                exception.addSuppressed((Throwable) exceptions.get(i));
            }
            throw exception;
        }
        synchronized (DexPathPatcher.class) {
            // The new elements go to nativeLibraryPathElements under the same class lock as the
            // directory update.
            ArrayFieldSetter<Object> setter = new ArrayFieldSetter<Object>(pathList, ReflectionUtils.findField(pathList, "nativeLibraryPathElements"), Object.class);
            setter.setElements(Arrays.asList(pathElements));
        }
    }

    /**
     * Installs a dex zip through DexInstaller with the caller's suffix, using instances of
     * variants 10 and 9 as its helpers.
     */
    public static boolean installZipFile(ClassLoader classLoader, File zipFile, File optimizedDexDir, boolean isSplit, String suffix) {
        return DexInstaller.installDex(classLoader, zipFile, optimizedDexDir, isSplit, new DexPathPatcher(10), suffix, new DexPathPatcher(9));
    }

    @Override
    public Object newExecutor() {
        // Each call creates a new single-thread executor whose threads come from
        // ExecutorThreadFactory.
        ExecutorService executor = Executors.newSingleThreadExecutor(ExecutorThreadFactory.INSTANCE);
        Objects.requireNonNull(executor, "Cannot return null from a non-@Nullable @Provides method");
        return executor;
    }

    /**
     * An expires_at value in the JSON is returned as is. Otherwise timestamp is taken as seconds
     * from now and converted to epoch milliseconds; for example, 3600 gives the current time plus
     * 3,600,000 ms. The intrinsics argument is only null-checked, and only on that second path.
     */
    public static long resolveExpiration(DexPathPatcher intrinsics, long timestamp, JSONObject json) {
        long expiration;
        if (json.has("expires_at")) {
            expiration = json.optLong("expires_at");
        } else {
            Objects.requireNonNull(intrinsics);
            expiration = (timestamp * 1000L) + System.currentTimeMillis();
        }

        return expiration;
    }

    @Override
    public Object[] buildPathElements(Object pathList, List files, File optimizedDir, List suppressedExceptions) {
        // Reflectively calls the path list's makePathElements(List). The optimizedDir and
        // suppressedExceptions arguments are not forwarded, so this method adds nothing to the
        // caller's exception list.
        return ReflectionUtils.invokeWithOneArg(pathList, "makePathElements", Object[].class, List.class, files);
    }

    @Override
    public Object[] processFiles(Object pathList, ArrayList files, File optimizedDir, ArrayList suppressedExceptions) {
        // Reflectively calls makeDexElements(ArrayList, File, ArrayList) on the path list and
        // forwards all three arguments, so makeDexElements can add its exceptions to the caller's
        // list.
        return ReflectionUtils.invokeWithThreeArgs(pathList, "makeDexElements", Object[].class, ArrayList.class, files, File.class, optimizedDir, ArrayList.class, suppressedExceptions);
    }

    /**
     * The app, session and features objects must be present, as must app's status, url,
     * reports_url and ndk_reports_url; otherwise getJSONObject or getString throws JSONException.
     * The optional values fall back to defaults: settings_version 0, cache_duration 3600 seconds,
     * update_required false, max_custom_exception_events 8 and collect_reports true.
     */
    public AppSettings parseSettings(DexPathPatcher intrinsics, JSONObject json) throws JSONException {
        int versionCode;
        int expiresInSeconds;
        String status;
        String url;
        String reportsUrl;
        String ndkReportsUrl;
        JSONObject appObj;
        boolean updateRequired;
        int maxSampledFrames;
        boolean collectReports;
        versionCode = json.optInt("settings_version", 0);
        expiresInSeconds = json.optInt("cache_duration", 0xE10);
        appObj = json.getJSONObject("app");
        status = appObj.getString("status");
        url = appObj.getString("url");
        reportsUrl = appObj.getString("reports_url");
        ndkReportsUrl = appObj.getString("ndk_reports_url");
        updateRequired = appObj.optBoolean("update_required", false);

        AppInfo appInfo = new AppInfo(status, url, reportsUrl, ndkReportsUrl, updateRequired);

        JSONObject sessionObj = json.getJSONObject("session");
        maxSampledFrames = sessionObj.optInt("max_custom_exception_events", 8);

        FlagPair sessionFlagPair = new FlagPair(maxSampledFrames, 4);

        JSONObject featuresObj = json.getJSONObject("features");
        collectReports = featuresObj.optBoolean("collect_reports", true);

        FeatureFlags featureFlags = new FeatureFlags(collectReports);
        // The cache duration becomes the expiry only when expires_at is absent. The raw duration
        // is still passed to AppSettings as well.
        long expiration = DexPathPatcher.resolveExpiration(intrinsics, expiresInSeconds, json);

        return new AppSettings(expiration, appInfo, sessionFlagPair, featureFlags, versionCode, expiresInSeconds);
    }

    @Override
    public boolean installApk(ClassLoader classLoader, File zipFile, File optimizedDexDir, boolean isSplit) {
        // Variant 7 installs through DexInstaller with a variant-6 helper and the zip suffix.
        // Variant 8 goes through installZipFile with zip, and every other variant goes through
        // ZipExtractor.
        switch (variant) {
            case 7: {
                return DexInstaller.installDex(classLoader, zipFile, optimizedDexDir, isSplit, new DexPathPatcher(6), "zip", new DexPathPatcher(9));
            }
            case 8: {
                return DexPathPatcher.installZipFile(classLoader, zipFile, optimizedDexDir, isSplit, "zip");
            }
            default: {
                return ZipExtractor.install(classLoader, zipFile, optimizedDexDir, isSplit);
            }
        }
    }

    @Override
    public void installExtraDexFiles(ClassLoader classLoader, Set extraFiles) {
        // Variant 7 hands the files to DexInstaller. Variant 8 and the default both use
        // installNativeLibraryPaths and differ only in the element maker: ZipExtractor(6) versus a
        // variant-9 instance of this class.
        switch (variant) {
            case 7: {
                DexInstaller.installNativeLibraries(classLoader, extraFiles);
                return;
            }
            case 8: {
                DexPathPatcher.installNativeLibraryPaths(classLoader, extraFiles, new ZipExtractor(6));
                return;
            }
            default: {
                DexPathPatcher.installNativeLibraryPaths(classLoader, extraFiles, new DexPathPatcher(9));
                return;
            }
        }
    }

    // Throws the error for a null @NotNull argument, chosen by the parameter index.
    public static void throwNullArgumentException(int index) {
        Object[] args = new Object[3];
        // The first switch picks the parameter name and the second picks the method name, so one
        // index fixes both. For example, index 5 gives parameter 'subtype' of assertSubtype, and
        // index 3 gives 'a' of assertEqualTypeConstructors.
        switch (index) {
            case 1:
            case 4:
                args[0] = "b";
                break;
            case 2:
            case 7:
                args[0] = "typeCheckingProcedure";
                break;
            case 5:
            case 10:
                args[0] = "subtype";
                break;
            case 6:
            case 11:
                args[0] = "supertype";
                break;
            case 8:
                args[0] = "type";
                break;
            case 9:
                args[0] = "typeProjection";
                break;
            default:
                args[0] = "a";
                break;
        }
        args[1] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckerProcedureCallbacksImpl";
        switch (index) {
            case 3:
            case 4:
                args[2] = "assertEqualTypeConstructors";
                break;
            case 5:
            case 6:
            case 7:
                args[2] = "assertSubtype";
                break;
            case 8:
            case 9:
                args[2] = "capture";
                break;
            case 10:
            case 11:
                args[2] = "noCorrespondingSupertype";
                break;
            default:
                args[2] = "assertEqualTypes";
                break;
        }
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
        // Every index ends here, so the method never returns normally.
        throw new IllegalArgumentException(message);
    }
}
