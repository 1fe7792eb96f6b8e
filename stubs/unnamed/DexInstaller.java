package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Play Core's SplitCompat dex installer: adds an APK's dex elements and native library directories to
 * a BaseDexClassLoader's path list, through reflection.
 */
public final class DexInstaller {
    public static Object getPathList(ClassLoader classLoader) {
        return ReflectionUtils.field(classLoader, "pathList", Object.class).get();
    }

    /** Appends the elements the maker builds for zipFile to the path list's dexElements; false when it reports errors. */
    public static boolean installDex(ClassLoader classLoader, File zipFile, File optimizedDexDir, boolean isSplit,
                                     FileResultProcessor maker, String suffix, Object verifier) {
        Object pathList = getPathList(classLoader);
        Field field = ReflectionUtils.findField(pathList, "dexElements");
        ArrayList<IOException> errors = new ArrayList<>();
        Object[] added = maker.processFiles(pathList, new ArrayList<>(Collections.singletonList(zipFile)), optimizedDexDir, errors);
        if (!errors.isEmpty()) {
            return false;
        }
        Object[] existing = (Object[]) new ReflectField(pathList, field).get();
        List<Object> elements = new ArrayList<>(Arrays.asList(existing));
        elements.addAll(Arrays.asList(added));
        new ArrayFieldSetter<>(pathList, field, existing.getClass().getComponentType()).setElements(elements);
        return true;
    }

    /** Adds the files' directories to the path list's nativeLibraryDirectories array. */
    public static void installNativeLibraries(ClassLoader classLoader, Set<File> files) {
        if (files.isEmpty()) {
            return;
        }
        Object pathList = getPathList(classLoader);
        Field field = ReflectionUtils.findField(pathList, "nativeLibraryDirectories");
        Set<File> directories = new LinkedHashSet<>(Arrays.asList((File[]) new ReflectField(pathList, field).get()));
        for (File file : files) {
            directories.add(file.getParentFile());
        }
        new ArrayFieldSetter<>(pathList, field, File.class).setElements(directories);
    }
}
