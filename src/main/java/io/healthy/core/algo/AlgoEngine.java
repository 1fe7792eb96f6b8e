/*
 * Holds process-wide algorithm settings, forwards calls to AlgoBridge, and defines the value types
 * that carry per-frame scan results. A static initializer fixes algorithmType once.
 * prepareAlgorithm builds a JSON settings text from device details and a tone-mapping mode, makes
 * sure the bundled config file is copied into app storage, then hands the exam folder, config
 * paths and settings to the bridge. The static configFile and configDirectory fields are shared
 * state: only ensureConfigFiles writes them, and prepareAlgorithm and AlgoRunTask read them, so
 * ensureConfigFiles must have run first or readers get the initial values. ScanResult and
 * ExtendedScanResult are holders with final fields that FrameScanTask fills.
 */
package io.healthy.core.algo;

import android.os.Build;

import io.healthy.core.camera.Frame;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.io.FilesKt;
import unnamed.GlobalContext;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LogLevel;
import unnamed.Logger;
import kotlin.text.StringsKt;
import unnamed.TemplateBuilder;
import unnamed.TextBuilder;
import unnamed.ViewUtilsKt;

public final class AlgoEngine {
    /**
     * Shared instance. The methods that use the shared state are static, and this instance is the
     * way to reach ensureConfigFiles.
     */
    public static final AlgoEngine instance = new AlgoEngine();

    /**
     * Numeric code passed to every AlgoBridge call in these classes and switched on by
     * FrameScanTask. It is set once, in the static block.
     */
    public static final int algorithmType;

    /**
     * Empty until ensureConfigFiles has run; an empty configFile is what triggers the copy.
     */
    public static String configFile = "";
    /**
     * Absolute path of filesDir/config. ensureConfigFiles sets it before the asset copy;
     * prepareAlgorithm and AlgoRunTask pass it to the bridge.
     */
    public static String configDirectory = "";

    static {
        // The chain compares the fixed literal "acryd" with each known name in turn, so it stops
        // at the fourth test and algorithmType becomes 3. The values 0 to 4 match the branches
        // FrameScanTask checks.
        int type;
        if (Intrinsics.areEqual("acryd", "dip")) {
            type = 0;
        } else if (Intrinsics.areEqual("acryd", "acr")) {
            type = 1;
        } else if (Intrinsics.areEqual("acryd", "uti")) {
            type = 2;
        } else if (Intrinsics.areEqual("acryd", "acryd")) {
            type = 3;
        } else {
            if (!Intrinsics.areEqual("acryd", "dipyd")) {
                // An exception thrown from a static initializer surfaces as
                // ExceptionInInitializerError the first time the class is used.
                throw new IllegalStateException("Unknown algorithm type: acryd");
            }
            type = 4;
        }
        algorithmType = type;
    }

    /**
     * examId names both the per-exam folder under filesDir and an argument to the bridge.
     * toneMappingMode is spliced into the settings text exactly as given.
     */
    public static final void prepareAlgorithm(String examId, String toneMappingMode) {
        // The pieces join into a JSON object with fixed product, color board and stick keys, plus
        // the device model, the Android release and the tone-mapping mode. trimIndent drops the
        // leading blank line and the shared indentation.
        String str = StringsKt.trimIndent(
                TemplateBuilder.start("\n"
                                + "                { \n"
                                + "                    \"product\":\"acr\", \n"
                                + "                    \"colorboard_model\":\"D1_1\",\n"
                                + "                    \"stick\":\"YD_3\",\n"
                                + "                    \"osType\": \"android\",\n"
                                + "                    \"model\" : \"",
                        Build.MODEL, "\",\n"
                                + "                    \"version\": \"", Build.VERSION.RELEASE, "\",\n"
                                + "                    \"toneMappingMode\": \"")
                        .append(toneMappingMode)
                        .append("\"\n                }\n            ")
                        .toString()
        );

        // Failures, including a failed config copy, are logged; callers get no sign that
        // preparation did not happen.
        try {
            // Runs first so that configDirectory and configFile hold paths before they are read
            // below. If the copy throws, the bridge is never called.
            instance.ensureConfigFiles();
            File filesDir = GlobalContext.get().getFilesDir();
            Intrinsics.checkNotNullExpressionValue(filesDir, "globalContext.filesDir");
            // The result folder is filesDir/examId, e.g. filesDir/abc for examId "abc". This
            // method only resolves the path and does not create the folder.
            File folder = FilesKt.resolve(filesDir, examId);
            AlgoBridge.Companion bridge = AlgoBridge.Companion;
            String resultStorePath = folder.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(resultStorePath, "workingDirectory.absolutePath");
            String configDir = AlgoEngine.configDirectory;
            String configFile = AlgoEngine.configFile;
            int algoType = algorithmType;
            Objects.requireNonNull(bridge);
            AlgoBridge.prepareAlgorithm(resultStorePath, configDir, configFile, str, algoType, examId);
        } catch (Exception e) {
            Logger.Companion.log(LogLevel.ERROR, "Error preparing the algorithm", null, e);
        }
    }

    /**
     * Passes the frame and its file path to the bridge and returns the bridge's boolean unchanged.
     * A null file path fails the null check before the bridge is reached.
     */
    public static final boolean saveFrame(Frame frame) {
        AlgoBridge.Companion bridge = AlgoBridge.Companion;
        String filePath = frame.getFilePath();
        Intrinsics.checkNotNullExpressionValue(filePath, "frame.filePath");
        int algoType = algorithmType;
        Objects.requireNonNull(bridge);
        boolean saveImage = AlgoBridge.saveImage(frame, filePath, algoType);
        return saveImage;
    }

    /**
     * Copies the bundled configuration into filesDir/config. The copy is skipped only when
     * configFile is already set and the folder exists, so the first call in each process always
     * rewrites the file, and a call after a failed copy tries again.
     */
    public final void ensureConfigFiles() throws IOException {
        File filesDir = GlobalContext.get().getFilesDir();
        Intrinsics.checkNotNullExpressionValue(filesDir, "globalContext.filesDir");
        File folder = FilesKt.resolve(filesDir, "config");
        CharSequence charSequence = AlgoEngine.configFile;
        boolean isEmpty = charSequence.length() == 0;
        // Both conditions are needed. If the folder was deleted while configFile was still set,
        // the copy runs again and recreates it.
        if (!isEmpty && folder.exists()) {
            return;
        }
        // mkdirs returns false when the folder already exists and the result is not checked, so an
        // existing folder is simply reused.
        folder.mkdirs();
        String absolutePath = folder.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "configDirectory.absolutePath");
        // Set before the copy. If the copy throws, configFile keeps its earlier value, so a later
        // call copies again.
        AlgoEngine.configDirectory = absolutePath;
        // The asset and the target use the same file name, so the copy keeps the bundled name
        // under filesDir/config.
        InputStream open = GlobalContext.get().getAssets().open("Configuration/acr_yd_3_d1_1_configuration.json");
        Intrinsics.checkNotNullExpressionValue(open, "globalContext.assets.open(\"Configuration/${BuildConfig.ALGO_CONFIG_FILE}\")");
        byte[] readAllBytes = ViewUtilsKt.readBytesFully(open);
        File resolve = FilesKt.resolve(folder, "acr_yd_3_d1_1_configuration.json");
        // writeBytes replaces any earlier content of the target file; it does not append.
        FilesKt.writeBytes(resolve, readAllBytes);
        String absolutePath2 = resolve.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath2, "configFile.absolutePath");
        // Assigned last, so configFile becomes non-empty only after the bytes are on disk. This is
        // what lets the early return in later calls rely on the file.
        AlgoEngine.configFile = absolutePath2;
    }

    /**
     * Result of the legacy scan branch: the bridge's status code and the flat x,y point array read
     * from the frame.
     */
    public static class ScanResult {
        public static final ScanResultCompanion Companion = new ScanResultCompanion((DefaultConstructorMarker) null);
        public final float[] points;
        public final int status;

        public static final class ScanResultCompanion {
            public ScanResultCompanion(DefaultConstructorMarker marker) {
            }
        }

        public ScanResult(int status, float[] points) {
            this.status = status;
            this.points = points;
        }

        public float[] getPoints() {
            return this.points;
        }

        public int getStatus() {
            return this.status;
        }
    }

    /**
     * Result of the newer scan branch. It adds the bridge's frame id, the frames to skip and the
     * exposure change from the camera config, and the white-balance details. It redeclares status
     * and points and overrides the getters to return its own fields; the constructor passes the
     * same values to the superclass, so both views agree.
     */
    public static final class ExtendedScanResult extends ScanResult {
        public static final ExtendedScanResultCompanion Companion = new ExtendedScanResultCompanion((DefaultConstructorMarker) null);
        /**
         * Copied from ScannerOutput.currentFrameId. FrameScanTask stores it on the frame through
         * setAlgoId.
         */
        public final int algoFrameId;
        public final float exposureValue;
        public final int framesToSkip;
        public final float[] points;
        public final int status;
        public final WBResult wbResult;

        /**
         * White-balance part of a scan result. gains and transformMatrix are non-null only when
         * FrameScanTask saw the feature supported and applyWbChanges set.
         */
        public static final class WBResult {
            public final float[] gains;
            public final boolean isWbLocked;
            public final int[] transformMatrix;
            public final boolean featureNotSupported;

            public WBResult(boolean featureNotSupported, boolean isWbLocked, float[] gains, int[] transformMatrix) {
                this.featureNotSupported = featureNotSupported;
                this.isWbLocked = isWbLocked;
                this.gains = gains;
                this.transformMatrix = transformMatrix;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof WBResult)) {
                    return false;
                }
                WBResult other = (WBResult) obj;
                if (this.featureNotSupported != other.featureNotSupported) {
                    return false;
                }
                if (this.isWbLocked != other.isWbLocked) {
                    return false;
                }
                // Arrays go through their own equals, which checks reference identity. Two results
                // holding distinct arrays with equal contents therefore compare unequal, although
                // their hash codes match.
                if (!Intrinsics.areEqual(this.gains, other.gains)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.transformMatrix, other.transformMatrix)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                // Folds the four fields with multiplier 31, counting a null array as 0. For
                // example, featureNotSupported true, unlocked and both arrays null gives 31, then
                // 961, then 29791.
                int result = (this.featureNotSupported ? 1 : 0) * 31;
                int locked = this.isWbLocked ? 1 : 0;
                int combined = (result + locked) * 31;
                float[] gains = this.gains;
                int matrixHash = 0;
                int hashCode = (combined + (gains == null ? 0 : Arrays.hashCode(gains))) * 31;
                int[] matrix = this.transformMatrix;
                if (matrix != null) {
                    matrixHash = Arrays.hashCode(matrix);
                }
                return hashCode + matrixHash;
            }

            @Override
            public String toString() {
                boolean notSupported = this.featureNotSupported;
                boolean locked = this.isWbLocked;
                float[] gains = this.gains;
                String arrays = Arrays.toString(gains);
                int[] matrix = this.transformMatrix;
                // Arrays.toString prints "null" for a null array, so this never throws on the
                // unsupported case.
                return "WBResult(featureNotSupported=" + notSupported + ", isWbLocked=" + locked + ", gains=" + arrays + ", transformMatrix=" + Arrays.toString(matrix) + ")";
            }
        }

        public static final class ExtendedScanResultCompanion {
            public ExtendedScanResultCompanion(DefaultConstructorMarker marker) {
            }
        }

        public ExtendedScanResult(int algoFrameId, int status, float[] points, int framesToSkip, float exposureValue, WBResult wbResult) {
            super(status, points);
            this.algoFrameId = algoFrameId;
            this.status = status;
            this.points = points;
            this.framesToSkip = framesToSkip;
            this.exposureValue = exposureValue;
            this.wbResult = wbResult;
        }

        @Override
        public float[] getPoints() {
            return this.points;
        }

        @Override
        public int getStatus() {
            return this.status;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ExtendedScanResult)) {
                return false;
            }
            ExtendedScanResult other = (ExtendedScanResult) obj;
            if (this.algoFrameId != other.algoFrameId) {
                return false;
            }
            if (this.status != other.status) {
                return false;
            }
            // points are compared by reference here, while hashCode hashes their contents.
            if (!Intrinsics.areEqual(this.points, other.points)) {
                return false;
            }
            if (this.framesToSkip != other.framesToSkip) {
                return false;
            }
            // Boxing to Float makes the comparison use floatToIntBits. NaN therefore equals NaN
            // while 0.0f and -0.0f differ, which matches the floatToIntBits term in hashCode.
            if (!Intrinsics.areEqual((Object) Float.valueOf(this.exposureValue), (Object) Float.valueOf(other.exposureValue))) {
                return false;
            }
            if (!Intrinsics.areEqual((Object) this.wbResult, (Object) other.wbResult)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Same 31-multiplier fold as WBResult, over frame id, status, point contents, frames
            // to skip, exposure bits and the white-balance hash (0 when null).
            int hashCode = (((((this.algoFrameId * 31) + this.status) * 31) + Arrays.hashCode(this.points)) * 31) + this.framesToSkip;
            float exposure = this.exposureValue;
            return (((hashCode * 31) + Float.floatToIntBits(exposure)) * 31) + (this.wbResult == null ? 0 : this.wbResult.hashCode());
        }

        @Override
        public String toString() {
            int frameId = this.algoFrameId;
            int scanStatus = this.status;
            String arrays = Arrays.toString(this.points);
            int skip = this.framesToSkip;
            float exposure = this.exposureValue;
            WBResult wb = this.wbResult;
            // In this text the exposure field is labelled exposureVal.
            return TextBuilder.start("ExtendedScanResult(algoFrameId=", frameId, ", status=", scanStatus, ", points=").append(arrays)
                    .append(", framesToSkip=").append(skip).append(", exposureVal=").append(exposure).append(", wbResult=")
                    .append(wb).append(")").toString();
        }
    }
}
