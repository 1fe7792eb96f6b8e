/*
 * Declares one callback taking files, a base directory and IOExceptions, returning an Object
 * array.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public interface FileResultProcessor {

    Object[] processFiles(Object context, ArrayList<File> files, File baseFileDirectory, ArrayList<IOException> ioErrors);

}
