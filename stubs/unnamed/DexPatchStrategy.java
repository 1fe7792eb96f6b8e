package unnamed;

import java.io.File;
import java.util.Set;

/** Stand-in for Play Core's split-install strategy: adds an APK's dex files and native libraries to a class loader. */
public interface DexPatchStrategy {
    boolean installApk(ClassLoader classLoader, File zipFile, File optimizedDexDir, boolean isSplit);

    void installExtraDexFiles(ClassLoader classLoader, Set extraFiles);
}
