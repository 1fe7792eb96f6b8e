package unnamed;

import java.io.File;
import java.util.List;

/** Stand-in for Play Core's older-platform SplitCompat strategy: path elements from makePathElements(List, File, List). */
public final class ZipExtractor implements ElementMaker {
    public final int variant;

    public ZipExtractor(int variant) {
        this.variant = variant;
    }

    public static boolean install(ClassLoader classLoader, File zipFile, File optimizedDexDir, boolean isSplit) {
        return DexInstaller.installDex(classLoader, zipFile, optimizedDexDir, isSplit, new DexPathPatcher(0), "zip", null);
    }

    @Override
    public Object[] buildPathElements(Object pathList, List files, File optimizedDir, List suppressedExceptions) {
        return ReflectionUtils.invokeWithThreeArgs(pathList, "makePathElements", Object[].class, List.class, files,
                File.class, optimizedDir, List.class, suppressedExceptions);
    }
}
