package unnamed;

import java.io.File;
import java.util.List;

/** Stand-in for Play Core's "make path elements" strategy over a class loader's path list. */
public interface ElementMaker {
    Object[] buildPathElements(Object pathList, List files, File optimizedDir, List suppressedExceptions);
}
